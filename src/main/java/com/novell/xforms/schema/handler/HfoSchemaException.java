/*
 * An XFormsException that can also carry either a wrapped exception or a DOM element, and appends
 * whichever is present to its message.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Element;

public class HfoSchemaException
        extends XFormsException {
    private Exception wrapped = null;
    private Element context = null;
    
    public HfoSchemaException(String msg) {
        super(msg);
    }
    
    public HfoSchemaException(String msg, Exception wrapped) {
        super(msg);
        this.wrapped = wrapped;
    }
    
    HfoSchemaException(String msg, Element context) {
        super(msg);
        this.context = context;
    }
    
    /**
     * Each constructor sets at most one of the two extras. The result looks like "msg {cause
     * message}" or "msg [element]", where the element part is its toString.
     */
    public String getMessage() {
        if (wrapped != null) {
            return super.getMessage() + " {" + wrapped.getMessage() + "}";
        }else if(context != null) {
            return super.getMessage() + " [" + context + "]";
        }
        else{
            return super.getMessage();
        }
    }
    
    public Exception getWrapped() {
        return wrapped;
    }
    
    public Element getContext() {
        return context;
    }
    
}
