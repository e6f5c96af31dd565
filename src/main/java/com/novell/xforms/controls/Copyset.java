/*
 * Builds the choices for a copyset, where each choice holds the node named by the copy child
 * instead of a string value. For each node of the nodeset it creates a CopysetItem from the
 * optional label's value and the copy binding's context node. The list is rebuilt when the context
 * changes and extended when a node is inserted. Deletions and value changes use the inherited
 * Itemset handlers. Choices are read by stepping the shared nodeset binding's current index.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.model.Binding;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class Copyset extends Itemset {

	/**
	 * Constructor
	 */
	public Copyset(Element declarationElement, SelectItems selectItems) {
		super(declarationElement, selectItems);
	}

	/**
	 * Bind the itemset
	 */
	protected void bind() {
		// A fresh list on each bind, so rebinding does not keep stale choices.
		choices = new ArrayList();
		binding =
			getModel(declarationElement).getNodesetBinding(
				parent.getBinding(),
				declarationElement);
		// Registers for model notifications, so structureInserted and contextChange below keep
		// choices aligned with the nodeset.
		binding.addBindingListener(this);

		labelElement = DomUtil.getChildElement(declarationElement, "label");
		try {
			// If resolving the label fails, the exception is swallowed and labelBinding keeps its
			// earlier value, null on a first bind, so items get a null label.
			labelBinding =
				getModel(labelElement).getSingleNodeBinding(
					binding,
					labelElement);
		} catch (Exception e) {
			// Label element must not be required
		}

		valueElement = DomUtil.getChildElement(declarationElement, "copy");
		valueBinding =
			getModel(valueElement).getSingleNodeBinding(
				binding,
				valueElement);

		// Setting the current index makes the label and copy bindings, both relative to binding,
		// read row i; a three-node nodeset yields items 0, 1 and 2.
		for (int i = 0; i < binding.getLength(); i++) {
			binding.setCurrentIndex(i);
			Item item =
				new CopysetItem(
					labelBinding != null ? labelBinding.getValue() : null,
					valueBinding.getContextNode());
			choices.add(item);
		}

	}
	/**
	 * Handle structural node insert
	 */

	public void structureInserted(Binding source, int index) {
		// Move to the new row before reading its label and copy node.
		binding.setCurrentIndex(index);
		Item item =
			new CopysetItem(
				labelBinding != null ? labelBinding.getValue() : null,
				valueBinding.getContextNode());
		// Inserting at the same index keeps choices in the same order as the nodeset rows.
		choices.add(index, item);
		selectItems.intervalAdded(this, index, index);
	}

	/**
	 * Handle context nodeset change
	 */

	public void contextChange(Binding source, int index) {
		// Listeners are first told that every old row is removed, then told after the rebuild that
		// the full new range was added.
		selectItems.intervalDeleted(this, 0, choices.size() - 1);
		choices.clear();

		for (int i = 0; i < binding.getLength(); i++) {
			binding.setCurrentIndex(i);
			Item item =
				new CopysetItem(
					labelBinding != null ? labelBinding.getValue() : null,
					valueBinding.getContextNode());
			choices.add(item);
		}
		selectItems.intervalAdded(this, 0, choices.size() - 1);
	}
}
