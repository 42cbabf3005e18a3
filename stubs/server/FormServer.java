// Stand-in for the form server, which cannot be had here. It serves a folder of pages on
// localhost, gives each client a session cookie, and keeps for that session what the client sends.
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Usage: java server.FormServer folder [port], port 8080 by default.
 * <ul>
 * <li>A request without a JSESSIONID cookie gets a new one.</li>
 * <li>A request carrying MidClient-data has its line breaks put back at the places that
 * MidClient-lfs and MidClient-crs list; the document is kept for the session under the request's
 * path and answered.</li>
 * <li>A GET of a path ending in "/" is redirected (302) to that path plus "index.xml".</li>
 * <li>Any other GET answers what the session kept under the path, else the folder's file, else
 * 404.</li>
 * </ul>
 */
public class FormServer implements HttpHandler {
	private final File folder;
	/** Session id to a Hashtable of path to the document kept. */
	private final Hashtable sessions = new Hashtable();

	public FormServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(
			new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new FormServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " on http://localhost:" + server.getAddress().getPort() + "/");
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			Hashtable kept = session(exchange);
			String path = exchange.getRequestURI().getPath();
			String data = exchange.getRequestHeaders().getFirst("MidClient-data");
			byte[] body;
			if (data != null) {
				body = restore(data, exchange.getRequestHeaders().getFirst("MidClient-lfs"),
					exchange.getRequestHeaders().getFirst("MidClient-crs")).getBytes("ISO-8859-1");
				kept.put(path, body);
			} else if (path.endsWith("/")) {
				exchange.getResponseHeaders().set("Location",
					"http://" + exchange.getRequestHeaders().getFirst("Host") + path + "index.xml");
				exchange.sendResponseHeaders(302, -1);
				return;
			} else if (kept.containsKey(path)) {
				body = (byte[]) kept.get(path);
			} else {
				File file = new File(folder, path);
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				body = Files.readAllBytes(file.toPath());
			}
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}

	/** The documents kept for the request's session; a new session sets its cookie. */
	private Hashtable session(HttpExchange exchange) {
		String id = null;
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			String[] parts = cookies.split(";");
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].trim().startsWith("JSESSIONID=")) {
					id = parts[i].trim().substring("JSESSIONID=".length());
				}
			}
		}
		if (id == null || !sessions.containsKey(id)) {
			id = UUID.randomUUID().toString();
			sessions.put(id, new Hashtable());
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		return (Hashtable) sessions.get(id);
	}

	/** Puts back the line breaks at the places listed, comma-separated, in lfs and crs. */
	static String restore(String data, String lfs, String crs) {
		StringBuffer text = new StringBuffer(data);
		put(text, lfs, '\n');
		put(text, crs, '\r');
		return text.toString();
	}

	private static void put(StringBuffer text, String places, char c) {
		if (places == null)
			return;
		String[] at = places.split(",");
		for (int i = 0; i < at.length; i++) {
			if (at[i].length() > 0)
				text.setCharAt(Integer.parseInt(at[i]), c);
		}
	}
}
