package mc;

public class MainPjava
{

	// Just an ordinary main, with Api.setEpoc(false)

	public static void main (String[] args) throws Exception {
	    // Launches Main0, or MainN for an argument N, with the EPOC flag cleared.
	    Api.setEpoc (false);
	    ((Main0)Class.forName ("mc.Main" + (args.length == 1 ? args[0] : "0")).newInstance ()).startApp ();
	}

}
