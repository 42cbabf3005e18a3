// Stand-in for the EPOC device's own AWT class: lets ViewContainer run off the device.
package com.symbian.epoc.awt;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class CKONToolkit {
	/** Height of the strip at the bottom of the screen that holds the soft keys. */
	static final int CBA_HEIGHT = 40;

	/** The screen less the soft key strip. */
	public static Rectangle getAvailableScreenRect() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		return new Rectangle(0, 0, screen.width, screen.height - CBA_HEIGHT);
	}
}
