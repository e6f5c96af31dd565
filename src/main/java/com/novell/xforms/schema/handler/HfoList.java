/*
 * Models an xsd:list simple type. The constructor takes the item type from the itemType attribute
 * or from an inline simpleType child, and derives an MSV list datatype from the item's datatype in
 * the schema's target namespace. getName and getDescription build display text from property
 * strings. getValueSpace defers to the item type. When no item type is found, or derivation
 * throws, a message goes to stderr and dataType stays null.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.Iterator;
import java.util.List;

import org.relaxng.datatype.DatatypeException;
import org.w3c.dom.Element;

/**
 * HfoList represents one <xsd:list> element.
 */
class HfoList extends HfoAnySimpleType 
{
	/**
	 * Null when neither an itemType attribute nor an inline simpleType is present.
	 */
	HfoAnySimpleType itemType;
	String name;
    /**
     * Null unless deriveByList succeeded.
     */
    XSDatatype dataType;
    
	HfoList( HfoPreparserVisitor context, Element e, String name ) throws XFormsException
	{
		super( context );
		this.name = name;

		if ( SchemaUtil.getAttributeValue( e, "itemType" ) != null ) 
		{
			HfoAnyType type = HfoAnyType.getType( 
				context, e, SchemaUtil.getAttributeValue( e, "itemType" ) );
			if ( ! (type instanceof HfoAnySimpleType) ) 
			{
				throw new XFormsException( "Unknown list element: " + 
					SchemaUtil.getAttributeValue( e, "itemType" ), e );
			} 
			else 
			{
				itemType = (HfoAnySimpleType)type;
			}
		}
		
		// An inline simpleType is read after the attribute, so it overrides itemType; with several
		// simpleType children the last one wins.
		Iterator iter = SchemaUtil.getElementChildIterator( e );
		while ( iter.hasNext() )
		{
			Element ch = (Element)iter.next();
			if ( ch.getLocalName().equals( "simpleType" ) )
			{
				HfoAnyType type = HfoAnyType.getType( context, ch );
				if (type instanceof HfoAnySimpleType ) 
				{
					itemType = (HfoAnySimpleType)type;
				} 
				else 
				{
					throw new XFormsException( "Unknown list type", ch );
				}
			}
		}

		if ( itemType == null )
		{
			System.err.println( "Illegal List element for list '" + name + "'" );
		}
		else
		{
            try
            {
        		// Derives a list type named name in the target namespace of e, with the item's
        		// datatype as its members.
        		dataType = DatatypeFactory.deriveByList( context.getTargetNamespace( e ), 
							 							 name, 
							 							 itemType.getDatatype() );
			}
			
			catch (DatatypeException dte)
			{
				System.err.println( "Bad type exception, list: " + dte.getMessage() );
			}
		}
	}
	
	public String getName()
	{
		// Anonymous lists, where name is null, get the generic label.
		if ( name != null )
			return name + HfoSchemaPropertyUtil.getString( "simpletype-list-name" );
		else
			return HfoSchemaPropertyUtil.getString( "simpletype-list" );
	}
	
	public String getDescription()
	{
		if ( itemType == null )
			return HfoSchemaPropertyUtil.getString( "list-of" );
		return HfoSchemaPropertyUtil.getString( "list-of" ) + 
			" " + itemType.getDescription();
	}

	public List getValueSpace()
	{
		// Relies on an item type having been found; the list reports its item type's value space.
		return itemType.getValueSpace();
	}

    public XSDatatype getDatatype()
    {
        return dataType;
    }

	protected HfoAnySimpleType getItemtype()
	{
		return itemType;
	}
	
}
