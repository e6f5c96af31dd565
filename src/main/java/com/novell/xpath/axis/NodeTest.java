/*
 * Decides whether one node passes a step's node test, keyed by the numeric type code. As an
 * expression, it reports that result for the context node as a boolean.
 */
package com.novell.xpath.axis;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.Tokens;
import com.novell.xpath.objects.XPathBoolean;
import com.novell.xpath.objects.XPathObject;

import org.w3c.dom.Node;

public class NodeTest implements Expression,Tokens {
	String localname;
	String namespaceUri;
	short type;
	
	public void setPosition(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public NodeTest(short type, String localname) {
		this.localname = localname;
		this.type = type;
	}

	public NodeTest(short type, String namespaceUri, String localname) {
		this(type, localname);
		this.namespaceUri = namespaceUri;
	}

	public short getType() {
		return type;
	}
	
	
	/**
	 * There is a difference between prefix and namespace URI. The prefix is 
	 * and used only to identify a namespace by using a token (it is an
	 * identifier for the namespace)
	 * @param node
	 * @return
	 */
	public boolean testMatching(Node node) {
		// Kind tests come first: 28 accepts any node, 30 text, 31 comment, 29 a processing
		// instruction, and 36 any element or attribute.
		switch(type){
		case 28:
			return true;
		case 30:
			return (node.getNodeType() == Node.TEXT_NODE);
		case 31:
			return (node.getNodeType() == Node.COMMENT_NODE);
		case 29:
			if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				// With no name given, any processing instruction passes.
				return (localname != null)?localname.equals(node.getNodeName()):true;
			}
			return false;
		case 36:
			return (node.getNodeType() == Node.ELEMENT_NODE) || 
			(node.getNodeType() == Node.ATTRIBUTE_NODE) ;
		default:
			break;
		}
		
		// Name tests apply only to elements and attributes.
		if ((node.getNodeType() == Node.ELEMENT_NODE) || 
				(node.getNodeType() == Node.ATTRIBUTE_NODE)) {
			switch(type) {
			case 33:
				// Code 33 compares the full node name and requires that the node has no namespace.
				return localname.equals(node.getNodeName())&&(node.getNamespaceURI()==null);
			case 34:
				// Code 34 matches a local name, or *, within namespaceUri; * with URI U matches
				// every element or attribute in U.
				if (localname.equals("*") || localname.equals(node.getLocalName())) {
					if (namespaceUri == null)	//prefix case
						return false;
					else {
						return namespaceUri.equals(node.getNamespaceURI());
					}
				}
				return false;
			default:
				return false;
			}
		}
		
		return false;
	}
	public XPathObject evaluate(Context context) throws EvaluationException {
		Node node = context.getContextNode();
		if (testMatching(node))
			return XPathBoolean.TRUE;
		return XPathBoolean.FALSE;
	}
	int offset, length;

	
	
}
