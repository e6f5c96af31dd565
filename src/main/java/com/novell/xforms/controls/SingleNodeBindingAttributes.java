/*
 * Read access to the ref, model id and bind id of a binding.
 */
package com.novell.xforms.controls;

public interface SingleNodeBindingAttributes {

    public String getRef();

    public String getModelId();

    public String getBindId();
}
