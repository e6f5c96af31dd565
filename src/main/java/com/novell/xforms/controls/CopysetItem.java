package com.novell.xforms.controls;

import org.w3c.dom.Node;

	/**
	 * Item of a copyset. Carries the node to copy
	 * instead of a string value.
	 */
	public class CopysetItem extends ItemsetItem {
		protected Node copyNode = null;
		/**
		 * Stays null until setCopiedNode is called.
		 */
		protected Node copiedNode = null;

		public CopysetItem(String label, Node copyNode) {
			// The string value is null; the node itself is what this item carries.
			super(label, null);
			this.copyNode = copyNode;
		}

		public Node getCopyNode() {
			return copyNode;
		}

		/**
		 * Reports a match only when the selection is the copied node.
		 */
		public boolean equalValue(Object selection) {
			return copiedNode != null && copiedNode == selection;
		}

		public void setCopiedNode(Node n) {
			copiedNode = n;
		}

		public Node getCopiedNode() {
			return copiedNode;
		}

		public String getValue() {
			return null;
		}

	}
