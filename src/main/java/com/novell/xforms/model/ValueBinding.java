package com.novell.xforms.model;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathString;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates an xpath relative to the current position of the parent binding and keeps the last
 * result in value. That result is a String, Double, Boolean or NodeList, as reported by
 * getTypeOfValue.
 */
public class ValueBinding extends Binding {
	Object value;

	public static final short STRING = 0;

	public static final short BOOLEAN = 1;

	public static final short NUMBER = 2;

	public static final short NODELIST = 3;

	public static final short UNDEFINED = 4;

	/**
	 * ValueBinding represents an xpath query that occurs on its parent Binding,
	 * which exists in the instance document indicated at some node within the
	 * context denoted by parentBinding
	 * 
	 * @param model
	 *            the Model of which this is a part
	 * @param parentBinding
	 *            the parent Binding that generated this
	 * @param xpath
	 *            the actual xpath query on the parent binding, this will always
	 *            be relative to the context of the parentBinding
	 * @param namespaceNode
	 *            the xml namespace node used for this
	 */
	public ValueBinding(Model model, Binding parentBinding, String xpath,
			Node namespaceNode) {
		super(model, parentBinding, xpath, namespaceNode);
	}

	/**
	 * The recalculate function physically causes the computational work
	 * necessary for this Binding to evaluate its xpath. The xpath is compiled
	 * only once; the value is evaluated on every call.
	 */
	public void recalculate() {
		// The parent binding must also be a NodeList, otherwise this cast throws
		// ClassCastException.
		NodeList contextSet = (NodeList) parentBinding;

		int contextPosition = parentBinding.getCurrentIndex();

		// A current index of -1 means the parent has no position, so nothing is evaluated and the
		// value is XPathString.EMPTY.
		if (contextPosition == -1 || contextPosition >= contextSet.getLength()) {
			// this is an empty nodeset
			this.value = XPathString.EMPTY;
		} else {
			// Compiling, collecting index names and registering the cursor listener happen only on
			// the first evaluation that has a context, so they are not repeated.
			if (this.compiled == null) {
				// check for index functions
				this.compiled = XPathHelper.compile(namespaceNode, contextSet
						.item(contextPosition), xpath);
				this.indexNames.addAll(XPathHelper.getIndexOfInterest(
						namespaceNode, contextSet.item(contextPosition),
						compiled));
				this.registerCursorListener(true);
			}
			this.value = XPathHelper
					.evalJavaObject(namespaceNode,
							(NodeList) contextSet, // evaluate the value
													// relative to the current
													// position of the
													// parentBinding
							contextPosition, this.compiled);
		}
		// The binding is marked valid after either branch, including the empty one.
		this.invalid = false;
	}

	/**
	 * Recalculates on every call. A null value gives "", a node list gives the text of its first
	 * node, and an empty node list gives "".
	 */
	public String getValue() {
		recalculate();
		if (value == null) {
			return "";
		} else {
			if (value instanceof NodeList) {
				if (((NodeList) value).getLength() > 0)
					return DomUtil.getText(((NodeList) value).item(0));
				else
					return "";
			} else if (value instanceof Double)
				return new XPathNumber(((Double) value).doubleValue()).getString();
			else
				return value.toString();
		}
	}

	/**
	 * Reports the type of the last computed value without recalculating. Before the first
	 * recalculate, or for any other type, it returns UNDEFINED.
	 */
	public short getTypeOfValue() {
		if (value != null) {
			if (value instanceof String) {
				return STRING;
			} else if (value instanceof Double) {
				return NUMBER;
			} else if (value instanceof Boolean) {
				return BOOLEAN;
			} else if (value instanceof NodeList) {
				return NODELIST;
			}
		}
		return UNDEFINED;
	}

	public void setValue(String value) {

	}

	public boolean isRelevant() {
		return true;
	}

	public Node getContextNode() {
		return null;
	}

	/**
	 * These typed getters cast without checking, so callers should check getTypeOfValue first or
	 * expect a ClassCastException.
	 */
	public boolean getBooleanValue() {
		return ((Boolean) value).booleanValue();
	}

	public String getStringValue() {
		return (String) value;
	}

	public double getNumberValue() {
		return ((Double) value).doubleValue();
	}

	public NodeList getNodeList() {
		return (NodeList) value;
	}

	/**
	 * Outside any nodeset, every listener is told once at the current index. Inside a nodeset, the
	 * change is fired for every combination of enclosing positions.
	 */
	public void fireContextChanged(Binding bind) {
		// this should tell the controls to update
		if (!isInBindingNodeset(this)) {
			if (bindingListeners != null) {
				for (int i = 0; i < bindingListeners.size(); i++) {
					((BindingListener) bindingListeners.get(i)).valueChanged(
							bind, this.getCurrentIndex());
				}
			}
		} else {
			NodesetBinding nodes = getNodeset(bind);
			fire(nodes);
		}
	}

	/**
	 * Steps through the positions like an odometer, innermost nodeset fastest. For example, an
	 * outer length of 2 and an inner length of 3 fire six times. At the end every nodeset is set
	 * back to the index recorded in positions.
	 */
	private void fire(NodesetBinding nodes) {
		ArrayList nodeset = new ArrayList();

		// build the chain of enclosing nodesets, outermost first
		NodesetBinding temp = nodes;
		do {
			nodeset.add(0, temp);
			temp = getNodeset(temp);
		} while (temp != null);

		int currentIndex = nodeset.size() - 1;

		int[] positions = new int[nodeset.size()];
		for (int i = 0; i < nodeset.size(); i++) {
			NodesetBinding bind = (NodesetBinding) nodeset.get(i);
			positions[i] = bind.getCurrentIndex();
			bind.setCurrentIndex(0);
		}

		// iterate over every combination of positions in the nodesets, firing
		// once for each position of the innermost nodeset
		do {
			NodesetBinding bind = (NodesetBinding) nodeset.get(currentIndex);
			if (currentIndex == nodeset.size() - 1)
				nodes.fireTextNodeChanged(this);
			// If the current nodeset is at its last index, step outward. Once the outermost one is
			// also at its last index, the walk is finished.
			while (bind.getLength() <= bind.getCurrentIndex() + 1) {
				if (!(currentIndex == 0 && bind.getLength() <= bind
						.getCurrentIndex() + 1)) {
					currentIndex--;
					bind = (NodesetBinding) nodeset.get(currentIndex);
				} else {
					for (int i = 0; i < nodeset.size(); i++) {
						NodesetBinding bind1 = (NodesetBinding) nodeset.get(i);
						bind1.setCurrentIndex(positions[i]);
					}
					return;
				}
			}
			bind.setCurrentIndex(bind.getCurrentIndex() + 1);

			// we have moved, so we need to set the currentIndex of all
			// nodesets below to zero
			for (; currentIndex + 1 < nodeset.size(); currentIndex++) {
				((NodesetBinding) nodeset.get(currentIndex + 1))
						.setCurrentIndex(0);
			}

			currentIndex = nodeset.size() - 1;
		} while (true);
	}

	/**
	 * Returns the nearest NodesetBinding ancestor, starting from the parent rather than bind
	 * itself, or null if there is none.
	 */
	private NodesetBinding getNodeset(Binding bind) {
		bind = bind.getParentBinding();
		while (!(bind instanceof NodesetBinding) && bind != null) {
			bind = bind.getParentBinding();
		}
		return (NodesetBinding) bind;
	}
}
