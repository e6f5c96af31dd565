/*
 * Models a complex type defined through xs:complexContent. The constructor resolves the base type
 * of the restriction or extension, builds a separate content type for the local particle, merges
 * inherited attributes and block flags, and then picks the element parser. For a restriction only
 * the local content is parsed. For an extension, the base's parser and the local one run in
 * sequence.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class HfoComplexTypeComplexContent extends HfoAnyComplexType
{
	HfoAnyComplexType baseType, contentType;
	boolean mixed = false;

	HfoElementParser parser;

	HfoComplexTypeComplexContent(HfoPreparserVisitor context,
		Element schemaElement) throws XFormsException
	{
		super(context, schemaElement);
		Element complexContent = SchemaUtil.getChildElement(this.schemaElement, "complexContent");
		// A type without a complexContent child is rejected at once.
		if (complexContent == null)
			throw new XFormsException("Invalid complexContent schema component", schemaElement);
		// Mixed if either the complexContent or the type element sets mixed to true or 1.
		this.mixed = "1".equals(SchemaUtil.getAttributeValue(complexContent, "mixed")) ||
			"true".equals(SchemaUtil.getAttributeValue(complexContent, "mixed")) ||
			"1".equals(SchemaUtil.getAttributeValue(this.schemaElement, "mixed")) ||
			"true".equals(SchemaUtil.getAttributeValue(this.schemaElement, "mixed"));
		Element restriction = SchemaUtil.getChildElement(complexContent, "restriction");
		Element extension = SchemaUtil.getChildElement(complexContent, "extension");
		// A restriction child takes precedence over an extension child.
		Element content = restriction != null ? restriction : extension;
		this.isRestriction |= restriction != null;
		this.isExtension |= extension != null;
		if (SchemaUtil.getAttributeValue(content, "base") != null)
		{
			Element b = context.getType(content, SchemaUtil.getAttributeValue(content, "base"));
			// A base that resolves to this very element is ignored, leaving baseType null.
			if (b != null && !b.equals(this.schemaElement))
			{
				this.baseType = (HfoAnyComplexType) HfoAnyType.getType(context, b);
				// Block flags of the base reject the derivation here, before any content is built.
				if (extension != null && baseType.isBlockExtension())
					throw new XFormsException("Extension is blocked");
				if (restriction != null && baseType.isBlockRestriction())
					throw new XFormsException("Restriction is blocked");
			}
		}
		NodeList iter = SchemaUtil.getElementNodeList(content);
		for (int i = 0; i < iter.getLength(); i++)
		{
			Element ch = (Element) iter.item(i);
			// The first all, group, choice or sequence child picks the content type. A group
			// reference to an xs:all group is modelled on the group definition; any other group,
			// choice or sequence is modelled on the derivation element.
			if (ch.getLocalName().equals("all"))
			{
				this.contentType = new HfoComplexTypeAll(context, content);
				break;
			}
			else if (ch.getLocalName().equals("group"))
			{
				if (SchemaUtil.getAttributeValue(ch, "ref") != null)
				{
					Element g = context.getGroup(ch, SchemaUtil.getAttributeValue(ch, "ref"));
					if (g != null && SchemaUtil.getChildElement(g, "all") != null)
					{
						this.contentType = new HfoComplexTypeAll(context, g);
						break;
					}
				}
				this.contentType = new HfoComplexType(context, content);
				break;
			}
			else if (ch.getLocalName().equals("choice") || ch.getLocalName().equals("sequence"))
			{
				this.contentType = new HfoComplexType(context, content);
				break;
			}
		}
		if (this.baseType != null)
		{
			// Attributes are always inherited, but attribute wildcards only through extension.
			this.attributes.addAll(this.baseType.attributes);
			if (extension != null)
				this.anyAttributes.addAll(this.baseType.anyAttributes);
			this.blockExtension = this.blockExtension || this.baseType.isBlockExtension();
			this.blockRestriction = this.blockRestriction || this.baseType.isBlockRestriction();
		}
		// Local declarations are visited after the inherited ones have been copied.
		this.visitAttrDecls(content);
		if (restriction != null)
		{
			// Restriction: the local content replaces the base content, and with no local particle
			// the parser stays null.
			if (this.contentType != null)
				this.parser = this.contentType.getElementParser();
		}
		else if (extension != null)
		{
			List parsers = new ArrayList();
			// Either side may lack a parser; a missing one is simply left out, and with neither
			// the parser stays null.
			if (this.baseType != null && this.baseType.getElementParser() != null)
				parsers.add(this.baseType.getElementParser());
			if (this.contentType != null && this.contentType.getElementParser() != null)
				parsers.add(this.contentType.getElementParser());
			if (parsers.size() == 1)
				this.parser = (HfoElementParser) parsers.get(0);
			else if (parsers.size() == 2) // base content followed by extension content
				this.parser = new HfoSequenceParser(parsers);
		}
		else
			throw new XFormsException("Invalid complexContent schema component {3}", content);
	}

	HfoElementParser getElementParser()
	{
		return parser;
	}

	public String getName()
	{
		if (SchemaUtil.getAttributeValue(this.schemaElement, "name") != null)
		{
			return SchemaUtil.getAttributeValue(this.schemaElement, "name") + " " +
				HfoSchemaPropertyUtil.getString("complextype-complex-content-name");
		}
		else
		{
			return HfoSchemaPropertyUtil.getString("complextype-complex-content-name-anonymous");
		}
	}

	public boolean mixed()
	{
		return mixed;
	}

	public boolean isSimple()
	{
		return false;
	}

	HfoAnyComplexType getBaseType()
	{
		return baseType;
	}
}
