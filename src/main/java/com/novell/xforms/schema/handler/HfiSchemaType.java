package com.novell.xforms.schema.handler;

import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * Provides the basic functionality for a single type within a schema model.
 * 
 */
public interface HfiSchemaType
{
  /**
   * Returns the name of the type defined by the schema.
   * @return The name of the defined type.
   */
  abstract String getName();

  /**
   * Returns a user friendly description of this type
   * 
   *@return  The description of the type.
   */
  abstract String getDescription();

  /**
	   * Returns a user friendly description of this type, resolving any namespace 
	   * prefixes with respect to the supplied context
	   * 
	   * @param  context The current context for the prefix.
	   * @return  The description of the type.
	   */
  abstract String getDescription( Element context );

  /**
	  * Truth that the current type is a simple type.
	  * @return True if this type a simple type, otherwise false.
	  */
  abstract boolean isSimple();

  /**
	   * Returns a set of new attribute names that may be inserted when added after 
	   * the xpath provided. Each name will be an object of the QName class.
	   * @param xpath The path used for the element to add the insertable nodes
	   * @return A Set of the insertable attributes.
	   */
  abstract Set getInsertableAttributes( List xpath );

  /**
	   * Returns a set of new element names that may be inserted between the 
	   * elements provided. Each name will be an object of the QName class.
	   * @param prev The elements before the insertion point
	   * @param next The elements after the insertion point
	   * @return A Set of the insertable QName 
	   */
  abstract Set getInsertableChildren( List prev, List next );

  /**
	   * Returns a list of names that are allowed as children of this element. It
	   * will first take the previous list and concatonate the new ones.
	   * @param prev the previous list of QNames to this element
	   * @param produce the desired QName for this list.
	   * @return The updated list containing the new QName.
	   */
  abstract List getInsertableFor( List prev, QName produce );

  /**
	   * Returns a set of deletable attribute names. Each name will be an object of 
	   * the QName class.
	   * @param xpath The path used for the element to get remove nodes.
	   * @return A set of QName objects with the set of deleteable attribuites
	   */
  abstract Set getDeletableAttributes( List xpath );

  /**
	   * Returns a set of deleteable element names. Each name will be an object of 
	   * the QName class.
	   * @param xpath The path used for the element to get remove nodes.
	   * @return A list of QName objects with the deleteable elements.
	   */
  abstract List getDeletableChildren( List xpath );

  /**
	  * Returns a user friendly error message if there's an error when comparing 
	  * the resulting value.
	  * 
	  * @param value String value of the data item contained within the element.
	  * @param detail The details about this value.
	  * @return A error message when the value isn't valid.
	  */
  abstract String getValidationError( String value, Element detail );

  /**
	  * Returns a user friendly error message if there's an error when comparing 
	  * the resulting value.
	  * @param value String value of the data item contained with in the attribute
	  * 
	  * @param detail The details about this value.
	  * @return A error message when the value isn't valid.
	  */
  abstract String getValidationError( String value, Attr detail );

  /**
	  * Returns a list of all validation errors for this element
	  * @param actual The element to be validated.
	  * @return A list of validation errors associated with this value.
	  */
  abstract List getValidationErrors( Element actual );

  /**
	   * Returns a list that represents the value space of the current 
	   * schema element
	   * @return A list with the element maps to a simpleType.
	   */
  abstract List getValueSpace();

  /**
	  * Returns a list of the value space.
	  * 
	  * @param context context of the value space.
	  * @return the list of element to a simpleType.
	  */
  abstract List getValueSpace( Element context );

  /**
	  * Truth that two values are same value.
	  * 
	  * @param leftValue  One of the values to be compared.
	  * @param rightValue The second value to be compared.
	  * @return True if th two values are same value.
	  */
  abstract boolean sameValue( String leftValue, String rightValue );
}
