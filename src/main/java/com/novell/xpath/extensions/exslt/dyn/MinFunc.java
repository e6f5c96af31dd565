package com.novell.xpath.extensions.exslt.dyn;

import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

import org.w3c.dom.NodeList;

public class MinFunc implements CustomFunction
{	
	/**
	 * Returns the smallest number the expression gives over the nodes of the first argument. An
	 * empty node-set gives positive infinity. Math.min returns NaN when either operand is NaN, so
	 * one non-numeric result makes the answer NaN.
	 */
	public XPathObject execute(Context context, List args) throws EvaluationException
	{
		// validate number of arguments
		if (args.size() != 2) {
			throw new EvaluationException("Min requires two arguments. Syntax [ number dyn:min(node-set, string) ]");
		}

		//get first argument (i.e. node-set)
		XPathObject obj = (XPathObject) args.get(0);

		//get second argument (i.e. xpath expression)
		XPathObject exprArg = (XPathObject) args.get(1);

		if (obj.getType() != XPathObject.NODELIST) {
			throw new EvaluationException("Min first argument did not resolve to a nodeset");
		}

		NodeList nodes = obj.getNodeList();

		// get xpath expression (node-set or string)
		String str_expr = exprArg.getString();

		try  {
			com.novell.xpath.Compiler compiler = new com.novell.xpath.Compiler();
			Expression expr = compiler.compile(context, str_expr);
		
			new NodeListImpl();
			//initialise to positive infinity so that the 
			//first value less than it becomes the minimum
			double min = Double.POSITIVE_INFINITY;
			context.pushNodeList(nodes);
			try {
			for(int i = 0; i < nodes.getLength(); i++) {
				context.setFixedPosition(i, nodes.getLength());
				XPathObject val = expr.evaluate(context);
				min = Math.min(val.getNumber(), min);
				
			}
			} finally {
				context.popNodeList();
			}
			return new XPathNumber(min);
		}
		catch (CompilerException e) {
			// A string that fails to compile gives NaN instead of an exception.
			return XPathNumber.NAN;
		}
	}
}
