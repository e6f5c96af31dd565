package com.novell.xforms.ui.rcgui;

import com.novell.xforms.controls.Control;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageController extends ControlController {

    /**
     * Last loaded icon. It is re-applied when the value is null or unchanged, and kept when
     * loading fails.
     */
    private Icon icon = null;
    private String iconURL = null;

    public ImageController(JLabel component, Control uic)
    {
      super(component, uic);
    }

    public JLabel getLabel() {
	return (JLabel) component;
    }

    public void updateViewValue() {
	super.updateViewValue();
	    
  	try {
	    // If a non-null resource reference is available, fetch the
	    // resource and render the image to the user.

	    if (getControl().getValue() != null &&
		!getControl().getValue().equals(iconURL)) {
		String uri = getControl().getValue();
		Locator imageLocator = LocatorFactory.getLocator
		    (uic.getDeclarationElement(), uri, uic.getBaseLocator());

		// ToDo:  Add method and mediatype customization
		imageLocator.setMethod("GET");
		
		// Read into ByteArrayOutputStream to compute size.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = imageLocator.getInputStream();
		try {
		byte[] b = new byte[1024];
		int c = 1;
		// Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
		while ((c = is.read(b)) != -1)
		    baos.write(b, 0, c);
		} finally {
		    is.close();
		}
		
		// Should be ok to close here since everything is in memory.
		baos.close(); 
		// The whole image is buffered in memory before ImageIcon decodes it.
		icon = new ImageIcon(baos.toByteArray());
	    }
	    
	    // Runs even when no new image was loaded, so the label always shows the last icon, or none
	    // while it is still null.
	    getLabel().setIcon(icon);
	    
	} catch (Exception ex) {
	    // The current icon is kept if the image cannot be loaded.
	}
    }

    public void setReadOnly(boolean readonly) {
    }

    public void updateModelValue() {
      // Not applicable to Image Control
    }
 
}
