/*
 * AWT Label with a fixed preferred width, 4 pixels by default or the value given, while the height
 * still comes from the normal Label size.
 */
package form;

import java.awt.Dimension;
import java.awt.Label;

public class ShortLabel extends Label {

	int width = 4;

	/**
	 * Centers the text when no alignment is given.
	 */
	public ShortLabel(String text) {
		super(text, Label.CENTER);
	}
	public ShortLabel(String text, int align) {
		super(text, align);
	}
	public ShortLabel (String text, int align, int preferredWidth) {
		super(text, align);
		width = preferredWidth;
	}
	public Dimension getPreferredSize() {
		Dimension defsize = super.getPreferredSize();
		return new Dimension(width, defsize.height);
	}

}
