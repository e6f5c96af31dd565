/*
 * Implements boolean(): converts the first argument to a boolean and returns the shared TRUE or
 * FALSE constant.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class BooleanFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    if (getBooleanArgument(context, 0)) return XPathBoolean.TRUE;
    return XPathBoolean.FALSE;
  }

}
