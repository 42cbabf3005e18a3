// Stand-in for the EPOC device's own AWT class: lets ViewContainer run off the device.
package com.symbian.epoc.awt;

import java.awt.AWTEvent;

/** The press of a soft key; the id is the key's number, 1 to 4. */
public class CBAEvent extends AWTEvent {
	public CBAEvent(Object source, int id) {
		super(source, id);
	}
}
