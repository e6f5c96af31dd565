package com.novell.xpath.extensions.exslt.math;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
* The <tt>math:highest</tt> function returns the node(s) with the highest value.   
* <p>
* The function takes a single argument which is expected to be a node-set. The 
* string-value of each node in the node-set is converted to a number in the 
* manner defined by the number() function. The function returns the node
* or nodes corresponding to the highest number. An empty node-set is returned 
* when the node-set is empty.
* </p>
* 
*/
public class HighestFunc implements CustomFunction  {

	/**
	 * Default constructor.
	 */
	public HighestFunc() {
	}

	/**
	 * Returns the node(s) with the highest value
	 * @param args a node-set
	 * @returns the nodes with the highest value. If the argument is not of node-set type 
	 * <tt>EvaluationException</tt> is thrown.
	 */
	public XPathObject  execute(Context context, List args) throws EvaluationException {
		int sz = args.size();
		if(sz != 1) {
			throw new EvaluationException("highest takes one argument of type node-set");
		}

		XPathObject object = (XPathObject)args.get(0);
		
		if(object.getType() != XPathObject.NODELIST) {
			throw new EvaluationException("highest takes one argument of type node-set");
		}

		NodeList nodes = object.getNodeList();

		
		// Starting at negative infinity lets nodes whose value is negative infinity still match
		// through the equality test below.
		double high = Double.NEGATIVE_INFINITY;
		
		ArrayList list = new ArrayList();
		
		for(int i = 0; i < nodes.getLength(); i++) {
			Node node  = nodes.item(i);
			double val = XPathNodeList.getNumber(node);
			// A larger value discards the nodes collected so far; an equal one is appended, so all
			// ties are returned in input order. NaN compares false both ways, so non-numeric nodes
			// are never returned.
			if (val > high) {
				high = val;
				list.clear();
			}
			if(val == high) {
				list.add(node);
			}
		}

		return new XPathNodeList(new NodeListImpl(list));
	}


}
