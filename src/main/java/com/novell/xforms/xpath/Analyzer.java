/*
 * Collects, through the evaluator's analysis callbacks, what an XPath evaluation depended on:
 * names of called functions, string arguments passed to index(), nodes selected outside
 * predicates, and nodes selected or rejected inside predicates. Text nodes are replaced by their
 * parent before being recorded. The collections accumulate across evaluations until init clears
 * them, and the getters return the live collections themselves.
 */
package com.novell.xforms.xpath;

import com.novell.xpath.Expression;
import com.novell.xpath.analyze.AnalyseEvaluation;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Analyzer implements AnalyseEvaluation
{

	boolean inCursor = false;
	
	public void functionCallEnd(String namespaceURI, String name,
			XPathObject result)
	{
		inCursor = false;
	}

	public void functionCallStart(String namespaceURI, String name )
	{		
		// Only arguments of a function named index are recorded, and the flag is cleared when any
		// function call ends.
		inCursor = "index".equals(name);
		
		functionsUsed.add( name );
	}

	public void functionParameter(int arg, XPathObject obj)
	{
		if ( inCursor )
			indexNames.add( obj.getString() );
	}

	public void nodeTest(Expression expr, Node n, boolean truth)
	{
	}

	boolean inPredicate = false;
	
	public void predicate(Node n, boolean truth)
	{
		// Only nodes for which the predicate evaluated false are recorded here.
		if ( !truth )
		{
			if ( n.getNodeType() == Node.TEXT_NODE )
				n = n.getParentNode();
			predicateNodes.add( n );
		}
	}

	public void predicateEnd()
	{
		inPredicate = false;
	}

	public void predicateStart( Expression axis, Expression predicate )
	{
		inPredicate = true;
	}

	public void selectedNodeList(NodeList list)
	{
		if ( ! inPredicate )
		{
			// finalNodes is cleared on every selection outside a predicate, so it holds only the
			// last such list, while touchedNodes keeps the nodes of all of them.
			finalNodes.clear();
			for ( int i=0; i < list.getLength(); i++ )
			{
				Node n = list.item( i );
				if ( n.getNodeType() == Node.TEXT_NODE )
					n = n.getParentNode();
				touchedNodes.add( n );
				finalNodes.add( n );
			}
		}
		else
		{
			for ( int i=0; i < list.getLength(); i++ )
			{
				Node n = list.item( i );
				if ( n.getNodeType() == Node.TEXT_NODE )
					n = n.getParentNode();
				predicateNodes.add( n );
				selectedPredicates.add( n );
			}
		}
	}

	public void step(Expression axis,  NodeList selectedNodes)
	{

	}
	
	HashSet touchedNodes = new HashSet();
	HashSet predicateNodes = new HashSet();
	HashSet indexNames = new HashSet();
	HashSet functionsUsed = new HashSet();
	HashSet selectedPredicates = new HashSet();
	ArrayList finalNodes = new ArrayList();
	
	public void init()
	{
		touchedNodes.clear();
		predicateNodes.clear();
		indexNames.clear();
		functionsUsed.clear();
		selectedPredicates.clear();
		finalNodes.clear();
	}
	

	public Set getTouchedNodes()
	{
		return touchedNodes;
	}

	
	public Set getDynamicNodes()
	{
		return predicateNodes;
	}

	
	public Set getIndexParams()
	{
		return indexNames;
	}
	
	public Set getUsedFunctions()
	{
		return functionsUsed;
	}

	public Set getSelectedPredicateNodes()
	{
		return selectedPredicates;
	}
	
	public List getFinalNodes()
	{
		return finalNodes;
	}
}
