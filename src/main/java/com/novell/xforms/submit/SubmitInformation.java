package com.novell.xforms.submit;

import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.xlink.Locator;

import org.w3c.dom.Node;

/**
 * Interface created to don't give access to too much
 * components of the processor port. <br><br>
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">www.w3.org</a>
 *
 */
public interface SubmitInformation {

    /**
     * The submitted subtree starts here. Only a document or an element node yields content.
     */
    public  Node getRefNode();

    public  XFormsProcessor getProcessor();

    public   Model getModel();

    public  String getAction();

    public String getMethod();

    public String getVersion();

    public boolean doIndention();

    public String getEncoding();

    public boolean doOmitXMLdecl();

    /**
     * "1", "true" or "yes" turn standalone output on; any other value, including null, leaves it
     * off.
     */
    public String getStandalone();

    public String[] getCDataSection();

    public String[] getIncludePrefixes();

    public  Locator getLocator();

	public	String	getMediaType();
}
