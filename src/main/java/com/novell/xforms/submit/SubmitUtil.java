package com.novell.xforms.submit;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.processor.XFormsProcessor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tool class
 */
public class  SubmitUtil {

	/**
	 * creates a new document and copy all relevant elements in the new document.
	 * Use getDocumentBuilder of the XFormsProcessor to create a new Document.
	 * If the node is an element than use this element as the root. The document
	 * reference is not relevant in this case.<br><br>
	 * First step is to create a new Document instance.
	 * <li> is the node relevant?
	 * <li> does the node validates against the bind constraint?
	 * <li> is the required state applied to the node
	 * <li> is the node empty
	 */
	static public Document getRelevantDocument(XFormsProcessor processor, Node node)
			throws SubmitValidationException, SubmitRequiredException {

		// The copy goes into a new document, so the live instance is never altered.
		Document	dom = processor.getDocumentBuilder().newDocument();

		// Any other node type leaves the document empty, and the namespace step below is skipped.
		switch(node.getNodeType()) {
			case Node.DOCUMENT_NODE:	extractElement(dom, ((Document)node).getDocumentElement());
										break;
			case Node.ELEMENT_NODE:	extractElement(dom, (Element)node);
										break;
		}

		//	add all namespaces to the root element of the submit instance
		Element	docelement = dom.getDocumentElement();
		if (docelement != null) {
			// The copied root may use prefixes declared on ancestors that are not copied, so every
			// namespace in scope at the source node is declared on the new root.
			Map		   nsPrefixes = DomUtil.getNamespaceWithPrefix(node);
			Iterator	it = nsPrefixes.keySet().iterator();
			while (it.hasNext()) {
				String	  prefix = (String) it.next();
				// The xml prefix is bound implicitly and is not declared.
				if ( !"xml".equals( prefix) ) {
					// The "xmlns" key holds the default namespace.
					if ( "xmlns".equals(prefix)) {
						// A declaration already copied from the source root is kept.
						if ( !docelement.hasAttribute("xmlns") ) {
							Attr attr = dom.createAttribute("xmlns");
							attr.setNodeValue((String) nsPrefixes.get(prefix));
							docelement.setAttributeNode(attr);
						}
					} else {
						if ( !docelement.hasAttribute("xmlns:" + prefix) ) {
							Attr attr = dom.createAttribute ("xmlns:" + prefix);
							attr.setNodeValue((String) nsPrefixes.get(prefix));
							docelement.setAttributeNode(attr);
						}
					}
				}
			}
		}

		return dom;
	}

	/**
	 * Serialize node con dom into the outputstream. The output options are detailed
	 * in the submit information.
	 *
	 */
	static public void  serialize(Document dom, SubmitInformation info, OutputStream out)
			throws IOException {

		OutputFormat	outputFormat = new OutputFormat();
		outputFormat.setIndenting(info.doIndention());
		outputFormat.setOmitXMLDeclaration(info.doOmitXMLdecl());
		outputFormat.setCDataElements(info.getCDataSection());
		outputFormat.setStandalone(info.getStandalone() != null
									&& ("1".equals(info.getStandalone())
										|| "true".equals(info.getStandalone())
										|| "yes".equals(info.getStandalone())));
		// A null value leaves the serializer's default encoding in place; the same holds for the
		// version below.
		if (info.getEncoding() != null) {
			outputFormat.setEncoding(info.getEncoding());
		}
		if (info.getVersion() != null) {
			outputFormat.setVersion(info.getVersion());
		}
		XMLSerializer serializer = new XMLSerializer(out, outputFormat);
		serializer.serialize(dom);
	}



	private static void extractElement(Node dest, Element element)
			throws SubmitValidationException, SubmitRequiredException {

		Node  target;


		// A non-relevant element is dropped together with its attributes and all descendants.
		if ((target = extractNode(dest, element)) != null) {
			//	get all attributes
			NamedNodeMap  attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node  attribute   = attributes.item(i);
				Node  attributeCopy = null;

				if ((attributeCopy = extractNode(target, attribute)) != null) {
					attributeCopy.setNodeValue(attribute.getNodeValue());
				}
			}

			//	get all elements
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node  child = children.item(i);

				// Comments and processing instructions are not copied.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					extractElement(target, (Element)child);					
				} else if (child.getNodeType() == Node.TEXT_NODE) {
					SubmitUtil.copy(target, child);
				} else if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
					SubmitUtil.copy(target, child);
				}
			}
		}
	}


	private static Node extractNode(Node dest, Node element)
	  throws SubmitValidationException, SubmitRequiredException {

		// Constraint and required checks run only on relevant nodes. The first failure aborts the
		// whole copy.
		if (checkRelevant(element)) {
			SubmitUtil.checkConstraint(element);
			SubmitUtil.checkRequired(element);
			return SubmitUtil.copy(dest, element);
		} else {
			return null;
		}
	}

	private static Node copy(Node dest, Node src) {
		//	CDATA sections are copied as plain text nodes
		Node  srcCopy = null;
		// Copies are shallow; children are added by the recursion in extractElement.
		if(src.getNodeType() == Node.CDATA_SECTION_NODE) {
			srcCopy = DomUtil.getDocument(dest).createTextNode(src.getNodeValue());
		} else {
			srcCopy = src.cloneNode(false);
		}
		// For the root copy, dest is the new Document itself, whose owner document is null.
		Document  dom = (dest.getNodeType() == Node.DOCUMENT_NODE)
						? (Document)dest
						: dest.getOwnerDocument();

		if (srcCopy.getNodeType() == Node.ATTRIBUTE_NODE) {
			// setNamedItem returns the attribute it replaced, or null when the name is new.
			return ((Element)dest).getAttributes().setNamedItem(dom.importNode(srcCopy, false));
		} else {
			// The clone still belongs to the source document, so it must be imported before
			// appending.
			return dest.appendChild(dom.importNode(srcCopy, false)) ;
		}
	}

	private static void checkConstraint(Node nd)
			throws SubmitValidationException {
		
		// A missing flag counts as valid; only an explicit false fails.
		Boolean   valid = (Boolean)UserDataHelper.getObject(nd, "novell-valid");

		if (valid != null && !valid.booleanValue()) {
			throw new SubmitValidationException("Validation failed " + DomUtil.nodeToString(nd));
		}
	}
	
	private static void checkRequired(Node nd)
	  throws SubmitRequiredException {
		
		Boolean  required = (Boolean)UserDataHelper.getObject(nd, "novell-state-required");

		if (required != null && required.booleanValue()) {
			String	value = DomUtil.getText(nd);
			// Whitespace-only text counts as empty, so "  " fails a required node.
			if (value == null || (value != null && value.trim().length() == 0)) {
				throw new SubmitRequiredException("Required failed " + DomUtil.nodeToString(nd));
			}
		}
	}

	private static boolean checkRelevant(Node nd) {
		Boolean relevant = (Boolean)UserDataHelper.getObject(nd, "novell-state-relevant"); 

		// A missing flag counts as relevant.
		return (relevant == null || relevant.booleanValue());
	}
}
