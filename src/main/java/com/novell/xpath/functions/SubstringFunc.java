package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class SubstringFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        String string = getStringArgument(context, 0);
        // XPath positions are 1-based and rounded, so round(1.5)=2 becomes index 1; a NaN start
        // gives the empty string.
        double startArg = getNumberArgument(context, 1);
        if (Double.isNaN(startArg)) {
            return XPathString.EMPTY;
        }
        double start = Math.round(startArg) - 1;
        double end = string.length();
        if (getArgumentCount() == 3) {
            // Length counts from the rounded start before clamping: ("12345", 0, 3) gives end 2
            // and the result "12".
            end = start + Math.round(getNumberArgument(context, 2));
        }

        // Clamp both bounds into the string
        start = Math.max(0, Math.min(start, string.length()));
        end = Math.min(end, string.length());
        // Covers zero or negative lengths and a start past the end.
        if (start >= end) {
            return XPathString.EMPTY;
        }

        return new XPathString(string.substring((int)start, (int)end));
    }
}
