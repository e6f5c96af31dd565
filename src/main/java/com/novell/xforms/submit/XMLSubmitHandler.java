package com.novell.xforms.submit;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.xlink.Locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Default XML submit handler.  Builds a <code>Locator</code>, possibly
 * with the use of submission options and fires the XForms Submit event to
 * give a caught event the chance to adjust the content and the submission
 * options.  The document (possibly adjusted by the event) is serialized
 * based on the submission options and placed on the locator output stream.
 * If a reply is expected or required, an input stream is returned, otherwise
 * null is returned.
 */
public class XMLSubmitHandler implements SubmitHandler {
	/**
	 * Add all the name spaces on the given element to given map.
	 */
	private void addNamespaces(Element e, Map namespacesInScope) {
		// Enumerate the attributes and collect the namespace declarations
		NamedNodeMap nnm = e.getAttributes();
		for (int x = 0; x < nnm.getLength(); x++) {
			Attr attr = (Attr)nnm.item(x);
			if (attr.getNodeName().startsWith("xmlns:"))
				namespacesInScope.put(attr.getNodeName(), attr.getNodeValue());
			else if (attr.getNodeName().equals("xmlns"))
				namespacesInScope.put(attr.getNodeName(), attr.getNodeValue());
		}
	}

	/**
	 * Declares on the element the namespaces utilized by the element and its attributes
	 * that are not visible in scope or are bound to a different URI, then recurses into
	 * the child elements.
	 */
	private void setupVisibleUtilized(Element e, Map namespacesInScope) {
		// Work on a copy so declarations added here reach only this element's descendants, never
		// its siblings or parent.
		namespacesInScope = new HashMap(namespacesInScope);
		
		// Add namespaces defined on this element into map.  
		addNamespaces(e, namespacesInScope);
		
		// Element
		String prefix = e.getPrefix();
		String uri = e.getNamespaceURI();
		if ("".equals(prefix) || prefix == null) {
			// Declare the default namespace when one in scope is bound to a different URI, or when
			// none is in scope and the URI is not the empty string.
			if (namespacesInScope.containsKey("xmlns") && namespacesInScope.get("xmlns") != null && ! namespacesInScope.get("xmlns").equals(uri) ||
				!(namespacesInScope.containsKey("xmlns"))&& !"".equals(uri))
			{
				e.setAttribute("xmlns", uri);
				namespacesInScope.put("xmlns", uri);
			}
		}
		else {
			// An undeclared prefix, or one bound to another URI, gets its declaration replaced on
			// this element.
			if (!namespacesInScope.containsKey("xmlns:"+prefix) || !namespacesInScope.get("xmlns:"+prefix).equals(uri)) {
				e.removeAttribute("xmlns:"+prefix);
				e.setAttribute("xmlns:"+prefix, uri);
				namespacesInScope.put("xmlns:"+prefix, uri);
			}
		}
		// Attributes
		NamedNodeMap nnm = e.getAttributes();
		for (int x = 0; x < nnm.getLength(); x++) {
			Attr attr = (Attr)nnm.item(x);
			String attributePrefix = attr.getPrefix();
			// Only prefixes with no declaration in scope are added; unlike the element, an
			// attribute's prefix bound elsewhere is left alone.
			if (attributePrefix!=null && !"".equals(attributePrefix) && !attributePrefix.equals("xmlns") && !namespacesInScope.containsKey("xmlns:"+attributePrefix)) {
				e.setAttribute("xmlns:"+attributePrefix, attr.getNamespaceURI());
				namespacesInScope.put("xmlns:"+attributePrefix, attr.getNamespaceURI());
			}
		}
		// Descendents
		NodeList nl = e.getChildNodes();
		for (int y = 0; y < nl.getLength(); y++) {
			if (nl.item(y).getNodeType() == Node.ELEMENT_NODE) {
				// Children start from this element's scope, including what was just declared.
				setupVisibleUtilized((Element)nl.item(y), namespacesInScope);
			}
		}
	}

	/**
	 * Removes the namespace declarations whose prefix is not in the include list
	 * from the element and its descendants.
	 */
	private void fixPrefixes(String[] includePrefixes, Element root) {
		// get the list that require declaration
		Map declarePrefixes = new HashMap();
		for (int x = 0; x < includePrefixes.length; x++) {
			// get the prefixes (if any) defined here and save them
			if ("#default".equals(includePrefixes[x])) {
				if (root.hasAttribute("xmlns")) {
					declarePrefixes.put("xmlns", root.getAttribute("xmlns"));
				}
			}
			else {
				// Only declarations made on this element itself are kept; each descendant is
				// checked against its own.
				if (root.hasAttribute("xmlns:" + includePrefixes[x])) {
					declarePrefixes.put("xmlns:"+includePrefixes[x], root.getAttribute("xmlns:"+includePrefixes[x]));
				}
			}
		}
		
		// remove the declarations that are not included
		NamedNodeMap nnm = root.getAttributes();
		int  nodesRemoved;

		// Repeat as long as a pass removed an attribute.
		do {
			nnm = root.getAttributes();
			// Count before the pass; the loop ends after a pass that removes nothing.
			nodesRemoved = nnm.getLength();
			for (int y = 0; y < nnm.getLength(); y++) {
				// Matches both "xmlns" and "xmlns:prefix" declarations.
				if (nnm.item(y).getNodeName().startsWith("xmlns")) {
					if (!declarePrefixes.containsKey(nnm.item(y).getNodeName())) {
						nnm.removeNamedItem(nnm.item(y).getNodeName());
						// The collection of attributes is "live", so the index is no longer valid; start over.
						break;
					}
				}
			}
		} while (root.getAttributes().getLength() < nodesRemoved);
		
		// Check descendents
		NodeList nl = root.getChildNodes();
		for (int y = 0; y < nl.getLength(); y++) {
			if (nl.item(y).getNodeType() == Node.ELEMENT_NODE) {
				fixPrefixes(includePrefixes, (Element)nl.item(y));
			}
		}
	}
	
	/**
	 * Relevance is applied first. Then namespace declarations are adjusted. Then the submit event
	 * gets the result. Serialization uses whatever document and options the event leaves behind.
	 */
	public InputStream submit(SubmitInformation action, boolean waitOnReply) 
		throws XFormsException,	SubmitValidationException, SubmitRequiredException
	{
		Document doc = null;
		try {
			// Gather the data to be submited by applying relevancy
			doc = SubmitUtil.getRelevantDocument(action.getProcessor(), action.getRefNode());
			String[] includeNsPrefixes = action.getIncludePrefixes();
			// With no include list, declarations stay as relevance left them. Pruning must come
			// before re-declaring, or used namespaces would be stripped.
			if (includeNsPrefixes != null) {
				// Keep only the declarations of the included prefixes, then declare the namespaces that are used.
				fixPrefixes(includeNsPrefixes, doc.getDocumentElement());
				// Nothing is assumed in scope at the root. The empty map is copied before any
				// write.
				setupVisibleUtilized(doc.getDocumentElement(), Collections.EMPTY_MAP);
			}
			// Fire the xforms-submit event, so the initiator can adjust the submit options and the request document.
			XFormsSubmitEvent event = new XFormsSubmitEvent(action.getProcessor(), (short) 2);
			event.setSubmissionOptions(action);
			event.setRequestDocument(doc);
			action.getProcessor().fireSubmissionEvent(event);
			// Get them from the event possibly changed
			doc = event.getRequestDocument();
			// The locator and method are read from the options the event returned.
			action = event.getSubmissionOptions();
	
			Locator locator = action.getLocator();
			// For example "post" becomes "POST".
			locator.setMethod(action.getMethod().toUpperCase());
	
			String mt = action.getMediaType();
			if (mt == null) {
				// An explicit media type wins; otherwise GET uses form encoding and anything else
				// uses XML.
				if ("get".equalsIgnoreCase(action.getMethod()))
					locator.setContentType("application/x-www-form-urlencoded");
				else
					locator.setContentType("application/xml");
			}
			else
				locator.setContentType(mt);
	
			// The output stream is now ready to accept the document.
			OutputStream ou = locator.getOutputStream();
			boolean serialized = false;
			try {
				SubmitUtil.serialize(doc, action, ou);
				serialized = true;
			} finally {
				if (!serialized)
					locator.close();
			}
			
			// When waiting, the locator stays open for the caller to read the reply.
			if (waitOnReply)
				return locator.getInputStream();
			else
				locator.close();
		} catch (IOException io) {
			// I/O failures surface as XFormsException.
			throw new XFormsException("I/O Error", io);
		}
		return null;
	}
}
