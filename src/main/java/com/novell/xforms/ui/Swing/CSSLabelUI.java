package com.novell.xforms.ui.Swing;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicLabelUI;

// There is only one instance of a CSSLabelUI

public class CSSLabelUI extends BasicLabelUI
{
    protected static CSSLabelUI cssLabelUI = new CSSLabelUI();

    /**
     * Every label shares this instance, so it must hold no per-component state.
     */
    public static ComponentUI createUI(JComponent c)
    {
	return cssLabelUI;
    }
}
