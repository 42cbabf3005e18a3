/*
 * Debug output helpers, each gated on the constant on. While it is false every method here prints
 * nothing, and newThread returns a plain thread running r.
 */
package mc;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Debug {
	public static final boolean on = false;
	public static void point (final String s) { if(on)System.out.println ("debug: point: " + s); }
	public static void debug (final String s) { if(on)System.out.println ("debug: "+s); }
	/**
	 * Throws and catches an exception only to print the current call stack.
	 */
	public static void debugStack ()
		{ if(on)
			{ try { throw new Exception (); }
				catch (final Exception ex) { debug(ex); }
			}
		}
	public static void debug (final Exception e) {
		if(on)
		{
			try
			{
				final StringWriter writer = new StringWriter ();
				final PrintWriter printer = new PrintWriter (writer);
				e.printStackTrace (printer);
				printer.close ();
				debug (writer.toString ());
			}
			catch (final Exception ex)
			{ System.out.println ("debug: Double exception, first:"); e.printStackTrace (); System.out.println ("second:"); ex.printStackTrace (); }
		}
	}

	// When debugging is on, unhandled exceptions of the thread get reported
	public static Thread newThread (final Runnable r) {
	    // The thread is returned unstarted; when on, a RuntimeException from r is printed instead
	    // of escaping the thread.
	    return new Thread (Debug.on ?
			new Runnable () {
				public void run () {
					try { r.run (); }
					catch (final RuntimeException e)
					{ e.printStackTrace (); Debug.debug ("UNHANDLED " + this + " " + e + " " + e.getMessage ()); }
				}
			} : r);
	}
}
