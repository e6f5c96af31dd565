package com.novell.xforms.ui;

import com.novell.xforms.controls.UIComponent;

/**
 *  Notifies controls of control events.
 */
 
public interface XFormsEventListener
{
    /**
     * Refresh
     */
    public void refresh();

    /**
     * Handle a message
     */
    public void showMessage(UIComponent uic, String level, String text);

    /**
     * Handle control focus event.
     */
    public void focus(UIComponent uic);

    /**
     * Handle control blur event.
     */
    public void blur(UIComponent uic);

    /**
     * Handle style updated event.
     */
    public void styleUpdated(UIComponent uic);

    /**
     * Handle style property changed event.
     */
    public void stylePropertyChanged(UIComponent uic);

    /**
     * Invoked by a Repeat when the context in which it's contained changes.
     */
    public void contextChanged(UIComponent uic, int newContextSize);

    /**
     * Invoked when the UIC is being destroyed.
     */
    public void destroy(UIComponent uic);

}
