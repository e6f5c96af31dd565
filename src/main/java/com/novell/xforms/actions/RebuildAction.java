/*
 * Forces an immediate rebuild: raises the model's rebuild flag, runs doFlags at once, then clears
 * the action's own rebuild flag through the inherited setter.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Node;

public class RebuildAction extends Action
{
  public RebuildAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    getModel().setRebuildFlag(true);
    
    getModel().doFlags();
    
    setRebuildFlag(false);
  }

  protected void checkValidity()
  {
  }
}
