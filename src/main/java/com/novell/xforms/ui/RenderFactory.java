/*
 * Looks up the Class used for rendering from a namespace and a local name.
 */
package com.novell.xforms.ui;

public interface RenderFactory {
	public Class getRenderClass(String namespace, String name);
}
