package mc;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.util.Hashtable;

import org.junit.Test;

import form.Pages;

public class StartTest {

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
		Pages.waitFor("start page shown", () -> showing(Main0.getProperty("url0")));

		Tree start = Api.historyTop()[0];
		((Variable) ((Hashtable) start.getProperty("vars")).get("url")).setStringValue("/missing.xml");
		((CommandListener) start.getView()).commandAction("open");
		Pages.waitFor("error page shown", () -> showing(Main0.infoXmlName));
		assertEquals("IO", value(Api.historyTop()[0], "type"));
	}
}
