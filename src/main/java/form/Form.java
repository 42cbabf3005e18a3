/*
 * Builds a form from parsed XML tags: start() creates a field object for each opening tag,
 * addChars() puts text content into it, and end() hands it to the Editor view and registers it by
 * name. Nested "v" tags collect choice entries and nested "c" tags run or register actions; both
 * are kept until the enclosing tag closes. The tree's "vars" table and flat "saved" list are
 * created when the "form" tag opens. They are shared with the static helpers that actions use to
 * look up variables and URL values, so the "form" start tag must come before any field tag.
 */
package form;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import mc.Api;
import mc.ByteRange;
import mc.Command;
import mc.Element;
import mc.MidcException;
import mc.Tree;
import mc.Variable;
import mc.xml.Attributes;
import mc.xml.XmlParser;

/**
 * A form: Provides <code>form</code> <code>Element</code>.
 * <pre>
 * Fields: cg, cgm, list, df, dfd, dft, ga, gan, im,
 *         tf, tfe, tfn, tfp, tfs, tft, tfu, st, tick, va, bu
 * Choice values: v (va, te, src)
 * Actions: c (t, n)
 *
 * im lay: l = left, r = right, c = center,
 *         b = newline before, a = newline after
 * </pre>
 */
public final class Form implements Element {
    private static final String TYPE = "form";

    public String type() {
        return TYPE;
    }

    public Element create() {
        return new Form();
    }

    static {
        XmlParser.addInterned(TYPE);
        XmlParser.addInterned("cg");
        XmlParser.addInterned("cgm");
        XmlParser.addInterned("df");
        XmlParser.addInterned("dfd");
        XmlParser.addInterned("dft");
        XmlParser.addInterned("ga");
        XmlParser.addInterned("gan");
        XmlParser.addInterned("im");
        XmlParser.addInterned("tf");
        XmlParser.addInterned("tfe");
        XmlParser.addInterned("tfn");
        XmlParser.addInterned("tfp");
        XmlParser.addInterned("tft");
        XmlParser.addInterned("tfu");
        XmlParser.addInterned("tfs");
        XmlParser.addInterned("st");
        XmlParser.addInterned("tick");
        XmlParser.addInterned("va");
        XmlParser.addInterned("bu");
        XmlParser.addInterned("list");

        // Inner tags
        XmlParser.addInterned("c");
        XmlParser.addInterned("v");

        // Tag attribute names
        XmlParser.addInterned("t");
        XmlParser.addInterned("p1");
        XmlParser.addInterned("p2");
        XmlParser.addInterned("p3");
        XmlParser.addInterned("p4");
        XmlParser.addInterned("p5");
        XmlParser.addInterned("url1");
        XmlParser.addInterned("url2");
        XmlParser.addInterned("url3");
        XmlParser.addInterned("var1");
        XmlParser.addInterned("var2");
        XmlParser.addInterned("var3");
    }

    /**
     * Picks the field object from the tag name and records the pending name, action and saved
     * flag; the field is only committed in end(), so these fields carry state between the two
     * calls.
     */
    public void start(Tree t, String e, Attributes atts) {
        String l = atts.get("l");
        String n = atts.get("n");

        // A "c" without n runs its action at once while parsing; with n it is stored under that
        // name on the tree for later use, for example by IfAction.
        if ("c".equals(e)) {
            if (n == null) {
                try {
                    Api.actionGet(atts.get("t"), t, atts).run();
                } catch (OutOfMemoryError err) {
                    // The error is printed and then rethrown unchanged, so parsing still stops.
                    err.printStackTrace();
                    throw err;
                }
            } else {
                t.addAction(n, Api.actionGet(atts.get("t"), t, atts));
            }
            return;
        } else if ("v".equals(e)) {
            // Each "v" adds three entries in the order text, value, source; end() of the enclosing
            // choice tag reads them back in threes.
            String va = atts.get("va");
            String te = atts.get("te");
            String src = atts.get("src");
            if (te == null) {
                // A missing te becomes an empty label, while a missing va or src stays null.
                te = "";
            }
            choiceItems.addElement(te);
            choiceItems.addElement(va);
            choiceItems.addElement(src);
            return;
        }

        // The action name from oe is passed to the Editor with the piece when the tag closes.
        currentActionName = atts.get("oe");
        // Saving is on unless s is exactly "f", so a missing s means the variable is saved.
        currentVariableSaved = !"f".equals(atts.get("s"));
        boolean showField = true;
        if ("cg".equals(e) || "cgm".equals(e) || "list".equals(e)) {
            // Only "cgm" has length 3, so only it gets the checkbox list; "cg" and "list" are
            // drop-downs, and only a list (length 4) is kept out of the visible fields.
            currentVariable = new ChoicePiece(l, e.length() == 3);
            if (e.length() == 4) {
                showField = false;
            }
        } else if ("df".equals(e)) {
            currentVariable = new DateFieldPiece(l, DateFieldPiece.DATE_TIME);
        } else if ("dfd".equals(e)) {
            currentVariable = new DateFieldPiece(l, DateFieldPiece.DATE);
        } else if ("dft".equals(e)) {
            currentVariable = new DateFieldPiece(l, DateFieldPiece.TIME);
        } else if ("ga".equals(e) || "gan".equals(e)) {
            try {
                String ma = atts.get("ma");
                if (ma == null) {
                    throw new MidcException(MidcException.ERROR_PARSE,
                            "Parameter ma not found");
                }
                int max = Integer.parseInt(ma);
                // Only "ga" (length 2) is editable; "gan" is shown read-only. A missing or
                // non-numeric ma fails with ERROR_PARSE.
                currentVariable = new GaugePiece(l, e.length() == 2, max);
            } catch (NumberFormatException ex) {
                throw new MidcException(MidcException.ERROR_PARSE,
                        "Parameter ma invalid", ex);
            }
        } else if ("im".equals(e)) {
            try {
                String src = atts.get("src");
                if (src == null) {
                    throw new MidcException(MidcException.ERROR_PARSE,
                            "Parameter scr not found" + e);
                }
                // The image bytes are loaded while parsing, and an IOException becomes an ERROR_IO
                // MidcException.
                ByteRange b = Api.sourceGetBytes(src, false);
                String lay = atts.get("lay");
                int layout = ImagePiece.LAYOUT_DEFAULT;
                // Layout letters are ORed together and unknown letters are ignored; for example
                // "cb" gives LAYOUT_CENTER | LAYOUT_NEWLINE_BEFORE = 3 | 0x100 = 0x103, and "lr"
                // gives the same as "c".
                if (lay != null) {
                    int len = lay.length();
                    for (int i=0; i<len; i++) {
                        switch (lay.charAt(i)) {
                        case 'l':
                            layout |= ImagePiece.LAYOUT_LEFT;
                            break;
                        case 'r':
                            layout |= ImagePiece.LAYOUT_RIGHT;
                            break;
                        case 'c':
                            layout |= ImagePiece.LAYOUT_CENTER;
                            break;
                        case 'b':
                            layout |= ImagePiece.LAYOUT_NEWLINE_BEFORE;
                            break;
                        case 'a':
                            layout |= ImagePiece.LAYOUT_NEWLINE_AFTER;
                            break;
                        }
                    }
                }
                currentVariable = new ImagePiece(l, Api.createImage(
                    b, (Editor)t.getView()), layout, atts.get("t"), src);
            } catch (IOException ex) {
                throw new MidcException(MidcException.ERROR_IO, ex);
            }
        } else if (e.startsWith("tf")) {
            int type;

            // A bare "tf" accepts any text; otherwise the third character alone picks the input
            // type, and an unknown one is a parse error.
            if (e.length() == 2) {
                type = TextFieldPiece.ANY;
            } else {
                switch (e.charAt(2)) {
                case 'n':
                    type = TextFieldPiece.NUMERIC;
                    break;
                case 'p':
                    type = TextFieldPiece.ANY | TextFieldPiece.PASSWORD;
                    break;
                case 't':
                    type = TextFieldPiece.PHONENUMBER;
                    break;
                case 'e':
                    type = TextFieldPiece.EMAILADDR;
                    break;
                case 'u':
                    type = TextFieldPiece.URL;
                    break;
                case 's':
                    type = TextFieldPiece.NUMERIC | TextFieldPiece.PASSWORD;
                    break;
                default:
                    throw new MidcException(MidcException.ERROR_PARSE,
                                            "Unknown element " + e);
                }
            }
            currentVariable = new TextFieldPiece(l, type);
        } else if ("st".equals(e)) {
            currentVariable = new StringPiece(l, atts.get("t"));
        } else if ("va".equals(e)) {
            // A "va" is a hidden holder for a string that starts empty: it is registered as a
            // variable but never shown.
            showField = false;
            currentVariable = new Variable() {
                private String value = "";
                public void setStringValue(String s) {
                    value = s;
                }
                public String getStringValue() {
                    return value;
                }
            };
        } else if ("tick".equals(e)) {
            // The ticker needs the Editor, so the "form" tag must already have installed it.
            showField = false;
            Editor editor = (Editor)t.getView();
            currentVariable = new TickerPiece(editor);
        } else if ("bu".equals(e)) {
            // A button only adds a command to the Editor with its oe action; it creates no
            // variable, so it needs no n.
            Command button = new Command(l, nameToCommand(atts.get("t")), 1);
            Editor editor = (Editor)t.getView();
            editor.addCommand(button, atts.get("oe"));
        } else if ("form".equals(e)) {
            // Installs the Editor view and fresh tables for output, variables and saved variables,
            // and copies the tree's "source" property to "form".
            t.setView(new Editor(atts.get("l"), t));
            t.setProperty("output", new StringBuffer());
            t.setProperty("vars", new Hashtable());
            t.setProperty("saved", new Vector());
            t.setProperty("form", t.getProperty("source"));
            // With r="t" the editor is shown as soon as the form tag opens, before its fields are
            // added.
            if ("t".equals(atts.get("r"))) {
                Editor editor = (Editor)t.getView();
                editor.show();
            }
        } else {
            throw new MidcException(MidcException.ERROR_PARSE, "Unknown element " + e);
        }

        if (showField) {
            // For "bu" and "form" no variable is created, so the piece stays null and end() adds
            // nothing to the Editor.
            currentPiece = (Item)currentVariable;
        }
        if (currentVariable != null) {
            // Every tag that creates a variable, hidden ones included, must carry n.
            if (n == null) {
                throw new MidcException(MidcException.ERROR_PARSE,
                                        "Variable name not given in " + e);
            }
            currentVariableName = n;
        }
    }

    /**
     * Pairs of attribute names per position: position 1 maps to url1/var1 and position 3 to
     * url3/var3. Position 0 holds empty names.
     */
    private static String urlvars[] = new String[] {
        "", "",
        "url1", "var1",
        "url2", "var2",
        "url3", "var3",
        "url4", "var4",
    };

    /**
     * Reads the value for a numbered position through the name pairs above; pos must be between 0
     * and 4 or the array index fails.
     */
    public static String getUrl(Tree t, Attributes atts, int pos) {
        return getUrl(t, atts, urlvars[pos*2], urlvars[pos*2+1]);
    }

    /**
     * True if either the literal or the variable attribute is present, matching the two sources
     * getUrl accepts.
     */
    public static boolean hasUrl(Attributes a, int pos) {
        return a.get(urlvars[pos*2]) != null
                || a.get(urlvars[pos*2+1]) != null;
    }

    /**
     * A literal value wins: with url1="a" and var1="x", "a" is returned and var1 is ignored. Only
     * when the literal is absent is the named variable's current string value used, and if both
     * are missing ERROR_ACTION is thrown.
     */
    private static String getUrl(Tree t, Attributes atts,
                                 String asText, String asVar) {
        String url = atts.get(asText);
        if (url != null) {
            return url;
        }
        String var = atts.get(asVar);
        if (var == null) {
            throw new MidcException(MidcException.ERROR_ACTION,
                    asText + "/" + asVar + " required");
        }
        return getVariable(t, var).getStringValue();
    }

    /**
     * Looks the name up in the "vars" table set up by the form tag; an unknown name fails with
     * ERROR_ACTION instead of returning null.
     */
    public static Variable getVariable(Tree t, String name) {
        Hashtable vars = (Hashtable)t.getProperty("vars");
        Variable v = (Variable)vars.get(name);
        if (v == null) {
            throw new MidcException(MidcException.ERROR_ACTION,
                    "Variable " + name + "not found");
        }
        return v;
    }

    /**
     * A name that is already present is overwritten in "vars". A saved one is also appended again
     * as a name and variable pair to the "saved" list, which the helpers below read back by index.
     */
    public static void addVariable(Tree t, String name, Variable v,
                               boolean isSaved) {
        Hashtable vars = (Hashtable)t.getProperty("vars");
        vars.put(name, v);
        if (isSaved) {
            Vector saved = (Vector)t.getProperty("saved");
            saved.addElement(name);
            saved.addElement(v);
        }
    }

    /**
     * The "saved" list alternates name and variable, so two saved variables give size 4 and a
     * count of 2.
     */
    public static int savedSize(Tree t) {
        Vector saved = (Vector)t.getProperty("saved");
        return saved.size() / 2;
    }

    public static String savedNameAt(Tree t, int i) {
        Vector saved = (Vector)t.getProperty("saved");
        // Entry i's name is at 2*i; for i = 1 that is element 2.
        return (String)saved.elementAt(i * 2);
    }

    public static Variable savedVariableAt(Tree t, int i) {
        Vector saved = (Vector)t.getProperty("saved");
        return (Variable)saved.elementAt(i * 2 + 1);
    }

    /**
     * Only the first letter of t matters, so "ok" and "o" give the same result; a null or
     * unrecognised letter gives 1. An empty string would fail at charAt(0).
     */
    public static int nameToCommand(String t) {
        if (t == null) {
            return 1;
        }
        switch (t.charAt(0)) {
        case 'o':
            return 4;
        case 'b':
            return 2;
        case 'c':
            return 3;
        case 'h':
            return 5;
        case 's':
            return 6;
        case 'e':
            return 7;
        case 'i':
            return 8;
        default:
            return 1;
        }
    }

    private static void debug(String s) {
        if (debug) {
            System.out.println(s);
        }
    }

    private static void debug(Exception e) {
        if (debug) {
            e.printStackTrace();
        }
    }

    /**
     * Child tags are handled by this same instance, which is why the pending state lives in
     * fields.
     */
    public Element addElement(Tree t, String n, Attributes a) {
        return this;
    }

    /**
     * Text content replaces the value of the variable opened by the current tag.
     */
    public void addChars(Tree t, String s) {
        currentVariable.setStringValue(s);
    }

    /**
     * Closing "v" or "c" keeps the collected state, because they may stand inside a field tag and
     * the items belong to the enclosing choice tag. Every other closing tag commits its field and
     * then resets.
     */
    public void end(Tree t, String e) {
        if ("v".equals(e) || "c".equals(e)) {
            return;
        }

        // Turns the collected entries into choice items in the order they appeared, each as text,
        // value and source.
        if ("cg".equals(e) || "cgm".equals(e) || "list".equals(e)) {
            ChoicePiece cg = (ChoicePiece) currentVariable;
            int s = choiceItems.size() / 3;
            for (int i = 0; i < s; ++i) {
                cg.addItem(
                    (String)choiceItems.elementAt(i*3+0),
                    (String)choiceItems.elementAt(i*3+1),
                    (String)choiceItems.elementAt(i*3+2));
            }
        }

        // Only shown fields reach the Editor; a "cgm" also switches the Editor's choice to
        // multiple selection once the piece is added.
        if (currentPiece != null) {
            ((Editor)t.getView()).addPiece(currentPiece, currentActionName);
            if ("cgm".equals(e)) {
                ((Editor)t.getView()).setChoiceMultiple(true);
            }
        }

        // Hidden fields (list, va, tick) skip the Editor but are still registered here, so actions
        // can reach them by name.
        if (currentVariable != null) {
            addVariable(t, currentVariableName, currentVariable,
                            currentVariableSaved);
        }

        // The form's closing tag lets the Editor lay out everything added so far.
        if ("form".equals(e)) {
            ((Editor)t.getView()).transform();
        }

        clearState();
    }

    /**
     * Resets the pending state after each field so the next tag starts empty, including the choice
     * entries of a finished choice tag.
     */
    private void clearState() {
        currentVariable = null;
        currentPiece = null;
        currentVariableName = null;
        currentActionName = null;
        currentVariableSaved = false;
        choiceItems.removeAllElements();
    }

    private static final boolean debug = false;

    static final ByteRange nullRange = new ByteRange();

    private Variable currentVariable = null;
    private Item currentPiece = null;
    private String currentVariableName = null;
    private String currentActionName = null;
    private boolean currentVariableSaved = false;
    /**
     * Flat list of choice entries, three per "v" tag, filled by start() and read by end().
     */
    private Vector choiceItems = new Vector();
}
