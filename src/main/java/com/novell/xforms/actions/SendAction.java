/*
 * Starts a submission by dispatching xforms-submit to the element whose id the submission
 * attribute names. invoke sends the event as bubbling and cancelable, or reports an
 * xforms-exception when no element has that id. checkValidity also requires the attribute and that
 * the element is a submission element in the XForms namespace.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SendAction extends Action
{
  public SendAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    Element submissionElement =
              getProcessor().getElementByID(getProperty("submission"));
    
    if(submissionElement != null)
      dispatchEvent(submissionElement, "xforms-submit", true, true);
    else
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "The send action " + DomUtil.nodeToString(getDeclarationElement()) +
                               " does not have a valid submission id");
  }
  
  protected void checkValidity()
  {
    String submissionId = getProperty("submission");
    
    if(submissionId == null)
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "" + DomUtil.nodeToString(getDeclarationElement()) +
                               " requires attribute 'submission'");
    else
    {
      Element submissionElement = getProcessor().getElementByID(submissionId);
      
      // Any of three failures counts: no element with that id, a namespace other than the XForms
      // one, or a local name other than submission. Elements without a namespace, whose namespace
      // URI is null, fail too.
      if((submissionElement == null) ||
         (!"http://www.w3.org/2002/xforms".equals(submissionElement.getNamespaceURI())) ||
         (!"submission".equals(submissionElement.getLocalName())))
        EventTable.dispatchEvent("xforms-exception",
                                 getModel().getDeclarationElement(),
                                 "" + DomUtil.nodeToString(getDeclarationElement()) +
                                 " attribute 'submission' does not point to a valid submission element");
    }
  }
}
