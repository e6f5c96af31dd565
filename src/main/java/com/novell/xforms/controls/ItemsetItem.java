package com.novell.xforms.controls;

import org.w3c.dom.Element;

	/**
	 * Item built from one node of an itemset, holding its label and value as strings.
	 */
	public class ItemsetItem implements Item {
		protected String label;
		protected String value;

		public ItemsetItem(String label, String value) {
			this.label = label;
			this.value = value;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean equalValue(Object selection) {
			return value != null && value.equals(selection);
		}

		/**
		 * An itemset item has no element of its own.
		 */
		public Element getDeclarationElement() {
			return null;
		}

		public String toString() {
			return label;
		}
	}
