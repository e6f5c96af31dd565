/*
 * Vertix is a node in a dependency graph built over instance nodes. Each vertex holds its instance
 * node, a type (one of the six constants), and the set of vertices it depends on. It also carries
 * working state for a graph walk: a second dependency set, an in-degree count, a visited flag and
 * an index. Vertices sort by in-degree.
 */
package com.novell.xforms.model;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.Expression;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;

public class Vertix implements Comparable {

	public static final short CALCULATE = 0;
	public static final short READONLY = 1;
	public static final short CONSTRAINT = 2;
	public static final short RELEVANT = 3;
	public static final short REQUIRED = 4;
	public static final short VALUE = 5;

	

	protected Node instanceNode;
	protected Node namespaceNode;
	protected short type;
	
	/**
	 * Both sets start as the one shared immutable empty set and are swapped for a HashSet on first
	 * add. Vertices with no dependencies therefore allocate nothing.
	 */
	protected Set depList = Collections.EMPTY_SET;
	protected Set depWorkingList = Collections.EMPTY_SET;
	protected int inDegree = 0;
	protected boolean visited = false;
	protected int index = 0;
	
	protected Expression compiled;
	protected boolean dirty = false;
	
	public Vertix(Node instanceNode, short type) {
		this.instanceNode = instanceNode;
		this.type = type;
	}
	
	public void addDepVertix(Vertix refNode) {
		if (depList == Collections.EMPTY_SET)
			depList = new HashSet();
		depList.add(refNode);
	}
	
	public void removeDepVertix(Vertix refVertix) {
		depList.remove(refVertix);
	}
	
	public void addWorkingDepVertix(Vertix refNode) {
		if (depWorkingList == Collections.EMPTY_SET)
			depWorkingList = new HashSet();
		depWorkingList.add(refNode);
	}

	/**
	 * Resets only the walk state; depList, inDegree, compiled and dirty keep their values.
	 */
	public void clearState() {
		visited = false;
		depWorkingList.clear();
		index = 0;
	}
	
	/**
	 * Orders by in-degree alone, so two vertices with equal in-degree compare as 0 even when they
	 * differ.
	 */
	public int compareTo(Object obj) {
		if (inDegree < ((Vertix)obj).inDegree)
			return -1;
		else if (inDegree == ((Vertix)obj).inDegree)
			return 0;
		else return 1;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		synchronized (buf) {
			buf.append(DomUtil.getPlacement(instanceNode));
			buf.append(": ");
			buf.append("Node="); buf.append(DomUtil.nodeToString(instanceNode));
			if (inDegree != 0) {
				buf.append(", indegree="); buf.append(inDegree);
			}
			// The visited flag is printed only while it is still false.
			if (!visited) { 
				buf.append(", visited="); buf.append(visited);
			}
		}
		return buf.toString();
	}

	
	
}
