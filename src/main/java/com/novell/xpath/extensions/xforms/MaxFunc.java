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
 * The XPath function to calculate the maximum number in a set of numbers.  It is intended to be used to return
 * max of a list of nodes, each of which has a numerical value.
 * <BR>
 * Syntax: max(<node set>) 
 */
public class MaxFunc implements CustomFunction {
    public MaxFunc(){
    }

    /** Return the maxium number from a given nodelist, which is 
     * returned as XPathObject
     * @param context The XPath context
     * @param argList The argument list; one argument expected
     */
    public XPathObject execute(Context context, List argList)
        throws EvaluationException {
       
        if (argList.size() != 1) { }

        XPathObject ob = (XPathObject)argList.get(0);
        if (ob.getType() != XPathObject.NODELIST) { }

        NodeList list = ob.getNodeList();
        // Starting at negative infinity lets the first numeric value always win. NaN values from
        // non-numeric nodes are skipped by the test below.
        double max = Double.NEGATIVE_INFINITY;

        double size = list.getLength();
        for (int i = 0; i < size; i++ ) {
            double mn = XPathNodeList.getNumber(list.item(i));
            if (!Double.isNaN(mn)){
                max = Math.max(mn, max);
            }
        } 
        // A value still infinite here means no node was numeric, including the empty-set case, and
        // the result becomes NaN. An infinite value present in the data is also reported as NaN.
        if (Double.isInfinite(max)) {
            max = Double.NaN;
        }
        return (new XPathNumber(max));
    }
}
