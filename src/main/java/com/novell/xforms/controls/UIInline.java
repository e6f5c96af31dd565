package com.novell.xforms.controls;

import com.novell.xforms.processor.UIBuilder;
import com.novell.xforms.processor.XFormsProcessor;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inline content of a label: text and embedded UI components.
 */
public class UIInline {

	/*
	 * Text nodes and UI components that make up the label content.
	 */
	List uiComponents = null;

	/*
	 * This one must use the label ui component as parent.
	 */
	Label label = null;
	/**
	 * Set by initialize and passed to each embedded component.
	 */
	XFormsProcessor xformsProcessor = null;

	public UIInline(Label label) {
		uiComponents = new ArrayList();
		this.label = label;
	}

	public void initialize(XFormsProcessor xformsProcessor) {
		this.xformsProcessor = xformsProcessor;
		bind();
	}

	/**
	 * Entries are appended without clearing, so binding twice duplicates the content.
	 */
	public void bind() {
		/*
		 * Walk through all child nodes of the label.
		 */
		NodeList nodes = label.getDeclarationElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			switch (node.getNodeType()) {
			// Any node that is not an element falls through to TEXT_NODE, so comment and CDATA
			// values are also added as text.
			default:
			case Node.TEXT_NODE:
				uiComponents.add(node.getNodeValue());
				break;
			case Node.ELEMENT_NODE:
				Element element = (Element) node;
				UIComponent uic = UIBuilder.createUIComponent(element);
				if (uic != null) {
					// Embedded components use the label as parent, so they inherit its model and
					// binding.
					uic.setParent(label);
					uic.setDeclarationElement(element);
					uic.initialize(xformsProcessor);
					// A control's own label is placed just before the control.
					if (uic instanceof LabeledControl) {
						if (((LabeledControl) uic).getLabel() != null)
							uiComponents.add(((LabeledControl) uic).getLabel());
					}
					uiComponents.add(uic);
					// The label listens to the embedded control's binding so it is told when that
					// value changes.
					if (uic.getBinding() != null)
						uic.getBinding().addBindingListener(label);
				}
				break;
			}
		}
	}

	public String getText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < uiComponents.size(); i++) {
			Object uic = uiComponents.get(i);
			// Only Controls and strings contribute. Each string is trimmed, so "Total: " followed
			// by a control with value 5 renders as "Total:5".
			if (uic instanceof Control)
				sb.append(((Control) uic).getValue());
			else if (uic instanceof String)
				sb.append(((String)uic).trim());
		}
		return sb.toString();
	}

	public List getUiComponents() {
		return uiComponents;
	}
}
