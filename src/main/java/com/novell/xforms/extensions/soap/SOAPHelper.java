package com.novell.xforms.extensions.soap;

import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsProcessor;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods for SOAP interface.
 */
public class SOAPHelper
{
    /**
     * Shared by all WSDL reads. If creation fails in the static block, both stay null.
     */
    static public WSDLFactory factory;
    static public WSDLReader reader;

    static
    {
        try
        {
            // Create the WSDL reader we will be using.
            factory = WSDLFactory.newInstance();
            reader = factory.newWSDLReader();
        }
        catch ( WSDLException ex )
        {
            // Ignored; the reader stays unset.
        }
    }

    /**
     * Get a SOAPExtension for the soapextension 
     * element.  Calling this twice with the same processor 
     * and id will give you the same object.
     *
     * @param processor The processor.
     * @param id The id of the element containing the 
     * NOVELL:soapextension.
     * @return SOAPExtension The element to use.
     */
    static public SOAPExtension getSOAPExtension(XFormsProcessor processor, 
        String id)
    {
        Element element = processor.getElementByID(id);

        // Does this element have a SOAPExtension object?
        SOAPExtension ext = (SOAPExtension) UserDataHelper.getObject(
            element, SOAPExtensionConstants.DOM3_SOAP_EXTENSION);

        // Built at most once per element. Later calls return the stored object even if its
        // constructor stopped partway.
        if ( ext == null )
        {
            // No, so let's create one...
            UserDataHelper.setObject(
                element, SOAPExtensionConstants.DOM3_SOAP_EXTENSION, 
                    ext = new SOAPExtension(element));
        }

        return ext;
    }

    /**
     * A wrapper for the getWSDLDefinition(XFormsProcessor, Element) method
     * that looks the element up by id.
     */
    static public Definition getWSDLDefinitionByRef(XFormsProcessor processor, 
        String id)
        throws XFormsException
    {
        Element element = processor.getElementByID(id);
        return getWSDLDefinition(processor, element);
    }

    /**
     * Get a Definition for the given WSDL, possibly referenced with
     * and Xlink.
     *
     * @param element The <code>tag</code> element for the WSDL file.
     * @return The definition of the WSDL.
     */
    static public Definition getWSDLDefinition(XFormsProcessor processor, 
        Element element)
        throws XFormsException
    {
        try
        {
            // Is there already a WSDL document bound to this object?
            Definition def = (Definition) UserDataHelper.getObject(
                element, SOAPExtensionConstants.DOM3_WSDL_MAP);

            // The parsed Definition is stored on the wsdl element, so each element is
            // Xlink-expanded and read only once.
            if ( def == null )
            {
                // We need to Xlink expand the element first.
                processor.getBaseLinker().expand(element);

                // Read the WSDL definition if it isn't already defined.
                // Use the first element.
                def = reader.readWSDL(processor.getBase(), 
                    getFirstElement(element));

                // Save the object for future use.
                UserDataHelper.setObject(
                    element, SOAPExtensionConstants.DOM3_WSDL_MAP, def);
            }

            return def;
        }
        catch ( WSDLException ex )
        {
            throw new XFormsException("Error reading WSDL", ex);
        }
    }

    /**
     * Helper method 
     * Get the element that 
     * contains the actual WSDL from the wsdl element.
     *
     * @param element The wsdl element from the soap extension.
     * @return Element The first element in the NOVELL:wsdl.
     */
    static private Element getFirstElement(Element element)
    {
        NodeList list = element.getChildNodes();
        return getFirstElement(list);
    }

    /**
     * Get the first valid element in a NodeList.  This is
     * for use with the NOVELL:wsdl tag.
     *
     * @param list The NodeList to get the first 
     * element from.
     * @return Element The first Element instance in the
     * list.
     */
    static private Element getFirstElement(NodeList list)
    {
        // Text, comment and other non-element children are skipped. Returns null when there is no
        // element child.
        for ( int i = 0 ; i < list.getLength() ; i++ )
        {
            if ( list.item(i).getNodeType() == Node.ELEMENT_NODE )
            {
                return (Element) list.item(i);
            }
        }
        return null;
    }
}
