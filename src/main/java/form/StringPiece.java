package form;

import java.awt.Label;

import mc.Variable;

/**
 * A read-only text with its label; the value is the text shown.
 */
final class StringPiece extends Item implements Variable {
	/**
	 * The label holds the value itself, so reading or setting it always goes through the shown
	 * text.
	 */
	private Label input = new Label();

	StringPiece (String label, String text) {
		input.setText(text);
		addInput(label, input);
	}

	public String getStringValue() {
		return input.getText();
	}
	public void setStringValue(String value) {
		input.setText(value);
	}

	public void setFocus(boolean f) {
		highlightLabel(f);
	}
}
