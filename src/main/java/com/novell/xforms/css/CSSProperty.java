/*
 * Pairs a CSSValue with a Specificity and an Element; setValueText rewrites the value's text in
 * place, so value must be set first.
 */
package com.novell.xforms.css;

import org.w3c.dom.Element;
import org.w3c.dom.css.CSSValue;

public class CSSProperty
{
	public Specificity specificity = null;
	public CSSValue value = null;
	public Element element = null;
	
	public CSSProperty()
	{
	}
	
	public void setValueText(String txt)
	{
		value.setCssText(txt);
	}
}
