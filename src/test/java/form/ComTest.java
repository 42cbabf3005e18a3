/*
 * Runs page actions against a local FormServer: send pushes the answer as a new page, rsend
 * replaces the current one, and the server keeps the sent note for the session; ver sets version
 * headers and the base of the next request; a redirected page stays out of the temporary cache
 * while a plain one is cached and then served from it after ComSource.base is moved off the
 * server.
 */
package form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import java.io.File;

import com.sun.net.httpserver.HttpServer;

import data.TmpSource;
import mc.Api;
import mc.ByteRange;
import mc.Source;
import mc.Tree;
import server.FormServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ComTest {
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		Pages.settings();
		// Port 0 lets the system pick a free port; base is then built from the port actually
		// bound.
		server = FormServer.start(new File(ComTest.class.getResource("/server").toURI()), 0);
		base = "http://localhost:" + server.getAddress().getPort();
		ComSource.base = base;
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * Opens a page the way a user does, through the start page's url field and open action, and
	 * returns whatever ends up on top of the history.
	 */
	private static Tree open(String url) throws Exception {
		Tree start = Pages.open("/start.xml");
		Pages.set(start, "url", url);
		start.runAction("open");
		return Pages.top();
	}

	@Test
	public void sendShowsTheAnswerAsANewPageAndTheSessionKeepsIt() throws Exception {
		Tree t = Pages.open("/send.xml");
		int size = Api.historySize();
		// A note with a line break; the answer page shows it as "one two".
		Pages.set(t, "note", "one\ntwo");
		t.runAction("wrap");
		t.runAction("send");
		assertNotSame(t, Pages.top());
		assertEquals(size + 1, Api.historySize());
		assertEquals("one two", Pages.value(Pages.top(), "note"));
		assertEquals("two", Pages.value(Pages.top(), "b"));

		// A separate later load of /kept.xml in the same session still sees the note that send
		// left with the server.
		assertEquals("one two", Pages.value(open("/kept.xml"), "note"));
	}

	@Test
	public void rsendReplacesTheCurrentPage() throws Exception {
		Tree t = Pages.open("/send.xml");
		int size = Api.historySize();
		t.runAction("wrap");
		t.runAction("rsend");
		assertNotSame(t, Pages.top());
		// History size is unchanged, unlike send, because the answer takes the current page's
		// place.
		assertEquals(size, Api.historySize());
		assertEquals("two", Pages.value(Pages.top(), "b"));
	}

	@Test
	public void verSetsTheVersionHeadersAndTheBaseOfTheNextRequest() throws Exception {
		final StringBuffer heard = new StringBuffer();
		// A handler on its own context records the three version headers each request carries, in
		// order, separated by spaces.
		server.createContext("/ver/", exchange -> {
			for (int i = 1; i <= 3; i++)
				heard.append(exchange.getRequestHeaders().getFirst("MidClient-ver" + i)).append(' ');
			byte[] page = "<form l=\"Ver\"/>".getBytes();
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		// The base is pointed away from the server, so the request reaches it only if the base
		// from the com element's p2 is used.
		ComSource.base = "http://localhost:1";
		try {
			new Tree(new ByteRange("<form l=\"V\"><c t=\"com\" p1=\"ver\" url1=\"1.0\" url2=\"2.0\" url3=\"3.0\" p2=\""
				+ base + "\"/></form>"), "/ver.xml");
			Api.sourceGetTree("/ver/page.xml");
			assertEquals("1.0 2.0 3.0 ", heard.toString());
		} finally {
			// tmpbase is cleared and base restored in finally, so later tests send to the shared
			// server again.
			ComSource.tmpbase = null;
			ComSource.base = base;
		}
	}

	@Test
	public void aRedirectedPageIsNotCachedWhileAPlainOneIsAndIsThenServedFromIt() throws Exception {
		Source tmp = new TmpSource();
		// The server redirects base + "/" to index.xml, and the requested URL must not be in the
		// temporary cache.
		assertEquals("index", Pages.value(open(base + "/"), "page"));
		assertNull(tmp.getBytes(base + "/"));

		open("/plain.xml");
		assertNotNull(tmp.getBytes("/plain.xml"));
		// With the base moved off the server, the plain page can only come from the cache.
		ComSource.base = "http://localhost:1";
		try {
			assertEquals("plain", Pages.value(Api.sourceGetTree("/plain.xml"), "page"));
		} finally {
			ComSource.base = base;
		}
	}
}
