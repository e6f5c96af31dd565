/*
 * Holds an NFA whose states are consecutive integers and whose transitions are either labelled by
 * a schema Element or lambda. Builders call addState and addTransition. getLambdaClosure computes
 * and caches the states reachable through lambda moves alone. getReachable groups the states one
 * labelled move away by label, merging labels that share a QName, with "any" wildcards kept apart.
 */
package com.novell.xforms.schema.handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**  
  * A non-deterministic finite state machine (NFA) that accepts on 
  * XML tokens.
  */
class HfoNFA 
{
	/**
	 * Count of states, which is also the next id addState hands out.
	 */
	int states = 0;
	Set transitions;
	int termNFAState;
	/**
	 * Closure cache indexed by state number; sized to states when created and grown when states
	 * are added afterwards.
	 */
	Set[] lambdaClosure;
	HfoPreparserVisitor context;
    final HfoSchemaHelper helper = HfoSchemaHelper.getInstance();

	HfoNFA( HfoPreparserVisitor context ) 
	{
		transitions = new HashSet();
		this.context = context;
	}
	
	void addTransition( int from, int to, Element e )
	{
		transitions.add( new HfoTransition( from, to, e ) );
	}
	
	void addTransition( int from, int to )
	{
		transitions.add( new HfoTransition( from, to ) );
	}
	
	/**
	 * Ids start at 0 and increase by one per call.
	 */
	int addState() 
	{
		return states++;
	}
	
	/**
	 * Returns null, with a message, for a state not yet created; callers get the cached set
	 * itself.
	 */
	Set getLambdaClosure( int nfastate ) 
	{
		if ( nfastate >= states ) 
		{
			System.err.println( "Error - cannot get lambda closure for state " +
				nfastate + " since there are only " + states + " states." );
			return null;
		}
		
		// look up, if cached
		if ( lambdaClosure == null ) 
		{
			lambdaClosure = new Set[states];
		}
		else if ( nfastate < lambdaClosure.length )
		{
			Set chain = lambdaClosure[nfastate];
			if ( chain != null ) 
			{
				return chain;
			}
		}
		else
		{
			// states were added since the cache was created
			Set[] grown = new Set[states];
			System.arraycopy( lambdaClosure, 0, grown, 0, lambdaClosure.length );
			lambdaClosure = grown;
		}
		
		// not cached ... construct closure
		Set chain = new HashSet();
		// Each state belongs to its own closure.
		chain.add( new Integer( nfastate ) );
		
		Set prev = new HashSet();
		// Fixed-point loop that expands only the states added in the previous round; with lambda
		// edges 0→1 and 1→2, rounds add 1, then 2, then nothing, giving {0,1,2}.
		while ( ! chain.equals( prev ) ) 
		{
			Set newStates = new HashSet( chain );
			newStates.removeAll( prev );
			prev = new HashSet(chain);
			Iterator newIter = newStates.iterator();
			while ( newIter.hasNext() ) 
			{
				Integer state = (Integer)newIter.next();
				Iterator transitionIter = transitions.iterator();
				while ( transitionIter.hasNext() )
				{
					HfoTransition transition = (HfoTransition)transitionIter.next();
					if ( transition.fromState == state.intValue() && transition.isLambda ) 
					{
						chain.add( new Integer( transition.toState ) );
					}
				}
			}
		}
		
		lambdaClosure[nfastate] = chain;
		return chain;
	}
	
	/**
	 * Maps each label Element to its target states; only non-lambda transitions leaving a member
	 * of nfaStates, which must hold Integer values, count.
	 */
	Map getReachable( Set nfaStates ) 
	{
		Map reachable = new HashMap();

		// summarily identify all states reachable from these states
		// with a single non-lambda transition arc
		Iterator iter = transitions.iterator();
		while ( iter.hasNext() ) 
		{
			HfoTransition t = (HfoTransition)iter.next();
			if ( t.isLambda || ! nfaStates.contains( new Integer( t.fromState ) ) ) 
			{
				continue;
			}
			
			Set reach = null;
			// same label, reuse reachability set.
			if ( reachable.get( t.label ) != null ) 
			{
				reach = (Set)reachable.get( t.label );
			} 
			else if ( ! t.label.getLocalName().equals( "any" ) ) 
			{
				Iterator rIter = reachable.keySet().iterator();
				while ( rIter.hasNext() ) 
				{
					Element e = (Element)rIter.next();
					if ( helper.getQName( e ).equals( helper.getQName( t.label ) ) ) 
					{
						reach = (Set)reachable.get( e );
						break;
					}
				}
				if ( reach == null ) 
				{
					reach = new HashSet();
					reachable.put( t.label, reach );
				}
			} 
			else
			{
				reach = new HashSet();
				reachable.put( t.label, reach );
			}
			reach.add( new Integer( t.toState ) );
		}
		
		return reachable;
	}
	
	private void dump()
	{
		System.err.println( "NFA States: " + states );
		System.err.println( "NFA Transitions: ");	
		Iterator iter = transitions.iterator();
		while ( iter.hasNext() ) 
		{
			System.err.println( iter.next().toString() );
		}
	}
}
