package com.novell.xforms.ui;

/**
 * Interface through which UI components interact with the container.
 */
public interface ContainerInteraction {
	/**
	 * Lets components change the title the container shows.
	 */
	public void setTitle(String title);
	public void showMessage(String title, String msg, String type);
}
