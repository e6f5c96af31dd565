package com.novell.xforms.model;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;

import org.w3c.dom.Node;

/** 
 * An abstract base class for handlers. Handlers provide code for react to some event in the model. This class implements
 * functionality common to all handlers, such as getting the owning model.
 */
public abstract class Handler extends Action {

    /** The model owning the invocation node.
     */
    protected Model model;    

    /** The parent node from which the Action has been thrown */
    protected Node modelNode;

    public Handler() {
    }

    /** <code>invoke()</code> calls the  abstract <code>handle()</code> method, after resolving the target model node to
     * a model object. Runtime failures are reported as an xforms-exception event.
     * @see #handle()
     */
    public void invoke(Node refNode) throws XFormsException {
       // The model is looked up again from the reference node on every call, so handle always sees
       // the model of that node. Only RuntimeExceptions are turned into xforms-exception;
       // XFormsException propagates.
       try {
           modelNode = refNode;
           model = (Model)UserDataHelper.getObject(modelNode, "novell-model");
                      
           handle();
       } catch (RuntimeException runEx) {
          EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), DomUtil.getExceptionAsString(runEx));
       }
    }

    /** Implemented by subclasses. Any functionality specific for the handler is implemented in this method.
     */
    public abstract void handle();

    protected void checkValidity() {
    }

}
