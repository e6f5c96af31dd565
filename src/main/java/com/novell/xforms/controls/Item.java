package com.novell.xforms.controls;

import org.w3c.dom.Element;

	/**
	 * Item represents each choice shown in
	 * a select/select1 ui component.
	 */
	public interface Item {
		public String getLabel();

		public String getValue();

		/**
		 * Tells whether this choice matches the given selection; each implementation decides what
		 * a match means.
		 */
		public boolean equalValue(Object selection);
    	public Element getDeclarationElement();
	}
