/*
 * Wraps an XPath string: its boolean value is true for any non-empty text, including " ", and its
 * number comes from Double.parseDouble.
 */
package com.novell.xpath.objects;

public class XPathString extends XPathObject {

    public static final XPathString EMPTY = new XPathString("");

    String string;

    public XPathString(String str) {
	this.type = STRING;
	this.string = str;
    }

    public String getString() {
	return string;
    }

    public boolean getBoolean()
    {
        return string.length() > 0;
    }

    public double getNumber()
    {
	// Surrounding whitespace is trimmed; text with inner spaces gives NaN.
	String s = getString().trim();
	// A string that is empty after trimming makes parseDouble throw, so it also ends as NaN; " 42
	// " gives 42.0, and "4 2" gives NaN.
	if (s.indexOf(' ') != -1) {
	    return Double.NaN;
	}
	try {
	    return Double.parseDouble(s);
	} catch (NumberFormatException e) {
	    return Double.NaN;
	}
    }
}
