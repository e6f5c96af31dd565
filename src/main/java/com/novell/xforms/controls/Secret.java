/*
 * Input control that differs only in its component type, 15.
 */
package com.novell.xforms.controls;

public class Secret extends Input
{

	public Secret()
	{
		componentType = 15;
	}
}
