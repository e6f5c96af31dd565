package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.NodeList;

/**
 * The XPath function that returns the number of nodes whose values are not empty.
 * <BR>
 * Syntax: count-non-empty(<node set>) 
 */

public class CountNonEmpty implements CustomFunction {

    public CountNonEmpty() {
    }

    /** Count the number of nodes that are not empty.
     * @param context 
     * @param argList 
     */
    public XPathObject execute(Context context, List argList)
        throws EvaluationException {

        if (argList.size() != 1) { }

        XPathObject ob = (XPathObject)argList.get(0);
        if (ob.getType() != XPathObject.NODELIST) { }

        NodeList list = ob.getNodeList();
        int nonempty = 0;
        for (int i = 0; i < list.getLength(); i++) {
            // The string value is trimmed, so a value of only whitespace counts as empty and a
            // null value is skipped. For example, values "a", " " and "" give 1.
            String val = XPathNodeList.getString(list.item(i));
            if (val != null && val.trim().length()>0) {
                nonempty ++;
            }
        }
        // An empty node set gives 0.
        return new XPathNumber(nonempty);
    }
}
