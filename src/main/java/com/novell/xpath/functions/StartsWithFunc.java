/*
 * Implements starts-with(): true when the first string begins with the second, compared
 * case-sensitively. An empty second string always matches.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class StartsWithFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    String string = getStringArgument(context, 0);
    String startsWith = getStringArgument(context, 1);
    if (string.startsWith(startsWith)) return XPathBoolean.TRUE;
    return XPathBoolean.FALSE;
  }

}
