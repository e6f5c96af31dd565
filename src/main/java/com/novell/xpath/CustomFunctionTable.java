/*
 * Finds functions by local name; Context.getFunction treats null as not found.
 */
package com.novell.xpath;

public interface CustomFunctionTable {
	CustomFunction getFunction(String name);
}
