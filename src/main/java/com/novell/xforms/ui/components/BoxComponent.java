package com.novell.xforms.ui.components;

import javax.swing.JComponent;

import org.w3c.dom.Node;

/**
 * Class to flesh out the n-tree of controls.
 * 
 */
public class BoxComponent extends JComponent {
	
	/**
	 * Stays null until setNode is called.
	 */
	Node node = null;
	
	public void setNode(Node node) {
		this.node = node;
	}
	
	public Node getNode() {
		return this.node;
	}
	
}
