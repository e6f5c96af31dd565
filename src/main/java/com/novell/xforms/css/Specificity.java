/*
 * Holds three integer counters, a1 to a3, and an origin code fixed at construction.
 */
package com.novell.xforms.css;

public class Specificity
{
	public int a1 = 0;
	public int a2 = 0;
	public int a3 = 0;
	public int origin = 0;
		
	public Specificity(int origin)
	{
		this.origin = origin;
	}
}
