/*
 * Models a complex type whose content is an xs:all group. The constructor reads the group's
 * occurrence bounds, collects its xs:element children and hands them to an all-group parser, which
 * getElementParser returns. Only bounds of 0 or 1 are accepted; anything else throws.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class HfoComplexTypeAll extends HfoAnyComplexType
{
	/**
	 * Kept in a HashSet, so schema order is not kept. It is null when there is no xs:all child.
	 */
	Set elements;
	/**
	 * Defaults of 1 remain when the type has no xs:all child.
	 */
	int minOccurs = 1, maxOccurs = 1;
	HfoAllGroupParser parser;

	HfoComplexTypeAll(HfoPreparserVisitor context, Element schemaElement)
		throws XFormsException
	{
		super(context, schemaElement);

		Element all = SchemaUtil.getChildElement(schemaElement, "all");
		// visiting the <all> is handled by the parser; only minOccurs and
		// maxOccurs of 0 or 1 are supported, other values produce an error.
		if (all == null)
			return;
		else
		{
			elements = new HashSet();
			minOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(all, "minOccurs"), Integer.MAX_VALUE);
			maxOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(all, "maxOccurs"), Integer.MAX_VALUE);
			// maxOccurs 0 leaves the set empty and the parser null.
			if (maxOccurs == 0)
				return;
			else if (minOccurs <= 1 && maxOccurs <= 1)
			{
				NodeList iter = SchemaUtil.getElementNodeList(all);
				for (int i = 0; i < iter.getLength(); i++)
				{
					Element e = (Element) iter.item(i);
					if (e.getLocalName().equals("element"))
						elements.add(e);
				}
				// The group counts as required only when both bounds are above zero, which here
				// means minOccurs is 1.
				parser = new HfoAllGroupParser(context, elements, minOccurs > 0 && maxOccurs > 0);
			}
			else
			{
				throw new XFormsException("minOccurs and maxOccurs can only be 0 or 1 in <all> group");
			}
		}
	}

	HfoElementParser getElementParser()
	{
		// Null when there is no xs:all child or when maxOccurs is 0.
		return parser;
	}

	public String getName()
	{
		if (SchemaUtil.getAttributeValue(schemaElement, "name") != null)
		{
			return SchemaUtil.getAttributeValue(schemaElement, "name") + " " +
				HfoSchemaPropertyUtil.getString("complextype-all-name");
		}
		else
		{
			return HfoSchemaPropertyUtil.getString("complextype-all-name-anonymous");
		}
	}

	public boolean mixed()
	{
		if (SchemaUtil.getAttributeValue(schemaElement, "mixed") != null
			&& (SchemaUtil.getAttributeValue(schemaElement, "mixed").equals("true")
				|| SchemaUtil.getAttributeValue(schemaElement, "mixed").equals("1")))
			return true;
		else
			return false;
	}

	static boolean isRequired(Element e)
	{
		// Same both-bounds-above-zero rule as for the group, applied to one element declaration.
		int eMinOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e, "minOccurs"), Integer.MAX_VALUE);
		int eMaxOccurs = HfoSchemaHelper.parseValue(SchemaUtil.getAttributeValue(e, "maxOccurs"), Integer.MAX_VALUE);
		return eMinOccurs > 0 && eMaxOccurs > 0;
	}

}
