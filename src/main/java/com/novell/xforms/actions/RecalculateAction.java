/*
 * Forces an immediate recalculation: raises the model's recalculation flag, runs doFlags at once,
 * then clears the action's own recalculation flag through the inherited setter.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Node;

public class RecalculateAction extends Action
{
  public RecalculateAction()
  {
  }
    
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    getModel().setRecalculationFlag(true);
    
    getModel().doFlags();
    
    setRecalculationFlag(false);
  }

  protected void checkValidity()
  {
  }
}
