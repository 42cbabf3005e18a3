package mc.xml;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a set of attributes for an XML element.
 * You can lookup (get) the value for an attribute by its name.
 * Note that names are handled case-sensitive.
 */
public final class Attributes {

    /**
     * All the attribute/value pairs.
     * The even indices of the array contain the names, the odd ones the values.
     */
    private final String[] attributePairs;

    /**
     * Creates a new set of attributes.
     */
    Attributes(Hashtable attr) {
        // Two slots per entry: the name at an even index, its value at the next odd index. An
        // empty table gives an empty array.
        attributePairs = new String[attr.size() * 2];

        Enumeration keys = attr.keys();

        int i = 0;

        // Entry order follows the Hashtable's enumeration, not the order in the source tag.
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)attr.get(key);

            attributePairs[i++] = key;
            attributePairs[i++] = value;
        }
    }

    /**
     * Gets the value of the attribute with the given name. All names are
     * case-sensitive.
     *
     * @return null if this set of attributes does not contain an entry the
     *         given name, the value of the entry otherwise.
     */
    public String get(String key) {
        int n = attributePairs.length;

        for (int i = 0; i < n; i += 2) {
            // Linear scan over names only, stepping by two. A null key never matches and returns
            // null.
            if (attributePairs[i].equals(key)) return attributePairs[i + 1];
        }

        return null;
    }

    /**
     * Returns an string representation of the set of attributes.
     *
     * @return the set of attributes
     */
    public String toString() {
        // The capacity is only a size hint, about eight characters per name and per value.
        StringBuffer buffer = new StringBuffer(attributePairs.length * 16);

        buffer.append("Attributes [");

        int n = attributePairs.length;

        for (int i = 0; i < n; i += 2) {
            buffer.append(attributePairs[i]).append("=\"").append(attributePairs[i + 1]).append("\" ");
        }

        buffer.append("]");

        return buffer.toString();
    }
}
