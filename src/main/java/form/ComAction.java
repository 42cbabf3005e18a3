/*
 * Runs the com action named by the p1 attribute against a parsed tree. send and rsend build a URL
 * from the form, fetch it with the tree's output buffer as request data, and show the response as
 * a new history page; rsend pops the current page first. ver stores version URLs and a temporary
 * base in ComSource statics, which later requests send or use.
 */
package form;

import java.io.IOException;

import mc.Action;
import mc.Api;
import mc.ByteRange;
import mc.Debug;
import mc.MidcException;
import mc.Tree;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class ComAction implements Action, Runnable {
    private static final String TYPE = "com";

    public ComAction() {
    }

    private ComAction(Tree tree, Attributes attr) {
        this.tree = tree;
        this.attr = attr;
    }

    public void dispose() {
    }

    public String type() {
        return TYPE;
    }

    public Runnable createAction(Tree tree, Attributes attr) {
        return new ComAction(tree, attr);
    }

    public void run() {
        String p1 = get("p1");   // command

        StringBuffer data = (StringBuffer) tree.getProperty("output");
        try {
            String resource;

            if (p1.equals("send")) {    // send the form
                resource = Form.getUrl(tree, attr, 1);
                showTree(data, resource);
            } else if (p1.equals("rsend")) {    // replace the current page, then send the form
                // Popping before the fetch means the replaced page is gone even if the request
                // then fails.
                Api.historyPop();
                resource = Form.getUrl(tree, attr, 1);
                showTree(data, resource);
            } else if (p1.equals("ver")) {    // MIDC versions
                ComSource.version1 = conditionalGetUrl(tree, attr, 1);
                ComSource.version2 = conditionalGetUrl(tree, attr, 2);
                ComSource.version3 = conditionalGetUrl(tree, attr, 3);
                ComSource.tmpbase = get("p2");
            } else {
                throw new MidcException(MidcException.ERROR_ACTION,
                        "Unknown command " + p1);
            }

        } catch (IOException e) {
            throw new MidcException(MidcException.ERROR_IO, e);
        } finally {
            // The output buffer is emptied on success and on failure alike, so the next send
            // starts without leftover data.
            data.setLength(0);
        }
    }

    /**
     * A missing URL gives null, which makes ComSource leave that version header out.
     */
    private static String conditionalGetUrl(Tree t, Attributes attr, int n) {
        return Form.hasUrl(attr, n) ? Form.getUrl(t, attr, n) : null;
    }

    /**
     * Fetching before historyPush leaves the history unchanged when the request throws.
     */
    private void showTree(StringBuffer data, String url)
            throws IOException {
        ByteRange body = ComSource.getByteRange(url, data);
        Tree[] pushed = Api.historyPush();
        pushed[0] = new Tree(body, url);
        Api.historyTop()[0].getView().show();
    }

    private String get(String name) {
        return attr.get(name);
    }

    private static void debug(String s) {
    }

    private static void debug(Exception e) {
        Debug.debug(e);
    }

    private Tree tree;
    private Attributes attr;
    private static final boolean debug = false;

    static {
        XmlParser.addInterned(TYPE);
        XmlParser.addInterned("rsend");
        XmlParser.addInterned("send");
        XmlParser.addInterned("ver");
    }
}
