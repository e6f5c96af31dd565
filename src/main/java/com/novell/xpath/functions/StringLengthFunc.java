/*
 * Computes string-length(): with no argument it measures the context node's string-value (the
 * concatenated text under an element or document), otherwise the first argument converted to a
 * string, counting UTF-16 chars, so "abc" gives 3.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class StringLengthFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        if (getArgumentCount() == 0) {
            return new XPathNumber(XPathNodeList.
                                   getString(context.getContextNode()).length());
        }
        String string = getStringArgument(context, 0);
        return new XPathNumber(string.length());
    }
}
