/*
 * Dispatches a named event to an element found by its id, using the action's name, target, bubbles
 * and cancelable attributes. invoke reads the attributes, resolves the target through the
 * processor and passes the event to the inherited dispatchEvent. checkValidity reports a missing
 * name or target as an xforms-exception on the model's declaration element.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DispatchAction extends Action
{
  public DispatchAction()
  {
  }

  public void invoke(Node invocationNode)
    throws XFormsException
  {
    String target = getProperty("target");
    String event = getProperty("name");
    // Both flags default to "false". After the case-insensitive compare below, "TRUE" or "True"
    // turns a flag on, while "yes" or "1" leaves it off.
    String bubbles = getProperty("bubbles", "false");
    String cancelable = getProperty("cancelable", "false");
    
    Document doc = invocationNode.getOwnerDocument();
    
    Element targetElement = getProcessor().getElementByID(target);
    
    boolean isCancelable = cancelable.equalsIgnoreCase("true");
    boolean isBubbling = bubbles.equalsIgnoreCase("true");
    
    dispatchEvent(targetElement, event, isBubbling, isCancelable);
  }

  protected void checkValidity()
  {
    String name = getProperty("name");
    String target = getProperty("target");
    
    // When both attributes are missing, one combined message is sent instead of two events, so
    // each check dispatches at most one event.
    if(name == null && target == null)
      EventTable.dispatchEvent("xforms-exception",
                              getModel().getDeclarationElement(),
                              "" + DomUtil.nodeToString(getDeclarationElement()) +
                                " requires attributes 'name' and 'target'");
    else if(name == null)
      EventTable.dispatchEvent("xforms-exception",
                              getModel().getDeclarationElement(),
                              "" + DomUtil.nodeToString(getDeclarationElement()) +
                                " requires attribute 'name'");
    else if (target == null)
      EventTable.dispatchEvent("xforms-exception",
                              getModel().getDeclarationElement(),
                              "" + DomUtil.nodeToString(getDeclarationElement()) +
                              " requires attribute 'target'");
  }
}
