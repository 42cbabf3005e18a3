package mc;

import java.util.Stack;

import mc.xml.Attributes;
import mc.xml.ContentHandler;
import mc.xml.XmlParser;

/**
 * Root element of a parse: children are resolved by name through the Api registry.
 */
final class Handler implements Element, ContentHandler, Runnable /* parses stuff in a given Tree */ {

	// All methods related to Element interface
	// serve to give the user a chance to do "real" element stuff
	// whereas the ContentHandler methods from this class
	// serve to deliver the parser events to the user's code.

	public String type () { return null; }
	public Element create () { return null; }
	public void start (final Tree t, final String name, final Attributes attr)
	{}
	public void addChars (final Tree t, final String chars) {}
	public void end (final Tree t, final String name) {}

	public Element addElement
		(final Tree t, final String name, final Attributes attr)
	{
		final Element e = Api.elementGet (name);
		// Unregistered element names abort the parse with an init error.
		if (e == null)
		    throw new MidcException
			(
			    MidcException.ERROR_INIT,
			    "Unknown element " + name
			);
		return e.addElement (t, name, attr);
	}

	// ---

	private Tree tree;
	private ByteRange input;
	public Handler (final Tree tree, final ByteRange input) {
		this.tree = tree;
		this.input = input;
	}

	// All methods related to ContentHandler interface
	// come from somwhere else; they just work as intermediaries.

	public final void startDocument ()
	{
		debug ("Handler SD");
	}
	public final void endDocument ()
	{
		debug ("Handler ED");
	}

	private Stack parents = new Stack ();
	private Element current = this;
	/**
	 * The parent is pushed so endElement can restore it; start and end must stay balanced.
	 */
	public final void startElement (final String name, final Attributes attr) {
		final Element created = current.addElement (tree, name, attr);
		created.start (tree, name, attr);
		parents.push (current);
		current = created;
	}
	public final void endElement (final String name) {
		current.end (tree, name);
		current = (Element)parents.pop ();
	}

	public final void characters (final String ch) {
		current.addChars (tree, ch);
	}

	// Won't implement processingInstruction
	public final void processingInstruction (String target, String data) {}

	// Runnable interface

	public void run () {
		XmlParser parser = new XmlParser ();
		parser.setContentHandler (this);
		try {
			parser.parse (input);
		} catch (MidcException e) {
			// SIGNAL_ENDING stops parsing early without error; anything else propagates.
			if (e.getType () != MidcException.SIGNAL_ENDING)
			    throw e;
		}
	}

	private static final boolean debug = Debug.on && false;
	private static void debug (final String s) { if (debug) Debug.debug ("Handl: "+s); }
	private static void debug (final Exception e) { Debug.debug (e); }
}
