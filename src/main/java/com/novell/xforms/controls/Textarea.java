/*
 * An Input variant with its own component type that requires a binding.
 */
package com.novell.xforms.controls;

public class Textarea extends Input {

    public Textarea()
    {
        componentType = 18;
        bindingRequired = true;
    }
}
