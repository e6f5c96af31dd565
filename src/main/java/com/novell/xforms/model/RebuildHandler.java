package com.novell.xforms.model;

/**
 * <p>
 * <b>The default event handler for xforms-rebuild events this event handler
 * implements the logic described in the spec for a rebuild event</b>
 * </p>
 * 
 */
public class RebuildHandler extends Handler
{
    public void handle()
    {
        // This only marks a rebuild as pending; doFlags carries it out.
        model.setRebuildFlag(true);
        model.doFlags();
    }
}
