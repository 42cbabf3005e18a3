package mc.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

import mc.ByteRange;
import mc.MidcException;

/**
 * A simple non-validating XML parser that reports parsing events
 * to a {@link ContentHandler}.
 */
public final class XmlParser {

    /**
     * A <code>boolean</code> specifying whether stringent correctness
     * checking should be done.
     */
    private static final boolean CHECKED = true;

    /**
     * A <code>boolean</code> specifying whether whitespaces should be
     * included when the character content is reported.
     */
    private static final boolean INCLUDE_WS = true;

    /**
     * Debug method. This method prints out
     * some debugging information when debugging is enabled.
     *
     * @param s the message printed out to the terminal.
     */
    private static void debug1(String s) {
        if (debug) {
            System.out.println(s);
        }
    }

    /**
     * Debug method. This method prints out
     * some debugging information when debugging is enabled.
     *
     * @param s the message printed out to the terminal.
     */
    private static void debug2(String s) {
        if (debug) {
            System.out.println(s);
        }
    }

    /**
     * This method sets the handler for parsing events.
     *
     * @param handler The new handler, non-null.
     */
    public void setContentHandler(ContentHandler handler) {
        this.handler = handler;
    }

    /**
     * This method returns the handler for parsing events.
     * @return the handler.
     */
    public ContentHandler getContentHandler() {
        return handler;
    }

    /**
     * This method parses the given bytes
     * and generates events for the corresponding content.
     *
     * @param input The bytes to read from.
     */
    public void parse(ByteRange input) {

        // check the input
        if (input == null) {
            throw new NullPointerException("No InputStream provided");
        }

        // a parse that threw inside an element leaves no depth behind
        depth = 0;

        // create the reader
        reader = new InputStreamReader(new ByteArrayInputStream(input.bytes, input.off, input.len));
        // The reader is closed and cleared even when parsing throws, so no state is carried into
        // the next call.
        try {

            // start the parsing process
            readDocument();

        } finally {

            // really close the reader as soon as possible
            try {
                reader.close();
            } catch (IOException e) {
                // A failed close is reported with code 2, which replaces any exception already
                // thrown by readDocument.
                throw new MidcException(MidcException.ERROR_IO, e);
            } finally {
                reader = null;
            }
        }
    }

    /**
     * Reads the next single character from the input.
     * Throws an exception if the end of the stream is reached.
     */
    private void read() {
        // Every read that must not hit end of input goes through here and fails with code 1.
        if (readEnd()) {
            throw new MidcException(MidcException.ERROR_PARSE, "End of stream reached prematurely.");
        }
    }

    /**
     * Reads the next single character from the input.
     *
     * @return <code>true</code> if the end of the stream is reached,
     *         <code>false</code> otherwise.
     */
    private boolean readEnd() {

        try {

            int i = reader.read();

            current = (char) i;

            return i == -1;
        } catch (IOException e) {
            throw new MidcException(MidcException.BUG_ASSERT, e);
        }
    }

    /**
     * Consumes a given character.
     *
     * @param c The character to read.
     */
    private void read(char c) {
        if (current == c) {
            read();
        } else {
            throw new MidcException(MidcException.ERROR_PARSE, "Read char '" + current + "', expected '" + c + "'.");
        }
    }

    /**
     * Reads an XML document. Note that if an XML exception occurs, this method
     * does not return.
     */
    private void readDocument() {

        // The first character is loaded before startDocument, so empty input throws before any
        // handler call.
        read(); // read first character
        handler.startDocument();

        while (true) {
            if (current == '<') {
                read(); // skip '<'

                switch (current) {
                    /** A processing instruction or XML declaration */
                    case '?': {
                        read(); // skip '?'
                        readProcessingInstruction();
                        break;
                    }
                    /** Closing tag. */
                    case '/': {
                        read(); // skip '/'
                        readEndTag();
                        break;
                    }
                    case '!': {
                        readDtd();
                        break;
                    }
                    /** Starting tag. */
                    default: {
                        readElement();
                        break;
                    }
                }
                // After a tag, current is still on its '>'. This read moves past it, and end of
                // input here ends the document without an error.
                if( readEnd() )
                    break;
            } else {
                // At depth 0, text between or after top-level tags is only allowed to be
                // whitespace.
                if (depth == 0) {
                    // end of document
                    if (readEndWhitespace()) {
                        break;
                    }
                    // Only a tag may follow; any other character outside the root is an error.
                    if (current != '<') {
                        throw new MidcException(MidcException.ERROR_PARSE, "Text outside the root element");
                    }
                } else {
                    readContent();
                }
            }
        } // endwhile

        // inform the handler of the end of the document
        handler.endDocument();
    }

    /**
     * Reads a document type definition.
     * Currently this only skips the declaration up to the next '>'.
     *
     * Parsing state, enter method when current==!
     */
    private void readDtd() {

        // skip until the closing '>'
        while (current != '>') {
            // The first '>' ends the skip, so a declaration with nested '>' stops early.
            read();
        }
    }

    /**
     * Reads a processing instruction or an XML declaration.
     * Currently XML declaration contents are ignored.
     *
     * Parsing state, enter method when current is the first char after ?
     */
    private void readProcessingInstruction() {

        String target = readName();

        // The XML declaration is matched in any case and its pseudo-attributes are thrown away.
        if ("xml".equals(target.toLowerCase())) {

            // skip XML decl
            readAttributes();
            read('?');
            // current is left on '>', which readDocument then consumes.
            if (current != '>') {
                throw new MidcException(MidcException.ERROR_PARSE,
                        "Tag does not end with >");
            }
        } else {
            StringBuffer data = new StringBuffer();

            char lastCh = current;

            read();

            // The trailing '?' is never appended. Data keeps the whitespace between target and
            // data only if readName left any, which it does not.
            while (!(lastCh == '?' && current == '>')) {
                data.append(lastCh);

                lastCh = current;

                read();
            }

            handler.processingInstruction(target, data.toString());
        }

    }

    /**
     * Reads the closing tag of an element.
     *
     * Parsing state, enter method when current equals one after a /
     */
    private void readEndTag() {
        String s = readName(); // skip tag name

        if (current != '>') {
            throw new MidcException(MidcException.ERROR_PARSE, "Tag does not end with >");
        }

        // Close tags are not matched against open ones, only counted. An extra close at depth 0
        // makes depth negative.
        depth--;


        handler.endElement(s);
    }

    /**
     * Handles an open tag. At this point, the first character of
     * the tag name is the current character. The handler is called with the name
     * of the element and its attributes.
     *
     * Parsing state, enter method when current is one after a <
     */
    private void readElement() {

        String elementName = readName();

        Hashtable attr = readAttributes();

        handler.startElement(elementName, new Attributes(attr));

        // For an empty element "<a/>", endElement is sent right after startElement and depth is
        // left unchanged.
        if (current == '/') {
            // no whitespace allowed after the slash?
            read(); // skip '/'
            handler.endElement(elementName);
        } else {
            depth++;
        } // endelse
        // This check runs after the '/' is skipped, so "<a/ >" is rejected.
        if (current != '>') {
            throw new MidcException(MidcException.ERROR_PARSE, "Tag does not end with >");
        }
    }

    /**
     * Reads the content of an XML document until the next start tag is
     * encountered. Entity references are substituted, leading whitespace is
     * skipped and runs of whitespace are collapsed to a single space.
     *
     * Parsing state, enter method when current is char or &
     */
    private void readContent() {

        StringBuffer buffer = new StringBuffer();
        // skip leading whitespace
        readWhitespace();
        while (true) {
            if (current == '<') {
                break;
            } else if (current == '&') {
                buffer.append(readReference());
                // readReference stops on ';' or on the first character after the name, and this
                // read moves past it.
                read();
            } else if (isWhitespace()) {
                buffer.append(' ');
                readWhitespace();
            } else {
                buffer.append(current);
                read();
            }
        }

        // Text that is only whitespace produces no characters event.
        if (buffer.length() > 0) {
            handler.characters(buffer.toString());
        }
    }

    /**
     * Consumes all whitespace at the current position.
     * At the end of whitespace reading, the current position is at the next non-
     * whitespace character.
     */
    private void readWhitespace() {
        while (isWhitespace()) {
            read();
        } // endwhile
    }

    /**
     * Consumes whitespace, allowing the input to end.
     *
     * @return <code>true</code> if the end of the input is reached,
     *         <code>false</code> otherwise.
     */
    private boolean readEndWhitespace() {
        while (isWhitespace()) {
            // Returns true as soon as the input ends inside trailing whitespace.
            if( readEnd() )
                return true;
        } // endwhile
        return false;
    }

    /**
     * Reads a character reference or an entity reference.
     *
     * Parsing state, enter method when current==&
     *
     * @return The character referenced.
     */
    private String readReference() {

        read(); // skip &

        if (current == '#') {
            // Character references return early so that '#' never reaches the name check.
            return readCharacterReference();
        }

        // built-in entity?
        String name = readName();


        if ("amp".equals(name)) {
            return "&";
        } else if ("lt".equals(name)) {
            return "<";
        } else if ("gt".equals(name)) {
            return ">";
        } else if ("quot".equals(name)) {
            return "\"";
        } else if ("apos".equals(name)) {
            return "'";
        } else {
            throw new MidcException(MidcException.ERROR_PARSE, "Character reference " + name + " not recognized");
        }
    }

    /**
     * Reads a decimal or hexadecimal character reference.
     *
     * Parsing state, enter method when current==#, return when current==;,
     * including ;
     *
     * @return The character represented by this reference, as a surrogate pair above U+FFFF.
     */
    private String readCharacterReference() {


        int radix = 10;

        read(); // skip #

        if (current == 'x') {
            radix = 16;

            read(); // skip x
        }

        StringBuffer name = new StringBuffer();

        // At least one character is always taken, so "&#;" collects ";" and then continues
        // reading.
        do {
            name.append(current);
            read();
        } while (current != ';');
        try {
            // parse int
            return new String(Character.toChars(Integer.parseInt(name.toString(), radix)));
        } catch (IllegalArgumentException e) {
            // XXX add position

            throw new MidcException(MidcException.ERROR_PARSE, e);
        }
    }

    /**
     * Reads a name. The first character of the name is already in the
     * current pointer, later characters are put into the buffer.
     *
     * Parsing state, enter method when current==1stChar, return when
     * current==1CharAfterName, including the last char
     *
     * @return the name
     */
    private String readName() {

        StringBuffer name = new StringBuffer();

        // With CHECKED set, a name must begin with a letter, '_' or ':'.
        if (CHECKED && !currentCharCanStartName()) {
            // XXX add position
            throw new MidcException(MidcException.ERROR_PARSE, "Invalid char " + current + " as start of Name");
        }

        do {
            name.append(current);
            read();
        } while (isLetterOrDigit(current) || current == '.' || current == '-' || current == '_' || current == ':');


        // Whitespace after a name is consumed, so callers see the next significant character.
        readWhitespace();

        // If a name was registered with addInterned, the stored instance is returned. Otherwise
        // the new string is returned.
        return intern(name.toString());
    }

    /**
     * Indicates whether the current character can start an attribute
     * name.
     *
     * @return <code>true</code> if the character can start a name
     *         <code>false</code> otherwise.
     */
    private boolean currentCharCanStartName() {
        return isLetter(current) || current == '_' || current == ':';
    }

    /**
     * Indicates whether the current character is seen as whitespace
     * by this parser.
     *
     * @return <code>true</code> if the char is whitespace,
     *         <code>false</code> otherwise.
     */
    private boolean isWhitespace() {
        return current == ' ' || current == '\t' || current == '\r' || current == '\n';
    }

    /**
     * Reads a sequence of attributes, consisting of Names attributed with values.
     *
     * @return a table of attributes values by names
     * 
     *         Parsing state, enter method when current==1stCharOfName, return
     *         when current ==1CharOfContent, includes last char of attr value, 
     *         current != quote
     * 
     */
    private Hashtable readAttributes() {

        // collect the attributes by name
        Hashtable attributes = new Hashtable();

        // Attributes are read until something that cannot start a name, such as '/', '>' or '?'.
        while (currentCharCanStartName()) {
            String n = readName();

            read('=');

            readWhitespace();

            String v = readQuotedValue();

            // With a duplicate attribute name, the later value replaces the earlier one.
            attributes.put(n, v);
        }

        return attributes;

    }

    /**
     * Reads a quoted literal string without performing whitespace normalization.
     * A closing quote mark must be present.
     *
     * Parsing state, enter method when current=quote, return when
     * current = 1CharAfterQuoteChar
     *
     * @return The string value.
     */
    private String readQuotedValue() {

        // The opening quote, either kind, is the only character that closes the value.
        char lastQuote = current;

        if (CHECKED && current != '"' && current != '\'') {
            // XXX better error message, add position
            throw new MidcException(MidcException.ERROR_PARSE, "Attribute value not started with '\"' or '''");
        }

        read(); // skip "

        StringBuffer buffer = new StringBuffer();

        while (current != lastQuote) {
            if (CHECKED && (current == '<')) {
                // XXX better error message, add position
                throw new MidcException(MidcException.ERROR_PARSE, "No '<' allowed in attribute value");
            }
            if (current == '&') {
                buffer.append(readReference());
            } else {
                buffer.append(current);
            }

            read();
        } // endwhile

        read(); // skip ending quote
        // Whitespace after the closing quote is consumed, leaving current on the next name or on
        // the tag end.
        readWhitespace();
        return intern(buffer.toString());
    }

    public static String intern(String s) {
        // The table is static and shared by all parser instances.
        if (!interned.containsKey(s)) {
            return s;
        }
        return (String) interned.get(s);
    }

    public static void addInterned(String s) {
        interned.put(s, s);
    }

    public static boolean hasInterned(String s) {
        return interned.containsKey(s);
    }

    private static boolean isLetter(char ch) {
        // Only ASCII letters and Latin-1 letters count, not the multiplication and division signs.
        return (0x41 <= ch && ch <= 0x5A)
                || (0x61 <= ch && ch <= 0x7A)
                || (0x0C0 <= ch && ch <= 0x0D6)
                || (0x0D8 <= ch && ch <= 0x0F6)
                || (0x0F8 <= ch && ch <= 0x0FF);
    }

    private static boolean isLetterOrDigit(char ch) {
        return isLetter(ch) || (0x30 <= ch && ch <= 0x39);
    }

    /**
     * A stream reader to read from the input.
     */
    private InputStreamReader reader = null;
    /**
     * This holds strings registered through addInterned, each keyed by itself.
     */
    private static final Hashtable interned = new Hashtable(64);

    /**
     * The handler to inform on parsing events.
     */
    private ContentHandler handler;
    /**
     * Currently read Unicode value.
     */
    private char current;
    /**
     * Tree Depth currently
     *
     * Depth is used to check whether the whole document had been read already,
     * in which case whitespaces may occur at the end.
     * 0 outside the document element, 1 inside the document element.
     */
    private int depth;

    private static final boolean debug = false;
}
