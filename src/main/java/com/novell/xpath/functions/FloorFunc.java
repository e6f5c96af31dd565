/*
 * Implements floor() with Math.floor on the first argument as a number, so 1.8 gives 1 and -1.2
 * gives -2.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;

public class FloorFunc extends AbstractFunction {

  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return new XPathNumber(Math.floor(getNumberArgument(context, 0)));
  }

}
