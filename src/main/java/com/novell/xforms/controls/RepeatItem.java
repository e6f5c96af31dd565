/*
 * Container for one repeated row, with component type 2 and a bind that does nothing.
 */
package com.novell.xforms.controls;

public class RepeatItem extends Container
{
	public RepeatItem()
	{
		componentType = 2;
	}

	public void bind()
	{}


}
