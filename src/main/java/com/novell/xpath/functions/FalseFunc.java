/*
 * Implements false(): returns the shared FALSE constant and never evaluates any argument.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

public class FalseFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return XPathBoolean.FALSE;
  }

}
