/*
 * Writes a new text value into the first node of the action's binding. It raises the recalculate,
 * revalidate and refresh flags only when the text changes. The value attribute, evaluated as XPath
 * against that node, wins over the element's own text content; with neither, the node is emptied.
 * checkValidity checks value, and ref when bind is absent, as XPath and reports all problems in
 * one xforms-exception.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.xpath.XPathHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetValueAction extends Action
{
  public SetValueAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    String value = getProperty("value");
    String newValue = getText();
    
    Binding binding = null;
    
    NodeList nl = ifHasSingleNodes();
    
    // With no bound node, or a read-only one, the action does nothing and raises no flags.
    if(nl == null || nl.getLength() <= 0)
      return;
    
    if(DomUtil.isReadOnly(nl.item(0)))
      return;
    
    String oldValue = DomUtil.getText(nl.item(0));

    boolean modified = false;
    
    // The expression is evaluated with the bound node as context, so value="1 + 1" writes "2"
    // whatever the element's text is.
    if (value != null)
      value = XPathHelper.evalString(getDeclarationElement(),
                                     nl.item(0), value );
    
    // With neither a value attribute nor element text, the node is emptied.
    if(value == null && newValue == null && oldValue != null)
    {
      modified = true;
      DomUtil.setText(nl.item(0), "");
    }
    else if(value != null && !value.equals(oldValue))
    {
      modified = true;
      DomUtil.setText(nl.item(0), value);
    }
    else if(newValue != null && !newValue.equals(oldValue))
    {
      modified = true;
      DomUtil.setText(nl.item(0), newValue);
    }
    
    // Only text changed, so the rebuild flag is left alone, unlike insert.
    if(modified)
    {
      setRecalculationFlag(true);
      setRevalidationFlag(true);
      setRefreshFlag(true);
    }
  }
  
  protected void checkValidity()
  {
    String value = getProperty("value");
    String ref = getProperty("ref");
    String bind = getProperty("bind");
    
    StringBuffer errMsg = null;
    
    if(value != null)
    {  
           String errMsgFromXPath = XPathHelper.checkXPath(getDeclarationElement(),
                                             value);
      if(errMsgFromXPath != null)
      {
        if(errMsg == null)
        {
          errMsg = new StringBuffer();
          errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
          errMsg.append(" attribute 'value' had XPath errors.\n");
          errMsg.append(errMsgFromXPath);
        }
        else
        {
          errMsg.append(" and attribute 'value' had XPath errors.\n");
          errMsg.append(errMsgFromXPath);
        }
      }
    }
    
    // ref is checked only when no bind attribute is present.
    if(bind == null && ref != null)
    {
      String errMsgFromXPath = XPathHelper.checkXPath(getDeclarationElement(), ref);
      
      if(errMsgFromXPath != null)
      {
        if(errMsg == null)
        {
          errMsg = new StringBuffer();
          errMsg.append(DomUtil.nodeToString(getDeclarationElement()));
          errMsg.append(" attribute 'ref' had XPath errors.\n");
          errMsg.append(errMsgFromXPath);
        }
        else
        {
          errMsg.append("\nattribute 'ref' had XPath errors.\n");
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
