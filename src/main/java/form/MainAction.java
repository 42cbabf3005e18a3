/*
 * Moves between form trees on the Api history stack according to attribute p1. "open" and "repl"
 * load a tree from a URL into a newly pushed slot, "back" and "start" pop toward the first page,
 * "pop" drops the top without redisplay, and "exit" ends the application. Branches that change
 * what is visible show the view of the tree now on top. IOExceptions from loading are rethrown as
 * MidcException with ERROR_IO.
 */
package form;

import java.io.IOException;

import mc.Action;
import mc.Api;
import mc.MidcException;
import mc.Tree;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class MainAction implements Action, Runnable {

	private static final String TYPE = "mai";

	private Tree tree;
	private Attributes attr;
	public MainAction() {}
	private MainAction(Tree tree, Attributes attr) {
		this.tree = tree;
		this.attr = attr;
	}

	public void dispose() {}

	public String type() {
		return TYPE;
	}

	public Runnable createAction(Tree tree, Attributes attr) {
		return new MainAction(tree, attr);
	}

	public void run() {
		String p1 = get("p1");
		try {
			if (p1.equals("exit")) {
				Api.exit();
			} else if (p1.equals("open")) {
				String url = Form.getUrl(tree, attr, 1);
				// An empty URL leaves the history unchanged.
				if (url.equals(""))
					return;
				// historyPush returns the new top slot, which is filled with the loaded tree
				// before it is shown.
				Tree[] pushed = Api.historyPush();
				pushed[0] = Api.sourceGetTree(url);
				Api.historyTop()[0].getView().show();
			} else if (p1.equals("back")) {
				// Back keeps at least one entry, so on the first page it does nothing.
				if (Api.historySize() > 1) {
					Api.historyPop();
					Api.historyTop()[0].getView().show();
				}
			} else if (p1.equals("pop")) {
				if (Api.historySize() > 0) {
					Api.historyPop();
				}
			} else if (p1.equals("repl")) {
				if (Api.historySize() > 0) {
					Api.historyPop();
				}
				Tree[] pushed = Api.historyPush();
				pushed[0] = Api.sourceGetTree(Form.getUrl(tree, attr, 1));
				Api.historyTop()[0].getView().show();

			} else if (p1.equals("start")) {
				// Pops until only the first entry is left, then shows it again.
				while (Api.historySize() > 1)
					Api.historyPop();
				Api.historyTop()[0].getView().show();
			} else
				throw new MidcException(
					MidcException.ERROR_ACTION,
					"Unknown command " + p1);
		} catch (IOException ie) {
			throw new MidcException(MidcException.ERROR_IO, ie);
		}
	}

	private String get(String name) {
		return attr.get(name);
	}

static {
	XmlParser.addInterned(TYPE);
	XmlParser.addInterned("exit");
	XmlParser.addInterned("open");
	XmlParser.addInterned("back");
	XmlParser.addInterned("pop");
	XmlParser.addInterned("repl");
	XmlParser.addInterned("start");
}

}
