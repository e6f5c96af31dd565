/*
 * Computes sum(): it adds the numeric value of each node's string-value in the node-set argument,
 * so an empty set gives 0.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.NodeList;

public class SumFunc extends AbstractFunction {

    public XPathObject evaluateFunction(Context context)
        throws EvaluationException {

        double sum = 0d;
        NodeList list = getNodeListArgument(context, 0);

        for (int i = 0; i < list.getLength(); i++) {
        	// Each value is trimmed and cut at its first space, and text that does not parse gives
        	// NaN, which turns the whole sum into NaN.
        	sum += XPathNodeList.getNumber(list.item(i));
        }
        
        return new XPathNumber(sum);
    }
}
