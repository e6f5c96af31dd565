package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.NodeList;

/**
* The <tt>math:min</tt> function returns the minimum value in the node-set
* passed as an argument.
* The function takes one argument which is expected to be a node-set. Each 
* node in the node-set is converted to a number using the number() function. 
* The lowest value is returned.
*/

public class MinFunc implements CustomFunction
{
	public MinFunc() {
	}

	/**
	 * @param args  the list of arguments passed to this function
	 * @return  Returns the lowest value of the nodes.
	 */
	public XPathObject  execute(Context context, List args) throws EvaluationException
	{
		if (args.size() != 1) {
			throw new EvaluationException("Min requires one argument. Syntax [ object math:min(node-set) ]");
		}

		XPathObject obj = (XPathObject) args.get(0);
		NodeList list = obj.getNodeList();

		// Starting at positive infinity means the first numeric node always replaces it.
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < list.getLength(); i++)
		{
			double v = XPathNodeList.getNumber(list.item(i));
			// Nodes whose value is NaN are skipped. An empty node-set, or one with no numeric
			// nodes, gives positive infinity.
			if (!Double.isNaN(v)) {
				min = Math.min(min, v);
			}
		}
		return new XPathNumber(min);
	}

}
