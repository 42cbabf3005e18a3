/*
 * Evaluates an arithmetic expression in fixed-point longs scaled by 10^digits, then stores the
 * result as decimal text in a named Variable. createAction reads the target name, the expression
 * and the digit count from attributes p1, p2 and p3. run calls calculate, which parses by
 * recursive descent, with current always holding the next non-blank character. Variables are
 * resolved by evaluating their stored string with a nested Calculator.
 */
package form;

import java.util.Hashtable;

import mc.Action;
import mc.Debug;
import mc.Tree;
import mc.Variable;
import mc.xml.Attributes;
import mc.xml.XmlParser;

public final class Calculator implements Action, Runnable {
    private final static String TYPE    = "mat";
    private Hashtable vars;
    private String    target, expr;
    private int       digits;
    private int       pos;  //current char (pos-1)
    private char      current;
    //////////////////////////////////////////////////////////////////////////
    public Calculator() {}
    Calculator(Hashtable vars, String target, 
               String expr, int digits) {
        this.vars   = vars;
        this.target = target;
        // The appended '=' is the end marker: no rule accepts it, so parsing stops there instead
        // of running off the string.
        this.expr   = expr + '=';
        this.digits = digits;
    }
    public void   dispose() {}
    public String type()    { return TYPE; }
    public Runnable createAction(Tree t, Attributes attr) {
        String p3 = attr.get("p3");
        // modify scales by 1 for digits of 0 or less.
        int digits = (p3 == null ? 0 : Integer.parseInt(p3));
        // A p3 that is not a number throws here, in createAction, rather than inside run.
        return new Calculator((Hashtable)t.getProperty("vars"), 
                              attr.get("p1"), 
                              attr.get("p2"), 
                              digits);
    }
    public void run() {
        try {
            StringBuffer buf = new StringBuffer(20);
            // Example with digits 2: a result of 300 gives "3.00" and a result of 5 gives "0.05";
            // a result of -5 gives "-0.05".
            String value = String.valueOf(calculate());
            //add minus
            if(value.charAt(0) == '-') {
                buf.append('-');
                value = value.substring(1);
            }
            // When the scaled value has no more characters than digits, a "0." prefix and zero
            // padding are added; for "5" with digits 2 this pads one zero.
            if(value.length() - digits <= 0) {
                buf.append("0.");
                for(int i = 0, n = digits - value.length(); i < n; ++i)
                    buf.append("0");
                buf.append(value);
            } else {
                if(digits != 0) {
                    buf.append(value.substring(0, value.length() - digits))
                        .append('.')
                      .append(value.substring(value.length() - digits));
                } else {
                    buf.append(value);
                }
            }
            Variable var = (Variable)vars.get(target);
            var.setStringValue(buf.toString());
        } catch(RuntimeException e) {
            Variable var = (Variable)vars.get(target);
            var.setStringValue("");
        }
    }
    /**
     * We create a recursive descent parser with the following
     * productions:
     * exp  ->  factor [+,- factor]
     * fact ->  power [*,/ power]
     * power-> value
     * value -> name | digit | ( exp )
     */
    long calculate() {
        pos = 0;
        read();
        return readExpression();
    }
    private long readExpression() {
        long val = readFactor();
        for(;;) {
            if(current == '+' || current == '-') {
                if(current == '+') {
                    read();
                    val = plus(val, readFactor());
                } else {
                    read();
                    val = minus(val, readFactor());
                }
            } else return val;
        }
    }
    private long readFactor() {
        long val = readPower();
        for(;;) {
            if(current == '*' || current == '/') {
                if(current == '*') {
                    read();
                    val = multiply(val, readPower());
                } else {
                    read();
                    val = divide(val, readPower());
                }
            } else return val;
        }
    }
    private long readPower() {
        return readValue();
    }
    private long readValue() {
        long val = 0;
        if( (current >= '0' && current <= '9') || 
            (current >= 'a' && current <= 'z') ||
            (current >= 'A' && current <= 'Z') ||
            current == '.') {
            val = readVariableOrNumber();
        } else if(current == '(') {
            read();
            val = readExpression();
            // Skips the character that ended the inner expression, normally ')'.
            read();
        } else if(current == '+') {
            read();
            val = readValue();
        } else if(current == '-') {
            read();
            // Unary signs recurse, so "--3" evaluates to 3.
            val = - readValue();
        } else {
            throw new IllegalStateException("Unknown token " + current);
        }
        return val;
    }
    final void read() {
        do {
            // Spaces are skipped between tokens; pos then points one past current.
            current = expr.charAt(pos++);
        } while(current == ' ');
    }
    private long readVariableOrNumber() {
        long val = 0;
        if( (current >= 'a' && current <= 'z') ||
            (current >= 'A' && current <= 'Z') ) {
            val = readVariable();
        } else {
            val = readNumber();
        }
        return val;
    }
    long readNumber() {
        long val = 0;
        //if no number, keep 0 as result
        if(current != '.') val = readDecimalPart() * modify(digits);
        if(current == '.') {
            read();
            if(current >= '0' && current <= '9') {
                val += readFractionPart();
            }
        }
        return val;
    }
    private long readVariable() {
        // start is the index of current; the name is assumed to contain no spaces, since len
        // counts read calls.
        int start = pos - 1, len = 0;
        while( (current >= '0' && current <= '9') || 
               (current >= 'a' && current <= 'z') ||
               (current >= 'A' && current <= 'Z') ) {
            read();
            ++len;
        }
        String name = expr.substring(start, start+len);
        debug("getting element " + name);
        // The nested calculator gets no variable table, so a variable whose stored value names
        // another variable fails and the target is set empty.
        return new Calculator(null, null, 
            ((Variable)vars.get(name)).getStringValue(), 
            digits).calculate();
    }
    final long readDecimalPart() {
        long val = 0;
        do {
            val = val * 10 + current - '0';
            read();
        } while(current >= '0' && current <= '9');
        return val;
    }
    private long readFractionPart() {
        long val = 0;
        int fractionDigits = 0;
        do {
            val = val * 10 + current - '0';
            read();
            ++fractionDigits;
        } while(current >= '0' && current <= '9');
        // Fractions are rescaled to digits places: with digits 2, ".5" becomes 50, while ".234"
        // becomes 23, the extra place dropped by integer division.
        if(digits - fractionDigits >= 0) {
            return val * modify(digits-fractionDigits);
        } else {
            return val / modify(fractionDigits-digits);
        }
    }
    long plus     (long a, long b) { return a + b; }
    long minus    (long a, long b) { return a - b; }
    /**
     * Both operands carry the scale, so the product is divided once by it: 150 * 200 / 100 = 300,
     * i.e. 1.5 * 2 = 3.00.
     */
    long multiply (long a, long b) { return (a * b)/modify(digits); }
    /**
     * The dividend is scaled up first so that the quotient keeps the scale; a zero divisor throws
     * ArithmeticException.
     */
    long divide   (long a, long b) { return (a * modify(digits))/b; }
    private static long modify(int digits) {
        switch(digits) {
            case 6: return 1000000;
            case 5: return 100000;
            case 4: return 10000;
            case 3: return 1000;
            case 2: return 100;
            case 1: return 10;
            // Beyond 6 the factor grows by ten per digit, so 7 gives 10000000; 0 or less gives 1,
            // meaning no scaling.
            default: return digits > 6 ? 10 * modify(digits - 1) : 1;
        }
    }
    private static final boolean debug = true;
    private static void debug(String s)    { if(debug) Debug.debug(s); }
    private static void debug(Exception s) { s.printStackTrace(); }
    static {
        XmlParser.addInterned(TYPE);
    }
}
