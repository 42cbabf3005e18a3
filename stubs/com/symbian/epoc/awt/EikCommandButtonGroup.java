// Stand-in for the EPOC device's own AWT class: lets ViewContainer run off the device.
package com.symbian.epoc.awt;

import java.awt.Button;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * The four soft keys. Pressing key N sends the listeners a CBAEvent with id N. The frame the keys
 * are shown in is put on the strip of the screen below the available screen rectangle.
 */
public class EikCommandButtonGroup extends Panel implements ActionListener {
	private Button[] buttons = new Button[4];
	private Vector listeners = new Vector();

	public EikCommandButtonGroup() {
		super(new GridLayout(1, 4));
		for (int i = 0; i < 4; i++) {
			buttons[i] = new Button("");
			buttons[i].addActionListener(this);
			add(buttons[i]);
		}
	}

	public void addCBAListener(CBAListener listener) {
		listeners.addElement(listener);
	}

	/** Labels key number index, 1 to 4. */
	public void setText(int index, String text) {
		buttons[index - 1].setLabel(text);
	}

	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 4; i++) {
			if (e.getSource() == buttons[i]) {
				CBAEvent event = new CBAEvent(this, i + 1);
				for (int j = 0; j < listeners.size(); j++) {
					((CBAListener) listeners.elementAt(j)).cbaActionPerformed(event);
				}
			}
		}
	}

	public void addNotify() {
		super.addNotify();
		Component c = getParent();
		while (c != null && !(c instanceof Window)) {
			c = c.getParent();
		}
		if (c != null) {
			Rectangle r = CKONToolkit.getAvailableScreenRect();
			c.setBounds(r.x, r.y + r.height, r.width, CKONToolkit.CBA_HEIGHT);
		}
	}
}
