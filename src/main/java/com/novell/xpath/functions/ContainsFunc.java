/*
 * Implements contains(): true when the second string occurs in the first, compared
 * case-sensitively. An empty second string always matches, because indexOf("") is 0.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class ContainsFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    String string = getStringArgument(context, 0);
    String contains = getStringArgument(context, 1);
    if (string.indexOf(contains) != -1) return XPathBoolean.TRUE;
    return XPathBoolean.FALSE;
  }

}
