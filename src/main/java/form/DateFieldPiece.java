/*
 * Exposes a DateTimeEditor as a form variable: reads return the editor's string value, writes take
 * a millisecond timestamp, and each text change is reported to the listener.
 */
package form;

import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Calendar;
import java.util.Date;

import mc.Variable;

final class DateFieldPiece extends Item implements Variable, TextListener {
    static int DATE = 1;
    static int DATE_TIME = 3;
    static int TIME = 2;

    private int mode;

    DateFieldPiece(String label, int mode) {
        this.mode = mode;
        input.addTextListener(this);
        addInput(label, input);
    }

    public String getStringValue() {
        return input.getStringValue();
    }

    /**
     * Fails on non-numeric text. The hour is shown 0-23. TIME mode pins the date to 1 January
     * 1970; months are turned from 0-based to 1-based.
     */
    public void setStringValue(String s) {
        Calendar date = Calendar.getInstance();
        // The timestamp is split into fields in the JVM's default time zone, so the shown hour
        // depends on it.
        date.setTime(new Date(Long.parseLong(s)));
        if (mode == TIME) {
            input.setValue(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), 1, 1, 1970);
        } else {
            input.setValue(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
        }
    }

    /**
     * Gaining focus selects the editor content and losing it unselects, alongside the label
     * highlight.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            input.select();
        } else {
            input.unselect();
        }
        highlightLabel(focus);
    }

    public void textValueChanged(TextEvent e) {
        listener.itemStateChanged(this);
    }

    private DateTimeEditor input = new DateTimeEditor();
}
