/*
 * Reports a link traversal failure as a model error, passing on a Throwable or String context
 * object, or else a fixed message.
 */
package com.novell.xforms.model;

/**
 * Default link exception handler
 */
public class LinkExceptionHandler extends Handler {

    public LinkExceptionHandler() {
    }

    public void handle() {
        Object xfceObj = getXFormsContextInformation();

        if (xfceObj != null && xfceObj instanceof Throwable) {
            model.addError((Throwable) xfceObj);
        } else if (xfceObj != null && xfceObj instanceof String) {
            model.addError((String) xfceObj);
        } else {
            model.addError("A failure in link traversal of a linking attribute.");
        }
    }

}
