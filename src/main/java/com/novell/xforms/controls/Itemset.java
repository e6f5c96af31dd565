/*
 * Builds the choice list for a select control from a nodeset. The nodeset is bound relative to the
 * nearest parent binding in the same model. Label and value children are bound relative to the
 * nodeset, and one ItemsetItem is made per node by stepping the nodeset's current index. As a
 * binding listener it keeps choices in step with the model: inserts, deletes, value changes and
 * context changes update the list and report the affected index range to selectItems. Constraint,
 * readonly, relevant and required notifications are ignored.
 */
package com.novell.xforms.controls;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.model.Binding;
import com.novell.xforms.model.BindingListener;
import com.novell.xforms.model.Model;

import java.util.ArrayList;

import org.w3c.dom.Element;

	/**
	 * Represents the itemset construct. A single instance
	 * shares all choices for a particular itemset construct.
	 */
	class Itemset extends Choices implements BindingListener {

		protected Binding binding = null;
		protected UIComponent parent = null;
		protected Element valueElement = null;
		protected Element labelElement = null;
		protected Binding valueBinding = null;
		protected Binding labelBinding = null;

		public Itemset(Element declarationElement, SelectItems selectItems) {
			super(declarationElement, selectItems);
		}

		/**
		* Set the parent of the itemset
		*/
		public void setParent(UIComponent parent) {
			this.parent = parent;
		}

		public String getModelId(Element ele) {
			return DomUtil.getAttributeValue(ele, "model");
		}

		public String getBindId() {
			return getAttributeValue("bind");
		}

		/**
		 * DOM getAttribute returns an empty string for a missing attribute. The hasAttribute check
		 * turns a missing attribute into null, while an attribute that is present but empty stays
		 * "".
		 */
		protected String getAttributeValue(String attributeName) {
			String attrvalue = declarationElement.getAttribute(attributeName);

			if ("".equals(attrvalue)
				&& !declarationElement.hasAttribute(attributeName))
				attrvalue = null;

			return attrvalue;
		}

		public String getModelId() {
			return getAttributeValue("model");
		}

		/**
		 * Get the parent binding for the component.
		 */
		public Binding getParentBinding() {
			// Walks up from the parent until it finds a component in the same model. It uses that
			// component's binding if it is bound, otherwise that component's parent binding. It
			// returns null when no ancestor shares the model.
			UIComponent uic = getParent();
			Binding b = null;
			while (uic != null) {
				if (sameModel(uic)) {
					if (uic.isBound())
						b = uic.getBinding();
					else
						b = uic.getParentBinding();

					// Clears uic so the loop ends at the first ancestor that shares the model.
					uic = null;
				} else {
					uic = uic.getParent();
				}
			}
			return b;
		}

		protected boolean sameModel(UIComponent uic) {
			return getModel() == uic.getModel();
		}

		/**
		* Get the parent of the itemset
		*/
		public UIComponent getParent() {
			return parent;
		}

		/**
		 * The model comes from the bind attribute first, then the model attribute, then the
		 * parent's model, and the default model only when there is no parent.
		 */
		public Model getModel(Element elem) {
			Model model = null;
			if (getBindId() != null)
				model = xformsProcessor.getModelFromBindingID(getBindId());
			else if (getModelId() != null)
				model = xformsProcessor.getModelWithID(getModelId());
			else {
				if (parent != null)
					model = parent.getModel();
				else
					model = xformsProcessor.getDefaultModel();
			}
			return model;
		}

		public Model getModel() {

			Model model = null;
			if (getBindId() != null)
				model = xformsProcessor.getModelFromBindingID(getBindId());
			else if (getModelId() != null)
				model = xformsProcessor.getModelWithID(getModelId());
			else {
				if (parent != null)
					model = parent.getModel();
				else
					model = xformsProcessor.getDefaultModel();
			}
			return model;
		}

		/**
		 * Bind the itemset
		 */
		protected void bind() {
			choices = new ArrayList();
			binding =
				getModel().getNodesetBinding(getParentBinding(), declarationElement);
			binding.addBindingListener(this);

			labelElement = DomUtil.getChildElement(declarationElement, "label");
			labelBinding = getModel(labelElement).getSingleNodeBinding(binding,labelElement);

			valueElement = DomUtil.getChildElement(declarationElement, "value");
			valueBinding = getModel(valueElement).getSingleNodeBinding(binding, valueElement);

			// setCurrentIndex positions the shared nodeset so the label and value bindings read
			// row i; items are created in index order 0 to length-1.
			for (int i = 0; i < binding.getLength(); i++) {
				binding.setCurrentIndex(i);
				Item item =new ItemsetItem(labelBinding.getValue(), valueBinding.getValue());
				choices.add(item);
			}

		}
		/**
		 * Handle constraint change
		 */

		public void constraintChanged(Binding source, boolean valid, int index) {

		}

		/**
		 * Handle readonly change
		 */

		public void readOnlyChanged(Binding source, boolean valid, int index) {

		}
		/**
		 * Handle relevant change
		 */

		public void relevantChanged(Binding source, boolean valid, int index) {

		}

		/**
		 * Handle required change
		 */

		public void requiredChanged(Binding source, boolean valid, int index) {

		}

		/**
		 * Handle structural node delete
		 */

		public void structureDeleted(Binding source, int index) {
			// Removing at the notified index keeps each choice at the same position as its nodeset
			// row.
			choices.remove(index);
			selectItems.intervalDeleted(this, index, index);
		}

		/**
		 * Handle structural node insert
		 */

		public void structureInserted(Binding source, int index) {
			// The cursor must be on the new row before label and value are read, or the item would
			// take another row's data.
			binding.setCurrentIndex(index);
			Item item =
				new ItemsetItem(
					labelBinding.getValue(),
					valueBinding.getValue());
			choices.add(index, item);
			selectItems.intervalAdded(this, index, index);
		}

		/**
		 * Handle value set on existing node
		 */

		public void valueChanged(Binding source, int index) {
			// get the changed item and set new label and value
			ItemsetItem item = (ItemsetItem) choices.get(index);

			// The existing item is updated in place, so the object listeners hold stays the same
			// and only a choiceChange is reported.
			binding.setCurrentIndex(index);
			item.setLabel(labelBinding.getValue());
			item.setValue(valueBinding.getValue());

			selectItems.choiceChange(this, index);
		}

		/**
		 * Handle context nodeset change
		 */

		public void contextChange(Binding source, int index) {
			// clear all choices and add new ones
			selectItems.intervalDeleted(this, 0, choices.size() - 1);
			// Followed by a full rebuild over the new nodeset, so no item from the old context
			// remains.
			choices.clear();

			for (int i = 0; i < binding.getLength(); i++) {
				binding.setCurrentIndex(i);
				Item item =
					new ItemsetItem(
						labelBinding.getValue(),
						valueBinding.getValue());
				choices.add(item);
			}
			selectItems.intervalAdded(this, 0, choices.size() - 1);
		}
	}
