package mc;

public class MainEpoc
{

	// Just an ordinary main, with Api.setEpoc(true)

	public static void main (String[] args) {
	    // An optional argument gives a startup delay in seconds before launching.
	    if (args.length == 1)
	    try { Thread.sleep (Integer.parseInt (args[0]) * 1000); }
	    catch (InterruptedException ex) {}
	    Api.setEpoc (true);
	    (new Main0 ()).startApp ();
	}

}
