package com.novell.xpath.extensions.xforms;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

/**
 * The XPath function that converts a string to a boolean.
 * Syntax: boolean-from-string(string): true for "true" (any case) and "1", false otherwise.
 */
public class BooleanFromString implements CustomFunction {

    public BooleanFromString() {
    }

    public XPathObject execute(Context context, List argList)
        throws EvaluationException {

        String value = ((XPathObject)argList.get(0)).getString();
        return DomUtil.booleanValue(value) ? XPathBoolean.TRUE : XPathBoolean.FALSE;
    }
}
