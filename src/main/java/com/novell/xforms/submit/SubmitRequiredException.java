package com.novell.xforms.submit;

/**
 * if instanceData 'xf:required' value "true()" and an empty node
 *
 * In no case send any data to a target of any sort.
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#intance-data-Conforms">
 *					http://www.w3.org/TR/xforms/#model-bind-constraints</a>
 *
 */
public class SubmitRequiredException extends Exception {

    /**
     * Raised while the data is copied, before any output stream is opened, so nothing is sent.
     */
    public SubmitRequiredException(String msg) {
        super(msg);
    }
}
