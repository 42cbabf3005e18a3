package form;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import mc.Api;
import mc.ByteRange;
import mc.Main0;
import mc.Tree;
import mc.ViewContainer;
import mc.xml.XmlParser;

/** Joins the program as Main0 does at start, and opens pages for the tests. */
public class Pages {
	/**
	 * This guard means settings registers with Main0 only once per JVM, however many tests call
	 * it.
	 */
	private static boolean registered = false;

	/** Registers the sources, caches, elements and actions of midc.settings.xml through Main0. */
	static void settings() throws IOException {
		if (registered)
			return;
		registered = true;
		XmlParser parser = new XmlParser();
		parser.setContentHandler(new Main0());
		parser.parse(new ByteRange(Main0.class.getResourceAsStream("/midc.settings.xml")));
	}

	/** Loads a page through the sources, pushes it on the history and shows it, as mai open. */
	static Tree open(String url) throws IOException {
		settings();
		// historyPush returns the new top slot; it is filled before the view is shown.
		Tree[] pushed = Api.historyPush();
		pushed[0] = Api.sourceGetTree(url);
		pushed[0].getView().show();
		return pushed[0];
	}

	/** Waits up to ten seconds for what another thread does. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// 200 tries of 50 ms make the ten seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		// Checked again after the loop, so a condition met on the last try still passes.
		assertTrue(what, done.getAsBoolean());
	}

	/** The page on top of the history. */
	public static Tree top() {
		return Api.historyTop()[0];
	}

	/** Whether the page's view is the one on screen, and visible. */
	public static boolean shown(Tree t) {
		Object shown = Api.getShownView();
		return shown instanceof ViewContainer && ((ViewContainer) shown).getView() == t.getView()
			&& ((ViewContainer) shown).isVisible();
	}

	public static String value(Tree t, String name) {
		return Form.getVariable(t, name).getStringValue();
	}

	public static void set(Tree t, String name, String value) {
		Form.getVariable(t, name).setStringValue(value);
	}
}
