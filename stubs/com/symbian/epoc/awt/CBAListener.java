// Stand-in for the EPOC device's own AWT class: lets ViewContainer run off the device.
package com.symbian.epoc.awt;

public interface CBAListener {
	public void cbaActionPerformed(CBAEvent event);
}
