/*
 * Carries out list commands, chosen by attribute p1, on a ChoicePiece that Form looks up by the
 * first URL argument. "add" appends an item and raises the list counter. "next" writes a path
 * built from the list's prefix, name and counter into another variable. "wrap" writes the whole
 * list as escaped XML onto the tree's "output" StringBuffer. "mod..." runs a named action once for
 * each chosen item, and "del" removes an item. createAction makes the instance whose tree and
 * attributes run() reads.
 */
package form;

import mc.Action;
import mc.Debug;
import mc.MidcException;
import mc.Tree;
import mc.Variable;
import mc.xml.Attributes;
import mc.xml.XmlParser;

// the problem is that it iterates over the list while list items are being deleted,
// when deleted it is safer to iterate downward
// otherwise it gets all screwed up

public final class ListAction implements Action, Runnable {

	/**
	 * Action type tag returned by type(). It is also registered with XmlParser when the class
	 * loads.
	 */
	private static final String TYPE = "lst";

	private Tree tree;
	private Attributes attr;
	public ListAction() {}
	private ListAction(Tree tree, Attributes attr) {
		this.tree = tree;
		this.attr = attr;
	}

	public void dispose() {}

	public String type() {
		return TYPE;
	}

	/**
	 * Returns a new instance bound to this tree and attribute set, so each call carries its own
	 * parameters.
	 */
	public Runnable createAction(Tree tree, Attributes attr) {
		return new ListAction(tree, attr);
	}

	public void run() {

		debug("ListAction " + attr);

		String p1 = attr.get("p1");
		String listName = Form.getUrl(tree, attr, 1);
		ChoicePiece list =
			(ChoicePiece) Form.getVariable(tree, listName);
		// add item to list
		// lst.add listName text value src?
		if ("add".equals(p1)) {
			String text = Form.getUrl(tree, attr, 2);
			String value = Form.getUrl(tree, attr, 3);
			// The fourth argument is optional. Without it the item gets a null src, and "wrap"
			// then leaves src out of the XML.
			String src = Form.hasUrl(attr, 4) ? Form.getUrl(tree, attr, 4) : null;
			list.addItem(text, value, src);
			list.addCounter();
		} else if ("next".equals(p1)) {
			Variable target = Form.getVariable(tree, attr.get("p2"));
			// Example: prefix "x", list "items" and counter 3 give "/xli.items.3".
			target.setStringValue(
				"/" + list.getPrefix() + "li." + listName + "." + list.getCounter());
			// encode list for parsing by server
			// lst.wrap
		} else if ("wrap".equals(p1)) {
			StringBuffer output = (StringBuffer)tree.getProperty("output");
			debug("output now: " + output);
			// Writes the list header with form, name, prefix and counter as attributes. These are
			// appended as they are; only item fields go through wrap.
			output.append("<data form=\"")
				.append(tree.getProperty("form"))
				.append("\"><l n=\"")
				.append(listName)
				.append("\" pre=\"")
				.append(list.getPrefix())
				.append("\" count=\"")
				.append(list.getCounter())
				.append("\">");
			debug("output now: " + output);
			int l = list.size();
			for (int i = 0; i < l; ++i) {
				debug("item " + list.getStringText(i) + " " + list.getStringValue(i));
				output.append("<v te=\"");
				wrap(output, list.getStringText(i));
				String src = list.getStringSrc(i);
				// The src attribute is written only for items that have one.
				if (src != null) {
					output.append("\" src=\"");
					wrap(output, src);
				}
				output.append("\" va=\"");
				wrap(output, list.getStringValue(i))
					.append("\"/>");
			}
			output.append("</l></data>");
			debug("output aft: " + output);
		} else if (p1.startsWith("mod")) {
			// repeat the action for selected (or all) items in list,
			// removing them when 'd' is given
			final String p = p1.substring(3);
			boolean delete = false;
			boolean all = false;
			for (int i = 0, l = p.length(); i < l; ++i) {
				switch (p.charAt(i)) {
				case 'd':
					delete = true;
					break;
				case 'a':
					all = true;
					break;
				default:
					// ignore
				}
			}
			handleList(list, delete, all);
		} else if (p1.equals("del")) {
			list.removeItem(Form.getUrl(tree, attr, 2));
		} else
			throw new MidcException(MidcException.ERROR_ACTION, "Unknown command " + p1);
	}

	private void handleList(
		ChoicePiece list,
		boolean delete,
		boolean all) {
		// p2 names the action to run for each item. p3, p4 and p5 may name variables that receive
		// the item's value, text and src before each run; when a name is absent, that copy is
		// skipped.
		String valueName = attr.get("p3");
		String textName = attr.get("p4");
		String srcName = attr.get("p5");
		Variable value =
			valueName == null ? null : Form.getVariable(tree, valueName);
		Variable text = textName == null ? null : Form.getVariable(tree, textName);
		Variable src = srcName == null ? null : Form.getVariable(tree, srcName);
		String action = attr.get("p2");
		// With all set, no selection array is fetched and every item is visited.
		boolean selected[] = all ? null : list.getSelected();
		// The size is read once. Going from j = l-1 down means removing item j only shifts items
		// at higher indices, which were already visited. With 3 items, j runs 2, 1, 0, so deleting
		// index 2 leaves 0 and 1 where they were.
		for (int i = 0, l = list.size(); i < l; ++i) {
			int j = l - i - 1;
			if (!all && !selected[j])
				continue;
			if (value != null)
				value.setStringValue(list.getStringValue(j));
			if (text != null)
				text.setStringValue(list.getStringText(j));
			if (src != null)
				src.setStringValue(list.getStringSrc(j));
			// The action runs before the removal, so it still sees the item in the list.
			tree.runAction(action);
			if (delete)
				list.removeItem(j);
		}
	}

	/**
	 * Escapes <, ', " and & so the text can sit inside a double-quoted XML attribute. Other
	 * characters pass through. The buffer is returned for chaining.
	 */
	private static StringBuffer wrap(StringBuffer buffer, String text) {
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			switch (c) {
				case '<' :
					buffer.append("&lt;");
					break;
				case '\'' :
					buffer.append("&apos;");
					break;
				case '"' :
					buffer.append("&quot;");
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

	private static void debug(String s) {
		if (debug)
			Debug.debug(s);
	}

	private static void debug(Exception e) {
		if (debug)
			Debug.debug(e);
	}

	/**
	 * Switches on output from this class's debug helpers.
	 */
	private static final boolean debug = true;

static {
	// Registers the type tag and every command word with XmlParser when the class loads.
	XmlParser.addInterned(TYPE);
	XmlParser.addInterned("add");
	XmlParser.addInterned("next");
	XmlParser.addInterned("wrap");
	XmlParser.addInterned("mod");
	XmlParser.addInterned("modd");
	XmlParser.addInterned("moda");
	XmlParser.addInterned("modda");
	XmlParser.addInterned("del");
}

}
