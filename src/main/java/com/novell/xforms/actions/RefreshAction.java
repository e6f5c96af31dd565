/*
 * Forces an immediate refresh: raises the model's refresh flag, runs doFlags at once, then clears
 * the action's own refresh flag through the inherited setter.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Node;

public class RefreshAction extends Action
{
  public RefreshAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    getModel().setRefreshFlag(true);
    
    getModel().doFlags();
    
    setRefreshFlag(false);
  }
    
  protected void checkValidity()
  {
  }
}
