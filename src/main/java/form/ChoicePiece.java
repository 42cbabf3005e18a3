/*
 * Holds a selectable list field for a form, filled through addItem and emptied through reset or
 * removeItem, and reports each user change to the inherited listener. In multi mode the rows are
 * Checkbox objects kept in a CheckboxPanel, but the MultiCheckbox canvas is what goes to addInput:
 * it paints those rows itself and toggles their state on key or mouse input. Single mode uses an
 * AWT Choice plus a parallel label list. Right moves focus from the label into the canvas and Left
 * moves it back, while Tab, Up and Down hand control to the editor's field navigation.
 */
package form;

import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Vector;

import mc.Api;
import mc.ByteRange;
import mc.MidcException;
import mc.Variable;

/**
 * One form field backed by either a checkbox list (multi) or a drop-down Choice; exactly one of
 * boxes/choice is non-null. values and srcs stay index-aligned with the visible entries, so every
 * add or remove must touch all three lists.
 */
final class ChoicePiece extends Item implements Variable, KeyListener {
    /**
     * The multi flag chosen here fixes the mode for the object's life; the key listener on the
     * canvas is what lets keyPressed below handle Tab and Left.
     */
    ChoicePiece(String name, boolean multi) {
        this.multi = multi;
        if (multi) {
            boxes = new CheckboxPanel();
            multiCheckbox = new MultiCheckbox(this, boxes);
            multiCheckbox.addKeyListener(this);
            addInput(name, multiCheckbox);
        } else {
            choice = new Choice();
            choice.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // A Choice selection event is reported as a change of the whole field, not of
                    // one entry.
                    listener.itemStateChanged(ChoicePiece.this);
                }

            });
            // items mirrors the Choice labels, so getStringText and size need not ask the Choice.
            items = new Vector();
            addInput(name, choice);
        }
    }

    /**
     * Counter and prefix are only stored here; reset sets them and addCounter increments the
     * counter, with no effect on the entries.
     */
    public int getCounter() {
        return counter;
    }

    public void addCounter() {
        ++counter;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Index i follows the visible order, so after removeItem(pos) every later index shifts down by
     * one.
     */
    public String getStringSrc(int i) {
        return (String) srcs.elementAt(i);
    }

    public String getStringValue(int i) {
        return (String) values.elementAt(i);
    }

    public String getStringText(int i) {
        if (boxes != null) {
            return ((Checkbox) boxes.elementAt(i)).getLabel();
        }
        return (String)items.elementAt(i);
    }

    /**
     * A bad pos throws from the first removal, before values or srcs are touched.
     */
    public void removeItem(int pos) {
        if (boxes != null) {
            boxes.removeElementAt(pos);
        } else {
            choice.remove(pos);
            items.removeElementAt(pos);
        }
        values.removeElementAt(pos);
        srcs.removeElementAt(pos);
    }

    /**
     * Only the first entry whose value equals id is removed; no match leaves the field unchanged.
     */
    public void removeItem(String id) {
        int m = values.size();
        for (int i = 0; i < m; ++i) {
            if (((String) values.elementAt(i)).equals(id)) {
                removeItem(i);
                break;
            }
        }
    }

    /**
     * In checkbox mode any number of flags can be true; in Choice mode at most one is, and none
     * when the selected index is -1. Example: three entries with the second selected give {false,
     * true, false}.
     */
    public boolean[] getSelected() {
        boolean[] result = new boolean[size()];
        if (boxes != null) {
            for (int i = 0, n = result.length; i < n; ++i)
                result[i] = ((Checkbox) boxes.elementAt(i)).getState();
        } else {
            int selectedIndex = choice.getSelectedIndex();
            if (selectedIndex >= 0 && selectedIndex < result.length)
                result[selectedIndex] = true;
        }
        return result;
    }

    /**
     * Only single mode has one value: the one aligned with the selected index, or the empty string
     * when nothing is selected.
     */
    public String getStringValue() {
        if (multi)
            throw new MidcException(MidcException.ERROR_VARIABLE, "Single value not supported for cgm");
        int i = choice.getSelectedIndex();
        return i == -1 ? "" : (String) values.elementAt(i);
    }

    /**
     * Matches against values, not labels, and acts on the first match only. In checkbox mode it
     * ticks that box without clearing the others, so repeated calls build up a multiple selection;
     * an unknown value changes nothing.
     */
    public void setStringValue(String value) {
        for (int i = 0, n = size(); i < n; ++i) {
            if (((String) values.elementAt(i)).equals(value)) {
                if (boxes != null)
                    ((Checkbox) boxes.elementAt(i)).setState(true);
                else
                    choice.select(i);
                return;
            }
        }
    }

    /**
     * Appends one entry: text is what the user sees, value is what getStringValue and
     * setStringValue deal in, and src is stored as given, null included.
     */
    public void addItem(String text, String value, String src) {
        Image image = null;
        // A failed image fetch is swallowed, so the entry is still added with its text.
        if (src != null) {
            try {
                ByteRange body = Api.sourceGetBytes(src, false);
                if (boxes != null) {
                    image = Api.createImage(body, boxes);
                } else {
                    image = Api.createImage(body, choice);
                }
            } catch (IOException e) {
            }
        }
        // New checkboxes start unticked; CheckboxPanel.addElement also gives them every listener
        // already registered on the panel.
        if (boxes != null) {
            Checkbox checkbox = new Checkbox(text, null, false);
            checkbox.addKeyListener(this);
            boxes.addElement(checkbox);
        } else {
            choice.add(text);
            items.addElement(text);
        }
        values.addElement(value);
        srcs.addElement(src);
    }

    /**
     * With replace false the old entries stay and later addItem calls append after them; counter
     * and prefix are overwritten either way.
     */
    public void reset(int counter, String prefix, boolean replace) {
        this.counter = counter;
        this.prefix = prefix;
        if (replace)
            clear();
    }

    /**
     * Choice entries are removed by label from the last one back, with items as the record of what
     * the Choice holds; then every list is emptied so index alignment starts over.
     */
    private void clear() {
        if (boxes != null) {
            boxes.removeAllElements();
        } else {
            for (int i = 0, n = size(); i < n; ++i) {
                choice.remove((String) items.elementAt(n - i - 1));
            }
            items.removeAllElements();
        }
        values.removeAllElements();
        srcs.removeAllElements();
    }

    public void setLabel(String label) {
        super.setLabel(label);
    }

    /**
     * Counts entries on the widget side; values and srcs have the same length as long as every
     * change goes through addItem and the remove methods.
     */
    public int size() {
        if (boxes != null) {
            return boxes.size0();
        }
        return items.size();
    }

    /**
     * In multi mode focus goes to the label rather than the canvas; the user enters the rows with
     * Right in keyPressedLabel. Losing focus only clears the label highlight.
     */
    public void setFocus(boolean focus) {
        if (focus) {
            if (boxes != null) {
                label.requestFocus();
            } else {
                choice.requestFocus();
            }
        }
        highlightLabel(focus);
    }
    /**
     * Key handler attached to the canvas and each checkbox, so only used in multi mode where
     * multiCheckbox is non-null. Tab leaves the field, Left returns to the label; both hide the
     * selection frame.
     */
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_TAB:
            if (!e.isConsumed()) {
                editor.nextField();
                multiCheckbox.activateSelection(false);
                e.consume();
            }
            break;
        case KeyEvent.VK_LEFT:
            label.requestFocus();
            multiCheckbox.activateSelection(false);
            e.consume();
            break;
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }


    /**
     * Multi mode consumes every key reaching the input, leaving navigation to the canvas and label
     * handlers. In single mode Up and Down move between fields instead of reaching the Choice, and
     * Tab is skipped if already consumed.
     */
    public void keyPressedInput(KeyEvent e) {
        if (multi) {
            e.consume();
        } else {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_TAB:
                if (!e.isConsumed()) {
                    editor.nextField();
                    e.consume();
                }
                break;
            case KeyEvent.VK_DOWN:
                editor.nextField();
                e.consume();
                break;
            case KeyEvent.VK_UP:
                editor.previousField();
                e.consume();
                break;
            }
        }
    }

    /**
     * Right enters the canvas and frames the current row; any other key in multi mode hides the
     * frame first, then gets the inherited label handling.
     */
    public void keyPressedLabel(KeyEvent e) {
        if (!multi) {
            super.keyPressedLabel(e);
        } else {
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                multiCheckbox.requestFocus();
                multiCheckbox.activateSelection(true);
                e.consume();
            } else {
                multiCheckbox.activateSelection(false);
                super.keyPressedLabel(e);
            }
        }
    }

    private MultiCheckbox multiCheckbox = null;
    private CheckboxPanel boxes;
    private Choice choice = null;
    private Vector items = null;
    private int counter;
    private String prefix;
    private boolean multi;
    private Vector values = new Vector();
    private Vector srcs = new Vector();

    /**
     * Draws one row per Checkbox in the panel and keeps selectedBox as the framed row for keyboard
     * use; the Checkbox objects supply label and state, and each toggle here is reported through
     * the owner's listener.
     */
    private static class MultiCheckbox extends Canvas implements KeyListener, MouseListener {
        MultiCheckbox(ChoicePiece owner, CheckboxPanel boxes) {
            this.owner = owner;
            selectedBox = 0;
            itemHeight = -1;
            active = false;
            this.boxes = boxes;
            addKeyListener(this);
            addMouseListener(this);
        }

        /**
         * Width is fixed at 100 and height grows with the row count. Example: a font height of 14
         * gives itemHeight 16, so three rows ask for 100 by 48.
         */
        public Dimension getPreferredSize() {
            if (itemHeight == -1)
                init();
            return new Dimension(100, boxes.size0() * itemHeight);
        }

        private void init() {
            itemHeight = getFontMetrics(getFont()).getHeight() + 2;
        }

        public void activateSelection(boolean active) {
            this.active = active;
            repaint();
        }

        /**
         * Each row gets a square of font height minus 2 at the left, raised when unticked and
         * sunken when ticked, with the label to its right; the incoming colour is restored so
         * label and frame use it.
         */
        public void paint(Graphics g) {
            int fontHeight = g.getFontMetrics().getHeight();
            int fontAscent = g.getFontMetrics().getAscent();
            for (int i = 0, n = boxes.size0(); i < n; ++i) {
                Checkbox c = (Checkbox) boxes.elementAt(i);
                Color oldc = g.getColor();
                g.setColor(SystemColor.control);
                g.fill3DRect(2, i * itemHeight + 2, fontHeight - 2, fontHeight - 2, !c.getState());
                g.setColor(oldc);
                g.drawString(c.getLabel(), fontHeight + 4, i * itemHeight + fontAscent + 1);
            }
            if (active) {
                g.drawRect(0, selectedBox * itemHeight, getSize().width - 1, itemHeight - 1);
            }
        }

        /**
         * Up and Down are consumed only when they move the frame, so at the first or last row the
         * key is left for other handlers.
         */
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_UP:
                if (selectedBox > 0) {
                    selectedBox--;
                    repaint();
                    e.consume();
                }
                break;
            case KeyEvent.VK_DOWN:
                if (selectedBox < boxes.size0() - 1) {
                    selectedBox++;
                    repaint();
                    e.consume();
                }
                break;
            case KeyEvent.VK_ENTER:
            case KeyEvent.VK_SPACE:
                // Nothing to toggle once the framed row has been removed.
                if (selectedBox >= boxes.size0())
                    break;
                Checkbox box = (Checkbox) boxes.elementAt(selectedBox);
                box.setState(!box.getState());
                owner.listener.itemStateChanged(owner);
                repaint();
                e.consume();
                break;
            }
        }

        public void keyTyped(KeyEvent keyevent) {
        }

        public void keyReleased(KeyEvent keyevent) {
        }

        private CheckboxPanel boxes;
        private int selectedBox;
        private int itemHeight;
        private boolean active;
        private final ChoicePiece owner;

        public void mouseReleased(MouseEvent mouseevent) {
        }

        /**
         * The row comes from the click height: with itemHeight 16, y = 37 gives row 2. The click
         * also moves the keyboard frame to that row.
         */
        public void mousePressed(MouseEvent mouseevent) {
            selectedBox = mouseevent.getPoint().y / itemHeight;
            Checkbox box = (Checkbox) boxes.elementAt(selectedBox);
            box.setState(!box.getState());
            owner.listener.itemStateChanged(owner);
            repaint();
        }

        public void mouseExited(MouseEvent mouseevent) {
        }

        public void mouseEntered(MouseEvent mouseevent) {
        }

        public void mouseClicked(MouseEvent mouseevent) {
        }
    }

    /**
     * Lays the checkboxes out in one column and keeps them in the boxes vector in the same order
     * as the panel's children.
     */
    private static class CheckboxPanel extends Panel {
        private Vector keyListeners;
        private Vector mouseListeners;

        CheckboxPanel() {
            super(new GridLayout(0, 1));
            keyListeners = new Vector();
            mouseListeners = new Vector();
        }

        /**
         * Listeners are stored instead of being registered on the panel, and are attached to each
         * existing checkbox; addElement attaches them to checkboxes added later.
         */
        public void addKeyListener(KeyListener listener) {
            keyListeners.addElement(listener);
            for (int i = 0, size = boxes.size(); i < size; ++i)
                ((Checkbox) boxes.elementAt(i)).addKeyListener(listener);
        }

        public void addMouseListener(MouseListener listener) {
            mouseListeners.addElement(listener);
            for (int i = 0, size = boxes.size(); i < size; ++i)
                ((Checkbox) boxes.elementAt(i)).addMouseListener(listener);
        }

        public void removeKeyListener(KeyListener listener) {
            keyListeners.removeElement(listener);
            for (int i = 0, size = boxes.size(); i < size; ++i)
                ((Checkbox) boxes.elementAt(i)).removeKeyListener(listener);
        }

        public void removeMouseListener(MouseListener listener) {
            mouseListeners.removeElement(listener);
            for (int i = 0, size = boxes.size(); i < size; ++i)
                ((Checkbox) boxes.elementAt(i)).removeMouseListener(listener);
        }

        public int size0() {
            return boxes.size();
        }

        public void addElement(Checkbox obj) {
            boxes.addElement(obj);
            for (int i = 0, size = keyListeners.size(); i < size; ++i)
                obj.addKeyListener((KeyListener) keyListeners.elementAt(i));
            for (int i = 0, size = mouseListeners.size(); i < size; ++i)
                obj.addMouseListener((MouseListener) mouseListeners.elementAt(i));
            add(obj);
        }

        public Object elementAt(int i) {
            return boxes.elementAt(i);
        }

        /**
         * Index i must mean the same checkbox in the vector and in the child list, which holds
         * because addElement appends to both.
         */
        public void removeElementAt(int i) {
            boxes.removeElementAt(i);
            remove(i);
        }

        public void removeElement(Checkbox obj) {
            boxes.removeElement(obj);
            remove(obj);
        }

        public void removeAllElements() {
            boxes.removeAllElements();
            removeAll();
        }

        Vector boxes = new Vector();
    }
}
