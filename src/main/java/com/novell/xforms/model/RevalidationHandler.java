package com.novell.xforms.model;

/**
 * <p>
 * <b>The default event handler for xforms-revalidate events.</b>
 * </p>
 * 
 */
public class RevalidationHandler extends Handler
{
    public void handle()
    {
        // This only marks a revalidation as pending; doFlags carries it out.
        model.setRevalidationFlag(true);
        model.doFlags();
    }

}
