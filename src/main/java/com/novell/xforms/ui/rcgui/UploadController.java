/*
 * Lets the user pick an input method from a combo box and stores the bytes it delivers in an
 * upload control. addGUIListeners fills the combo with input methods matching the upload's media
 * types and listens for selections. actionPerformed reads the chosen method's stream fully,
 * encodes the bytes as hex or base64 according to the bound type, and saves value, media type and
 * file name on the control.
 */
package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Upload;
import com.novell.xforms.ui.InputMethod.InputMethod;
import com.novell.xforms.ui.InputMethod.InputMethodHandler;
import com.novell.xforms.ui.InputMethod.InputMethods;
import com.sun.msv.datatype.xsd.Base64BinaryType;
import com.sun.msv.datatype.xsd.HexBinaryType;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class UploadController extends ControlController
{
    public UploadController (JComboBox combobox, Upload upload)
    {
        super (combobox, upload);
    }

    public void addGUIListeners ()
    {
        super.addGUIListeners ();

        DefaultComboBoxModel comboboxModel = new DefaultComboBoxModel();
        // A new model is built on each call from the upload's current media types, so the offered
        // methods follow that list.
        List l = InputMethods.getInputMethods(getUpload().getMediaTypes());
        for (int i = 0; i < l.size(); i++)
        {
            comboboxModel.addElement(l.get(i));
        }
        getComboBox().setRenderer (new InputMethodCellRenderer());
        getComboBox().setModel(comboboxModel);
        getComboBox().addActionListener (this);
    }

    public void removeGUIListeners ()
    {
        super.removeGUIListeners ();
        getComboBox().removeActionListener (this);
    }

    public JComboBox getComboBox ()
    {
        return (JComboBox) component;
    }

    public Upload getUpload()
    {
        return (Upload)uic;
    }

    public void setReadOnly (boolean readOnly) { /*NOTHING*/ }

    public void actionPerformed (ActionEvent e)
    {
        InputMethod im = (InputMethod) getComboBox().getSelectedItem();
        InputMethodHandler imh = im.getHandler();
        // An input method without a handler yields nothing to upload, so selecting it leaves the
        // control unchanged.
        if (imh != null)
        {
            InputStream is = null;
            try
            {
                is = imh.getInputStream( im.getMediaType(), component);
                // A null stream from the handler also leaves the control unchanged, and no dialog
                // is shown.
                if (is != null)
                {
                    StringBuffer sb = new StringBuffer();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[1024];
                    int r = 0;
                    // Copies the stream in chunks of up to 1024 bytes; a 3000-byte file takes at
                    // least three reads, for example 1024, 1024 and 952, before read returns -1.
                    while ((r = is.read(b)) != -1)
                    {
                        bos.write(b, 0, r);
                    }

                    // Determine the format of the binary object (hex vs base64).
                    XSDatatype dt = getUpload().getBinding().getType();
                    String s = null;
                    // If the bound type is neither hex nor base64 binary, s stays null and the
                    // control's value is set to null.
                    if (dt instanceof HexBinaryType)
                    {
                        HexBinaryType ht = (HexBinaryType)dt;
                        s = HexBinaryType.save(bos.toByteArray());
                    }
                    else if (dt instanceof Base64BinaryType)
                    {
                        Base64BinaryType bt = (Base64BinaryType)dt;
                        s = Base64BinaryType.save(bos.toByteArray());
                    }

                    // Set the value on the control.
                    getUpload().setValue(s);

                    // Save the mediaType and filename with the control.
                    getUpload().setMediaType(im.getMediaType());
                    getUpload().setFileName(imh.getFilename());
                }
            }
            catch (IOException ex)
            {
                // Read failures come before any setter runs, so the control keeps its previous
                // value, media type and file name while an error dialog appears over the combo
                // box.
                JOptionPane.showMessageDialog(component, ex.getMessage(), "Upload", JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                // The stream is closed whether or not reading succeeded, and a failure while
                // closing is ignored.
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
    }
}
