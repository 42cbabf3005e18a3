/*
 * A Label registered with its Editor as a ticker, showing its variable value as the label text.
 */
package form;

import java.awt.Label;

import mc.Variable;

final class TickerPiece extends Label implements Variable {

	private Editor owner;

	TickerPiece(Editor listener) {
		owner = listener;
		listener.addTicker(this);
	}

	public String getStringValue() {
		return value;
	}

	public void setStringValue(String s) {
		value = s;
		setText(value);
	}

	/**
	 * Starts empty, so reading before any set returns an empty string, not null.
	 */
	private String value = "";
}
