/*
 * Starts the program through Main0 and checks that the url0 page is shown, and that opening a
 * missing page shows the info page with type IO.
 */
package mc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import form.Pages;

public class StartTest {

	/**
	 * True only when the top page came from source and its view is the one shown.
	 */
	static boolean showing(String source) {
		return Api.historySize() > 0 && Pages.top() != null
			&& source.equals(Pages.top().getProperty("source")) && Pages.shown(Pages.top());
	}

	@Test
	public void startShowsUrl0PageAndMissingPageShowsIoError() throws Exception {
		new Main0().startApp();
		Pages.waitFor("start page shown", () -> showing(Main0.getProperty("url0")));

		Tree start = Pages.top();
		Pages.set(start, "url", "/missing.xml");
		((CommandListener) start.getView()).commandAction("open");
		Pages.waitFor("error page shown", () -> showing(Main0.infoXmlName));
		assertEquals("IO", Pages.value(Pages.top(), "type"));
	}
}
