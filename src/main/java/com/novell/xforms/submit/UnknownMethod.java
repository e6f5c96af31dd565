package com.novell.xforms.submit;

/**
 * unknown submission method<br><br>
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">www.w3.org</a>
 */

public class UnknownMethod extends Exception {

    /**
     * Checked, so every caller must handle an unregistered scheme and method pair.
     */
    public UnknownMethod(String msg) {
        super(msg);
    }
}
