package com.novell.xforms.submit;

/**
 * if instanceData 'xf:constraint' value "false()"
 *
 * In no case send any data to the target
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#intance-data-Conforms">
 *					http://www.w3.org/TR/xforms/#model-bind-constraints</a>
 *
 */
public class SubmitValidationException extends Exception {

    /**
     * Raised while the data is copied, before any output stream is opened, so nothing is sent.
     */
    public SubmitValidationException(String msg) {
        super(msg);
    }
}
