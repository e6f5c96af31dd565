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
 * The XPath function to calculate the average value from a list of
 * values.  It is intended to be used to return average of a list of
 * nodes, each of which when selected returns its number value. 
 * Syntax: avg(<node set>) 
 */

public class AvgFunc implements CustomFunction {

    public AvgFunc(){
        
    }

    /**
     * Calculate the average value.
     * @param context 
     * @param argList 
     */
    public XPathObject execute(Context context, List argList)
        throws EvaluationException {

        if (argList.size() != 1) { }

        XPathObject ob = (XPathObject)argList.get(0);
        if (ob.getType() != XPathObject.NODELIST) { }

        // Each node's number value is summed. Since size is a double, sum/size is a floating-point
        // division, so an empty node set gives 0.0/0.0, which is NaN rather than an exception.
        NodeList list = ob.getNodeList();
        double sum = 0;
        double size= list.getLength(); 
        for (int i = 0; i < size; i++ ) {
            // A non-numeric node contributes NaN, which makes the whole average NaN.
            sum += XPathNodeList.getNumber(list.item(i));
        }
        
        return new XPathNumber(sum/size);
    }
}
