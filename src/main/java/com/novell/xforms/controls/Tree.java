package com.novell.xforms.controls;

/**
 * A container whose bind does nothing, so it never attaches to the model.
 */
public class Tree extends Container {

    public void bind()
    {
        // A tree does not bind to the model
    }
}
