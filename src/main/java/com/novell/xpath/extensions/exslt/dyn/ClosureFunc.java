package com.novell.xpath.extensions.exslt.dyn;

import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.NodeList;

/** <p>Given a node-set, dyn:closure takes a single XPath expression argument, 
* evaluates it in the context of each node of the node-set taken in document 
* order, and returns a node-set consisting of the aggregation of all the 
* return values in document order. If the return value of the expression
* in a given context is a node-set, its constituent nodes are processed 
* as if they were singletons, and added to the result node-set. If the return 
* value of the expression in a given context is not a node-set, it is ignored.
* </p>
*/
public class ClosureFunc implements CustomFunction
{	
	/**
	 * Evaluates the expression once per node of the first argument and joins the nodes of every
	 * node-set result. Other result types add nothing. An empty first argument yields an empty
	 * node-set.
	 */
	public XPathObject execute(Context context, List args) throws EvaluationException
	{
		// validate number of arguments
		if (args.size() != 2) {
			throw new EvaluationException("Closure requires two arguments. Syntax [ node-set dyn:closure(node-set, string) ]");
		}

		//get first argument (i.e. node-set)
		XPathObject obj = (XPathObject) args.get(0);
		
		//get second argument (i.e. xpath expression)
		XPathObject exprArg = (XPathObject) args.get(1);

		if (obj.getType() != XPathObject.NODELIST) {
			throw new EvaluationException("Closure first argument did not resolve to a nodeset");
		}

		NodeList nodes = obj.getNodeList();

		// get xpath expression (node-set or string)
		String str_expr = exprArg.getString();
		try {
			com.novell.xpath.Compiler compiler = new com.novell.xpath.Compiler();
			Expression expr = compiler.compile(context, str_expr);

			NodeListImpl impl = new NodeListImpl();
			// The node-set stays pushed for the whole loop and is popped only after it, so every
			// evaluation works against the same list.
			context.pushNodeList(nodes);
			try {
			for(int i = 0; i < nodes.getLength(); i++) {
				// The index passed is zero-based, and the size is the length of the whole set.
				context.setFixedPosition(i, nodes.getLength());
				XPathObject val = expr.evaluate(context);
				if (val.getType() == XPathObject.NODELIST) 
				{
					NodeList l = val.getNodeList();
					for(int j = 0 ; j < l.getLength() ; j++) {
						impl.add(l.item(j));
					}
				}
			}
			} finally {
				context.popNodeList();
			}
			return new XPathNodeList(impl);
		}
		catch (CompilerException e) {
			// A string that fails to compile gives an empty node-set instead of an exception.
			// Other exceptions still propagate.
			return XPathNodeList.EMPTY;
		}
	}
}
