/*
 * Base for the axis walkers. evaluate chooses the context positions, doWalk asks the subclass's
 * walk for each context node's axis nodes, and filterPredicates narrows each list. The survivors
 * merge into a set ordered by the axis comparator. createReturnType turns that set into a
 * document-ordered list and either evaluates the next step on it or returns it. The set, the
 * scratch lists and the context are fields that are overwritten on every evaluation.
 */
package com.novell.xpath.axis;

import com.novell.xpath.Context;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.Expression;
import com.novell.xpath.objects.NodeListImpl;
import com.novell.xpath.objects.XPathNodeList;
import com.novell.xpath.objects.XPathObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Node;

/**
 * AxisWalker
 * AxisWalker is Visitor.  
 */
public abstract class AxisWalker implements Expression {
	// the comparator to sort node according to the document order.
	public final static Comparator FORWARD = new ForwardAxesComparator();
	public final static Comparator BACKWARD = new ReverseAxesComparator();
	
	NodeTest nodeTest;
	
	// Composite of walker
	Expression nextStep;
	ArrayList predicates;

	// visiting context
	Context context;

	// the axis result, sorted by document order.
	Set axisSet;

	public AxisWalker() {
		// isForwardAxes is called during construction, before subclass fields are set, so
		// implementations must answer from constants.
		axisSet = new TreeSet(isForwardAxes()?FORWARD:BACKWARD);
	}

	/**
	 * setPosition
	 * @see com.novell.xpath.Expression#setPosition(int, int)
	 */
	int offset, length;
	public void setPosition(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public XPathObject evaluate(Context context) throws EvaluationException {
		this.context = context;
		// empty the result list 
		axisSet.clear();
		// context is empty
		if (context.getContextSize()==0)
			return XPathNodeList.EMPTY;
		
		// A fixed context limits the walk to that one position; otherwise positions 0 through size
		// minus 1 are visited.
		int start =  (context.isFixed())?context.getFixedPosition():0;
		int end =  (context.isFixed())?context.getFixedPosition()+1:context.getContextSize();
		
		// unfix it
		context.unFixed(); 
		
		doWalk(context, start, end, axisSet);
		
		return createReturnType(context, axisSet);
	}

	LinkedList lst = new LinkedList();
	/**
	 * @param context
	 * @param end
	 * @param axisSet
	 * @throws EvaluationException
	 */
	public void doWalk(Context context, int start, int end, Set axisSet) throws EvaluationException {
		long time = 0;
		// Predicates run on each context node's own list before merging, so positions count within
		// that list. For a reverse axis the list is nearest first: siblings a, b, c before the
		// node give c, b, a for preceding-sibling, and a predicate of 1 keeps c.
		for(int j=start;j<end;j++) {
			lst.clear();
			context.setContextPosition(j);
			walk(context.getContextNode(), lst);
			filterPredicates(context, lst);
			long startTime = System.currentTimeMillis();
			// The set drops nodes reached from several context nodes and orders the rest with the
			// axis comparator.
			axisSet.addAll(lst);
			long endTime = System.currentTimeMillis();
			time = endTime-startTime;
		}
	}

	// reduce the instance number of NodeListImpl.SingleNodeList
	NodeListImpl.SingleNodeList single = new NodeListImpl.SingleNodeList();
	/**
	 * Set by the setPredicate
	 * @param context
	 * @param steps
	 * @throws EvaluationException
	 */
	public void  filterPredicates(Context context, Collection steps) throws EvaluationException {
		if (predicates == null)
			return ;
		for(int i=0;i<predicates.size();i++) {
			Expression predicate = (Expression)predicates.get(i);
			context.firePredicateStart(this, predicate);
			context.pushNodeList(single);
			int k=0;
			// Positions and size come from the list as it was before this predicate, so a later
			// predicate renumbers only the survivors; with [2][1], the second node is now at
			// position 0 and is kept.
			int size=steps.size();
			for(Iterator iter = steps.iterator();iter.hasNext();) {
				Node n = (Node)iter.next();
				context.setFixedPosition(k,size); 
				single.setSingle(n);
				if (predicate.evaluate(context).getBoolean())
					context.firePredicate(context.getContextNode(),true);
				else {
					iter.remove();
					context.firePredicate(context.getContextNode(),false);
				}
 				k++;
			}
			context.popNodeList();
			context.firePredicateEnd();

		}
	}

	NodeListImpl resultList = new NodeListImpl();
	/**
	 * Create the Return type always be the XPathNodeList.
	 * @param context
	 * @param set the result of the current axis evaluation
	 * @return the value of this axis.
	 * @throws EvaluationException
	 */
	public XPathObject createReturnType(Context context, Set set) throws EvaluationException {
		resultList.clear();
		resultList.ensureCapacity(set.size());
		// A reverse axis set is sorted against document order, so reading it backwards gives
		// document order.
		if (!isForwardAxes()) {
			Object[] items = set.toArray();
			for(int i=0;i<items.length;i++) {
				Node node = (Node)items[items.length-1-i];
				resultList.add(node);
			}	
		}else
			resultList.addAll(set);
		
		// An empty result ends the path here; otherwise the list becomes the context node list of
		// the next step, whose result stands for the whole remainder.
		if (nextStep != null && set.size() > 0) {
			context.fireStep(nextStep,resultList);
			context.pushNodeList(resultList);
			context.unFixed();
			XPathObject obj = nextStep.evaluate(context);
			context.popNodeList();
			return obj;
		}
		context.fireSelectedNodeList(resultList);
		return new XPathNodeList(resultList);
	}

	public void setNodeTest(NodeTest nodeTest) {
		this.nodeTest = nodeTest;
	}

	public void setNextStep(Expression expression) {
		this.nextStep = expression;
	}

	public void setPredicate(PredicateTest predicate) {
		predicates = new ArrayList();
		// Following the chain keeps predicates in written order; a null argument leaves an empty
		// list.
		for(PredicateTest t = predicate;t != null;t=(PredicateTest)t.getNextExpression())
			predicates.add(t);
	}

	public abstract boolean isForwardAxes();

	public abstract void walk(Node contextNode, Collection currentSet) throws EvaluationException; 

	public boolean acceptNodeTest(Node node) {
		// A null node test accepts every node; the event uses the context stored by evaluate, so
		// walk must only run inside an evaluation.
		boolean test = (nodeTest == null||nodeTest.testMatching(node));
		context.fireNodeTest(nodeTest,node,test);
		return test;
	}
	
	public boolean shouldSort() {
		return  predicates == null;

	}

}
