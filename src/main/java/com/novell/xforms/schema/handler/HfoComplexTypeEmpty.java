/*
 * Models a complex type whose element has no content model. It shares one static parser for
 * child-element handling, builds its display name from the schema element's name attribute plus a
 * localized suffix, and reads the mixed flag from the schema.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import org.w3c.dom.Element;

class HfoComplexTypeEmpty extends HfoAnyComplexType {
	final static HfoEmptyParser parser = new HfoEmptyParser();

	HfoComplexTypeEmpty(HfoPreparserVisitor context,  Element schemaElement ) throws XFormsException {
		super( context, schemaElement );
	}
	
	public String getName() {
	    if( SchemaUtil.getAttributeValue(schemaElement, "name") != null ) return SchemaUtil.getAttributeValue(schemaElement, "name") + " " + HfoSchemaPropertyUtil.getString("complextype-empty-name");
	    return HfoSchemaPropertyUtil.getString("complextype-empty-name-anonymous");
	}
	
	public boolean mixed() {
		// Only the literal values "true" and "1" count as mixed; an absent attribute or any other
		// value, such as "false" or "0", gives false.
		return SchemaUtil.getAttributeValue( schemaElement, "mixed" ) != null && (SchemaUtil.getAttributeValue( schemaElement, "mixed" ).equals("true") || SchemaUtil.getAttributeValue( schemaElement, "mixed" ).equals("1") );
	}
	
	HfoElementParser getElementParser() {
		return parser;
	}
}
