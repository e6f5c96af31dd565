package com.novell.xforms.ui.InputMethod;

import java.io.InputStream;

import javax.swing.JComponent;

// interface for adding input methods. The input method should provide an
// InputStream and a filename

public interface InputMethodHandler
{
    /**
     * Returns null when no input is obtained.
     */
    public InputStream getInputStream (String mediatype, JComponent comp);
    /**
     * Name of the last selected input, if any.
     */
    public String getFilename();
}
