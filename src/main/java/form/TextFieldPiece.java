/*
 * Wraps an AWT TextField as a form Item and Variable whose string value is the field's text.
 * Gaining focus selects the text, losing it clears the selection, and both update the label
 * highlight. Every text edit notifies listener.
 */
package form;

import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import mc.Variable;

final class TextFieldPiece extends Item implements Variable, TextListener {

	TextFieldPiece(String label, int mode) {
		// input already exists here because field initializers run before the constructor body.
		input.addTextListener(this);
		addInput(label, input);
		this.mode = mode;
	}
	
	static int ANY = 0;
	static int EMAILADDR = 1;
	static int NUMERIC = 2;
	/**
	 * PASSWORD is a separate high bit, so it can be combined with another mode, for example
	 * NUMERIC | PASSWORD.
	 */
	static int PASSWORD = 1 << 16;
	static int PHONENUMBER = 3;
	static int URL = 4;

	private int mode;

	private TextField input = new TextField();

	public String getStringValue() {
		return input.getText();
	}

	public void setStringValue(String value) {
		input.setText(value);
	}
	
	public void setFocus(boolean focus) {
		if (focus) {
			input.requestFocus();
			input.selectAll();
		}
		else
			input.select(0, 0);
		highlightLabel(focus);
	}

	public void textValueChanged(TextEvent te) {
		listener.itemStateChanged(this);
	}
}
