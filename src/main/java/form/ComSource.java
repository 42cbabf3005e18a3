/*
 * Fetches resources over HTTP, keeping all request state in static fields shared with ComAction. A
 * request resolves its path against tmpbase or base, follows 302 redirects itself, sends cookie,
 * screen profile, version headers and any form data as headers, and keeps a session cookie from
 * each response. getBytes fetches without data, while ComAction passes its output buffer through
 * getByteRange.
 */
package form;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mc.Api;
import mc.ByteRange;
import mc.Debug;
import mc.Main0;
import mc.Source;
import mc.WaitCanvas;

public final class ComSource implements Source {
    /**
     * Example: a 240 by 320 view gives the profile 240*320*16c pjava.
     */
    public ComSource() {
        base = Main0.getProperty("base");
        WaitCanvas view = new WaitCanvas();
        int colors = 16;
        boolean color = true;
        profile = "" + view.getWidth() + '*' + view.getHeight() + '*' +
            colors +
            (color ? 'c' : "nc") + " pjava";
    }

    /**
     * cookie and profile are left as they are.
     */
    public void dispose() {
        base = null;
        tmpbase = null;
        version1 = null;
        version2 = null;
        version3 = null;
    }

    static String addBase(String source) {
        if (tmpbase == null && base == null ||
            source.startsWith("http://")) {
            return source;
        }
        if (tmpbase != null) {
            return tmpbase + source;
        } else {
            return base + source;
        }
    }

    /**
     * Static, so it reflects the most recent request of any instance: false once that request went
     * through a redirect.
     */
    public boolean shouldCache() {
        return cached;
    }

    public ByteRange getBytes(String source) throws IOException {
        return getByteRange(source, null);
    }

    /**
     * A length of -1 means the server gave none, so the other ByteRange constructor is used. The
     * stream is closed in the finally block whether reading succeeds or throws.
     */
    static ByteRange getByteRange(String source, StringBuffer data)
        throws IOException {
        HttpURLConnection c = null;
        InputStream s = null;
        try {
            c = createConnection(data, addBase(source));
            s = c.getInputStream();
            int length = c.getContentLength();
            return length != -1 ? new ByteRange(s, length)
                : new ByteRange(s);
        } finally {
            Api.close(s);
        }
    }

    /**
     * Automatic redirects are off so each hop runs through this loop, which re-sends data and
     * headers and reads cookies on the way. Any code other than 200 or 302 throws an IOException
     * naming the code and URL.
     */
    private static HttpURLConnection createConnection(StringBuffer data,
        String source) throws IOException {
        cached = true;
        while (true) {
            URL connectURL = new URL(source);
            HttpURLConnection connection =
                (HttpURLConnection) connectURL.openConnection();
            connection.setInstanceFollowRedirects(false);
            if (data != null && data.length() > 0) {
                processRequest(connection, data);
            }
            addProperties(connection);
            int responseCode = connection.getResponseCode();
            readCookie(connection);
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    return connection;
                case HttpURLConnection.HTTP_MOVED_TEMP:
                    source = connection.getHeaderField("Location");
                    cached = false;
                    break;
                default:
                    throw new IOException("HTTP " + responseCode + " - " + source);
            }
        }
    }

    private static void addProperties(HttpURLConnection c) throws IOException {
        addProperty(c, "Cookie", cookie);
        addProperty(c, "Screen", profile);
        addProperty(c, "MidClient-ver1", version1);
        addProperty(c, "MidClient-ver2", version2);
        addProperty(c, "MidClient-ver3", version3);
    }

    private static void addProperty(HttpURLConnection c, String name,
        String value) throws IOException {
        if (value != null) {
            c.setRequestProperty(name, value);
        }
    }

    /**
     * Form data travels in a request header, where raw line breaks cannot appear, so each is
     * replaced by '#' and its index recorded. Example: a\nb\r\n becomes a#b## with lfs 1,4, and
     * crs 3,. The caller's buffer is changed in place.
     */
    static void processRequest(HttpURLConnection c, StringBuffer bf)
        throws IOException {
        StringBuffer lfs = new StringBuffer();
        StringBuffer crs = new StringBuffer();
        for (int i = 0, n = bf.length(); i < n; ++i) {
            if (bf.charAt(i) == '\n') {
                bf.setCharAt(i, '#');
                lfs.append(i).append(',');
            }
            if (bf.charAt(i) == '\r') {
                bf.setCharAt(i, '#');
                crs.append(i).append(',');
            }
        }
        c.setRequestProperty("MidClient-data", bf.toString());
        c.setRequestProperty("MidClient-lfs", lfs.toString());
        c.setRequestProperty("MidClient-crs", crs.toString());
        if (debug) {
            debug("POST " + bf);
        }
    }

    /**
     * Walks every header; one with a null key, such as the status line at 0, is skipped. Only the
     * JSESSIONID pair is kept, from any part of a Set-Cookie value.
     */
    static void readCookie(HttpURLConnection c) throws IOException {
        for (int i = 0; c.getHeaderField(i) != null; i++) {
            String name = c.getHeaderFieldKey(i);
            if (name == null) {
                continue;
            }
            name = name.toLowerCase();
            if (name.equals("set-cookie")) {
                String value = c.getHeaderField(i);
                // Each round takes the text before the next ';' and continues with the rest; split
                // returns null as the rest once no ';' is left, ending the loop. A later
                // JSESSIONID replaces an earlier one.
                while (value != null) {
                    String[] s = split(value, ';');
                    if (debug) {
                        debug("Cookie: *" + s[0] + '*');
                    }
                    if (s[0].startsWith("JSESSIONID=")) {
                        cookie = s[0];
                    }
                    value = s[1];
                }
            }
        }
    }

    /**
     * Example: splitting "a=1; Path=/" on ';' gives "a=1" and "Path=/"; without the separator the
     * second slot stays null.
     */
    private static String[] split(String what, char ch) {
        String[] result = new String[2];
        int i = what.indexOf(ch);
        if (i != -1) {
            result[0] = what.substring(0, i).trim();
            result[1] = what.substring(i + 1).trim();
        } else {
            result[0] = what.trim();
        }
        return result;
    }

    static String base = null;
    static String tmpbase = null;
    static String profile = null;
    static String cookie = null;
    static String version1 = null;
    static String version2 = null;
    static String version3 = null;
    private static boolean cached = true;

    private static void debug(String s) {
    }

    private static void debug(Exception e) {
        Debug.debug(e);
    }

    private static final boolean debug = false;
}
