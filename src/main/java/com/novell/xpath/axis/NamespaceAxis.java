/*
 * Collects the namespace axis by climbing from the context element through its element ancestors
 * and adding each namespace declaration that passes the node test. A set of declaration names
 * already seen keeps only the nearest one of each name, so inner declarations hide outer ones.
 */
package com.novell.xpath.axis;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.EvaluationException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * namespace axis: the xmlns declarations in scope on an element; the nearest declaration of a
 * prefix hides those of its ancestors.
 */
public class NamespaceAxis extends AxisWalker {

	public NamespaceAxis() {
	}

	public void walk(Node contextNode, Collection currentSet) throws EvaluationException {
		if (contextNode.getNodeType() != Node.ELEMENT_NODE)
			return;
		Set declared = new HashSet();
		// The climb ends at the first parent that is not an element, such as the document node.
		for (Node element = contextNode; element != null && element.getNodeType() == Node.ELEMENT_NODE;
				element = element.getParentNode()) {
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				// The name is recorded before the node test runs, so a nearest declaration that
				// fails the test still hides the same name further up.
				if (DomUtil.isNamespaceNode(attribute) && declared.add(attribute.getNodeName())
						&& acceptNodeTest(attribute))
					currentSet.add(attribute);
			}
		}
	}

	public boolean isForwardAxes() {
		return true;
	}
}
