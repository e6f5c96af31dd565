/*
 * Adapts a CustomFunction, such as one produced by a function table, to the expression tree. It
 * overrides evaluate. It fires call events that carry the namespace URI and evaluates every
 * argument in order into a list. It then passes that list to the function's execute method. An
 * EvaluationException from the function is rethrown with the function name, the namespace and this
 * call's source position.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomFunctionCall extends AbstractFunction {
  CustomFunction function;

  /**
   * This field shadows the inherited functionName. The events and the error message here use this
   * field, while setFunctionName writes only the inherited one.
   */
  String functionName;
  String uri;

  public CustomFunctionCall(String functionName, String uri, CustomFunction function) {
    this.function = function;
    this.functionName = functionName;
    this.uri = uri;
  }


  public XPathObject evaluateFunction(Context context) throws EvaluationException {
    return null; // never called, evaluate is overridden
  }

  public XPathObject evaluate(Context context) throws EvaluationException {
    XPathObject result = null;
    context.fireCallStart(uri, functionName);
    // With no arguments, the shared empty list is used and the loop adds nothing to it. Otherwise
    // a new list receives one value per argument, in argument order.
    List list = getArgumentCount() == 0 ? Collections.EMPTY_LIST : new ArrayList();
    for (int i = 0; i < getArgumentCount(); i++) {
      XPathObject arg = getArgument(context, i);
      context.fireParameter(i, arg);
      list.add(arg);
    }
    try {
      result = function.execute(context, list);
      return result;
    } catch (EvaluationException e) {
      // Only EvaluationException is rewrapped, with this call's offset and length; other
      // exceptions pass through unchanged. fireCallEnd still runs in finally.
      throw new EvaluationException("Custom function " + functionName + (uri != null ? (" from namespace" + uri) : "") + " failed with " + e.getMessage(), null, offset, length);
    } finally {
      context.fireCallEnd(uri, functionName, result);
    }
  }

}
