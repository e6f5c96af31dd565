/*
 * Stand-in for the Windows look and feel, which only Windows JDKs ship. It is the cross-platform
 * Metal look and feel under the Windows name, so that the browser's "Windows" menu item works on
 * other systems.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {

    public WindowsLookAndFeel() {
    }

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }

    public String getDescription() {
        return "Stand-in for the Windows look and feel";
    }
}
