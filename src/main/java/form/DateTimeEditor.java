package form;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextListener;
import java.util.Calendar;

/**
 * Edits a time and date as five fields shown in the order hour, minute, day, month, year. Focus
 * indexes 1 to 5 follow that same order; any other index is ignored by select and unselect.
 */
public class DateTimeEditor extends Panel implements KeyListener, MouseListener {
    static final int EDIT_MAX_CHAR = 2;
    static final int YEAR_MAX_CHAR = 4;
    
    static final int YEAR_MIN_VALUE = 2000;
    static final int YEAR_MAX_VALUE = 2999;
    static final int MONTH_MIN_VALUE = 1;
    static final int MONTH_MAX_VALUE = 12;
    static final int DAY_MIN_VALUE = 1;
    static final int DAY_MAX_VALUE = 31;
    static final int HOUR_MIN_VALUE = 0;
    static final int HOUR_MAX_VALUE = 23;
    static final int MIN_MIN_VALUE = 0;
    static final int MIN_MAX_VALUE = 59;

    //current text field in focus
    int currentFocus = 1;
    
    Calendar calendar = Calendar.getInstance();
    TextField hEdit = new ShortTextField(20);
    TextField minEdit = new ShortTextField(20);
    TextField dEdit = new ShortTextField(20);
    TextField mEdit = new ShortTextField(20);
    TextField yEdit = new ShortTextField(35);
    
    public DateTimeEditor() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        addKeyListener(this);
        addMouseListener(this);
        //Add components
        add(hEdit);
        add(new ShortLabel(":"));
        add(minEdit);
        add(new ShortLabel(" ", Label.CENTER, 6));
        add(dEdit);
        add(new ShortLabel("."));
        add(mEdit);
        add(new ShortLabel("."));
        add(yEdit);
    }

    /**
     * Builds a compact yyyyMMddHHmm-style string. The year is appended unpadded, so a short or
     * empty year field shifts every later digit. Empty other fields become "00".
     */
    public String getValue() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(yEdit.getText());
        buffer.append(addZeroToFront(mEdit.getText(), 2));
        buffer.append(addZeroToFront(dEdit.getText(), 2));
        buffer.append(addZeroToFront(hEdit.getText(), 2));
        buffer.append(addZeroToFront(minEdit.getText(), 2));
        return buffer.toString();
    }

    /**
     * Returns "" only when all five fields are empty. Otherwise it returns epoch milliseconds in
     * the default time zone, with empty fields filled by the getters' fallbacks. Seconds and
     * milliseconds are 0.
     */
    public String getStringValue() {
        if (yEdit.getText().equals("") && mEdit.getText().equals("") && dEdit.getText().equals("") && hEdit.getText().equals("") && minEdit.getText().equals(""))
            return "";
       
        Calendar calendar =  Calendar.getInstance();
        calendar.clear();
        // Calendar months are zero-based, so the typed month is reduced by one, e.g. 12 becomes
        // 11.
        calendar.set( getYearValue(), 
                      getMonthValue()- 1, 
                      getDayValue(), 
                      getHourValue(), 
                      getMinuteValue());
        
        return String.valueOf(calendar.getTime().getTime());
    }
    
    public int getYearValue() {
        String text = yEdit.getText();
        if (text.equals(""))
            return 1970;    
            
        // Throws NumberFormatException if the field holds anything other than digits. The same
        // holds for the other getters.
        return Integer.parseInt(text);
    }
    
    public int getMonthValue() {
        String text = mEdit.getText();
        if (text.equals(""))
            return 1;    
            
        return Integer.parseInt(text);
    }
    
    public int getDayValue() {
        String text = dEdit.getText();
        if (text.equals(""))
            return 1;    
            
        return Integer.parseInt(text);
    }
    
    public int getHourValue() {
        String text = hEdit.getText();
        if (text.equals(""))
            return 0;    
            
        return Integer.parseInt(text);
    }
    
    public int getMinuteValue() {
        String text = minEdit.getText();
        if (text.equals(""))
            return 0;    
            
        return Integer.parseInt(text);
    }
    
    public void setValue(int hour, int min, int day, int month, int year) {
        hEdit.setText(String.valueOf(hour));
        minEdit.setText(String.valueOf(min));
        dEdit.setText(String.valueOf(day));
        mEdit.setText(String.valueOf(month));
        yEdit.setText(String.valueOf(year));
    }
    
    public void setValue(String hour, String min, String day, String month, String year) {
        hEdit.setText(hour);
        minEdit.setText(min);
        dEdit.setText(day);
        mEdit.setText(month);
        yEdit.setText(year);
    }
    
    public void clear() {
       // Fills the fields from the calendar created with this editor. The calendar is never
       // refreshed, so this is the moment of construction, not the moment of the call. Minutes are
       // always reset to "00".
       hEdit.setText(addZeroToFront(String.valueOf(calendar.get(calendar.HOUR_OF_DAY)),2));
       minEdit.setText("00");
       dEdit.setText(addZeroToFront(String.valueOf(calendar.get(calendar.DATE)),2));
       mEdit.setText(addZeroToFront(String.valueOf(calendar.get(calendar.MONTH) + 1),2));
       yEdit.setText(addZeroToFront(String.valueOf(calendar.get(calendar.YEAR)),2));
    }
    
    /**
     * Left-pads with '0' up to lengthNeeded. For example, ("7", 2) gives "07". Longer input is
     * returned unchanged, so "2024" stays "2024" with 2.
     */
    String addZeroToFront(String intValue, int lengthNeeded) {
        StringBuffer buffer = new StringBuffer();
        for (int i = lengthNeeded; i > intValue.length(); i--) {
            buffer.append('0');
        }
        buffer.append(intValue);
        return buffer.toString();
    }


    /**
     * keyPressed - Method to support hot keys and digit input
     * @param e The key event
     * implements keyPressed in KeyListener
     */
    public void keyPressed(KeyEvent e) {
        int maxChars;
        
        if (e.getSource() == yEdit)
            maxChars = YEAR_MAX_CHAR;
        else
            maxChars = EDIT_MAX_CHAR;
        
        
        // The field counts as full when it has reached its limit and nothing is selected. A
        // selection lets the next digit replace it, which is why select() uses selectAll().
        // getSelectedText is assumed non-null here.
        if ((((TextField)e.getSource()).getText().length() >= maxChars) && (((TextField)e.getSource()).getSelectedText()).equals("")) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_BACK_SPACE:
                    break;
                case KeyEvent.VK_LEFT:
                    select(currentFocus - 1);
                    e.consume();
                    break;
                // Falls through to VK_RIGHT on purpose, so Tab moves to the next field. On the
                // year field (5), Tab is left unconsumed and passes on to the outer listeners.
                case KeyEvent.VK_TAB:
                    if (currentFocus == 5)
                        break;
                case KeyEvent.VK_RIGHT:
                    select(currentFocus + 1);
                    e.consume();
                    break;  
                // The field is full, so any other key, including a digit, is swallowed. This caps
                // the length.
                default:
                    //for everything else consume the event if the text length >= maxChars
                    e.consume();
            }
        } else {
            //If the text is shorter than maxChars consume every key except the number, backspace and navigation keys
            switch (e.getKeyCode()) {
                case KeyEvent.VK_BACK_SPACE:
                    break;
                //numbers
                case KeyEvent.VK_0:
                case KeyEvent.VK_1:                
                case KeyEvent.VK_2:
                case KeyEvent.VK_3:
                case KeyEvent.VK_4:
                case KeyEvent.VK_5:
                case KeyEvent.VK_6:
                case KeyEvent.VK_7:
                case KeyEvent.VK_8:
                case KeyEvent.VK_9:
                    break;
                case KeyEvent.VK_LEFT:
                    select(currentFocus - 1);
                    e.consume();
                    break;
                // The same deliberate fall-through to VK_RIGHT as above.
                case KeyEvent.VK_TAB:
                    if (currentFocus == 5)
                        break;
                case KeyEvent.VK_RIGHT:
                    select(currentFocus + 1);
                    e.consume();
                    break; 
                default:
                    e.consume();
            }  
        }
    }
    
    /**
     * keyReleased - Method to keep a full field's value within its range
     * @param e The key event
     * implements keyReleased in KeyListener
     */
    public void keyReleased(KeyEvent e) {
        // Clamps a full field to its range once the key is up. For example, a month of "15"
        // becomes "12" and a year of "1999" becomes "2000". Shorter text is left as typed, so a
        // lone "0" in the month field is not clamped.
        TextField editor = (TextField) e.getSource();
        int maxChars;
        
        if (e.getSource() == yEdit)
            maxChars = YEAR_MAX_CHAR;
        else
            maxChars = EDIT_MAX_CHAR;
        
        //do nothing if text is less than maxChars        
        if (editor.getText().length() < maxChars)
            return;
        
        int minValue = 0;
        int maxValue = 0;
        
        //else if text is greater or equal to maxChars    
        if (editor == yEdit) {
            minValue = YEAR_MIN_VALUE;
            maxValue = YEAR_MAX_VALUE;
        } else if (editor == mEdit) {
            minValue = MONTH_MIN_VALUE;
            maxValue = MONTH_MAX_VALUE;
        } else if (editor == dEdit) {
            minValue = DAY_MIN_VALUE;
            maxValue = DAY_MAX_VALUE;
        } else if (editor == hEdit) {
            minValue = HOUR_MIN_VALUE;
            maxValue = HOUR_MAX_VALUE;
        } else if (editor == minEdit) {
            minValue = MIN_MIN_VALUE;
            maxValue = MIN_MAX_VALUE;
        }
        
        // This parses the whole text. Since only digit keys get through keyPressed, text that
        // reached here by key entry is digits only.
        int value = Integer.parseInt(editor.getText());
        if (value < minValue) {
            // Clamped values are written without padding, so the hour minimum becomes "0", not
            // "00".
            editor.setText("".concat(String.valueOf(minValue)));
        } else if (value > maxValue) {
            editor.setText("".concat(String.valueOf(maxValue)));
        }    
    }
 
    /**
     * Not used for this specific event handler
     */
    public void keyTyped(KeyEvent e) {
        //do nothing
    }

    /* Forward addTextListener to all textField */
    public void addTextListener(TextListener listener) {
        hEdit.addTextListener(listener);
        minEdit.addTextListener(listener);
        dEdit.addTextListener(listener);
        mEdit.addTextListener(listener);
        yEdit.addTextListener(listener);
    }
    
    /* Forward addKeyListener to all textField */   
    public synchronized void addKeyListener(KeyListener listener) {
        hEdit.addKeyListener(listener);
        minEdit.addKeyListener(listener);
        dEdit.addKeyListener(listener);
        mEdit.addKeyListener(listener);
        yEdit.addKeyListener(listener);
    }
      
    /* Forward removeKeyListener to all textField */    
    public synchronized void removeKeyListener(KeyListener listener) {
        hEdit.removeKeyListener(listener);
        minEdit.removeKeyListener(listener);
        dEdit.removeKeyListener(listener);
        mEdit.removeKeyListener(listener);
        yEdit.removeKeyListener(listener);
    }
    
    /* Forward addMouseListener to all texField */
    public synchronized void addMouseListener(MouseListener listener) {
        // Unlike key listeners, mouse listeners are also kept on the panel.
        super.addMouseListener(listener);
        hEdit.addMouseListener(listener);
        minEdit.addMouseListener(listener);
        dEdit.addMouseListener(listener);
        mEdit.addMouseListener(listener);
        yEdit.addMouseListener(listener);
    }  
      
    /* Forward removeMouseListener to all texField */    
    public synchronized void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        hEdit.removeMouseListener(listener);
        minEdit.removeMouseListener(listener);
        dEdit.removeMouseListener(listener);
        mEdit.removeMouseListener(listener);
        yEdit.removeMouseListener(listener);
    }
    
    /** Public method to select the first textFiled and set caret on First position */
    public void select() {
        select(1);
    }

    /** Public method to unselect current textFiled and remove caret */
    public void unselect() {
        unselect(currentFocus);
    }
    
    /** Method to unselect old textField to the range from zero to zero
     * @param oldField The current textField to unselect
     */
    void unselect(int oldField) {  
        TextField field;
        switch (oldField) {
            case 1: field = hEdit; break;
            case 2: field = minEdit; break;
            case 3: field = dEdit; break; 
            case 4: field = mEdit; break;
            case 5: field = yEdit; break;
            default: return;
        }
        
        //unselect last one by selecting the range from zero to zero
        field.select(0, 0);
        
        //remove cursor from last label
        getParent().requestFocus();   
    }

    /** Method to select new textField and to set caret on first position
     * @param newField The textField to select
     */
    void select(int newField) {
        TextField field;
        switch (newField) {
            case 1: field = hEdit; break;
            case 2: field = minEdit; break;
            case 3: field = dEdit; break; 
            case 4: field = mEdit; break;
            case 5: field = yEdit; break;
            default: return;
        }
        
        //unselect old field
        unselect(currentFocus);
        
        //select new field
        currentFocus = newField;
        
        //tellt the field to select all data
        field.selectAll();
        
        //make the selected field requesting the focus
        field.requestFocus();
    }
    
    /*
     * MouseListener - Method to support the use of the mouse to select a field
     * implements mousePressed in MouseListener
     */
    public void mousePressed(MouseEvent me) {
        if (me.getSource().equals(hEdit))
            select(1);
        else if (me.getSource().equals(minEdit))
            select(2);
        else if (me.getSource().equals(dEdit))
            select(3);
        else if (me.getSource().equals(mEdit))
            select(4);
        else if (me.getSource().equals(yEdit))
            select(5);
    }
    
    /*
     * MouseListener - Invoked when the mouse has been clicked on a component.
     * implements mouseClicked in MouseListener
     */    
    public void mouseClicked(MouseEvent me) {
        //not used
    }
    
    /*
     * MouseListener - Invoked when the mouse has been released on a component
     * implements mouseReleased in MouseListener
     */     
    public void mouseReleased(MouseEvent me) {
        //not used
    }
    
    /*
     * MouseListener - Invoked when the mouse enters a component.
     * implements mouseEntered in MouseListener
     */    
    public void mouseEntered(MouseEvent me) {
        //not used
    }

    /*
     * MouseListener - Invoked when the mouse exits a component.
     * implements mouseExited in MouseListener
     */    
    public void mouseExited(MouseEvent me) {
        //not used
    }
    
    /**
     * This reports equality with any of the five fields as well as with the panel itself. That
     * lets event sources from a field match the editor. hashCode is not overridden to match.
     */
    public boolean equals(Object object) {
        if (super.equals(object) || minEdit.equals(object) || hEdit.equals(object) || dEdit.equals(object) || mEdit.equals(object) || yEdit.equals(object))
            return true;
        else
            return false;
    }
    
} //class
