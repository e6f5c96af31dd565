/*
 * Implements an XPath custom function that takes no arguments and returns a node-set holding only
 * the evaluation's initial context node.
 */
package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.XPathMessages;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.Node;

public class CurrentFunc implements CustomFunction
{

	/* (non-Javadoc)
	 * @see com.novell.xpath.CustomFunction#execute(Context, List)
	 */
	public XPathObject execute(Context context, List params)
		throws EvaluationException
	{
			XPathObject retObj = null;

		// Any argument is rejected with an evaluation error whose text comes from the
		// INSTANCE_SYNTAX message key.
		if (params.size() == 0)
		{

	    	// The node is read from the context's initial context rather than from any current
	    	// node.
	    	Node current = context.getInitialContext();

			retObj = new XPathNodeList(new NodeListImpl.SingleNodeList(current)); 
		}
		else
		{
			throw new EvaluationException(XPathMessages.getString("INSTANCE_SYNTAX"));
		}

		return retObj;
	}

}
