/*
 * Records a general xforms-exception on the model as an error; when no model was found on the
 * invocation node, nothing is recorded.
 */
package com.novell.xforms.model;

/**
 * Default exception handler
 */
public class ExceptionHandler extends Handler {

    public ExceptionHandler() {
    }

    public void handle() {
        Object xfceObj = getXFormsContextInformation();

        if (model != null) {
            if (xfceObj != null && xfceObj instanceof Throwable) {
                model.addError((Throwable) xfceObj);
            } else if (xfceObj != null && xfceObj instanceof String) {
                model.addError((String) xfceObj);
            } else {
                model.addError("Generel xforms-exception without context information");
            }
        }
    }

}
