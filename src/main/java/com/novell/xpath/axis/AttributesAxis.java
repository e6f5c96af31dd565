/*
 * Collects the attribute axis: for an element node, each attribute that is not a namespace
 * declaration and passes the node test goes into the result set. Any other kind of context node
 * adds nothing.
 */
package com.novell.xpath.axis;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.EvaluationException;

import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * attribute axis: the attributes of an element, namespace declarations left out.
 */
public class AttributesAxis extends AxisWalker {

	public AttributesAxis() {
	}

	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
		if (contextNode.getNodeType() != Node.ELEMENT_NODE)
			return;
		NamedNodeMap attributes = contextNode.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			if (!DomUtil.isNamespaceNode(attribute) && acceptNodeTest(attribute))
				currentSet.add(attribute);
		}
	}

	public boolean isForwardAxes() {
		return true;
	}
}
