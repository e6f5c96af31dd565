package com.novell.xforms.extensions.soap;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.xlink.ExtensionLocator;
import com.novell.xforms.xpath.XPathHelper;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.xml.utils.URI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAPLocator is a specialized type of ExtensionLocator
 * that instantiates a SOAPExtension object to link a 
 * soap extension.
 */
public class SOAPLocator extends ExtensionLocator
{
    /**
     * Constructor.
     * @param href The reference being located.
     * @param uri The path to the resolver.
     */
    public SOAPLocator(String href, URI uri)
    {
        super(href, uri);
        // Prints every construction to standard output.
        System.out.println("Constructed " + uri.getPath());
    }

    /**
     * Overriden to create the soap extension.
     * @param node The node that we are loading a SOAPExtension with.
     */
    public void setNode(Node node)
        throws XFormsException
    {
        super.setNode(node);

        // Current processor and context element.
        XFormsProcessor processor = XPathHelper.getProcessor(
            domNode);

        // The URI path is taken as the id of the soap extension element.
        Element element = processor.getElementByID(uri.getPath());

        // Building the extension loads and caches the WSDL on the wsdl element. Unlike
        // SOAPHelper.getSOAPExtension, the extension object itself is not stored.
        new SOAPExtension(element);
    }

    /**
     * Not needed.
     */
    public InputStream getInputStream()
        throws XFormsException
    {
        // No stream is provided; this locator only triggers extension setup.
        return null;
    }

    /**
     * Not needed.
     */    
    public OutputStream getOutputStream()
        throws XFormsException
    {
        return null;
    }
}
