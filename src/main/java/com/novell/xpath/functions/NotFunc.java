/*
 * Implements not(): converts the first argument to a boolean and returns the opposite shared
 * constant.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class NotFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getBooleanArgument(context, 0)) return XPathBoolean.FALSE;
    return XPathBoolean.TRUE;
  }

}
