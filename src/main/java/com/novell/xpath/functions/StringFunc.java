/*
 * Implements string(): with exactly one argument, that argument is converted to a string. With any
 * other argument count, the result is the string value of the context node, taken from
 * XPathNodeList.getString.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class StringFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getArgumentCount() == 1) return new XPathString(getStringArgument(context, 0));
    return new XPathString(XPathNodeList.getString(context.getContextNode()));
  }

}
