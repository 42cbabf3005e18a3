/*
 * Builds a scrollable form that lays out each added Item as a label and input pair on its own row,
 * and shows it through a ViewContainer that also carries the commands. Item state changes and
 * commands both lead into runAction, which starts a worker that calls tree.runAction while a
 * second run of the same Runnable animates the container title with the wait texts and restores it
 * at the end. The pieces vector is the shared record: even slots hold Items and odd slots hold
 * their action names, while currentlySelectedIndex counts rows, not slots. Mouse presses and the
 * tab, up and down keys move the single focused item and scroll it into view.
 */
package form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import mc.Api;
import mc.Command;
import mc.CommandListener;
import mc.MidcException;
import mc.Tree;
import mc.View;
import mc.ViewContainer;

final class Editor extends Panel implements View, ItemStateListener,
                                            CommandListener, Runnable,
                                            MouseListener, KeyListener
{
	private static void debug(String e)
	{
		// Prints only while the static debug flag is true, and that flag is false, so these calls
		// produce no output.
		if(debug) System.err.println(e);
	}
	

	private static void debug(Exception e)
	{
		if(debug)
		{
			System.err.println("DEBUG: Exception thrown on XXX");
			e.printStackTrace(System.err);
		}
	}
    
    /**
     * Sets every GridBagConstraints field from its arguments, so each layout position is stated in
     * a single call.
     */
    static GridBagConstraints newGridBagConstraints(int x, int y, int w, int h,
        double weightx, double weighty, int anchor, int fill,
        Insets insets, int ipadx, int ipady)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.gridheight = h;
        c.weightx = weightx;
        c.weighty = weighty;
        c.anchor = anchor;
        c.fill = fill;
        c.insets = insets;
        c.ipadx = ipadx;
        c.ipady = ipady;
        return c;
    }
    
    Editor(String title, Tree tree)
    {
        Panel top;

        scrollpane = new ScrollPane();
        top = new Panel(new GridBagLayout());
        setLayout(new BorderLayout());
        // The rows panel takes the top cell with no vertical weight, so it keeps its preferred
        // height.
        top.add(panel, newGridBagConstraints(
            0, 0, 1, 1,
            1.0, 0.0,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(1, 1, 1, 1),
            1, 1
        ));
        // This empty filler gets all the vertical weight and takes up spare height, which keeps
        // the rows at the top of the scroll pane instead of centering them.
        top.add(new Panel(), newGridBagConstraints(
            0, 1, 1, 1,
            1.0, 1.0, 
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(1, 1, 1, 1),
            1, 1
        ));
        scrollpane.add(top);
	add(scrollpane, "Center");

        this.title = title;
        this.tree = tree;
        // The container is the view that is actually shown; this panel is its content and receives
        // its command callbacks.
        container = new ViewContainer();
        container.addView(this);
        container.setTitle(title);
        container.setCommandListener(this);
        // Overwrites the shared static font each time an editor is built, so it holds the font of
        // the latest one.
        defaultFont = getFont();
    }




    /**
     * Stores the item and its action name in two consecutive vector slots. It then places the
     * label and input in columns 0 and 1 of the next row, because the shared constraints advance
     * gridy after each add, so rows appear in call order.
     */
    public void addPiece(Item piece, String action)
    {        
        pieces.addElement(piece);
        pieces.addElement(action);
        Component labelComponent = piece.getLabelComponent();
        panel.add(labelComponent, labelPlace);
        labelPlace.gridy++;
        Component inputComponent = piece.getInputComponent();
        panel.add(inputComponent, inputPlace);
        inputPlace.gridy++;
        
        // A size of 2 means this is the first pair, so it takes focus and index 0; later items
        // start unfocused.
        if (pieces.size() == 2)  { //first item so set focus
        		piece.setFocus(true);
        		currentlySelectedIndex = 0;
        }
        
        piece.setItemStateListener(this);
        piece.setEditor(this);      
    }
    
    
    public void addTicker(Component ticker)
    {
        add(ticker, BorderLayout.NORTH);
    }

    

    /**
     * Sets constructing while the view is shown, so item state events raised during showing run no
     * action. The finally block clears the flag even if showing throws.
     */
    public void show()
    { 
       constructing = true;
       try
       {
            Api.showView(container);
            panel.invalidate();
            scrollpane.invalidate();
            // Measured after showView so the scroll pane has real bounds. The usable width leaves
            // out the vertical scrollbar and goes into the static widthHint, which all editors
            // share.
            widthHint = scrollpane.getBounds().width - scrollpane.getVScrollbarWidth(); 
            scrollpane.validate();
       }
       finally
       {
            constructing = false;
       }
    }


    /**
     * Ends the constructing phase without showing, so later item changes start running actions.
     */
    public void transform()
    {
        constructing = false;
    }


    public void dispose()
    {
        container.dispose();
    }

    /**
     * Keeps the command and its action as a pair, like pieces, and registers both with the
     * container, which calls commandAction with the action name.
     */
    public void addCommand(Command command, String action)
    {
        commands.addElement(command);
        commands.addElement(action);
        container.addCommand(command, action);
        scrollpane.requestFocus();
        requestFocus();
    }
    

     public void itemStateChanged(Item item)
    {
        if (constructing)
        {
            return;
        }
        try
        {   
	    // lastItemIndex is the item's vector slot, so its action name is in the next slot;
	    // repeated changes on the same item skip the search.
	    if (item == lastItem)  { //common case
	        runAction(((String)pieces.elementAt(lastItemIndex+1)));
	        return;
	    }
	    
            
            // Otherwise scans the even slots and caches the slot and item on a match before
            // running. An item that was never added runs nothing.
            int n = pieces.size()/2;
            for (int i=0; i<n; i++) { //this is O(n)...
		Item piece = (Item) pieces.elementAt(i*2);
		if (piece == item)
		{

		    lastItemIndex = i*2; //cache index and item
		    lastItem = piece;
		    
		    runAction(((String)pieces.elementAt(lastItemIndex+1)));		    
		    return;
		}
            }
        }
        catch(RuntimeException e)
        {
            // Any runtime failure is shown as a bug assertion instead of propagating to the
            // caller.
            Api.showError(new MidcException(MidcException.BUG_ASSERT, e));
        }
    }
    


    public void commandAction(String actionName)
    {
        runAction(actionName);
    }

    /**
     * Only one action runs at a time. actionName stays set until the END step clears it, and calls
     * made meanwhile are dropped, not queued. waitIndex starts at -1 so that the first wait step
     * shows the first text.
     */
    void runAction(String name)
    {
        if(actionName != null) 
        	return; //an action is already running
        actionName = name;
        waitIndex = -1;
        state = STATE_START;

        Api.startThread(this);
    }

    /**
     * Moves focus to source only if it is not already focused, then scrolls it into view; an item
     * that is not in pieces changes nothing.
     */
    public void mouseSelected(Item source)
    {
    	int n = pieces.size()/2;
    	for (int i=0; i<n; i++)
    	{
        		Item piece = (Item) pieces.elementAt(i*2);
			
        		if (piece == source) 
	        	{
	          	if(currentlySelectedIndex != i)
		          {
		             if(currentlySelectedIndex != -1) ((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(false);
		             currentlySelectedIndex = i;
		             ((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(true);
		          }
				    
			    Point p = piece.getInputComponent().getLocation();
			    int yInputHeight = piece.getInputComponent().getSize().height;
			    // maxScroll is the content y at the bottom of the viewport. If the input's bottom
			    // falls in the lowest fifth or below, the view scrolls so that bottom sits at four
			    // fifths of the height. Example: a viewport 500 high at scroll 0 gives a limit of
			    // 400; an input at y 380 and 40 high ends at 420, so p.y becomes 380 + 40 - 400 =
			    // 20. The x position also follows the input's x.
			    int scrollPaneHeight = scrollpane.getViewportSize().height;
			    int maxScroll = scrollpane.getScrollPosition().y + scrollPaneHeight;
			    int maxInput = p.y + yInputHeight;
			    
			    if ((maxScroll - scrollPaneHeight/5) < maxInput)  { //scroll cuts the item on the bottom then lower the screen a bit 
				    p.translate(0, yInputHeight-4*scrollPaneHeight/5);
				    scrollpane.setScrollPosition(p);
			    }
	              return;
	         }
    	}

    }
   
   
    
  

     /*
     * MouseListener - Method to support the use of the mouse to select an Item component
     * implements mousePressed in MouseListener
     */
    public void mousePressed(MouseEvent me)
    {
 	 // The point is in the coordinates of the panel that holds the rows, as their bounds are.
 	 Point source = me.getPoint();

        // Takes the first row whose label or input bounds contain the point. Unlike mouseSelected,
        // it refocuses even when that row already has focus; a point outside every row changes
        // nothing.
        int i = 0;	 
	int n = pieces.size()/2;
    	for (i=0; i<n; i++)
    	{
        		Item piece = (Item) pieces.elementAt(i*2);
        		if ((piece.getLabelComponent().getBounds().contains(source)) || (piece.getInputComponent().getBounds().contains(source)) ) 
	        	{
	          		 if(currentlySelectedIndex != -1) ((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(false);
	         		 currentlySelectedIndex = i;
	          		((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(true);
		    
		    Point p;
		    int yInputHeight;
			    p = piece.getInputComponent().getLocation();
			    yInputHeight = piece.getInputComponent().getSize().height;

		    int scrollPaneHeight = scrollpane.getViewportSize().height;
		    int maxScroll = scrollpane.getScrollPosition().y + scrollPaneHeight;
		    int maxInput = p.y + yInputHeight;
		    if ((maxScroll - scrollPaneHeight/5) < maxInput)  { //scroll cuts the item on the bottom then lower the screen a bit
			    p.translate(0, yInputHeight-4*scrollPaneHeight/5);
			    scrollpane.setScrollPosition(p);
		    }
	              return;
	         }
    	}	 
    }//mousePressed
    
    public void mouseClicked(MouseEvent me)
    {
        //not used
    }
    
    /*
     * MouseListener - Invoked when the mouse exits a component.
     * implements mouseExited in MouseListener
     */          
    public void mouseExited(MouseEvent me)
    {
        //not used
    }
    
    /*
     * MouseListener - Invoked when the mouse enters a component.
     * implements mouseEntered in MouseListener
     */     
    public void mouseEntered(MouseEvent me)
    {
        //not used
    }
    
    /*
     * MouseListener - Invoked when the mouse has been released on a component
     * implements mouseReleased in MouseListener
     */     
    public void mouseReleased(MouseEvent me)
    {
        //not used
    }
    
    
    
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            //tab
            case KeyEvent.VK_TAB:
                    // A tab that another listener already consumed is left alone, while the arrow
                    // keys act whether consumed or not.
                    if (!e.isConsumed()) {
                    		nextField();
                    		e.consume();
                    }
                    break;
            //down arrow key
            case KeyEvent.VK_DOWN:
                   nextField();	
                   e.consume();
                   break;
                   
            //up arrow key
            case KeyEvent.VK_UP:
                   previousField();
                   e.consume();
                   break;
        }
    }
 
    /**
     * Not used for this specific event handler
     */    
    public void keyReleased(KeyEvent e) {
        //empty
    }

    /**
     * Not used for this specific event handler
     */
    public void keyTyped(KeyEvent e) {
        //empty
    }
    
    /**
     * Stops at the first row. Unlike nextField it always scrolls, even when the row is already
     * visible. Example: with a viewport 500 high, an input at y 600 and 40 high sets the scroll y
     * to 240.
     */
    void previousField() {
    	if (currentlySelectedIndex <= 0)  //the first one or no one selected
        		return;
    	((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(false);
        currentlySelectedIndex--;
        ((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(true);
        
        //change scrolling so will see label and input while moving up
        Item piece = (Item) pieces.elementAt(currentlySelectedIndex*2);
	    
	    Point p;
	    int yInputHeight;
		    p = piece.getInputComponent().getLocation();
		    yInputHeight = piece.getInputComponent().getSize().height;
	    
	    int scrollPaneHeight = scrollpane.getViewportSize().height;
		    p.translate(0, yInputHeight-4*scrollPaneHeight/5);
		    scrollpane.setScrollPosition(p);
    }//previousField()

   
    void nextField() {
    	// pieces.size()/2-1 is the last row index. With no pieces it is -1, which the initial
    	// index of -1 meets, so the method returns.
    	if (currentlySelectedIndex >= pieces.size()/2-1)  //the last one or no one selected
        		return;
    	((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(false);
        currentlySelectedIndex++;
        ((Item) pieces.elementAt(currentlySelectedIndex*2)).setFocus(true);
        
        //change scrolling so will see label and input while moving down
        Item piece = (Item) pieces.elementAt(currentlySelectedIndex*2);
	    
	    Point p;
	    int yInputHeight;
		    p = piece.getInputComponent().getLocation();
		    yInputHeight = piece.getInputComponent().getSize().height;

	    int scrollPaneHeight = scrollpane.getViewportSize().height;
	    int maxScroll = scrollpane.getScrollPosition().y + scrollPaneHeight;
	    int maxInput = p.y + yInputHeight;
	    if ((maxScroll - scrollPaneHeight/5) < maxInput)  { //scroll cuts the item on the bottom then lower the screen a bit 
		    p.translate(0, yInputHeight-4*scrollPaneHeight/5);
		    scrollpane.setScrollPosition(p);
	    }
    }//nextField()




    public void run()
    {
        try
        {
            // Two runs share this loop. The first run takes START and runs the action; the second,
            // started from START, loops in WAIT until the state changes and then performs END.
            for( ; state != STATE_ENDED; )
            {
                switch(state)
                {
                    case STATE_START:
                        
                        // state becomes WAIT before the second run starts, so that run enters the
                        // wait loop instead of starting the action again.
                        state = STATE_WAIT;
                        Api.startThread(this);
                        try
                        {
                            tree.runAction(actionName);
                        }
                        catch(MidcException e)
                        {
                            Api.showError(e);
                        }
                        finally
                        {
                            // Set even when the action throws, so the wait loop always sees END.
                            state = STATE_END;
                        }
                        // On success and on error this thread ends, so it cannot run a later
                        // action, and the waiting thread performs the END step.
                        return;

                    case STATE_WAIT:
                        // Cycles through the five texts: from -1 it shows index 0, and after index
                        // 4 it wraps back to 0.
                        waitIndex = (waitIndex + 1) % waitTexts.length;
                        // The title changes only while this container is the shown view.
                        if(Api.getShownView() == container)
                            container.setTitle(waitTexts[waitIndex]);
                        synchronized(this)
                        {
                            try
                            {
                                // This class never calls notify, so each wait step lasts up to
                                // half a second, and END may start that long after the action
                                // finishes.
                                wait(500L);
                            }
                            catch(InterruptedException e) { }
                        }
                        break;

                    case STATE_END:
                        try
                        {
                            // Restores the stored title, which setLabel may have changed while the
                            // action ran.
                            container.setTitle(title);
                        }
                        finally
                        {
                            state = STATE_ENDED;
                            // Cleared in finally so that a failed title reset still lets runAction
                            // start the next action.
                            actionName = null;
                        }
                        return;
                }
            }
        }
        catch(RuntimeException e)
        {
            Api.showError(new MidcException(MidcException.BUG_ASSERT, e));
        }
    }

    void setChoiceMultiple(boolean v)
    {
        choiceGroupMultiple = v;
    }

    /**
     * Changes the title only while exactly one pair has been added. The container shows the new
     * title only at the next END step.
     */
    void setLabel(String s)
    {
        if (pieces.size() == 2)
		title = s;
    }



    private static final int STATE_START = 1;
    private static final int STATE_WAIT = 2;
    private static final int STATE_END = 3;
    private static final int STATE_ENDED = 4;
    /**
     * volatile because the action run and the wait run read and write it from different threads.
     */
    private volatile int state = STATE_START;
    private static final String waitTexts[] = {
        "Please wait",
        "Please wait.",
        "Please wait..",
        "Please wait...",
        "Please wait....",
    };
    
    private ViewContainer container;
    private static final boolean debug = false;
    
    /**
     * Label column, with weight 0.4 of extra width against 0.6 for inputs. addPiece advances gridy
     * on both constraints, so they act as shared row cursors.
     */
    GridBagConstraints labelPlace = newGridBagConstraints(
        0, 0, //grid loaction/size
        1, 1,
        0.4, 1.0, //weight
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.BOTH, //fill
        new Insets(1, 1, 1, 1),
        1, 1);
    GridBagConstraints inputPlace = newGridBagConstraints(
        1, 0, //grid loaction/size
        1, 1,
        0.6, 1.0, //weight
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.BOTH, //fill
        new Insets(1, 1, 1, 1),
        1, 1);

    /**
     * True from construction until show finishes or transform is called; itemStateChanged ignores
     * events while it is set.
     */
    boolean constructing = true;
    /**
     * Row index of the focused item; it is -1 only before the first addPiece.
     */
    private int currentlySelectedIndex = -1;
    private Panel panel = new Panel(new GridBagLayout());
    private ScrollPane scrollpane;
    private boolean choiceGroupMultiple = false;

    private String title = null;
    private int waitIndex = -1;
    /**
     * A vector slot, not a row, so it equals twice the row index.
     */
    private int lastItemIndex = 0;
    private Item lastItem = null;
    private Vector commands = new Vector(5);
    private Vector pieces = new Vector();
    private Tree tree;
    private String actionName;
    static int widthHint = 50;
    static Font defaultFont;

    static {
        // Builds and shows a throwaway editor with no tree when the class loads, which sets
        // widthHint through show, then sets Api.disposeOnShow.
        Editor e = new Editor("", null);
        e.show();
        Api.disposeOnShow = true;
    }
}
