/*
 * Returns the largest numeric value among the nodes of the single node-set argument, converting
 * each node with XPathNodeList.getNumber.
 */
package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.NodeList;

public class MaxFunc implements CustomFunction
{
	public XPathObject execute(Context context, List args) throws EvaluationException
	{
		if (args.size() != 1) {
			throw new EvaluationException("Max requires one argument. Syntax [ object math:max(node-set) ]");
		}

		XPathObject obj = (XPathObject) args.get(0);
		NodeList list = obj.getNodeList();

		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < list.getLength(); i++)
		{
			double v = XPathNodeList.getNumber(list.item(i));
			// NaN values are skipped because Math.max would otherwise return NaN; an empty or
			// all-NaN list returns negative infinity.
			if (!Double.isNaN(v)) {
				max = Math.max(max, v);
			}
		}
		return new XPathNumber(max);
	}
}
