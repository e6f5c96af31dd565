package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

/**
 * Wildcard type for an xs:any element, described by its namespace constraint.
 */
class HfoComplexTypeAny extends HfoAnyComplexType
{
	private String namespaceDesc;

	/**
	 * @param context
	 * @param any an <xs:any> Element.
	 */
	protected HfoComplexTypeAny(HfoPreparserVisitor context, Element any) throws XFormsException
	{
		super(context, any);
		String namespace = SchemaUtil.getAttributeValue(any, "namespace");
		if (namespace == null)
			namespace = "##any"; // default when the attribute is missing

		StringBuffer nsDesc = new StringBuffer(10);
		// The namespace attribute is a whitespace-separated list; each token is rendered and
		// joined with ", ". With target namespace T, "##other ##any" becomes "(not T), any".
		StringTokenizer nsList = new StringTokenizer(namespace);
		while (nsList.hasMoreTokens())
		{
			String s = nsList.nextToken();
			if (s.equals("##other"))
			{
				nsDesc.append("(not ");
				nsDesc.append(context.getTargetNamespace(any));
				nsDesc.append(')');
			}
			else if (s.equals("##any"))
				nsDesc.append("any");
			else if (s.equals("##targetNamespace"))
				nsDesc.append(context.getTargetNamespace(any));
			else
				nsDesc.append(s);
			if (nsList.hasMoreTokens())
				nsDesc.append(", ");
		}
		namespaceDesc = nsDesc.toString();
	}

	public String getName()
	{
		return "##any(namespace:" + namespaceDesc + ")";
	}

	/**
	 * We enhance the name of the schema component to include a short description
	 * of the namespace.
	 */
	public String getDescription()
	{
		return "Any element with namespace '" + namespaceDesc + "'";
	}

	/*
	 * Resolves the wildcard against the instance element's QName; an
	 * unresolved element is reported as invalid.
	 */
	public List getValidationErrors(Element instanceElement, List elements)
	{
		// The wildcard is resolved against the instance element's QName. If nothing matches, a
		// single invalid-node error is returned.
		Element actual = context.resolveWildcard(schemaElement, SchemaUtil.getQName(instanceElement));
		if (actual == null)
			return Collections.singletonList(HfoValidationError.getInvalidNodeError(context, instanceElement, Collections.singletonList(schemaElement)));
        if (!actual.equals(schemaElement) && elements != null)
        {
            elements.clear(); // resolved to a different declaration
        }
		return Collections.EMPTY_LIST;
	}

	/**
	 * Validate the contents of a simple element. Any value is accepted.
	 *
	 * @param value the String value of the node
	 * @param vc the validation context
	 * @return always null, no errors.
	 */
	public String getValidationError(String value, HfiValidationContext vc)
	{
		return null;
	}

	/**
	 * A wildcard accepts any text value.
	 */
	public boolean isValid(String value, HfiValidationContext vc)
	{
		return true;
	}
}
