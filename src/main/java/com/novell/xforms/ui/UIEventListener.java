package com.novell.xforms.ui;

import com.novell.xforms.controls.UIComponent;

/**
 * Interface for outside events.
 */
 
public interface UIEventListener
{
    /**
     * Fires the value changed event to registered event listeners.
     */
    public void valueChanged(UIComponent uic, ValueChangedEvent vce);

    /**
     * Fires the required changed event to registered event listeners.
     */
    public void requiredChanged(UIComponent uic);

    /**
     * Fires the relevant state change event to registered event listeners.
     */
    public void relevantChanged(UIComponent uic);

    /**
     * Fires the readonly state change event to registered event listeners.
     */
    public void readonlyChanged(UIComponent uic);

    /**
     * Fires the valid state change event to registered event listeners.
     */
    public void validChanged(UIComponent uic);

}
