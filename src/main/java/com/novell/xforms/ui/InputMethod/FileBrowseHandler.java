/*
 * Lets the user pick a local file through an AWT load dialog owned by the Swing frame that
 * contains the given component, and returns an open stream on that file. getInputStream also
 * records the chosen file's name, which getFilename returns afterwards, so getFilename is only
 * meaningful after a successful getInputStream. A cancelled dialog, or any exception, gives null.
 */
package com.novell.xforms.ui.InputMethod;

import java.awt.FileDialog;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

// class that allows the user to browse for a local file

public class FileBrowseHandler implements InputMethodHandler
{
    /**
     * Set only after the stream opens, so a cancel or failed open keeps the previous name.
     */
    protected String filename;

    public InputStream getInputStream (String mediatype, JComponent comp)
    {
        try 
        {
            // jframe is needed to create file dialog
            JFrame jf = 
                (JFrame)SwingUtilities.getAncestorOfClass (jframeClass == null ? (jframeClass = classForName("javax.swing.JFrame")) : jframeClass, comp);

            FileDialog fd = new FileDialog (jf, "select file", FileDialog.LOAD);

            // The load dialog is modal, so this waits until the user closes it.
            fd.show();

            // getFile is null when the user cancels.
            if (fd.getFile() == null)
                return null;

            InputStream in = new FileInputStream (fd.getDirectory() + fd.getFile());

            filename = fd.getFile();

            return in;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    public String getFilename()
    {
        return filename;
    }
    static java.lang.Class jframeClass ;
    static java.lang.Class classForName(java.lang.String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (java.lang.ClassNotFoundException ex) {
            // A missing class is turned into an Error, so callers need not catch it.
            throw new java.lang.NoClassDefFoundError(ex.getMessage());
        }
    }
}
