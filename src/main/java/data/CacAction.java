/*
 * Runs cache commands from markup: the argument p1 picks one command, and the command reads or
 * writes the persistent folder held in CacSource.folder. Most commands take their urls from
 * Form.getUrl at positions 1 and 2. Some take content from the tree's "output" buffer and others
 * from Api.sourceGetBytes. CacAction never creates that folder itself, so a CacSource must be
 * constructed before any command runs.
 */
package data;

import form.Form;

import java.io.IOException;

import mc.Action;
import mc.Api;
import mc.ByteRange;
import mc.Debug;
import mc.MidcException;
import mc.Tree;
import mc.xml.Attributes;
import mc.xml.XmlParser;

/**
 * The public no-argument instance only answers type() and createAction; only instances built by
 * createAction carry a tree and attributes and can run.
 */
public final class CacAction implements Action, Runnable {
    private final static String TYPE    = "cac";
    private               Attributes attr;
    private               Tree       t;
    //////////////////////////////////////////////////////////////////////////
    public CacAction() {}
    private CacAction(Tree t, Attributes attr) {
        this.t    = t;
        this.attr = attr;
    }
    public void   dispose() {}
    public String type()    { return TYPE; }
    /**
     * Binds this command to one tree and attribute set, so each invocation runs on its own
     * instance.
     */
    public Runnable createAction(Tree t, Attributes attr) {
        return new CacAction(t, attr);
    }
    public void run() {
        // A missing p1 makes the first equals call below fail with a NullPointerException.
        String command = attr.get("p1");
        if(command.equals("copy")) {
            String source = Form.getUrl(t, attr, 1);
            // copy duplicates stored bytes from the position 1 url to the position 2 url; an
            // absent source is a state error and writes nothing.
            if(!CacSource.folder.contains(source)) {
                throw new MidcException(MidcException.ERROR_STATE,
                                        "Folder doens't contain file " + source);
            }
            String target = Form.getUrl(t, attr, 2);
            CacSource.folder.putBytes(target,
                                      CacSource.folder.getBytes(source));
        } else if(command.equals("save")) {
            // save stores the accumulated "output" text under the url held in the tree's "data"
            // property; the finally empties the buffer even when the write fails.
            StringBuffer output = (StringBuffer)t.getProperty("output");
            try {
                CacSource.folder.putBytes((String)t.getProperty("data"),
                                          new ByteRange(output.toString()));
            } finally {
                output.setLength(0);
            }
        } else if(command.equals("store")) {
            StringBuffer output = (StringBuffer)t.getProperty("output");
            try {
                // store is the same as save, except that the url comes from position 1 of the
                // attributes.
                CacSource.folder.putBytes(Form.getUrl(t, attr, 1),
                                          new ByteRange(output.toString()));
            } finally {
                output.setLength(0);
            }
        } else if(command.equals("cache")) {
            String url = Form.getUrl(t, attr, 1);
            try {
                // cache fetches the url through Api.sourceGetBytes and keeps the bytes under that
                // same url; an IOException is logged and rethrown carrying only its message.
                CacSource.folder.putBytes(url,
                                          Api.sourceGetBytes(url, true));
            } catch(IOException e) {
                debug(e);
                throw new RuntimeException(e.getMessage());
            }
        } else if(command.equals("mcache")) {
            String formURL = Form.getUrl(t, attr, 1);
            String cacheURL = Form.getUrl(t, attr, 2);
            try {
                // mcache fetches one url and stores the bytes under a second url; here an
                // IOException is wrapped as an I/O error without logging.
                CacSource.folder.putBytes(cacheURL,
                                          Api.sourceGetBytes(formURL, true));
            } catch(IOException e) {
                throw new MidcException(MidcException.ERROR_IO, e);
            }
        } else if(command.equals("del")) {
            CacSource.folder.delete(Form.getUrl(t, attr, 1));
        } else if(command.equals("clear")) {
            CacSource.folder.clear();
        } else if(command.equals("delBeg")) {
            // delBeg removes every stored url that starts with the given text.
            CacSource.folder.deleteBegins(Form.getUrl(t, attr, 1));
        } else {
            throw new MidcException(MidcException.ERROR_ACTION,
                                    "Unknown command " + command);
        }
    }
    private static final boolean debug = false;
    private static void debug(String s)    { if(debug) Debug.debug("CacAction: " + s); }
    private static void debug(Exception s) { Debug.debug(s); }
    static {
        // Registers the action type and most command names with XmlParser.addInterned.
        XmlParser.addInterned(TYPE);
        XmlParser.addInterned("copy");
        XmlParser.addInterned("save");
        XmlParser.addInterned("store");
        XmlParser.addInterned("cache");
        XmlParser.addInterned("mcache");
        XmlParser.addInterned("del");
        XmlParser.addInterned("clear");
    }
}
