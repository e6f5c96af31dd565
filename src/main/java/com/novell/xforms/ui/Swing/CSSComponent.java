package com.novell.xforms.ui.Swing;

import org.w3c.dom.css.CSSStyleDeclaration;

// allows a swing component to have css style information attached

public interface CSSComponent
{
    // overflow: block is causes the control to be break elements already in
    // the line being laid out while inline causes the control to flow with the
    // other elements like text

    public static final int BLOCK_CONTROL = 0;
    /**
     * A control's getControlType returns one of these two values.
     */
    public static final int INLINE_CONTROL = 1;

    public CSSStyleDeclaration getStyleDeclaration();
    /**
     * Height the control wants when laid out at the given width.
     */
    public int getPreferredHeight (int width);
    public int getControlType();
}
