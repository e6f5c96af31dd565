/*
 * Computes substring-before(): it returns the text of the first argument up to the first
 * occurrence of the second, or the shared empty string when there is no match.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class SubstringBeforeFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        String string = getStringArgument(context, 0);
        String contains = getStringArgument(context, 1);

        // An empty second argument matches at index 0 and yields ""; for "1999/04/01" and "/", the
        // index is 4 and the result is "1999".
        int index = string.indexOf(contains);
        if (index == -1) {
            return XPathString.EMPTY;
        }
        return new XPathString(string.substring(0, index));
    }
}
