package com.novell.xforms.schema;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataConstants;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.model.MDGraph;
import com.novell.xforms.model.Model;
import com.novell.xforms.schema.handler.HfiSchemaType;
import com.novell.xforms.schema.handler.HfoSchemaHandlerImpl;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import org.relaxng.datatype.DatatypeException;
import org.relaxng.datatype.ValidationContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Joins the instance data of a model to the datatypes of XML Schema: the types that the model's
 * schemas and xsi:type give instance nodes, the types that binds name, and the validation and
 * conversion of values by type.
 */
public class SchemaUtil
{
    public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

    private SchemaUtil()
    {
    }

    /**
     * Attaches to each node of the instance document the type its schema declaration gives it
     * (slot 0) and the type its xsi:type names (slot 1).
     */
    public static void traverseForDatatypes( Model model, MDGraph graph, Document instance )
        throws XFormsException
    {
        HfoSchemaHandlerImpl handler = getSchemaHandler( model );
        if ( handler == null || instance.getDocumentElement() == null )
            return;
        NodeIterator elements = ( (DocumentTraversal) instance ).createNodeIterator(
            instance.getDocumentElement(), NodeFilter.SHOW_ELEMENT, null, true );
        try
        {
            Element element;
            while ( ( element = (Element) elements.nextNode() ) != null )
            {
                HfiSchemaType xsiType = handler.getXsiType( element );
                if ( xsiType != null )
                    graph.attachDatatype( 1, element, xsiType );
                if ( !handler.isValid() )
                    continue;
                HfiSchemaType type = handler.getType( handler.getSchemaElement( element ) );
                if ( type != null )
                    graph.attachDatatype( 0, element, type );
                NamedNodeMap attributes = element.getAttributes();
                for ( int i = 0; i < attributes.getLength(); i++ )
                {
                    Attr attribute = (Attr) attributes.item( i );
                    if ( DomUtil.isNamespaceNode( attribute ) )
                        continue;
                    type = handler.getType( handler.getSchemaElement( attribute ) );
                    if ( type != null )
                        graph.attachDatatype( 0, attribute, type );
                }
            }
        }
        finally
        {
            elements.detach();
        }
    }

    /**
     * The datatype that a type name gives, read in the scope of the context element: XSD
     * built-ins, then the simple types of the model's schemas. Null for a null or unknown name.
     */
    public static XSDatatype getDatatype( Model model, Element context, String qname )
    {
        if ( qname == null || qname.length() == 0 )
            return null;
        int colon = qname.indexOf( ':' );
        String local = qname.substring( colon + 1 );
        if ( colon == -1 || XSD_NAMESPACE.equals( context.lookupNamespaceURI( qname.substring( 0, colon ) ) ) )
        {
            XSDatatype builtin = getBuiltin( local );
            if ( builtin != null || colon != -1 )
                return builtin;
        }
        HfoSchemaHandlerImpl handler = getSchemaHandler( model );
        try
        {
            Object type = handler == null ? null : handler.getXsiType( context, qname );
            return type instanceof XSDatatype ? (XSDatatype) type : null;
        }
        catch ( XFormsException e )
        {
            return null;
        }
    }

    /**
     * Whether the value of the node fits the datatype; a null datatype accepts everything.
     */
    public static boolean validateNode( Object datatype, Node node )
    {
        if ( datatype == null )
            return true;
        String value = DomUtil.getText( node );
        if ( value == null )
            value = "";
        if ( datatype instanceof HfiSchemaType )
        {
            HfiSchemaType type = (HfiSchemaType) datatype;
            if ( node instanceof Attr )
                return type.getValidationError( value, (Attr) node ) == null;
            if ( type.isSimple() )
                return type.getValidationError( value, (Element) node ) == null;
            return type.getValidationErrors( (Element) node ).isEmpty();
        }
        return ( (XSDatatype) datatype ).isValid( value, new NodeContext( node ) );
    }

    /**
     * The lexical form of a Java object of the XSD type; null when it cannot be converted.
     */
    public static String createFromJavaObject( String namespaceURI, String localName, Object value )
    {
        XSDatatype type = getBuiltin( localName );
        if ( type == null || value == null )
            return value == null ? null : value.toString();
        try
        {
            return type.serializeJavaObject( value, null );
        }
        catch ( RuntimeException e )
        {
            return value.toString();
        }
    }

    /**
     * The Java object for a value of the XSD type; null when the value does not fit the type.
     */
    public static Object convertToJavaObject( String namespaceURI, String localName, String value )
    {
        XSDatatype type = getBuiltin( localName );
        return type == null ? value : type.createJavaObject( value, new NodeContext( null ) );
    }

    /**
     * Whether the value fits the XSD type.
     */
    public static boolean validate( String namespaceURI, String localName, String value )
    {
        XSDatatype type = getBuiltin( localName );
        return type != null && type.isValid( value, new NodeContext( null ) );
    }

    private static XSDatatype getBuiltin( String localName )
    {
        try
        {
            return DatatypeFactory.getTypeByName( localName );
        }
        catch ( DatatypeException e )
        {
            return null;
        }
    }

    private static HfoSchemaHandlerImpl getSchemaHandler( Model model )
    {
        return (HfoSchemaHandlerImpl) UserDataHelper.getObject( model.getDeclarationElement(),
                                                               UserDataConstants.DOM3_SCHEMA_HANDLER );
    }

    /**
     * Resolves the prefixes of QName values in the scope of a node.
     */
    private static class NodeContext implements ValidationContext
    {
        private final Node node;

        NodeContext( Node node )
        {
            this.node = node instanceof Attr ? ( (Attr) node ).getOwnerElement() : node;
        }

        public String resolveNamespacePrefix( String prefix )
        {
            return node == null ? null : node.lookupNamespaceURI( prefix.length() == 0 ? null : prefix );
        }

        public String getBaseUri()
        {
            return node == null ? null : node.getBaseURI();
        }

        public boolean isUnparsedEntity( String name )
        {
            return false;
        }

        public boolean isNotation( String name )
        {
            return false;
        }
    }
}
