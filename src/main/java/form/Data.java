/*
 * Applies a data XML block to form variables already in the tree. A v tag outside any l picks a
 * Variable from the tree's vars table by its n attribute, and the text that follows becomes its
 * value; inside l each v adds an entry to the ChoicePiece named by n. A data tag with a form
 * attribute first parses that form into the tree when none is loaded.
 */
package form;

import java.io.IOException;
import java.util.Hashtable;

import mc.Api;
import mc.Debug;
import mc.Element;
import mc.MidcException;
import mc.Tree;
import mc.Variable;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class Data implements Element {
    private static final String TYPE = "data";

    public Data() {
    }

    private Data(boolean prototype) {
        this.prototype = prototype;
    }

    public String type() {
        return TYPE;
    }

    public Element create() {
        return new Data();
    }

    public void start(Tree tree, String tag, Attributes attr) {
        if (tag.equals("v")) {
            if (cg == null) {
                var = (Variable) ((Hashtable) tree.getProperty("vars")).
                    get(attr.get("n"));
            } else {
                String src = attr.get("src");
                String value = attr.get("va");
                String s = attr.get("te");
                if (s == null) {
                    s = "";
                }
                cg.addItem(s, value, src);
            }
        } else if (tag.equals("l")) {
            cg = (ChoicePiece) Form.getVariable(tree, attr.get("n"));
            // Entries are replaced unless repl is exactly "f"; a missing count gives 0 and a
            // missing pre the empty string, while a non-numeric count throws
            // NumberFormatException.
            boolean replace = !"f".equals(attr.get("repl"));
            String s = attr.get("count");
            int counter = s == null ? 0 : Integer.parseInt(s);
            s = attr.get("pre");
            String prefix = s == null ? "" : s;
            cg.reset(counter, prefix, replace);
        } else if (tag.equals("data")) {
            String s = attr.get("form");
            if (s != null && tree.getProperty("form") == null) {
                try {
                    // The current source is kept as the data property before the form is parsed
                    // into the same tree.
                    tree.setProperty("data", tree.getProperty("source"));
                    Tree.parseTo(Api.sourceGetBytes(s, false), tree, s);
                } catch (IOException e) {
                    throw new MidcException(MidcException.ERROR_IO, e);
                }
            }
        }
    }

    /**
     * The prototype hands out a fresh non-prototype instance for each block; that instance then
     * handles every nested tag itself, so cg and var carry over between tags.
     */
    public Element addElement(Tree tree, String tag, Attributes attr) {
        if (prototype) {
            return new Data(false);
        }
        return this;
    }

    public void addChars(Tree tree, String chars) {
        if (var != null) {
            var.setStringValue(chars);
        }
    }

    /**
     * Closing l ends list mode, so a later v sets a variable again.
     */
    public void end(Tree tree, String tag) {
        if (tag.equals("l")) {
            cg = null;
        }
    }

    private static void debug(String s) {
    }

    private static void debug(Exception e) {
        Debug.debug(e);
    }

    private Variable var = null;
    private ChoicePiece cg = null;
    private boolean prototype = true;
    private static final boolean debug = false;

    static {
        XmlParser.addInterned(TYPE);
        XmlParser.addInterned("l");
        XmlParser.addInterned("v");
    }}
