/*
 * Shows the text of a message element at the level named by its level attribute. invoke builds a
 * throwaway Label on the message's own declaration element, parented to the UI component of the
 * invoking element, and takes the label's value as the text. checkValidity requires level and
 * checks any ref expression.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.controls.Label;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MessageAction extends Action
{
  public MessageAction()
  {
  }
  
  public void invoke(Node invocationNode) throws XFormsException
  {
    String level = getProperty("level");
    
    // invocationNode is cast to Element, so it must be an element. A null result means the UI
    // itself shows the message below.
    UIComponent uic = getProcessor().getUI().getComponentByDeclaration(
      (Element) invocationNode);
    
    Label label = new Label();
    label.setDeclarationElement(getDeclarationElement());
    label.setParent(uic);
    label.initialize(getProcessor());
      
    String txt = label.getValue();
    
    // No message is shown once the model has recorded errors.
    if(!getModel().hadErrors())
    {
      if(uic != null)
        uic.message(level, txt);
      else
        getProcessor().getUI().message(level, txt);
    }
  }

  protected void checkValidity()
  {
    String level = getProperty("level");
    String ref = getProperty("ref");
    String source = getProperty("src");
    String text = getText();
    
    if(level == null)
    {
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               "" + DomUtil.nodeToString(getDeclarationElement()) +
                               " requires attribute 'level'");
    }

    if(ref != null)
    {
      String errMsg = XPathHelper.checkXPath(getDeclarationElement(), ref);
      
      if(errMsg != null)
        EventTable.dispatchEvent("xforms-exception",
                                 getModel().getDeclarationElement(),
                                 "" + DomUtil.nodeToString(getDeclarationElement()) +
                                 " attribute 'ref' had XPath errors\n" + errMsg);
    }
  }
}
