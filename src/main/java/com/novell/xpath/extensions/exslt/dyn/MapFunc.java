package com.novell.xpath.extensions.exslt.dyn;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.axis.AxisWalker;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
* Given a node-set, dyn:map takes a single string argument, evaluates 
* the string as an XPath expression in the context of each node of 
* the node-set taken in document order, and returns a node-set consisting 
* of the aggregation of all the return values. If the return value 
* of the XPath expression is a node-set, its constituent nodes are 
* processed as singletons and added to the result node-set. If the 
* value of the XPath expression is a string, a node is created whose 
* local name is <tt>string</tt>, whose content is the value of the XPath 
* expression, whose default namespace is 
* <tt>http://exslt.org/common</tt>
* If the return value of the expression in a given context is a number or a 
* boolean, nodes are created similarly.
*
*/

public class MapFunc implements CustomFunction
{	
	/**
	 * Merges the results from all nodes into one node-set. A node-set result contributes its
	 * nodes. A number, string or boolean result contributes a newly created element in the exslt
	 * common namespace.
	 */
	public XPathObject execute(Context context, List args) throws EvaluationException
	{
		// validate number of arguments
		if (args.size() != 2) {
			throw new EvaluationException("Map requires two arguments. Syntax [ object dyn:map(node-set, string) ]");
		}

		//get first argument (node-set)
		XPathObject obj = (XPathObject) args.get(0);
		NodeList contextNodes = obj.getNodeList();

		//get second argument (xpath expression)
		obj = (XPathObject) args.get(1);
		String str_expr = obj.getString();
		
		try {
			com.novell.xpath.Compiler compiler = new com.novell.xpath.Compiler();
			Expression expr = compiler.compile(context, str_expr);

			// The TreeSet keeps each returned node once, as judged by its comparator. Created
			// elements go into a separate set, since each one is a new node.
			TreeSet union = new TreeSet(AxisWalker.FORWARD);
			HashSet other = new LinkedHashSet();
			XPathObject ret = null;
			
			Node contextNode = context.getContextNode();
			Document dom = null;
			// Document.getOwnerDocument() returns null for a document node, so the document itself
			// is used to create elements in that case.
			if (contextNode.getNodeType() == Node.DOCUMENT_NODE) {
				dom = (Document)contextNode;
			}
			else {
				dom = contextNode.getOwnerDocument();
			}
			context.pushNodeList(contextNodes);
			try {
			for (int i = 0; i < contextNodes.getLength(); i++) 
			{	
				context.setFixedPosition(i, contextNodes.getLength());		
				ret = expr.evaluate(context);
				Element temp = null;
				String stringValue = null;
				switch(ret.getType()) {
					case XPathObject.NODELIST :
						NodeList list = ret.getNodeList();
						for (int j = 0; j < list.getLength(); j++) {
							union.add(list.item(j));
						}
						break;
					case XPathObject.NUMBER :
						double value = ret.getNumber();
						temp = dom.createElementNS("http://exslt.org/common", "number");
						// An infinite result is written as the largest finite double, e.g.
						// "1.7976931348623157E308" or its negative, never as "Infinity".
						if (Double.isInfinite(value))
						{	
							if(0.0 < value)
							{
								DomUtil.setText(temp, String.valueOf(Double.MAX_VALUE));
							}
							else
							{
								DomUtil.setText(temp, String.valueOf(-Double.MAX_VALUE));
							}
						}
						else
						{ 	
					    	    	// String.valueOf gives Java's form, e.g. 3.0 becomes "3.0" and
					    	    	// NaN becomes "NaN".
					    	    	DomUtil.setText(temp, String.valueOf(value));
						}
						other.add(temp);
						break;
					case XPathObject.STRING :
						stringValue = ret.getString();
						temp = dom.createElementNS("http://exslt.org/common", "string");	
						DomUtil.setText(temp, stringValue);
						other.add(temp);
						break;
					case XPathObject.BOOLEAN :
						boolean booleanValue = ret.getBoolean();
						temp = dom.createElementNS("http://exslt.org/common", "boolean");
						if(booleanValue)
						{
							DomUtil.setText(temp, "true");
						}
						else
						{
							DomUtil.setText(temp, "false");
						}
						other.add(temp);
						break;
					default :
						break;
				}
			}
			} finally {
				context.popNodeList();
			}
			other.addAll(union);
			return new XPathNodeList(new NodeListImpl(other));
		}
		catch (CompilerException e)
		{
			// A string that fails to compile gives an empty node-set instead of an exception.
			return XPathNodeList.EMPTY;
		}
	}
}
