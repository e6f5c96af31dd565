/*
 * Moves focus by dispatching xforms-focus to the element whose id the control attribute names, and
 * reports an xforms-exception when no such element exists. checkValidity only checks that control
 * is present, so an unknown id is caught only at invoke.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SetFocusAction extends Action
{
  public SetFocusAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    Element controlElement =
              getProcessor().getElementByID(getProperty("control"));
    
    // The event goes through the two-argument dispatchEvent form, without the bubbling and
    // cancelable flags that send passes.
    if(controlElement != null)
      dispatchEvent(controlElement, "xforms-focus");
    else
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "The focus action " + DomUtil.nodeToString(getDeclarationElement()) +
                               " does not have a valid control id");
  }
  
  protected void checkValidity()
  {
    String controlId = getProperty("control");
    
    if(controlId == null)
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "" + DomUtil.nodeToString(getDeclarationElement()) +
                               " requires attribute 'control'");
  }
}
