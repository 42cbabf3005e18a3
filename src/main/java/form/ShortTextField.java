/*
 * AWT TextField that reports a fixed preferred width, 10 pixels by default or the constructor's
 * value, with the usual height.
 */
package form;

import java.awt.Dimension;
import java.awt.TextField;

public class ShortTextField extends TextField {
	int width = 10;
	
	public ShortTextField(int prefw) {
		width = prefw;
	}
	
	public ShortTextField(String def, int prefw) {
		super(def);
		width = prefw;
	}

	public Dimension getPreferredSize() {
		Dimension defsize = super.getPreferredSize();
		return new Dimension(width, defsize.height);
	}
}
