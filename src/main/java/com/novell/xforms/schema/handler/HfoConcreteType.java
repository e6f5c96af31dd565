/*
 * Wraps an XML Schema datatype from the MSV library, looked up by name or passed in ready-made. It
 * adds a display name, localized descriptions for the date and time types, and an explicit value
 * list for boolean.
 */
package com.novell.xforms.schema.handler;

import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.List;

import org.relaxng.datatype.DatatypeException;

public class HfoConcreteType extends HfoAnySimpleType {
	String name;
	
	HfoConcreteType( HfoPreparserVisitor context, String name ) throws DatatypeException {
		super( context );
		this.name = name;
		// getTypeByName throws DatatypeException for a name it does not know, and the constructor
		// passes that exception on.
		dataType = DatatypeFactory.getTypeByName( name );
	}
	
	/**
	 * Takes a datatype that is already built; name may be null, and getName then reports an
	 * anonymous simple type.
	 */
	protected HfoConcreteType( HfoPreparserVisitor context, String name, XSDatatype type ) {
		super( context );
		this.name = name;
		dataType = type;
	}

	public List getValueSpace() {
		List result = new ArrayList();
		// Only boolean gets an enumerated value space here, its four lexical forms; every other
		// type returns an empty list.
		if( getName().equals( "boolean" ) ) {
			result.add( "true" );
			result.add( "1" );
			result.add( "false" );
			result.add( "0" );
		}
		return result;
	}
	
	public String getName() {
		if( name == null ) return "[anonymous simple type]";
		return name;
	}
	
	public String getDescription() {
		// Each date or time type maps to its own localized key; any other name, including the
		// anonymous placeholder, is returned unchanged as the description.
		if( getName().equals("duration") ) return HfoSchemaPropertyUtil.getString("datatype-duration");
		if( getName().equals("dateTime") ) return HfoSchemaPropertyUtil.getString("datatype-datetime");
		if( getName().equals("time") ) return HfoSchemaPropertyUtil.getString("datatype-time");
		if( getName().equals("date") ) return HfoSchemaPropertyUtil.getString("datatype-date");
		if( getName().equals("gYearMonth") ) return HfoSchemaPropertyUtil.getString("datatype-gregorian-month");
		if( getName().equals("gYear") ) return HfoSchemaPropertyUtil.getString("datatype-gregorian-year");
		if( getName().equals("gMonthDay") ) return HfoSchemaPropertyUtil.getString("datatype-gregorian-day");
		return getName();
	}
}
