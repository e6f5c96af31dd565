/*
 * Moves the cursor of a repeat control. invoke evaluates the index attribute as an XPath number
 * against the context node and applies it, shifted from 1-based to 0-based, to the repeat whose id
 * the repeat attribute names. A missing or non-repeat control gives xforms-binding-exception.
 * checkValidity gathers missing attributes and XPath errors into one xforms-exception.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Node;

public class SetIndexAction extends Action
{
  public SetIndexAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    String repeat = getProperty("repeat");
    String index = getProperty("index");
    
    double indexValue = 0;
    
    indexValue = XPathHelper.evalNumber(getDeclarationElement(), getContextNode(),
                                      index);
    
    UI ui = getProcessor().getUI();
    
    // Without a UI nothing happens and no event is raised.
    if(ui != null)
    {
      UIComponent uic = ui.getComponentById(repeat);
      
      // component type 1 is a repeat
      if((uic != null) && (uic.getComponentType() == 1))
      {
        Repeat repeatComp = (Repeat)uic;
        // The cast truncates toward zero before the shift: index 3 gives cursor 2, and 2.9 gives
        // cursor 1.
        repeatComp.setCursor(((int)indexValue) - 1);
      }
      else
        EventTable.dispatchEvent("xforms-binding-exception",
                                 getModel().getDeclarationElement(),
                                 "The control with id " + repeat +
                                 " was not found or was not a repeat");
    }
  }
  
  protected void checkValidity()
  {
    String repeat = getProperty("repeat");
    String index = getProperty("index");
    
    // Created on the first problem, which starts the message with the element text; later problems
    // are appended with " and ...". index is checked as XPath only when present.
    StringBuffer errMsg = null;
    
    if(repeat == null)
    {
      errMsg = new StringBuffer();
      errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
      errMsg.append(" requires attribute 'repeat'");
    }

    if(index == null)
    {
      if(errMsg == null)
      {
        errMsg = new StringBuffer();
        errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
        errMsg.append(" requires attribue 'index'");
      }
      else
        errMsg.append(" and attribute 'index'");
    }
    else
    {
      String errMsgFromXPath = XPathHelper.checkXPath(getDeclarationElement(),
                                             index);
      if(errMsgFromXPath != null)
      {
        if(errMsg == null)
        {
          errMsg = new StringBuffer();
          errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
          errMsg.append(" attribute 'index' had XPath errors.\n");
          errMsg.append(errMsgFromXPath);
        }
        else
        {
          errMsg.append(" and attribute 'index' had XPath errors.\n");
          errMsg.append(errMsgFromXPath);
        }
      }
    }
    
    if(errMsg != null)
      EventTable.dispatchEvent("xforms-exception",
                               getModel().getDeclarationElement(),
                               errMsg.toString());
  }
}
