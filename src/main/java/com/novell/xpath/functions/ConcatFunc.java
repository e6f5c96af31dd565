/*
 * Implements concat(): converts each argument to a string in order and appends it, so
 * ('a','b','c') gives "abc". With no arguments the result is empty.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

public class ConcatFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < getArgumentCount(); i++) {
      buffer.append(getStringArgument(context, i));
    }
    return new XPathString(buffer.toString());
  }

}
