/*
 * Holds one page: its view, a table of named properties and named lists of runnable actions. A
 * tree either wraps an existing View or is filled by parsing bytes, with Handler passing parse
 * events to registered elements that set its properties, view and actions. runAction executes a
 * named list, and dispose releases the view and marks the tree finished.
 */
package mc;

import java.util.Hashtable;
import java.util.Vector;

public final class Tree {
    View view;

    public Tree (final View view) {
			this.view = view;
    }

    /**
     * Field initializers run before this body, so the property table exists when setProperty is
     * called.
     */
    public Tree (final ByteRange input, final String sourceName) {
	setProperty ("source", sourceName);
	new Handler (this, input).run ();
    }

    public static void parseTo (final ByteRange input, final Tree t,
				final String sourceName)
    {
	t.setProperty ("source", sourceName);
	new Handler (t, input).run();
    }

    /**
     * Requires a view, set either by parsing or by the other constructor.
     */
    public void dispose () {
			this.view.dispose ();
			this.finished = true;
    }
    public boolean isDisposed () {return this.finished;};
    public View getView () {return this.view;}
    public void setView (final View view) {this.view = view;}
    public void setProperty (final String name, final Object value) {
	// Null removes the key, because Hashtable cannot hold null values.
	if (value == null) this.properties.remove (name);
	else this.properties.put (name, value);
    }
    public Object getProperty (final String name) {
	return this.properties.get (name);
    }
    public void addAction (final String name, final Runnable action)
    {
	Vector a = (Vector)this.actions.get (name);
	if (a == null) { a = new Vector (2); this.actions.put (name, a); }
	a.addElement (action);
    }
    /**
     * Runs the runnables in insertion order, calling doGc after each. SIGNAL_CANCELLED silently
     * stops the rest, other MidcExceptions pass through, and any other RuntimeException is wrapped
     * with the index reached; a failing third step of "save" gives "part 2", and an unknown name
     * fails at part 0.
     */
    public void runAction (final String name) {
        int i = 0;
	try 
    {
	if (name == null) return;
	final Vector a = (Vector)this.actions.get (name);
	debug ("Running vector " + a);
	final int n = a.size ();
        for (i = 0; i < n; i ++)
        {
	    final Runnable r = (Runnable)a.elementAt (i);
	    r.run ();
	    Api.doGc ();
        }
    }
    catch (MidcException e)
    {
	if (e.getType () != MidcException.SIGNAL_CANCELLED)
	    throw e;
	// CANCELLED is not a real exception
    }
    catch (RuntimeException e)
    {throw new MidcException (MidcException.ERROR_ACTION,
                              "Error running action "+name+" part "+i,
			      e); }
}
    private Hashtable properties = new Hashtable ();
    private Hashtable actions = new Hashtable ();
    private boolean finished = false;

    private static void debugStack () { Debug.debugStack (); }

    private static void debug (final String s) { if (debug) Debug.debug (s); }
    private static void debug (final Exception e) { if (debug) Debug.debug (e); }

    private static final boolean debug = true;
}
