package com.novell.xpath.extensions.exslt.dyn;

import com.novell.xpath.CompilerException;
import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.List;

/*	<p>This function evaluates a string argument as an XPath expression and returns 
* its value. The expression is evaluated in the current evaluation context. 
*/

public class EvaluateFunc implements CustomFunction
{
	/**
	 * Compiles the string argument and evaluates it against the current context, returning
	 * whatever type the expression yields.
	 */
	public XPathObject execute(Context context, List args) throws EvaluationException
	{
		// validate number of arguments
		if (args.size() != 1) {
			throw new EvaluationException("Evaluate requires one arguments. Syntax [ object dyn:evaluate(string) ]");
		}

		//get first argument (i.e. xpath expression)
		XPathObject obj = (XPathObject) args.get(0);
		String str_expr = obj.getString();
		try {
			com.novell.xpath.Compiler compiler = new com.novell.xpath.Compiler();
			Expression expr = compiler.compile(context, str_expr);

			XPathObject ret = null;
			context.pushNodeList();
			try {
				ret = expr.evaluate(context);
			}
			finally {
				context.popNodeList();
			}
			return ret;
		}
		catch (CompilerException e) {
			// A string that fails to compile gives an empty node-set instead of an exception.
			return XPathNodeList.EMPTY;
		}					
	}
}
