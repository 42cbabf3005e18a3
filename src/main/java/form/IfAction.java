/*
 * Chooses between two named actions by comparing values taken from url1/var1, url2/var2 and, for
 * range tests, url3/var3, then runs the action named by attribute p2 when the test holds and p3
 * otherwise. The operator in p1 selects string equality, a length limit, a numeric range, a
 * numeric less-than or a string less-than, and p4 gives the digits passed to Calculator.
 */
package form;

import mc.Action;
import mc.MidcException;
import mc.Tree;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class IfAction implements Action, Runnable {

    @Override
    public void dispose() {
    }
    
    private static final String TYPE = "if";

    public String type() {
        return TYPE;
    }

    public Runnable createAction(Tree t, Attributes a) {
        return new IfAction(t, a);
    }

    static {
        XmlParser.addInterned(TYPE);

        // p1 values
        XmlParser.addInterned("eq");
    }

    public IfAction() {
    }

    public IfAction(Tree t, Attributes a) {
        tree = t;
        attr = a;
    }

    /**
     * Both values are read before p1 is looked at, so a missing url1/var1 or url2/var2 fails with
     * ERROR_ACTION even when the operator is unknown.
     */
    public void run() {
        String url1 = Form.getUrl(tree, attr, 1);
        String url2 = Form.getUrl(tree, attr, 2);

        String p1 = attr.get("p1");
        String goTo = null;
        if (p1.equals("eq")) {
            goTo = url1.equals(url2) ? "p2" : "p3";
        } else if (p1.equals("len")) {
            try {
                // True when url1 has at most as many characters as the number in url2: "abc" with
                // "3" goes to p2, and with "2" to p3.
                goTo = url1.length() <= Integer.parseInt(url2) ? "p2" : "p3";
            } catch (NumberFormatException e) {
                throw new MidcException(MidcException.ERROR_ACTION,
                                        "url2/var2 not numeric", e);
            }
        } else {
            try {
                String p4s = attr.get("p4");
                int digits;
                try {
                    // A missing p4 defaults to 0 and is passed to Calculator as digits.
                    digits = p4s == null ? 0 : Integer.parseInt(p4s);
                } catch (NumberFormatException e) {
                    throw new MidcException(MidcException.ERROR_ACTION,
                        "p4 not numeric", e);
                }

                if (p1.equals("range")) {
                    String url3 = Form.getUrl(tree, attr, 3);

                    long value = new Calculator(null, null, url1, digits)
                                                        .calculate();
                    long min = new Calculator(null, null, url2, digits)
                                                        .calculate();
                    long max = new Calculator(null, null, url3, digits)
                                                        .calculate();

                    // The range is half-open: a value of 10 with min 0 and max 10 goes to p3.
                    goTo = min <= value && value < max ? "p2" : "p3";
                } else if (p1.length() == 3) {
                    if (p1.charAt(0) == 'n') {
                        long value, target;
                        // An empty operand cancels the action with a signal instead of reporting
                        // an error.
                        if ("".equals(url1) || "".equals(url2)) {
                            throw new MidcException(
                                MidcException.SIGNAL_CANCELLED, "");
                        }
                        value = new Calculator(null, null,
                            url1, digits).calculate();
                        target = new Calculator(null, null,
                            url2, digits).calculate();

                        goTo = value < target ? "p2" : "p3";
                    } else {
                        goTo = url1.compareTo(url2) < 0 ? "p2" : "p3";
                    }
                }
            } catch (MidcException e) {
                throw e;
            } catch (RuntimeException e) {
                throw new MidcException(MidcException.ERROR_ACTION,
                    "Invalid value", e);
            }
        }
        if (goTo == null) {
            throw new MidcException(MidcException.ERROR_ACTION,
                        "Unknown command " + p1);
        }
        // goTo names the attribute p2 or p3, and that attribute's value is the action name that
        // runs.
        tree.runAction(attr.get(goTo));

    }

    private Tree tree;
    private Attributes attr;
}
