package com.novell.xpath;

/**
 * Character classes of XML 1.0 used by the XPath scanners. Each is false for 0 and 0xFFFF, the
 * scanners' end markers.
 */
public class XMLUtils {

    private XMLUtils() {
    }

    /** XML white space: space, tab, carriage return and line feed. */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /** The ASCII digits 0 to 9. */
    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** A letter that may start a name. */
    public static boolean isLetter(char c) {
        return c != 0xFFFF && Character.isLetter(c);
    }

    /** A character that may appear in an NCName after its first letter or underscore. */
    public static boolean isNCNameChar(char c) {
        return isLetter(c) || isDigit(c) || c == '.' || c == '-' || c == '_'
            || c == 0xB7 || (c != 0xFFFF && Character.getType(c) == Character.NON_SPACING_MARK)
            || (c != 0xFFFF && Character.getType(c) == Character.COMBINING_SPACING_MARK);
    }
}
