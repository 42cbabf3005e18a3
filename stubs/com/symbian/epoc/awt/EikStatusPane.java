// Stand-in for the EPOC device's own AWT class: lets ViewContainer run off the device.
package com.symbian.epoc.awt;

/** The device's status pane; off the device there is none, so nothing is done. */
public class EikStatusPane {
	public EikStatusPane() {
	}

	public static void setStatusPaneStyle(int style) {
	}
}
