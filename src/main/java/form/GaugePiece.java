/*
 * Shows a gauge value as a text field whose text is the variable's string value; only an editable
 * gauge accepts typing. Every text change, including one made through setStringValue, is reported
 * to the item state listener, so that listener must be set first.
 */
package form;

import java.awt.TextField;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import mc.Variable;

final class GaugePiece extends Item implements Variable, TextListener {
	private TextField input = new TextField();
	private int mode;
	
    GaugePiece (String label, boolean edit, int ma) {
		input.addTextListener(this);
		input.setEditable(edit);
        addInput(label, input);
        this.mode = mode;
    }

	public String getStringValue() {
		return input.getText();
	}
	public void setStringValue(String value) {
		input.setText(value);
	}

    public void setFocus(boolean f) {
		if (f) {
			input.requestFocus();
			input.selectAll();
		} else {
			input.select(0,0);
		}
		highlightLabel(f);
    }

	public void textValueChanged(TextEvent e) {
		listener.itemStateChanged(this);
	}
}
