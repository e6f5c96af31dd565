/*
 * Base class for XPath function calls. Callers set the name, the argument expressions and the
 * source position. evaluate brackets the subclass's evaluateFunction with call-start and call-end
 * events on the context. Subclasses read arguments on demand through getArgument or its typed
 * helpers. Each helper evaluates one argument expression between a node-list push and pop, then
 * reports the value as a parameter event.
 */
package com.novell.xpath.functions;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

public abstract class AbstractFunction implements Expression {
  /**
   * Stays null until the first addArgument, so a call with no arguments allocates no list and
   * getArgumentCount returns 0.
   */
  ArrayList arguments;

  String functionName;
  /**
   * Source position of the call, set by setPosition; CustomFunctionCall puts it into the exception
   * it rethrows.
   */
  int offset;
  int length;

  /**
   * The finally block makes fireCallEnd run even when evaluateFunction throws; in that case it
   * receives a null result.
   */
  public XPathObject evaluate(Context context) throws EvaluationException {
    XPathObject result = null;
    context.fireCallStart(null, functionName);
    try {
      result = evaluateFunction(context);
    } finally {
      context.fireCallEnd(null, functionName, result);
    }
    return result;
  }


  public void setFunctionName(String name) {
    functionName = name;
  }


  abstract public XPathObject evaluateFunction(Context context) throws EvaluationException;

  public void addArgument(Expression ex) {
    if (arguments == null) arguments = new ArrayList();
    arguments.add(ex);
  }


  public int getArgumentCount() {
    if (arguments == null) return 0;
    return arguments.size();
  }


  /**
   * The index is zero-based, and an index at or past the count throws. The argument is evaluated
   * anew on every call, so reading the same index twice evaluates it twice and fires two parameter
   * events. The pop in finally keeps the node-list stack balanced even when evaluation throws.
   */
  public XPathObject getArgument(Context context, int arg) throws EvaluationException {
    if (arguments == null || arguments.size() <= arg) throw new EvaluationException("There is not enough arguments to this function");
    context.pushNodeList();
    XPathObject result;
    try {
      result =  ((Expression)arguments.get(arg)).evaluate(context);
    } finally {
      context.popNodeList();
    }
    context.fireParameter(arg, result);
    return result;
  }


  /**
   * The typed helpers evaluate the argument and leave the conversion to the XPathObject getters.
   */
  public String getStringArgument(Context context, int arg) throws EvaluationException {
    return getArgument(context, arg).getString();
  }


  public boolean getBooleanArgument(Context context, int arg) throws EvaluationException {
    return getArgument(context, arg).getBoolean();
  }


  public double getNumberArgument(Context context, int arg) throws EvaluationException {
    return getArgument(context, arg).getNumber();
  }


  public NodeList getNodeListArgument(Context context, int arg) throws EvaluationException {
    return getArgument(context, arg).getNodeList();
  }


  public void setPosition(int newOffset, int newLength) {
    offset = newOffset;
    length = newLength;
  }

}
