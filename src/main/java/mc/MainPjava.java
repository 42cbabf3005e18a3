package mc;

public class MainPjava
{

	// Just an ordinary main, with Api.setEpoc(false)

	public static void main (String[] args) {
	    // Launches a Main0 directly, with the EPOC flag cleared.
	    Api.setEpoc (false);
	    (new Main0 ()).startApp ();
	}

}
