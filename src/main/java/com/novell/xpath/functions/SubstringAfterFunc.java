/*
 * Computes substring-after(): it finds the first occurrence of the second argument in the first
 * and returns the text after it, or the shared empty string when there is no match.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class SubstringAfterFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        String string = getStringArgument(context, 0);
        String contains = getStringArgument(context, 1);

        // An empty second argument matches at index 0, so the whole first string is returned; for
        // "1999/04/01" and "/", the index is 4 and the result is "04/01".
        int index = string.indexOf(contains);
        if (index == -1) {
            return XPathString.EMPTY;
        }
        return new XPathString(string.substring(index + contains.length(),
                                                string.length()));
    }
}
