package mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.Hashtable;

import org.junit.Test;

public class StartTest {

	static void waitFor(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(what, done.getAsBoolean());
	}

	static boolean showing(String source) {
		Object shown = Api.getShownView();
		return Api.historySize() > 0 && Api.historyTop()[0] != null
			&& source.equals(Api.historyTop()[0].getProperty("source"))
			&& shown instanceof ViewContainer
			&& ((ViewContainer) shown).getView() == Api.historyTop()[0].getView()
			&& ((Frame) shown).isVisible();
	}

	static String value(Tree t, String name) {
		return ((Variable) ((Hashtable) t.getProperty("vars")).get(name)).getStringValue();
	}

	@Test
	public void startShowsUrl0PageAndMissingPageShowsIoError() throws Exception {
		new Main0().startApp();
		waitFor("start page shown", () -> showing(Main0.getProperty("url0")));

		Tree start = Api.historyTop()[0];
		((Variable) ((Hashtable) start.getProperty("vars")).get("url")).setStringValue("/missing.xml");
		((CommandListener) start.getView()).commandAction("open");
		waitFor("error page shown", () -> showing(Main0.infoXmlName));
		assertEquals("IO", value(Api.historyTop()[0], "type"));
	}
}
