/*
 * Resets the model: clears the action's four pending update flags and dispatches xforms-reset to
 * the model's declaration element. checkValidity has nothing to check.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Node;

public class ResetAction extends Action
{
  public ResetAction()
  {
  }
  
  public void invoke(Node invocationNode)
    throws XFormsException
  {
    // Clear the pending flags, then let the model handle xforms-reset
    setRevalidationFlag(false);
    setRecalculationFlag(false);
    setRefreshFlag(false);
    setRebuildFlag(false);

    dispatchEvent(getModel().getDeclarationElement(), "xforms-reset");
  }
    
  protected void checkValidity()
  {
  }
}
