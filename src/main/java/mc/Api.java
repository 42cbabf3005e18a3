/*
 * Holds the program's global state in static fields: registries of sources, caches, actions and
 * elements filled from the settings file, a history stack of trees, and the one view on screen.
 * Bytes are fetched by asking each registered source in turn, and may be copied into the first
 * cache that accepts them. Trees built from those bytes are pushed onto the history and their
 * views shown. showView, disposeCurrent and historyPop share currentView and disposeOnShow, so a
 * view still on screen is disposed only once another view replaces it. dispose tears every
 * registry down at exit.
 */
package mc;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import mc.xml.Attributes;

public final class Api {

	private Api () {}

    /**
     * When true, doGc skips both its pause and the collection; the launchers set it once at
     * startup.
     */
    public static boolean EPOC = false;
    public static void setEpoc (boolean b) {
	EPOC = b;
    }

    private static final Image errorImage;

    static
    {
	// Builds a 5 by 5 opaque white image with both diagonals in opaque red, an X that createImage
	// returns on failure; for i = 1 the loop colors indices 6 and 16.
	final int[] imageData = new int[25];
	for (int i = 0; i < 25; i ++)
	    imageData[i] = -1;
	for (int i = 0; i < 5; i ++)
	{
	    imageData[i + i*5] = -1 * (1 << 16);
	    imageData[i + (5 - (i + 1))*5] = -1 * (1 << 16);
	}
	errorImage = Toolkit.getDefaultToolkit ().createImage
	    (new MemoryImageSource (5, 5, imageData, 0, 5));
    }

    /**
     * When set, the next view change disposes the current window instead of hiding it;
     * disposeCurrent clears the flag after each use.
     */
    public static boolean disposeOnShow = false;
    /**
     * Stack of one-element Tree arrays, one per page, whose slot may still be null until the
     * caller fills it.
     */
    private static final Stack history;

    private static final Vector sources;
    private static final Hashtable actions;
    private static final Vector caches;
    private static final Hashtable elements;

    static
    {
	history = new Stack ();
	sources = new Vector ();
	actions = new Hashtable ();
	caches = new Vector ();
	elements = new Hashtable ();
    }

    /**
     * The window on screen; disposeCurrent casts it to Window and historyPop to ViewContainer.
     */
    private static volatile Object currentView = null;

    /**
     * Pauses 100 ms and then requests a collection; Tree.runAction calls it after each action step
     * and startThread before each new thread.
     */
    public static void doGc () {
	if (!EPOC)
	{
		try {
		    Thread.sleep (100); // Let the other thread do its thing
		} catch (final InterruptedException ex) {}
	    System.gc ();
	}
    }

    public static void startThread (final Runnable r) {
	doGc ();
	new Thread (r).start ();
    }

    public static void exit () {
	disposeCurrent ();
	Main0.getMidlet ().exit ();
    }
    private static void disposeCurrent () {
	if (currentView != null)
	{
	    if (disposeOnShow)
	    { ((Window)currentView).dispose (); currentView = null; }
	    else
		((Window)currentView).setVisible (false);
	}
	disposeOnShow = false;
    }

    public static void close (final InputStream s) {
	if (s == null)
	    return;
	try { s.close (); }
	catch (final java.io.IOException ex)
	{ ex.printStackTrace(); }
    }

    /**
     * Blocks until the image has fully loaded; any Throwable, including one from a null range,
     * yields the shared errorImage instead of propagating.
     */
    public static Image createImage (ByteRange b, Component drawer) {
	try {
	    MediaTracker t = new MediaTracker(drawer);
	    Image i = Toolkit.getDefaultToolkit().createImage(
	        b.bytes, b.off, b.len
	    );
	    t.addImage(i, 0);
	    t.waitForAll();
	    return i;
	} catch (Throwable x) {
	    return errorImage;
	}
    }

    // Various error-showing methods
    public static void showError (final MidcException e) {
	debug ("Showing error");
	e.printStackTrace ();
	// A nested MidcException is shown in place of its wrapper, recursively, so the innermost typed
	// error reaches the user.
	final Exception cause = (Exception)e.getCause ();
	if (cause != null && cause instanceof MidcException)
	{
	    showError ((MidcException)cause);
	    return;
	}
	// The type indexes the parallel name and message arrays in Main0.
	final int type = e.getType ();
	final String errorType = Main0.MIDCEXCEPTION_TYPES[type];
	final String errorMessage = Main0.MIDCEXCEPTION_MESSAGES[type];
	final String errorDetails = e.getMessage ();
	showInfo (errorType, errorMessage, errorDetails);
    }

    public static void showInfo (
	final String type, final String cause, final String message
    ) {
	// The info page is read without caching, and its vars table must define the type, cause and
	// message Variables.
	String url = Main0.infoXmlName;
	try {
	    Tree t = new Tree
		(
		    Api.sourceGetBytes (url, true),
		    url
		);
	    {
		Hashtable vars = (Hashtable)t.getProperty ("vars");
		((Variable)vars.get ("type")).setStringValue (type);
		((Variable)vars.get ("cause")).setStringValue (cause);
		((Variable)vars.get ("message")).setStringValue (message);
	    }
	    // Close actions from the stack until the top history item
	    // is nonempty
	    while (historySize () > 0 && historyTop ()[0] == null)
		historyPop ();
	    {
		// A fresh entry puts the info page on top of the history, above the page it reports on.
		Tree[] pushed = historyPush ();
		pushed[0] = t;
	    }
	    historyTop ()[0].getView ().show();
	} catch (IOException ex) {
	    System.out.println (ex + " " + ex.getMessage ());
	    ex.printStackTrace ();
	}
    }

    // View-showing methods
    public static void showView (final Object view) {
	((Window)view).show ();
	// The new window is shown before the old one is hidden or disposed, and reshowing the same
	// view leaves it alone.
	if (view != currentView)
	    disposeCurrent ();
	currentView = view;
	debug ("currentView now " + view);
    }
    public static Object getShownView ()
    { return currentView; }

    // Source-related methods

    public static Tree sourceGetTree (String url) throws IOException {
	return new Tree
	    (
		Api.sourceGetBytes (url, false),
		url
	    );
    }

    public static InputStream sourceGetStream (String url) throws IOException{
	ByteRange source = sourceGetBytes (url, false);
	return new ByteArrayInputStream
	    (source.bytes, source.off, source.len);
    }

    public static ByteRange sourceGetBytes
	(final String url, final boolean dontCache)
	throws IOException
    {
	// Sources are asked in registration order and the first non-null result wins; cache failures
	// are swallowed so they never fail the lookup, and an IOException follows only when no source
	// knows the url.
	final int n = Api.sources.size ();
	for (int i = 0; i < n; i ++)
	{
	    final Source candidate = (Source)Api.sources.elementAt (i);
	    final ByteRange source = candidate.getBytes (url);
	    if (source != null)
	    {
		if (!dontCache && candidate.shouldCache ())
		    try { Api.cachePutBytes (url, source); }
		    catch (final Exception e) {}
		return source;
	    }
	}
	throw new IOException ("Source: not found: " + url);
    }

    // Other API methods

    public static void cachePutBytes
	(final String url, final ByteRange data)
    {
	// Stops at the first cache that already holds the url or accepts the data, so at most one
	// cache stores each entry.
	final int n = Api.caches.size ();
        for (int i = 0; i < n; i ++)
        {
	    final Cache cache = (Cache)Api.caches.elementAt (i);
	    if (cache.contains (url)) return;
	    if (cache.putData (url, data)) return;
        }
    }

    public static Element elementGet (String name) {
	final Element e = (Element)Api.elements.get (name);
	// Unknown elements yield null so callers can report them
	return e == null ? null : e.create ();
    }

    public static Runnable actionGet (
	final String name, final Tree t,
	final Attributes attr
    ) {
	// An unregistered name makes the lookup null, so this call throws NullPointerException.
	return ((Action)Api.actions.get (name)).createAction (t, attr);
    }

    public static Tree[] historyPush () {
	// The caller fills slot 0 after pushing, as Main0.start does, so the entry exists before its
	// tree is built.
	Tree[] t = new Tree[1];
	history.push (t);
	return t;
    }

    public static void historyPop () {
	Tree[] t = (Tree[])Api.history.pop ();
	// A popped tree whose view is still on screen is only marked, leaving disposal to the next
	// showView; any other non-empty entry is disposed at once.
	if (t[0] != null)
	    if (t[0].getView () == ((ViewContainer)currentView).getView ())
		Api.disposeOnShow = true;
	    else
		t[0].dispose ();
    }

    public static Tree[] historyTop () {
	return (Tree[])Api.history.peek ();
    }

    public static int historySize () {
	return Api.history.size ();
    }

    // Api-for-users methods
    static void cacheAdd (Cache cache) {
	caches.addElement (cache);
    }

    static void actionAdd (final Action action) {
	// A second action with the same type replaces the first; elementAdd behaves the same way.
	Api.actions.put (action.type (), action);
    }

    static void sourceAdd (final Source source) {
	Api.sources.addElement (source);
    }

    static void elementAdd (final Element e) {
	Api.elements.put (e.type (), e);
    }

    // Disposal API
    static void dispose () {
        // History is emptied first, then sources, actions and caches are disposed and removed;
        // elements are only cleared, as Element has no dispose.
        while (history.size () != 0)
	    historyPop ();
        {
	    int n = Api.sources.size ();
	    for (int i = 0; i < n; i ++)
	    {
	        ((Source)Api.sources.elementAt (i)).dispose ();
	    }
	    Api.sources.removeAllElements ();
        }
        {
	    Enumeration e = Api.actions.elements ();
	    while (e.hasMoreElements ())
	    {
	        ((Action)e.nextElement ()).dispose ();
	    }
	    Api.actions.clear ();
        }
        {
	    int n = Api.caches.size ();
	    for (int i = 0; i < n; i ++)
	    {
	        ((Cache)Api.caches.elementAt (i)).dispose ();
	    }
	    Api.caches.removeAllElements ();
        }
        Api.elements.clear ();
    }


	/**
	 * Always false, so the debug helpers below print nothing.
	 */
	private static final boolean debug = Debug.on && false;
	private static void debug (final String s) { if (debug) Debug.debug ("Api: " + s); }
	private static void debug (final Exception e) {
		if (debug)
		if (Api.EPOC) Debug.debug (e);
		else e.printStackTrace ();
	}
}
