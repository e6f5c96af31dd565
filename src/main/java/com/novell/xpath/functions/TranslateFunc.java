/*
 * Computes translate(): each character of the first string is looked up in the second, and on a
 * match it is replaced by the character at the same position in the third.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class TranslateFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        String s1 = getStringArgument(context, 0);
        String s2 = getStringArgument(context, 1);
        String s3 = getStringArgument(context, 2);

        // Characters of s2 that have no counterpart in s3 are dropped.

        int s3length = s3.length();
        StringBuffer buf = new StringBuffer(s1.length());

        for (int i = 0; i < s1.length(); i++) {
            char ch = s1.charAt(i);
            // indexOf takes the first occurrence, so a character repeated in s2 maps only by its
            // first position; translate("--aaa--","abc-","ABC") gives "AAA" because 'a' is at 0
            // and becomes 'A', while '-' is at 3, past s3's length, and is dropped.
            int index = s2.indexOf(ch);
            if (index == -1) {
                buf.append(ch);
            } else if (index < s3length) {
                buf.append(s3.charAt(index));
            }
        }

        return new XPathString(buf.toString());
    }
}
