/*
 * Holds the state an XPath evaluation reads and changes: a stack of node lists with the position,
 * size and fixed flag saved for each, named variables, a namespace resolver, and the tables that
 * function names are looked up in. setContextNode seeds the stack with a one-node list, and
 * pushNodeList and popNodeList must then be called in matched pairs, since the context node, and
 * the size unless a fixed position is set, come from the top list. Function lookup tries the core
 * functions, then the unprefixed tables, then prefixed extension tables found through the
 * resolver. Registered analyzers receive each fire call, and two comparators give document order:
 * compareDocumentOrder by walking ancestor paths, and compare by a numbering of the whole document
 * built on its first use.
 */
package com.novell.xpath;

import com.novell.xforms.common.DomUtil;
import com.novell.xpath.analyze.AnalyseEvaluation;
import com.novell.xpath.extensions.exslt.EXSLTDynFunctionTable;
import com.novell.xpath.extensions.exslt.EXSLTMathFunctionTable;
import com.novell.xpath.extensions.exslt.EXSLTSetsFunctionTable;
import com.novell.xpath.extensions.exslt.EXSLTStringFunctionTable;
import com.novell.xpath.extensions.xforms.XFormsFunctionTable;
import com.novell.xpath.functions.AbstractFunction;
import com.novell.xpath.functions.CustomFunctionCall;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeIterator;

public class Context  implements Comparator, EventListener {
	/**
	 * Stack of NodeLists whose last entry is the current list read by getContextNode and
	 * getContextSize; it is empty until setContextNode runs.
	 */
	List nodeList = (List) new ArrayList(50);
	/**
	 * Parallel stack holding three entries per pushed list, in the order current position, fixed
	 * size, fixed flag, so popNodeList removes them in reverse; setContextNode seeds the base
	 * triple 0, 1, FALSE.
	 */
	List pos = (List) new ArrayList(50);
	/**
	 * Zero-based index into the top list, passed straight to NodeList.item.
	 */
	int currentPos = 0;
	NamespaceResolver resolver;
	Map variables;
	Map extensionFunctions;
	LinkedList definedFunctions;
	/**
	 * While isFixed is true, fixedSize replaces the top list's length as the context size.
	 */
	int fixedPos;
	int fixedSize;
	boolean isFixed;
	org.w3c.dom.Node initialContext;

	/**
	 * The XForms table is registered as an unprefixed function table and the four EXSLT tables
	 * under their namespace URIs; the node stack stays empty, so getContextNode or getContextSize
	 * would throw until setContextNode is called.
	 */
	public Context() {
		// Add in the built in function table
		addFunctionTable(new XFormsFunctionTable()); // Our own XForms information
		// Add in EXSLT pre-defined tables
		addExtensionFunctionTable("http://exslt.org/math", new EXSLTMathFunctionTable());
		addExtensionFunctionTable("http://exslt.org/dynamic", new EXSLTDynFunctionTable());
		addExtensionFunctionTable("http://exslt.org/sets", new EXSLTSetsFunctionTable());
		addExtensionFunctionTable("http://exslt.org/strings", new EXSLTStringFunctionTable());
	}
	
	public Context(org.w3c.dom.Node contextNode) {
		this();
		setContextNode(contextNode);
	}
	
	public int getFixedPosition() {
		return fixedPos;
	}
	
	public boolean isFixed() {
		return isFixed;
	}
	
	/**
	 * Clears only the flag; fixedPos and fixedSize keep their values.
	 */
	public void unFixed()  {
		this.isFixed = false;
	}
	
	/**
	 * With pos 2 and size 5, getContextNode returns item 2 of the top list and getContextSize
	 * returns 5 whatever that list's length; a later pushNodeList keeps these values and the
	 * matching pop restores them.
	 */
	public void setFixedPosition(int pos, int size) {
		this.isFixed = true;
		this.fixedPos = pos;
		this.fixedSize = size; 
		currentPos = pos;
	}
	
	public int getContextPosition() {
		return currentPos;
	}
	
	/**
	 * reset position
	 * @param pos
	 */
	public void setContextPosition(int pos) {
		currentPos = pos;
	}
	
	public int getContextSize() {
		// When not fixed the size is the top list's length, which is 1 right after setContextNode.
		if(!isFixed)
			return ((NodeList) nodeList.get(nodeList.size()-1)).getLength();
		else
			return fixedSize;
	}

	public org.w3c.dom.Node getContextNode() {
		// An index past the end of the top list gives null, per NodeList.item.
		return ((NodeList) nodeList.get(nodeList.size()-1)).item(currentPos);
	}

	/**
	 * Listeners for evaluation steps, created on the first addAnalyzer; while it is null every
	 * fire method returns at once, and otherwise each analyzer is called in the order it was
	 * added.
	 */
	List analyzers = null;

	public void addAnalyzer(AnalyseEvaluation analyzer) {
		if (analyzers == null)
			analyzers = new ArrayList();
		analyzers.add(analyzer);
	}

	public void removeAnalyzer(AnalyseEvaluation analyzer) {
		if (analyzers != null)
			analyzers.remove(analyzer);
	}

	public void fireStep(Expression expr, NodeList axisNodes) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).step(expr, axisNodes);
		}
	}

	public void firePredicateStart(Expression axisExpression, Expression predicateExpression) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).predicateStart(
					axisExpression,
					predicateExpression);
		}
	}

	public void firePredicate(org.w3c.dom.Node toTest, boolean accepted) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).predicate(toTest, accepted);
		}
	}

	public void firePredicateEnd() {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).predicateEnd();
		}
	}

	public void fireNodeTest(
		Expression nodeTest,
		org.w3c.dom.Node toTest,
		boolean accepted) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).nodeTest(nodeTest, toTest, accepted);
		}
	}

	public void fireSelectedNodeList(NodeList list) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).selectedNodeList(list);
		}
	}

	public void fireCallStart(String uri, String functionName) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).functionCallStart(uri, functionName);
		}
	}

	public void fireCallEnd(String uri, String functionName, XPathObject result) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).functionCallEnd(uri, functionName, result);
		}
	}

	public void fireParameter(int argumentid, XPathObject res) {
		if (analyzers == null)
			return;
		for (int i = 0; i < analyzers.size(); i++) {
			((AnalyseEvaluation) analyzers.get(i)).functionParameter(argumentid, res);
		}
	}

	HashMap docOrder = new HashMap();

	private void buildDocumentOrderList(org.w3c.dom.Node contextNode) {
	}

    /**
     * Fills list with the ancestors of temp, root first and temp last, clearing the caller's list
     * first; attributes climb through getOwnerElement because the DOM gives them no parent node.
     */
    public void toRoot(org.w3c.dom.Node temp,LinkedList list) {
        list.clear();
        while (temp != null) {
            list.addFirst(temp);
            if (temp.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE)
                temp = ((Attr) temp).getOwnerElement();
            else
                temp = temp.getParentNode();
        }
    }

    /**
     * Scratch paths reused by every compareDocumentOrder call, so two such calls on one Context
     * must not overlap.
     */
    LinkedList l1 = new LinkedList();
    LinkedList l2 = new LinkedList();

	 /**
	  * Returns negative, zero or positive as n1 comes before, is, or comes after n2 in document
	  * order, working from ancestor paths instead of the numbering in mydtm.
	  */
	 public int compareDocumentOrder(org.w3c.dom.Node n1, org.w3c.dom.Node n2) {
	     if(n1 == n2) 
	         return 0;
	     toRoot(n1,l1);
	     toRoot(n2,l2);
	     
	     org.w3c.dom.Node parent = null;
	     // Strips the shared ancestors; parent ends as the deepest common ancestor and the heads
	     // left are the children of parent leading to n1 and n2. For /a/b and /a/c the paths
	     // doc,a,b and doc,a,c leave parent a with heads b and c.
	     while (l1.size() > 0 && l2.size() > 0 && 
	            l1.getFirst() == l2.getFirst()) {
	       parent = (org.w3c.dom.Node)l1.removeFirst();
	       l2.removeFirst();
	     }
	     org.w3c.dom.Node n1c = (org.w3c.dom.Node)(l1.size() > 0 ? l1.getFirst() : null);
	     org.w3c.dom.Node n2c = (org.w3c.dom.Node)(l2.size() > 0 ? l2.getFirst() : null);
	     // An emptied path means that node is an ancestor of the other, and the ancestor comes
	     // first.
	     if (n1c == null) return -1;
	     if (n2c == null) return 1;
	     if (n1c == n2c) return 0;
	     // With no common root the nodes lie in separate trees and n1 is put after n2.
	     if (parent == null) return 1; // Different tree.
	     // See if any of n1c siblings come before n2c's.
	     if (n1c.getNodeType() != org.w3c.dom.Node.ATTRIBUTE_NODE && 
	         n2c.getNodeType() != org.w3c.dom.Node.ATTRIBUTE_NODE) {
	       NodeList parentChildren= parent.getChildNodes();
	       for (int i = 0; i < parentChildren.getLength(); i++) {
	         org.w3c.dom.Node temp = parentChildren.item(i);
	         if (temp == n1c) return -1;
	         if (temp == n2c) return 1;
	       }
	     }
	     // Two attribute heads are ordered by their index in the owner element's attribute map, an
	     // order the DOM implementation chooses.
	     if (n1c.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE && 
	         n2c.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
	       NamedNodeMap parentChildren= parent.getAttributes();
	       for (int i = 0; i < parentChildren.getLength(); i++) {
	         org.w3c.dom.Node temp = parentChildren.item(i);
	         if (temp == n1c) return -1;
	         if (temp == n2c) return 1;
	       }
	     }
	     // An attribute sorts before any child of the same element.
	     if (n1c.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE &&
	        n2c.getNodeType() != org.w3c.dom.Node.ATTRIBUTE_NODE) {
	       return -1;
	     }
	     if (n1c.getNodeType() != org.w3c.dom.Node.ATTRIBUTE_NODE &&
	        n2c.getNodeType() == org.w3c.dom.Node.ATTRIBUTE_NODE) {
	       return 1;
	     }
	     return 0;

	 }

	/**
	 * Node to Integer index, filled once by buildDTM; first stays true until compare builds it,
	 * after which later calls reuse the numbering as it stood.
	 */
	HashMap mydtm = new HashMap();
	boolean first = true;
    /**
     * Numbers each node by the order the iterator visits it, starting at 0, with an element's
     * attributes numbered right after the element, so comparing the numbers gives document order.
     */
    private void buildDTM(Document dom) {
        final DocumentTraversal dt = (DocumentTraversal)dom;
        int i = 0;
        // The iterator walks the tree in document order, expanding entity references, but never
        // returns Attr nodes, which is why the inner loop numbers them. For <r a="x"><c/></r> the
        // document gets 0, r 1, a 2 and c 3.
        NodeIterator iter = dt.createNodeIterator(dom, org.w3c.dom.traversal.NodeFilter.SHOW_ALL, null, true);

        org.w3c.dom.Node node;
        while((node = iter.nextNode()) != null) {
            mydtm.put(node, new Integer(i++));
            NamedNodeMap attrs = node.getAttributes();
            if (attrs != null) {
                for (int j = 0; j < attrs.getLength(); j++) {
                    mydtm.put(attrs.item(j), new Integer(i++));
                }
            }
        }
        iter.detach();
    }
    
	
    // This is the comparator interface. The assumption is
	// That everyting passed is a Node. If this is not the 
	// right assumption it is not my problem
	public int compare(Object o1, Object o2) {	
		// The numbering comes from o1's document on the first call only, so both nodes of every
		// call must belong to that document: a node missing from mydtm gives a null index and
		// compareTo then throws NullPointerException.
		if (first) {
	          first = false;
	          buildDTM(DomUtil.getDocument((org.w3c.dom.Node)o1));
		}
	    Integer index1 = (Integer)mydtm.get(o1);
	    Integer index2 = (Integer)mydtm.get(o2);		
		return index1.compareTo(index2);
	}

	/**
	 * Discards anything pushed earlier and clears fixed mode, leaving one single-node list with
	 * its base triple; the node is also kept as initialContext.
	 */
	public void setContextNode(org.w3c.dom.Node contextNode) {
		nodeList.clear();
		pos.clear();
		pos.add(new Integer(0));		
		pos.add(new Integer(1));
		pos.add(Boolean.FALSE);
		currentPos = 0;
		fixedPos = 0;
		isFixed = false;
		NodeList lst = new NodeListImpl.SingleNodeList(contextNode);
		nodeList.add(lst);
		initialContext = contextNode;
	}

	/**
	 * The node given to setContextNode, which current() returns.
	 */
	public org.w3c.dom.Node getInitialContext() {
		return initialContext;
	}

	/**
	 * Saves the current position, fixed size and fixed flag, then makes list the top; currentPos
	 * is left unchanged, so the caller sets the position within the new list.
	 */
	public void pushNodeList(NodeList list) {
		pos.add(new Integer(currentPos));
		pos.add(new Integer(fixedSize));
		pos.add(isFixed()?Boolean.TRUE:Boolean.FALSE);
		nodeList.add(list);
	}

	/**
	 * Pushes the current top list again, so position and fixed state can be changed and later
	 * restored without changing lists.
	 */
	public void pushNodeList() {
		pushNodeList(((NodeList) nodeList.get(nodeList.size() - 1)));
	}

	public NodeList popNodeList() {
		// Restores the triple in reverse push order; fixedPos is not saved itself and is rebuilt
		// from the restored position when fixed mode comes back.
		isFixed = ((Boolean)pos.remove(pos.size()-1)).booleanValue();
		fixedSize = ((Integer)pos.remove(pos.size()-1)).intValue();
		currentPos = ((Integer) pos.remove(pos.size() - 1)).intValue();
		if(isFixed)
			fixedPos = currentPos;
		return (NodeList) nodeList.remove(nodeList.size() - 1);
	}

	public void setNamespaceResolver(NamespaceResolver resolver) {
		this.resolver = resolver;
	}
    
	public NamespaceResolver getNamespaceResolver() {
		return resolver;
	}
	
	/**
	 * Without a resolver every prefix resolves to null, which makes prefixed extension lookups in
	 * getFunction return null.
	 */
	public String getNamespaceForPrefix(String prefix) {
		if(resolver != null)
			return resolver.getNamespaceURI(prefix);
		return null;
	}

	/**
	 * Lookup order: the static core table; then each table given to addFunctionTable, in the order
	 * added, with the first non-null match winning; then, only for a prefixed name, the extension
	 * table registered for the prefix's namespace URI. A null result means not found.
	 */
	public AbstractFunction getFunction(String functionName) {
		try {
			// make sure built-ins cannot be overwritten
			Class clazz = (Class) functionTable.get(functionName);

			if (clazz != null) {
			    // A fresh instance is made per lookup, needing an accessible no-argument
			    // constructor; a reflection failure is caught below and gives null.
			    AbstractFunction function = (AbstractFunction) clazz.newInstance();
			    function.setFunctionName(functionName);
				return function;
			}
			else if (definedFunctions != null) {
				Iterator i = definedFunctions.iterator();
				while (i.hasNext()) {
					CustomFunctionTable table = (CustomFunctionTable)i.next();
					CustomFunction func = table.getFunction(functionName);
					if (func != null) {
						// Functions from unprefixed tables carry no namespace URI.
						return new CustomFunctionCall(functionName, null, func);
					}
				}
			}
			if (extensionFunctions != null) {
				// Names without a colon stop here, since the constructor always registers
				// extension tables. With prefix m resolved to the EXSLT math URI, m:abs looks up
				// abs in the table registered for that URI and the call gets the local name and
				// the URI.
				int colon = functionName.indexOf(':');
				if (colon == -1)
					return null;
				String namespace = getNamespaceForPrefix(functionName.substring(0, colon));
				if (namespace == null)
					return null;
				CustomFunctionTable table = (CustomFunctionTable)extensionFunctions.get(namespace);
				if (table == null)
					return null;
			
				CustomFunction func = table.getFunction(functionName.substring(colon+1));
				if (func == null) {
					return null;
				}
				else {
					return new CustomFunctionCall(functionName.substring(colon+1), namespace, func);
				}
			}
		}
		catch (InstantiationException e) {
			return null;
		}
		catch (IllegalAccessException e) {
			return null;
		}
		return null;
	}
	
	/**
	 * One table per namespace URI; registering the same URI again replaces the earlier table.
	 */
	public void addExtensionFunctionTable(String namespace, CustomFunctionTable table) {
		if (extensionFunctions == null)
			extensionFunctions = new HashMap(); 
		extensionFunctions.put(namespace, table);
	}
		
	/**
	 * Tables are searched in the order added, so an earlier table wins when two define the same
	 * name.
	 */
	public void addFunctionTable(CustomFunctionTable table) {
		if (definedFunctions == null)
			definedFunctions = new LinkedList();
		definedFunctions.add(table);
	}
	
	/**
	 * Returns null both for an unknown name and for one set to null.
	 */
	public Object getVariable(String name) {
		if (variables != null) {
			return variables.get(name);
		}
		return null;
	}

	/**
	 * The map is created on first use; setting an existing name replaces its value.
	 */
	public void setVariable(String name, Object value) {
		if (variables == null) {
			variables = new HashMap();
		}
		variables.put(name, value);
	}
	
	/**
	 * Events on text nodes are ignored; any other insert or removal clears docOrder and removes
	 * this listener from both mutation types on the current target, which must be the Document.
	 * Removal passes capture true, so it only matches a capture-phase registration. Exceptions are
	 * printed and swallowed so event dispatch goes on.
	 */
	public void handleEvent(Event evt) {
		try {
			if (((org.w3c.dom.Node)evt.getTarget()).getNodeType() == org.w3c.dom.Node.TEXT_NODE) {
				return;
			}
			docOrder.clear();
			// Remove the listeners
			Document doc = (Document) evt.getCurrentTarget();
			((EventTarget)doc).removeEventListener(
				"DOMNodeInserted",
				this,
				true);
			((EventTarget)doc).removeEventListener(
				"DOMNodeRemoved",
				this,
				true);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Core function names, unprefixed, mapped to their implementing classes; getFunction
	 * instantiates a fresh object from these on each lookup.
	 */
	static Map functionTable = new TreeMap();

	/**
	 * Class caches for the table; they are still null when the static block runs, so each entry
	 * there loads its class.
	 */
	static Class lastFuncClass;
	static Class positionFuncClass;
	static Class countFuncClass;
	static Class idFuncClass;
	static Class localNameFuncClass;
	static Class namespaceURIFuncClass;
	static Class nameFuncClass;
	static Class stringFuncClass;
	static Class concatFuncClass;
	static Class startsWithFuncClass;
	static Class containsFuncClass;
	static Class substringBeforeFuncClass;
	static Class substringAfterFuncClass;
	static Class substringFuncClass;
	static Class stringLengthFuncClass;
	static Class normalizeStringFuncClass;
	static Class translateFuncClass;
	static Class booleanFuncClass;
	static Class notFuncClass;
	static Class trueFuncClass;
	static Class falseFuncClass;
	static Class langFuncClass;
	static Class numberFuncClass;
	static Class sumFuncClass;
	static Class floorFuncClass;
	static Class ceilingFuncClass;
	static Class roundFuncClass;

	static {
		functionTable.put("last", 
			lastFuncClass == null ? (lastFuncClass = classForName("com.novell.xpath.functions.LastFunc")) : lastFuncClass);
		functionTable.put("position", 
			positionFuncClass == null ? (positionFuncClass = classForName("com.novell.xpath.functions.PositionFunc")) : positionFuncClass);
		functionTable.put("count", 
			countFuncClass == null ? (countFuncClass = classForName("com.novell.xpath.functions.CountFunc")) : countFuncClass);
		functionTable.put("id", 
			idFuncClass == null ? (idFuncClass = classForName("com.novell.xpath.functions.IDFunc")) : idFuncClass);
		functionTable.put("local-name", 
			localNameFuncClass == null ? (localNameFuncClass = classForName("com.novell.xpath.functions.LocalNameFunc")) : localNameFuncClass);
		functionTable.put("namespace-uri", 
			namespaceURIFuncClass == null ? (namespaceURIFuncClass = classForName("com.novell.xpath.functions.NamespaceURIFunc")) : namespaceURIFuncClass);
		functionTable.put("name", 
			nameFuncClass == null ? (nameFuncClass = classForName("com.novell.xpath.functions.NameFunc")) : nameFuncClass);
		functionTable.put("string",
			stringFuncClass == null ? (stringFuncClass = classForName("com.novell.xpath.functions.StringFunc")) : stringFuncClass);
		functionTable.put("concat", 
			concatFuncClass == null ? (concatFuncClass = classForName("com.novell.xpath.functions.ConcatFunc")) : concatFuncClass);
		functionTable.put("starts-with", 
			startsWithFuncClass == null ? (startsWithFuncClass = classForName("com.novell.xpath.functions.StartsWithFunc")) : startsWithFuncClass);
		functionTable.put("contains", 
			containsFuncClass == null ? (containsFuncClass = classForName("com.novell.xpath.functions.ContainsFunc")) : containsFuncClass);
		functionTable.put("substring-before",	
			substringBeforeFuncClass == null ? (substringBeforeFuncClass = classForName("com.novell.xpath.functions.SubstringBeforeFunc")) : substringBeforeFuncClass);
		functionTable.put("substring-after", 
			substringAfterFuncClass == null ? (substringAfterFuncClass = classForName("com.novell.xpath.functions.SubstringAfterFunc")) : substringAfterFuncClass);
		functionTable.put("substring", 
			substringFuncClass == null ? (substringFuncClass = classForName("com.novell.xpath.functions.SubstringFunc")) : substringFuncClass);
		functionTable.put("string-length", 
			stringLengthFuncClass == null ? (stringLengthFuncClass = classForName("com.novell.xpath.functions.StringLengthFunc")) : stringLengthFuncClass);
		functionTable.put("normalize-space", 
			normalizeStringFuncClass == null ? (normalizeStringFuncClass = classForName("com.novell.xpath.functions.NormalizeStringFunc")) : normalizeStringFuncClass);
		functionTable.put("translate", 
			translateFuncClass == null ? (translateFuncClass = classForName("com.novell.xpath.functions.TranslateFunc")) : translateFuncClass);
		functionTable.put("boolean", 
			booleanFuncClass == null ? (booleanFuncClass = classForName("com.novell.xpath.functions.BooleanFunc")) : booleanFuncClass);
		functionTable.put("not", 
			notFuncClass == null ? (notFuncClass = classForName("com.novell.xpath.functions.NotFunc")) : notFuncClass);
		functionTable.put("true", 
			trueFuncClass == null ? (trueFuncClass = classForName("com.novell.xpath.functions.TrueFunc")) : trueFuncClass);
		functionTable.put("false", 
			falseFuncClass == null ? (falseFuncClass = classForName("com.novell.xpath.functions.FalseFunc")) : falseFuncClass);
		functionTable.put("lang", 
			langFuncClass == null ? (langFuncClass = classForName("com.novell.xpath.functions.LangFunc")) : langFuncClass);
		functionTable.put("number", 
			numberFuncClass == null ? (numberFuncClass = classForName("com.novell.xpath.functions.NumberFunc")) : numberFuncClass);
		functionTable.put("sum", 
			sumFuncClass == null ? (sumFuncClass = classForName("com.novell.xpath.functions.SumFunc")) : sumFuncClass);
		functionTable.put("floor", 
			floorFuncClass == null ? (floorFuncClass = classForName("com.novell.xpath.functions.FloorFunc")) : floorFuncClass);
		functionTable.put("ceiling", 
			ceilingFuncClass == null ? (ceilingFuncClass = classForName("com.novell.xpath.functions.CeilingFunc")) : ceilingFuncClass);
		functionTable.put("round", 
			roundFuncClass == null ? (roundFuncClass = classForName("com.novell.xpath.functions.RoundFunc")) : roundFuncClass);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked error with the same message, so a
	 * missing function class fails initialisation of Context itself.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
