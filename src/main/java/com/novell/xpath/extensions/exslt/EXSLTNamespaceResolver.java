/*
 * Resolves prefixes through the default resolver and, only when that finds nothing for the prefix
 * math, falls back to the EXSLT math namespace.
 */
package com.novell.xpath.extensions.exslt;

import com.novell.xpath.DefaultNamespaceResolver;

import org.w3c.dom.Node;

public class EXSLTNamespaceResolver extends DefaultNamespaceResolver
{
	public EXSLTNamespaceResolver (Node nd) {super(nd);}

	public String getNamespaceURI (String prefix)
	{
		String ret = super.getNamespaceURI(prefix);
		if (ret == null)
		{
			if ("math".equals(prefix))
			{
				ret = EXSLTMathFunctionTable.NAMESPACE;
			}
		}
		return ret;
	}
}
