/*
 * Counts open Xplorer windows; closing the last one saves properties and exits, while closing any
 * other cleans it up and disposes it.
 */
package com.novell.xforms.xplorer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowListener extends WindowAdapter {

    public int windows = 0;

    public void windowClosing(WindowEvent event) {
        // The casts below assume every watched window is an Xplorer.
        windows--;
        if(windows == 0) {
            ((Xplorer)event.getWindow()).saveProperties(Xplorer.PROP_FILE);
            System.exit(0);
        } else {
            ((Xplorer)event.getWindow()).cleanup();
            event.getWindow().setVisible(false);
            event.getWindow().dispose();
        }
    }

    public void windowOpened(WindowEvent event) {
        windows++;
    }
}
