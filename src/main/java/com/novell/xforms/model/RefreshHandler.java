package com.novell.xforms.model;

/**
 * <p>
 * <b>The event handler that is assigned by default to xforms-refresh events.
 * The logic for this event is described in the XForms spec</b>
 * </p>
 * 
 */

public class RefreshHandler extends Handler
{

    public void handle() 
    {
        // This only marks a refresh as pending; doFlags carries it out.
        model.setRefreshFlag(true);
        model.doFlags();
    }


}
