/*
 * One callable function: takes the Context and its arguments, returns an XPathObject.
 */
package com.novell.xpath;

import com.novell.xpath.objects.XPathObject;

import java.util.List;

public interface CustomFunction {
	XPathObject execute(Context context, List arguments) throws EvaluationException;
}
