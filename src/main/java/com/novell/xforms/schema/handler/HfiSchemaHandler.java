package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides a broad schema fucntionality that a schema provider must provide to 
 * support XForms
 */
public interface HfiSchemaHandler
{
  /**
   * Returns the schema namespace URI.
   * @return The namespace.
   */
  public abstract String getURI();

  /**
	  * Returns a user friendly description of the schema
	  * @return A description of the schema.
	  */
  public abstract String getDescription();

  /**
	  * Returns the schema information for the node with this path
	  * @param elementPath List of path ( QName ) to the selected node
	  * @return The element definition appropriate for the node.
	  * @throws XFormsException Thrown when encountering a perparser error.
	  */
  public abstract Object getSchemaElement( List elementPath )
    throws XFormsException;

  /**
	  * Returns the schema information for a node addressable by this path and QName
	  * @param elementPath List of paths to the selected node
	  * @param  elementQName QName of the selected node
	  * @return The element definition appropriate for the node.
	  * @throws XFormsException Thrown when encountering a perparser error.
	  */
  public abstract Object getSchemaElement( List elementPath, QName elementQName )
    throws XFormsException;

  /**
	   * Returns the schema information for a node addressable by this path and 
	   * attribute 
	   * @param elementPath List of paths to the selected node
	   * @param attr Attribute of the selected node
	   * @return The element definition appropriate for the node.
	   * @throws XFormsException Thrown when encountering a perparser error.
	   */
  public abstract Object getSchemaElement( List elementPath, Attr attr )
    throws XFormsException;

  /**
	   * Returns the schema information for the node.
	   * @param element Selected node.
	   * @return The element definition appropriate for the node.
	   * @throws XFormsException Thrown when encountering a perparser error.
	   */
  public abstract Object getSchemaElement( Element element )
    throws XFormsException;

  /**
	   * Returns the schema information for the attribute.
	   * @param attr Selected attribute.
	   * @return The element definition appropriate for the node.
	   * @throws XFormsException Thrown when encountering a perparser error.
	   */
  public abstract Object getSchemaElement( Attr attr )
    throws XFormsException;

  /**
	   * Returns the type of the schema element
	   * @param definition Definition appropriate for the selected node
	   * @return The type for this element
	   * @throws XFormsException
	   */
  public abstract HfiSchemaType getType( Object definition )
    throws XFormsException;

  /**
	   * Returns a user friendly name of the element definition
	   * @param definition Definition appropriate for the selected node
	   * @return User friendly name of the element
	   */
  public abstract String getName( Object definition );

  /**
	   * Returns a user friendly descriptions of the element definition
	   * @param definition Definition appropriate for the selected node
	   * @return User friendly description of the element
	   */
  public abstract String getDocumentation( Object definition );

  /**
	   * Returns whether the current schema is valid. Either valid or not valid.
	   * @return Truth that the schema is valid.
	   */
  public abstract boolean isValid();

  /**
	   * Returns a list of all of the validation errors that can be found in the 
	   * selected document
	   * @param doc selected document
	   * @return list of validation errors
	   */
  public abstract List getAllValidationErrors( Document doc );

  /**
	   * Returns the default value of the definition. Returns null if no value is 
	   * defined
	   * @param definition Definition appropriate for the selected node
	   * @return Default value of the selected node.
	   */
  public abstract String getDefaultValue( Object definition );

  /**
	  * Returns whether the defintion is a required node or not
	  * @param definition Definition appropriate for the selected node
	  * @return Truth that the selected definition is required.
	  */
  public abstract boolean isRequired( Object definition );

  /**
	   * Returns whether this is a DTD, or not.
	   * @return Truth that the schema is a DTD.
	   */
  public abstract boolean isDTD();

  /**
	   * Returns the root element for the named instance.
	   * @param name Name of the element being requested
	   * @return root element of the named instance.
	   */
  public abstract Element getSchemaRoot( String name );
}
