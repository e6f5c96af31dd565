/*
 * Loads a CSS style sheet from the 'ref' XPath result, a 'src' URL or the element's own text,
 * parses it and installs it as an author sheet on the processor's UI. invoke picks the source,
 * wraps it in a SAC InputSource, parses it with CssDomParser and closes the reader. Unless
 * replace="false", it then clears earlier author sheets before adding the new one and restyling.
 * checkValidity only reports a missing source as an xforms-exception event.
 */
package com.novell.xforms.extensions.css;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.css.CssDomParser;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xpath.XPathHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleSheet;

public class SetStyleAction extends Action
{
	public void invoke(Node invocationNode) throws XFormsException
	{
		Node ns = getDeclarationElement();
		Node target = getContextNode();
		String value = null;
		InputSource is = null;
		boolean isurl = false;
		
		// 'ref' wins over 'src', which wins over inline text; a 'ref' result is fetched as a URL
		// only when isurl="true", otherwise it is parsed as style sheet text.
		if (getProperty("ref") != null)
		{
			value = XPathHelper.evalString(ns, target, getProperty("ref"));
			isurl = "true".equals(getProperty("isurl"));
		}
		else
		if (getProperty("src") != null)
		{
			isurl = true;
			value = getProperty("src");
		}
		else
		{
			value = getText();
			isurl = false;
		}
		
		if (value != null)
		{
			// URLs resolve against the declaration element and the processor's base locator; no
			// charset is given, so the reader uses the platform default.
			if (isurl)
			{
				Locator locator = LocatorFactory.getLocator(
					getDeclarationElement(), value, getProcessor().getBaseLocator());
				locator.setMethod("GET");
				is = new InputSource(new InputStreamReader(locator.getInputStream()));
			}
			else
			{
				is = new InputSource(new StringReader(value));
			}
		}
		else
		{
			throw new XFormsException(DomUtil.nodeToString(getDeclarationElement())
				+ " has no style sheet to read");
		}

		CssDomParser cssparser = new CssDomParser();
		try
		{
			cssparser.parse(is);
		}
		finally
		{
			// The reader is closed even when parsing throws, and a failed close is ignored so it
			// cannot replace the parse exception.
			try
			{
				is.getCharacterStream().close();
			}
			catch (IOException e)
			{
			}
		}
		CSSStyleSheet authorsheet = cssparser.getStyleSheet();

		// Any replace value other than exactly "false", including none, drops earlier sheets, so
		// sheets only accumulate with replace="false".
		if (!"false".equals(getProperty("replace")))
			getProcessor().getUI().clearAuthorsheets();

		getProcessor().getUI().addAuthorsheet(authorsheet);
		getProcessor().getUI().updateStyles();
	}

	protected void checkValidity()
	{
		String ref = getProperty("ref");
		String src = getProperty("src");
		String value = getText();
		
		if (ref == null && src == null && value == null)
		{
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(),
				DomUtil.nodeToString(getDeclarationElement())
				+ " attribute 'ref', 'src' or a text value should be supplied");
		}
	}
}
