/*
 * Models a complex type with simple content. The constructor turns the simpleContent child's
 * restriction or extension into one simple content type, and validity checks and the description
 * are handed to that type. A restriction either uses an inline simpleType or builds an
 * HfoRestriction over the base's simple content, while an extension reuses the base's content type
 * unchanged. Instance validation keeps the inherited errors, reports every child element as
 * invalid, and checks the element's text against the content type.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

class HfoComplexTypeSimpleContent extends HfoAnyComplexType {
	/**
	 * Set only when the content comes from a base attribute; stays null for a restriction with an
	 * inline simpleType.
	 */
	HfoAnyType baseType;
	/**
	 * The simple type the element's text is checked against; if null, isValid returns false and
	 * getValidationError reports an invalid content type.
	 */
	HfoAnySimpleType contentType;
	
	HfoComplexTypeSimpleContent( HfoPreparserVisitor context, Element schemaElement ) throws XFormsException {
		super( context, schemaElement );

		Element simple = SchemaUtil.getChildElement( schemaElement, "simpleContent" );
		// Both derivation branches below read from this child, so its absence is a schema error.
		if( simple == null ) throw new XFormsException( "Invalid simpleContent schema component", schemaElement );

		Element restriction = SchemaUtil.getChildElement( simple, "restriction" );
		Element extension = SchemaUtil.getChildElement( simple, "extension" );
		// Restriction is tested before extension, so if both children are present only the
		// restriction is used.
		if( restriction != null ) {
		    // Questions here about the order of when to visit the attribute declarations
		    visitAttrDecls( restriction );
			Element simpleType = SchemaUtil.getChildElement( restriction, "simpleType" );
			if( simpleType != null ) {
				// An inline simpleType is used instead of the base attribute, and it must resolve
				// to a simple type or the schema is rejected.
				HfoAnyType cnt = HfoAnyType.getType( context, simpleType );
				if( !(cnt instanceof HfoAnySimpleType) ) {
					throw new XFormsException( "Invalid simpleContent schema component {0}", simpleType );
				}
				contentType = (HfoAnySimpleType) cnt;
			} else {
				baseType = HfoAnyType.getType( context, restriction, restriction.getAttribute("base" ) );
				if( baseType == null ) throw new HfoSchemaException( "Invalid simpleContent schema component {1.2-1}", restriction );
				// When the base is itself a simple-content complex type, the restriction applies
				// to that base's content type, not to the complex type.
				if( baseType instanceof HfoComplexTypeSimpleContent ) {
					contentType = new HfoRestriction( context, ((HfoComplexTypeSimpleContent) baseType).getSimpleContent(), restriction );
				} else if( baseType instanceof HfoAnySimpleType ) {
					contentType = new HfoRestriction( context, (HfoAnySimpleType) baseType, restriction );
				} else throw new HfoSchemaException( "Invalid simpleContent schema component {1.2-2}", restriction );
			}
		} else if( extension != null ) {
		    // Questions here about the order of when to visit the attribute declarations
		    visitAttrDecls( extension );
			if( SchemaUtil.getAttributeValue( extension, "base" ) == null ) throw new XFormsException( "Invalid base for simpleContent schema component {5}", extension );
			// The base is first looked up as a type element in the schema; if none is found, it is
			// resolved from the name alone.
			Element b = context.getType( extension, SchemaUtil.getAttributeValue( extension, "base" ) );
			if( b != null ) {
				baseType = HfoAnyType.getType( context, b );
			} else {
				baseType = HfoAnyType.getType( context, extension, SchemaUtil.getAttributeValue( extension, "base" ) );
			}
			// An extension of simple content adds only attributes, so the content type is taken
			// from the base as is; a complex base without simple content is rejected.
			if( baseType instanceof HfoComplexTypeSimpleContent ) {
				contentType = ((HfoComplexTypeSimpleContent) baseType).contentType;
			} else if( baseType instanceof HfoAnySimpleType ) {
				contentType = (HfoAnySimpleType) baseType;
			} else {
				throw new XFormsException( "Invalid base type for simpleContent schema component {4}", extension );
			}
		} else throw new XFormsException( "Invalid simpleContent schema component {6}", simple );
	}
	
	public String getName() {
	    if( SchemaUtil.getAttributeValue(schemaElement, "name") != null ) return SchemaUtil.getAttributeValue(schemaElement, "name") + " " + HfoSchemaPropertyUtil.getString("complextype-simple-content-name");
	    return HfoSchemaPropertyUtil.getString("complextype-simple-content-name-anonymous");
	}

	/**
	 * Returns true without reading the mixed attribute, unlike the empty complex type.
	 */
	public boolean mixed() {
		return true;
	}
	
	public String getDescription() {
		if( contentType != null ) return contentType.getDescription();
		return HfoSchemaPropertyUtil.getString("complextype-simple-content-name-anonymous");
	}
	
	public boolean isSimple() {
		return true;
	}
	
	HfoAnyType getBaseType() { return baseType; }
	HfoAnySimpleType getSimpleContent() { return contentType; }
	
	public List getValidationErrors( Element instanceElement, List elements ) {
		List result = new ArrayList();
		result.addAll( super.getValidationErrors( instanceElement, elements ) );
		
		if( elements == null ) elements = (ArrayList) SchemaUtil.getElementNodeList( instanceElement );
		Iterator iter = elements.iterator();
		// Simple content allows no child elements, so each one, whether passed in or fetched from
		// the instance, gets its own invalid-node error.
		while( iter.hasNext() ) {
			result.add( HfoValidationError.getInvalidNodeError( context, (Element) iter.next(), null ) );
		}
		
		HfoValidationContext vc = new HfoValidationContext( instanceElement );
		// A non-null message from the content type becomes a simple-content error tied to this
		// schema element.
		String contentValid = getValidationError( SchemaUtil.getText( instanceElement, false ), vc );
		if( contentValid != null ) result.add( HfoValidationError.getSimpleContentError( context, instanceElement, schemaElement, contentValid ) );
		return result;
	}
	
	public boolean isValid( String value, HfiValidationContext vc ) {
		if( contentType != null ) return contentType.isValid( value, vc );
		return false;
	}
	
	public String getValidationError( String value, HfiValidationContext vc ) {
		if( contentType != null ) return contentType.getValidationError( value, vc );
		return "(invalid content type)";
	}
	
    /**
     * No child element can be inserted into simple content, so this list is always empty.
     */
    public List getInsertableFor( List children, QName produce ) {
        return Collections.EMPTY_LIST;
    }
}
