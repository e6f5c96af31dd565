/*
 * Forces an immediate revalidation: raises the model's revalidation flag, runs doFlags at once,
 * then clears the action's own revalidation flag through the inherited setter.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Node;

public class RevalidateAction extends Action
{
  public RevalidateAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    getModel().setRevalidationFlag(true);
    
    getModel().doFlags();
    
    setRevalidationFlag(false);
  }
  
  protected void checkValidity()
  {
  }
}
