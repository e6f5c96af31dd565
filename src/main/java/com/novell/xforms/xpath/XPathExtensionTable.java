/*
 * Groups extension function registrations by namespace URI, with one function table per namespace
 * created on its first function. registrate later hands each table to an evaluation context.
 */
package com.novell.xforms.xpath;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunctionTable;
import com.novell.xpath.DefaultCustomFunctionTable;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class XPathExtensionTable
{
	public void addExtensionFunction( 
			String namespaceURI, String functionName, String className )
	{
		// The map is a TreeMap with natural ordering, so a null namespace URI throws
		// NullPointerException here and in hasFunction. registrate visits namespaces in sorted
		// order.
		if ( ! namespaceTables.containsKey( namespaceURI ) )
			namespaceTables.put( namespaceURI, new DefaultCustomFunctionTable( namespaceURI ) );
			
		DefaultCustomFunctionTable p = (DefaultCustomFunctionTable)namespaceTables.get( namespaceURI );
		p.addFunction( functionName, className );		
	}
	
	public boolean hasFunction( String namespaceURI, String functionName )
	{
		boolean ret = false;
		DefaultCustomFunctionTable p = (DefaultCustomFunctionTable)namespaceTables.get( namespaceURI );
		if ( p != null )
			ret = p.getFunction( functionName ) != null;
		
		return ret;
	}
	
	
	public void registrate( Context ctx )
	{
		Iterator ns = namespaceTables.keySet().iterator();
		while ( ns.hasNext() )
		{
			String namespace = (String) ns.next();
			ctx.addExtensionFunctionTable( 
					namespace, 
					(CustomFunctionTable) namespaceTables.get( namespace ) );
		}
		
	}

	Map namespaceTables = new TreeMap(); 

}
