package com.novell.xforms.model;

/**
 * <p>
 * <b>This is the default event handler for xforms-recalculate events this
 * event handler implements the logic described in the sepc for a recalculate
 * event</b>
 * </p>
 * 
 */
public class RecalculationHandler extends Handler
{
    public void handle()
    {
        // This only marks a recalculation as pending; doFlags carries it out.
        model.setRecalculationFlag(true);
        model.doFlags();
    }
}
