/*
 * Runs general form commands chosen by attribute p1 on the current tree. The "wrap" commands write
 * variables as <v> elements onto the tree's "output" StringBuffer, inside a <data> element tagged
 * with the tree's "form" property. A ChoicePiece list contributes one element for each selected
 * item. Other commands copy, measure, join or timestamp variable values, relabel an Item and its
 * Editor, reload tree content from a URL, or run an action under a temporarily changed "form"
 * property. Unknown commands raise MidcException with ERROR_ACTION.
 */
package form;

import java.io.IOException;

import mc.Action;
import mc.Api;
import mc.Debug;
import mc.MidcException;
import mc.Tree;
import mc.Variable;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class PieAction implements Action, Runnable {

	private static final String TYPE = "pie";

	private Tree tree;
	private Attributes attr;
	public PieAction() {}
	private PieAction(Tree tree, Attributes attr) {
		this.tree = tree;
		this.attr = attr;
	}

	public void dispose() {}

	public String type() {
		return TYPE;
	}

	public Runnable createAction(Tree tree, Attributes attr) {
		return new PieAction(tree, attr);
	}

	public void run() {
		String p1 = get("p1");
		if (p1.equals("wrap")) {
			StringBuffer output = (StringBuffer)tree.getProperty("output");
			output.append("<data form=\"")
				// on form for server handler, could be other way to do this
				.append(tree.getProperty("form"))
				.append("\">");
			// Walks the variables Form has saved for this tree, in saved order, and writes each
			// under its saved name.
			for (int i = 0, l = Form.savedSize(tree); i < l; ++i) {
				String name = Form.savedNameAt(tree, i);
				Variable v = Form.savedVariableAt(tree, i);
				if (v instanceof ChoicePiece)
					handleList( (ChoicePiece) v, output, name);
				else
					wrap(output.append("<v n=\"").append(name).append("\">"), v.getStringValue())
						.append("</v>");
			}
			output.append("</data>");
		} else if (p1.equals("now")) {
			// pie.now p1
			Form.getVariable(tree, Form.getUrl(tree, attr, 1))
				.setStringValue(String.valueOf(System.currentTimeMillis()));
		} else if (p1.equals("copy")) {
			// pie.copy p1 p2
			String value =
				Form.getVariable(tree, Form.getUrl(tree, attr, 1)).getStringValue();
			Form.getVariable(tree, Form.getUrl(tree, attr, 2)).setStringValue(value);
		} else if (p1.equals("wrapone")) {
			StringBuffer output = (StringBuffer) tree.getProperty("output");
			output.append("<data form=\"").append(tree.getProperty("form")).append("\">");
			// Same as "wrap" but for the single variable named by the first argument.
			String name = Form.getUrl(tree, attr, 1);
			Variable v = Form.getVariable(tree, name);
			if (v instanceof ChoicePiece) {
				handleList((ChoicePiece) v, output, name);
			} else {
				wrap(output.append("<v n=\"").append(name).append("\">"), v.getStringValue())
					.append("</v>");
			}
			output.append("</data>");
		} else if (p1.equals("load")) {
			String data = null;
			try {
				// The "data" property is kept aside and put back in finally, so parsing new
				// content, or a failed load, does not leave a different value behind. When it was
				// null, nothing is put back.
				data = (String)tree.getProperty("data");
				String url = Form.getUrl(tree, attr, 1);
				Tree.parseTo(Api.sourceGetBytes(url, false), tree, url);
			} catch (IOException ie) {
				throw new MidcException(MidcException.ERROR_IO, ie);
			} finally {
				if (data != null)
					tree.setProperty("data", data);
			}
		} else if (p1.equals("label")) {
			Item item = (Item) Form.getVariable(tree, Form.getUrl(tree, attr, 1));
			String label = Form.getUrl(tree, attr, 2);
			// The label is set both on the item and on the tree's view, and the view must be an
			// Editor for the cast to succeed.
			item.setLabel(label);
			((Editor) tree.getView()).setLabel(label);
		} else if (p1.equals("cat")) {
			String url1 = Form.getUrl(tree, attr, 1);
			// The target variable is named by the raw p2 attribute, while the appended text is p2
			// resolved through Form.getUrl. Without a second argument, the target just receives
			// the first.
			String src = attr.get("p2");
			if (Form.hasUrl(attr, 2))
				Form.getVariable(tree, src)
					.setStringValue(
						url1 + Form.getUrl(tree, attr, 2));
			else
				Form.getVariable(tree, src).setStringValue(url1);
		} else if (p1.equals("form")) {
			String form = (String) tree.getProperty("form");
			// The form tag is swapped only while action p2 runs and is restored in finally. Wrap
			// output inside that action carries the new tag, and later actions see the old one
			// even after an exception.
			try {
				tree.setProperty("form", Form.getUrl(tree, attr, 1));
				tree.runAction(attr.get("p2"));
			} finally {
				tree.setProperty("form", form);
			}

		} else if (p1.equals("this")) {
			Form.getVariable(tree, Form.getUrl(tree, attr, 1))
				.setStringValue((String) tree.getProperty("data"));
		} else if (p1.equals("len")) {
			// Stores the character length of the first variable's value into the second variable;
			// for "abc" it writes "3".
			Form.getVariable(tree, Form.getUrl(tree, attr, 2))
				.setStringValue(
					String.valueOf(
						Form.getVariable(tree, Form.getUrl(tree, attr, 1))
							.getStringValue()
							.length()));
		} else
			throw new MidcException(MidcException.ERROR_ACTION, "Unknown command " + p1);
	}

	/**
	 * Writes one <v> for each selected index, all sharing the list's name. A list with items 0 and
	 * 2 selected yields two elements, and none are written when nothing is selected.
	 */
	private static void handleList(ChoicePiece list, StringBuffer output, String name) {
		boolean[] selected = list.getSelected();
		for (int j = 0; j < selected.length; ++j) {
			if (!selected[j])
				continue;
			wrap(output.append("<v n=\"").append(name).append("\">"), list.getStringValue(j))
				.append("</v>");
		}
	}

	/**
	 * Escapes <, > and & for element content. Quotes pass through because values are written
	 * between tags, not inside attributes.
	 */
	private static StringBuffer wrap(StringBuffer buffer, String text) {
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			switch (c) {
				case '<' :
					buffer.append("&lt;");
					break;
				case '>' :
					buffer.append("&gt;");
					break;
				case '&' :
					buffer.append("&amp;");
					break;
				default :
					buffer.append(c);
			}
		}
		return buffer;
	}

	private String get(String name) {
		return attr.get(name);
	}

	private static void debug(String s) {
		if (debug)
			Debug.debug(s);
	}

	private static void debug(Exception e) {
		Debug.debug(e);
	}

	/**
	 * Keeps the string debug helper silent; the exception helper logs in any case.
	 */
	private static final boolean debug = false;

static {
	XmlParser.addInterned(TYPE);
	XmlParser.addInterned("wrap");
	XmlParser.addInterned("wrapone");
	XmlParser.addInterned("now");
	XmlParser.addInterned("copy");
	XmlParser.addInterned("load");
	XmlParser.addInterned("label");
	XmlParser.addInterned("form");
	XmlParser.addInterned("this");
}


}
