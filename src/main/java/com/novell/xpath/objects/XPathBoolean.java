/*
 * Wraps an XPath boolean: it converts to the number 1 or 0 and to the string "true" or "false",
 * and the shared TRUE and FALSE instances avoid new objects.
 */
package com.novell.xpath.objects;

public class XPathBoolean extends XPathObject {

    public static final XPathBoolean TRUE = new XPathBoolean(true);
    public static final XPathBoolean FALSE = new XPathBoolean(false);

    boolean bool;
    double decimal;

    public XPathBoolean(boolean bool) {
	this.type = BOOLEAN;
	this.bool = bool;
    }

    public XPathBoolean(double dec, boolean bool) {
	this(bool);
	this.decimal = dec;
    }

    public boolean getBoolean() {
	return bool;
    }

    public double getNumber() {
	return bool ? 1d : 0d;
    }

    public String getString() {
	return bool ? "true" : "false";
    }
}
