package com.novell.xpath.objects;

import java.math.BigDecimal;

public class XPathNumber extends XPathObject {

    public static final XPathNumber ZERO = new XPathNumber(0d);
    public static final XPathNumber NAN = new XPathNumber(Double.NaN);

    double number;

    public XPathNumber(double number) {
	this.type = NUMBER;
	this.number = number;
    }

    /**
     * Takes the text of an XPath Number token, such as "12", ".5" or "3.".
     */
    public XPathNumber(String number) {
	this(XPathNodeList.getNumber(number));
    }

    public double getNumber() {
	return number;
    }

    public boolean getBoolean() {
	// Only 0 (positive or negative) and NaN are false.
	return !(number == 0d || Double.isNaN(number));
    }

    /**
     * XPath 1.0 number to string: integers without a decimal point, no exponent form.
     */
    public String getString() {
	if (Double.isNaN(number)) {
	    return "NaN";
	}
	if (Double.isInfinite(number)) {
	    return number > 0 ? "Infinity" : "-Infinity";
	}
	if (number == 0d) {
	    return "0";
	}
	if (number == Math.rint(number) && Math.abs(number) < 1e15) {
	    return Long.toString((long)number);
	}
	return new BigDecimal(Double.toString(number)).stripTrailingZeros().toPlainString();
    }
}
