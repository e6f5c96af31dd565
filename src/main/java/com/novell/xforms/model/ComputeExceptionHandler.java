/*
 * Reports an XForms compute failure as a model error, passing on a Throwable or String context
 * object, or else a fixed message.
 */
package com.novell.xforms.model;

/**
 * Default compute exception handler
 */
public class ComputeExceptionHandler extends Handler {

    public ComputeExceptionHandler() {
    }

    public void handle() {
        Object xfceObj = getXFormsContextInformation();

        if (xfceObj != null && xfceObj instanceof Throwable) {
            model.addError((Throwable) xfceObj);
        } else if (xfceObj != null && xfceObj instanceof String) {
            model.addError((String) xfceObj);
        } else {
            model.addError("An invalid paramter passed to an XForms funtion.");
        }

    }

}
