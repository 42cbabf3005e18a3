package mc;

import java.awt.Frame;
import java.awt.TextArea;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

import mc.xml.Attributes;
import mc.xml.ContentHandler;
import mc.xml.XmlParser;

/* This is for shared stuff and also
   for when the arch-specific mains
   need to share code between each other. */
public class Main0 implements ContentHandler
{

    public static final int TYPE_SL45 = 1;
    public static final int TYPE_CONFORMING = 0;

    // Public constants used to set this midlet's type.
    public static final int TYPE = TYPE_CONFORMING;

    public static final boolean DEMO = false;

    public static final boolean DEBUG = Debug.on;

    // Static stuff...

    public static final String infoXmlName = "/midc.info.xml";

    /**
     * Indexed by MidcException type codes 0 to 7; both tables must keep that order and length.
     */
    public static final String[] MIDCEXCEPTION_TYPES
	= new String[]
	{
	    "Bug",
	    "XML",
	    "IO",
	    "Action",
	    "Init",
	    "Variable",
	    "State",
	    "Record Store"
	};
    public static final String[] MIDCEXCEPTION_MESSAGES
	= new String[]
	{
	    "An assertion has failed." +
	    " This is a probable bug in the client." +
	    " Please report this bug to Examplesoft with instructions to reproduce it.",
	    "There was a problem in the XML." +
	    " It might not have been well-formed" +
	    " or the schema might be invalid" +
	    " for this version of client.",
	    "Connection failed." +
	    " This might be due to poor network coverage" +
	    " or invalid network settings.",
	    "Execution of an action failed." +
	    " This might be due to invalid or missing action parameters.",
	    "Initialization has failed." +
	    " This might be due to one a failing module" +
	    " or invalid XML in settings file.",
	    "An attempted use of a variable didn't succeed." +
	    " This might be due to the variable not being found" +
	    " or being of invalid type.",
	    "The program is in invalid state." +
	    " This might be caused by trying to open a file that has been deleted.",
	    "Record Store operation failed." +
	    " This might be due to insufficient amount of storage on the device."
	};

    // This class, which can be only one for the virtual machine,
    // is responsible for bootstrapping and then exiting (when MIDP).

    public void destroyApp (boolean b) {
	exit ();
    }
    void exit () {
	Api.dispose ();
	Main0.midlet = null;
	System.exit (0);
    }
    protected void pauseApp () {}

    public void startApp () {
	try {
	    // Guards against a second startApp on the same instance, such as a resume.
	    if (Main0.midlet == this) return;
	    Main0.midlet = this;
	    Api.showView
		(
		    new WaitCanvas
		    (
			new ViewContainer ()
		    )
		    .start ("/midc.logo.png", "/midc.mark.png",
			    0x00FFFFFF, 0x00000000)
		);
	    // "Dispose" the wait canvas when
	    // something else is shown...
	    Api.disposeOnShow = true;
        } catch (IOException ex) {
	    Api.showError (new MidcException (MidcException.ERROR_IO, ex));
	} catch (MidcException e) {
	    Api.showError (e);
	} catch (RuntimeException e) {
	    Api.showError (new MidcException (MidcException.BUG_ASSERT, e));
	}
    }

    // This starts doing the initial loading.
    final void start () {
	try {
	    // Give the other thread some (CPU) ;)
	    try { Thread.sleep (100); }
	    catch (final InterruptedException ex) {}

	    XmlParser parser = new XmlParser ();
	    parser.setContentHandler (this);

	    {
		ByteRange c = new ByteRange (getClass()
			    .getResourceAsStream
				("/midc.settings.xml"));
		parser.parse (c);
	    }

	    // Get the URL of the application and
	    // load the corresponding page.

	    int midletNum = Integer.parseInt
		    (getClass ().getName ().substring (7));
	    String root = getProperty ("url" + midletNum);

	    // Set history[0] = the loaded source.

	    Tree[] pushed = Api.historyPush (); // "history[0]"
	    pushed[0] = Api.sourceGetTree (root);
	    Api.historyTop ()[0].getView ().show ();

	} catch (IOException ex) {
	    Api.showError (new MidcException (MidcException.ERROR_IO, ex));
	} catch (MidcException e) {
	    Api.showError (e);
	} catch (RuntimeException e) {
	    e.printStackTrace ();
	    Api.showError (new MidcException (MidcException.BUG_ASSERT, e));
	}
    }

    public static Main0 getMidlet () {
	return Main0.midlet;
    }

    private static final Hashtable properties = new Hashtable ();
    private static Main0 midlet;

    public static String getProperty (final String name) {
	return (String)(properties.get (name));
    }

    // This handler responds to the parsing of the
    // midc.settings.xml file which must exist in the classpath.
    public void startDocument () {}

    public void endDocument () {}

    /**
     * Each e, a, s or c entry names a class by its cl attribute to instantiate and register; other
     * names are ignored.
     */
    public void startElement (final String name, final Attributes attr) {
	Debug.debug ("Main0 init " + name + " " + attr);
	try {
	    if ("e".equals (name)) {
		final Class cl = Class.forName (attr.get ("cl"));
		Api.elementAdd ((Element)cl.newInstance ());
	    } else if ("a".equals (name)) {
		final Class cl = Class.forName (attr.get ("cl"));
		Api.actionAdd ((Action)cl.newInstance ());
	    } else if ("s".equals (name)) {
		final Class cl = Class.forName (attr.get ("cl"));
		Api.sourceAdd ((Source)cl.newInstance ());
	    } else if ("c".equals (name)) {
		final Class cl = Class.forName (attr.get ("cl"));
		Api.cacheAdd ((Cache)cl.newInstance ());
	    }
	} catch (final Exception ex) {
	    // Any load failure is shown in a frame with the stack trace, and parsing continues with
	    // the next entry.
	    try {
		    final StringWriter writer = new StringWriter ();
		    final PrintWriter printer = new PrintWriter (writer);
		    ex.printStackTrace (printer);
		    printer.close ();
		    final Frame f = new Frame ();
		    f.add (new TextArea (writer.toString ()));
		    f.pack (); f.show ();
	    }
	    catch (final Exception ex2)
	    {
		ex2.printStackTrace ();
	    }
	}
    }

    public void endElement (final String name) {}

    public void characters (final String ch) {
    }

    // Won't implement processingInstruction.
    public void processingInstruction (final String target, final String data) {}

    // Static initializer / property loader

    static
    {
	// Load the properties stored in a file.
	// The format is one "key: value" per line.

	String res ="/midc.properties.txt";
	InputStream s = Main0.class.getResourceAsStream(res);

	if (s != null)
	{
	    StringBuffer buf = new StringBuffer ();
	    try {
		int read;
		read = s.read ();
		while (read != -1)
		{
		    buf.setLength (0);
		    while ((read != -1) && ((char)read != ':'))
		    { buf.append ((char)read); read = s.read ();}
		    // read is ':' here
		    read = s.read ();
		    // The second read skips the one character after the colon, usually a space; "url1:
		    // /a.xml" maps url1 to "/a.xml".
		    read = s.read ();
		    // The character following ':' is skipped
		    String key = buf.toString ();
		    buf.setLength (0);
		    while ((read != -1) && ((char)read != '\r')
			   && ((char)read != '\n'))
		    { buf.append ((char)read); read = s.read ();}
		    // End of line
		    properties.put (key, buf.toString ());
		    // Read to the end of line
		    while ((read != -1) && ((char)read == '\r' ||
					    (char)read == '\n'))
			read = s.read (); // Read to the beginning of the
		    // next key
		}
	    }
	    catch (IOException e)
	    {
	    }
	    finally
	    {
		try { s.close (); }
		catch (IOException e1) {}
	    }
	}

	midlet = null;

    }

    // Debugging

    private static final boolean debug = true;
}
