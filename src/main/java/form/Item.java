/*
 * Base for one form row: a highlightable label paired with an input component. Subclasses call
 * addInput() with their component, which wires keys and mouse presses on both to the owning
 * Editor. The Editor must be set through setEditor() before any event arrives, since the handlers
 * call it directly. Tab, up and down move between fields through the Editor, and a mouse press on
 * the label or the input asks the Editor to select this item.
 */
package form;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public abstract class Item {

    String getLabel() {
        return label.getText();
    }

    Component getLabelComponent() {
        return label;
    }

    Component getInputComponent() {
        return input;
    }

    void setLabel(String text) {
        label.setText(text);
    }

    /**
     * Only records the flag and repaints; the colours change inside HighlightLabel.paint.
     */
    protected void highlightLabel(boolean flag) {
        label.select(flag);
    }

    /**
     * The label and the input share one mouse listener, so a click on either selects this item.
     */
    protected void addInput (String label, Component input) {
        this.label.setText(label);
        this.input = input;
        input.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                keyPressedInput(e);
            }
        });
        this.label.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                keyPressedLabel(e);
            }
        });
        MouseListener listener = new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                editor.mouseSelected(Item.this);
            }
        };
        input.addMouseListener(listener);
        this.label.addMouseListener(listener);
    }

    public void keyPressedLabel(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_TAB:
            // Tab moves only if nothing consumed the event yet, so a Tab already handled elsewhere
            // does not move the field again.
            if (!e.isConsumed()) {
                editor.nextField();
                e.consume();
            }
            break;
        // Up and down always move and consume the key, whatever else saw it.
        case KeyEvent.VK_UP:
            editor.previousField();
            e.consume();
            break;
        case KeyEvent.VK_DOWN:
            editor.nextField();
            e.consume();
            break;
        }
    }

    /**
     * Same handling as keyPressedLabel, for keys pressed in the input component.
     */
    public void keyPressedInput(KeyEvent e) {
        switch(e.getKeyCode()) {
        case KeyEvent.VK_TAB:
            if (!e.isConsumed()) {
                editor.nextField();
                e.consume();
            }
            break;
        case KeyEvent.VK_UP:
            editor.previousField();
            e.consume();
            break;
        case KeyEvent.VK_DOWN:
            editor.nextField();
            e.consume();
            break;
        }
    }

    abstract void setFocus(boolean f);

    void setEditor(Editor editor) {
        this.editor = editor;
    }

    public void setItemStateListener(ItemStateListener listener) {
        this.listener = listener;
    }

    protected Editor editor;
    /**
     * Subclasses report value changes through this listener, which GaugePiece calls on every text
     * change.
     */
    protected ItemStateListener listener;

    protected static class HighlightLabel extends Label {
        public void paint(Graphics g) {
            super.paint(g);
            // The colours are set during painting, so a select() call shows up through its
            // repaint.
            if (selected) {
                setBackground(selectionColor);
                setForeground(selectionTextColor);
                Rectangle r = getBounds();
                g.setColor(selectionBound);
                g.draw3DRect(0, 0, r.width - 1, r.height - 1, false);
            } else {
                setForeground(Color.black);
                setBackground(unselectionColor);
            }
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Every label gets the same width, 35 percent of the editor width hint: a hint of 200
            // gives 70, whatever the text length.
            d.width = Editor.widthHint * 35 / 100;
            return d;
        }

        public void select(boolean f) {
            selected = f;
            repaint();
        }

        Color selectionColor = SystemColor.activeCaption;
        Color selectionBound = SystemColor.activeCaptionBorder;
        Color unselectionColor = Color.white;
        Color selectionTextColor = SystemColor.activeCaptionText;
        private boolean selected = false;
    }

    protected HighlightLabel label = new HighlightLabel();
    private  Component input;

}
