/*
 * Base for nodes built from one schema declaration: it records the documentation and the collapsed
 * default value, or the fixed value when there is no default, at construction. Identity rests on
 * name and namespace. hashCode is computed lazily from both and cached, and equals compares them
 * after a hash check, so nodes from different declarations with the same qualified name are equal.
 */
package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/** 
 * Represents one schema element.
 */
abstract class HfoNode
{
	HfoPreparserVisitor context;
	Element schemaElement;
	String documentation;
	int hashCode; 
	boolean fixed;
	String defaultValue;
	
	HfoNode( HfoPreparserVisitor context, Element schemaElement )
	{
		this.context = context;
		this.schemaElement = schemaElement;
		documentation = context.getDocumentation( schemaElement );
		// When both attributes are present, default takes precedence over fixed.
		if ( SchemaUtil.getAttributeValue( schemaElement, "default" ) != null )
		{
			defaultValue = HfoSchemaHelper.collapsedValue( schemaElement, "default" );
		}
		else if ( SchemaUtil.getAttributeValue( schemaElement, "fixed" ) != null )
		{
			defaultValue = HfoSchemaHelper.collapsedValue( schemaElement, "fixed" );
		}
	}

	public Element getSchemaElement() 
	{
		return schemaElement;
	}
	
	public String getDefaultValue()
	{
		return defaultValue;
	}
	
	public boolean isFixed()
	{
		return fixed;
	}
	
	public String getName()
	{
		return HfoSchemaHelper.getName( schemaElement );
	}
	
	public String getNamespaceURI()
	{
		if ( context != null && schemaElement != null )
		{
			return context.helper.getQName( schemaElement ).getNamespaceURI();
		}
		return null;
	}
	
	/**
	 * Uses the prefix bound to the node's namespace at the schema element, falling back to the
	 * document element's prefix when that is null or empty; the result can still be null.
	 */
	public String getDefaultPrefix()
	{
		if ( context != null && schemaElement != null )
		{
			String prefix = 
				SchemaUtil.getPrefixForNamespace( schemaElement,
					context.helper.getQName( schemaElement ).getNamespaceURI() );
			if ( prefix == null || prefix.equals( "" ) )
			{
				prefix = schemaElement.getOwnerDocument().getDocumentElement().getPrefix();
			}
			return prefix;
		}
		return null;
	}
	
	/**
	 * Hash is the name hash XOR the namespace hash, cached in the field; with a null name and a
	 * null namespace, 0^0 gives 0, which is replaced by 47806.
	 */
	public int hashCode() 
	{
		if ( this.hashCode == 0 ) 
		{
			int nameHash = 0;
			int namespaceHash = 0;
			if ( getName() != null )
			{
				nameHash = getName().hashCode();
			}
			if ( getNamespaceURI() != null ) 
			{
				namespaceHash = getNamespaceURI().hashCode();
			}
			this.hashCode = nameHash ^ namespaceHash;
			// 0 marks "not yet computed", so substitute a non-zero value
			if (hashCode == 0) hashCode = 47806;
		}
		return this.hashCode;
	}
	
	public boolean equals( Object object ) 
	{
		if ( this == object ) return true;
		if ( object instanceof HfoNode ) 
		{
			HfoNode that = (HfoNode)object;
			// Unequal hashes reject at once; otherwise name and namespace decide, and a null
			// matches only a null.
			if ( this.hashCode() == that.hashCode() ) 
			{
				return ( getName() == null ? that.getName() == null : getName().equals( that.getName() ) ) && 
					   ( getNamespaceURI() == null ? that.getNamespaceURI() == null : getNamespaceURI().equals( that.getNamespaceURI() ) );
			}
		}
		return false;
	}
	
	public String getDocumentation()
	{
		return documentation;
	}
}
