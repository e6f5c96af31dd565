package com.novell.xforms.extensions.soap;

/**
 * Definitions of elements and attributes for SOAP extension.
 */
public interface SOAPExtensionConstants
{
    /**
     * Namespace of Novell extensions.
     */
    public static final String SOAP_EXT_NAMESPACE = "http://www.novell.com/xforms/extensions/soap";

    /** The soapextension tag. */
    public static final String SOAP_TAG_SOAPEXT = "soapextension";

    /** The in tag. */
    public static final String SOAP_TAG_IN = "in";

    /** The out tag. */
    public static final String SOAP_TAG_OUT = "out";

    /** The wsdl tag. */
    public static final String SOAP_TAG_WSDL = "wsdl";

    /** The ref within the wsdl tag. */
    public static final String SOAP_TAG_WSDL_REF = "ref";

    /** The service attribute. */
    public static final String SOAP_ATT_SERVICE = "service";

    /** The binding attribute. */
    public static final String SOAP_ATT_BINDING = "binding";

    /** The port attribute. */
    public static final String SOAP_ATT_PORT = "port";

    /** The operation attribute. */
    public static final String SOAP_ATT_OPERATION = "operation";

    /** The input attribute. */
    public static final String SOAP_ATT_INPUT = "input";

    /** The output attribute. */
    public static final String SOAP_ATT_OUTPUT = "output";

    /**
     * Name of the WSDL part that an in or out element maps to.
     */
    public static final String SOAP_ATT_NAME = "name";

    /**
     * How an in element writes a node result into the instance: replace (default), child-insert or
     * child.
     */
    public static final String SOAP_ATT_ACTION = "action";

    /**
     * XPath number giving the child position for child-insert; empty means 0.
     */
    public static final String SOAP_ATT_INDEX = "index";

    /**
     * With child-insert, "before" or empty inserts before the indexed child, and any other value
     * inserts after it.
     */
    public static final String SOAP_ATT_POSITION = "position";

    /** The type attribute used for out elements. Not used. */
    public static final String SOAP_ATT_TYPE = "type";

    /** The ref attribute. */
    public static final String SOAP_ATT_REF = "ref";

    /** The model attribute. */
    public static final String SOAP_ATT_MODEL = "model";

    /**
     * The DOM3 Soap Extension.
     */
    public static final String DOM3_SOAP_EXTENSION = "novell-ext-soap-class";

    /**
     * The DOM3 WSDL mapping tag.
     */
    public static final String DOM3_WSDL_MAP = "novell-ext-wsdl-map";
}
