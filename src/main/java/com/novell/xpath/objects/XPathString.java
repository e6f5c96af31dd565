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
        // Any non-empty text is true, including "false".
        return string.length() > 0;
    }

    public double getNumber()
    {
	// No trimming happens, so " 5" cuts to empty text and gives NaN.
	String s = getString();
	if (s.indexOf(' ') != -1) {
	    s = s.substring(0, s.indexOf(' '));
	}
	try {
	    return Double.parseDouble(s);
	} catch (NumberFormatException e) {
	    return Double.NaN;
	}
    }
}
