/*
 * Records an XForms binding failure as an error on the model that Handler.invoke resolved: a
 * Throwable or String context object is added as it is, anything else falls back to a fixed
 * message.
 */
package com.novell.xforms.model;

/**
 * Default binding exception handler
 */
public class BindingExceptionHandler extends Handler {

    public BindingExceptionHandler() {
    }

    public void handle() {
        Object xfceObj = getXFormsContextInformation();

        if (xfceObj != null && xfceObj instanceof Throwable) {
            model.addError((Throwable) xfceObj);
        } else if (xfceObj != null && xfceObj instanceof String) {
            model.addError((String) xfceObj);
        } else {
            model.addError("An illegal binding expression, or a model attribute that fails to point to the ID of a model element, or a bind attribute that fails to point to the ID of a bind element.");
        }

    }

}
