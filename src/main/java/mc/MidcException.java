/*
 * Unchecked error that carries a numeric type along with its message and an optional cause. Codes
 * 0 to 7 index the error names and texts in Main0. The SIGNAL codes steer control flow instead:
 * Tree.runAction swallows CANCELLED and Handler.run swallows ENDING.
 */
package mc;

import java.io.PrintWriter;

public final class MidcException extends RuntimeException {

    public static final int BUG_ASSERT = 0;
    public static final int ERROR_PARSE = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_ACTION = 3;
    public static final int ERROR_INIT = 4;
    public static final int ERROR_VARIABLE = 5;
    public static final int ERROR_STATE = 6;
    public static final int ERROR_RMS = 7;

    public static final int SIGNAL_CANCELLED = 101;
    public static final int SIGNAL_ENDING = 102;

    private int type;
    private String message;
    private Exception cause;

    public MidcException (final int type, final String message) {
	this.type = type;
	this.message = message;
    }
    public MidcException
	(final int type, final String message, final Exception cause) {
	this.type = type;
	this.cause = cause;
	// Builds, for example, "Load failed. The cause was class java.io.IOException: timeout", with
	// the colon part dropped when the cause has no message; cause must not be null.
	this.message = message + ". The cause was " + cause.getClass ();
	String causeMessage = cause.getMessage ();
	if (causeMessage != null)
	    this.message += ": " + causeMessage;
    }
    public MidcException (final int type, final Exception cause) {
	this.type = type;
	this.cause = cause;
	this.message = "The cause was " + cause.getClass ();
	String causeMessage = cause.getMessage ();
	if (causeMessage != null)
	    this.message += ": " + causeMessage;
    }

    public Throwable getCause () {
	return this.cause;
    }
    public String getMessage () {
	return this.message;
    }
    public int getType () {
	return this.type;
    }
    /**
     * Only this PrintWriter overload appends the cause's trace, so traces routed through
     * Debug.debug include it.
     */
    public void printStackTrace (final PrintWriter writer) {
	super.printStackTrace (writer);
	if (this.cause != null) {
	    writer.println ("... was caused by:");
	    this.cause.printStackTrace (writer);
	}
    }
}
