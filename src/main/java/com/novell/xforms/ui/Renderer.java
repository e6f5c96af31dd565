package com.novell.xforms.ui;

import org.w3c.dom.Document;

/**
 * Renders a ui or a ui component tree as a document that is understandable
 * by a target client.  For example an HTML rendere renders the ui as an HTML
 * document.
 */
public interface Renderer {
	/**
	 * Renders the given ui into the supplied document.
	 */
	public void render(UI ui, Document doc) throws RendererException;
}
