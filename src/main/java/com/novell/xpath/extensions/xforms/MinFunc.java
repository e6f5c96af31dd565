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
 * The XPath function that returns the minimum value from a set of values.  
 * It is intended to be used to return min of a list of nodes, each of which 
 * has a numerical value.
 * <BR>
 * Syntax: min(<node set>) 
 */

public class MinFunc implements CustomFunction {
    public MinFunc(){
        
    }
    /** Return the minimum number from a given nodelist, which is 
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
        // Starting at positive infinity lets the first numeric value always win. NaN values from
        // non-numeric nodes are skipped by the test below.
        double min = Double.POSITIVE_INFINITY;

        double size = list.getLength();
        
        for (int i = 0; i < size; i++ ) {
            double mn = XPathNodeList.getNumber(list.item(i));
            if (!Double.isNaN(mn)){
                min = Math.min(mn, min);
            }
        } 

        // A value still infinite here means no node was numeric, including the empty-set case, and
        // the result becomes NaN. An infinite value present in the data is also reported as NaN.
        if (Double.isInfinite(min)) {
            min = Double.NaN;
        }

        return (new XPathNumber(min));
    }
}
