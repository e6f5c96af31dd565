/*
 * Builds a deterministic automaton from an HfoNFA by subset construction, then uses it to check
 * and edit sequences of child elements. States are Integers numbered from 0 in creation order,
 * with state 0 as the lambda closure of the NFA start. transitionsFrom and transitionsTo hold the
 * transition sets leaving and entering each state, and a state is terminating when its NFA subset
 * contains the NFA's terminal state. Forward parsing follows a transition whose schema element
 * label the context accepts as a producer of the instance name, and reverse parsing walks
 * transitionsTo back from the terminating states. insertableAt, insertableFor and getDeletable
 * combine both directions to find which elements can be added or removed while the sequence can
 * still complete.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

class HfoDFA extends HfoElementParser implements Cloneable {
	/**
	 * Count of states created so far; addState uses it as the index of the next new state.
	 */
	int states = 0;
	HfoPreparserVisitor context;
	/**
	 * Indexed by state number, each entry is the Set of HfoTransition leaving that state, or null
	 * if none; the constructor pads it to the state count so get stays in range.
	 */
	private List transitionsFrom = new ArrayList();
	private List transitionsTo = new ArrayList();
	/**
	 * Integer indices of states whose NFA subset contains the NFA terminal state.
	 */
	Set termStates = new HashSet();
	HfoSchemaHelper helper = HfoSchemaHelper.getInstance();
	
	public HfoDFA( HfoPreparserVisitor context, HfoNFA nfa ) {
		this.context = context;

		// An NFA with no states leaves this DFA with no transitions and no terminating states.
		if( nfa.states == 0 ) return;
		List stateSets = new ArrayList();
		// Builds state 0 from the start closure and, recursively, every reachable state; stateSets
		// ends up indexed the same way as the DFA states.
		addState( nfa, nfa.getLambdaClosure( 0 ), stateSets );
		Integer term = new Integer( nfa.termNFAState );
		for( int i = 0; i < stateSets.size(); i++ ) {
			Set s = (Set) stateSets.get( i );
			if( s.contains( term ) ) {
				termStates.add( new Integer( i ) );
			}
		}
		while( transitionsFrom.size() < states ) transitionsFrom.add( null );
		while( transitionsTo.size() < states ) transitionsTo.add( null );
	}
	
	/**
	 * Returns the first outgoing transition whose label can produce the name; if several match,
	 * the HashSet's iteration order decides which one.
	 */
	private HfoTransition getTransition( int fromState, QName elementName, boolean lax ) {
		Set trans = (Set) transitionsFrom.get( fromState );
		if( trans == null ) return null;
		Iterator tr = trans.iterator();
		while( tr.hasNext() ) {
			HfoTransition t = (HfoTransition) tr.next();
			if( context.getProducer( t.label, elementName, lax ) != null ) return t;
		}
		return null;
	}

	/**
	 * Advances by one element in strict mode; returns null for an illegal state or no match, and
	 * that null then stays illegal in later calls.
	 */
	Object parse( Object state, QName instanceQ ) {
		if( !isLegal( state ) ) return null;
		HfoTransition t = getTransition( ((Integer) state).intValue(), instanceQ, false );
		if( t != null ) return new Integer( t.toState );
		return null;
	}
	
	/**
	 * Returns the schema declaration on the matching transition, which governs the instance
	 * element in this state.
	 */
	Element elementFor( Object state, QName instanceQ ) {
		HfoTransition t = getTransition( ((Integer) state).intValue(), instanceQ, false );
		if( t != null ) return t.label;
		return null;
	}

	Object getInitialState() {
		return new Integer( 0 );
	}
	
	/**
	 * States are immutable Integers, so the same object can be shared.
	 */
	Object cloneState( Object state ) {
		return state;
	}

	/**
	 * Null, non-Integer and negative values all mean the parse has failed.
	 */
	boolean isLegal( Object state ) {
		return( state != null && state instanceof Integer && ((Integer) state).intValue() >= 0 );
	}
	
	boolean isTerminating( Object state ) {
		return( isLegal( state ) && termStates.contains( (Integer) state ) );
	}

	/**
	 * Collects the labels leaving the state, expands substitution groups and drops abstract
	 * declarations; if dropping fails, the error is printed and the result is returned anyway.
	 */
	Collection getExpectedElements( Object state ) {
		if( !isLegal( state ) ) return null;
		Collection result = new HashSet();
		Set ts = (Set) transitionsFrom.get( (Integer) state );
		if( ts != null ) {
			Iterator iter = ts.iterator();
			while( iter.hasNext() ) {
				HfoTransition t = (HfoTransition) iter.next();
				result.add( t.label );
			}
		}
		result = context.expandSubstitutionGroup( result );
		try { context.removeAbstract( result ); } catch( XFormsException se ) { System.err.println( se ); }
		return result;
	}
	
	
	/**
	 * A label is offered only if, after taking it from the insertion state, a path still reaches a
	 * state from which afterElements parse back to a terminating state.
	 */
	Collection insertableAt( Object state, List afterElements ) {
		Collection result = new HashSet();
		Integer insertState = (Integer) state;
		if( !isLegal( insertState ) ) return result;
		Set endStates = reverseParse( termStates, afterElements, false );
		
		Set trans = (Set) transitionsFrom.get( insertState );
		if( trans == null || trans.size() == 0 ) return result;
		Iterator iter = trans.iterator();
		while( iter.hasNext() ) {
			HfoTransition t = (HfoTransition) iter.next();
			if( hasNoncyclicPath( t.toState, endStates ) ) result.add( t.label );
		}
		
		result = context.expandSubstitutionGroup( result );
		try { context.removeAbstract( result ); } catch( XFormsException se ) { System.err.println( se ); }
		return result;
	}

	/**
	 * Steps back over one element: for each target state, it collects the source of every incoming
	 * transition whose label produces the name.
	 */
	private Set reverseParseable( Set toStates, QName elementName, boolean lax ) {
		Set result = new HashSet();
		Iterator iter = toStates.iterator();
		while( iter.hasNext() ) {
			Integer toState = (Integer) iter.next();
			Set trans = (Set) transitionsTo.get( toState );
			if( trans == null ) continue;
			Iterator tr = trans.iterator();
			while( tr.hasNext() ) {
				HfoTransition t = (HfoTransition) tr.next();
				if( context.getProducer( t.label, elementName, lax ) != null ) result.add( new Integer( t.fromState ) );
			}
		}
		return result;
	}
	
	// Parse DFA from right-to-left
	private Set reverseParse( Set term, List instanceChildren, boolean lax ) {
		// With no children, the terminating states themselves are the answer.
		Set candidates = new HashSet( term );
		if( instanceChildren == null || instanceChildren.size() == 0 ) return candidates;
		
		// Stops once no candidate remains, since reverse-parsing an empty set gives an empty set
		// again.
		for( int child = instanceChildren.size() -1; child >= 0 && candidates.size() > 0; child-- ) {
			Set nextCandidates;
			// Elements are matched by their QName and QNames directly; any other entry is cast to
			// String and used as a name with no namespace.
			if( instanceChildren.get( child ) instanceof Element ) nextCandidates = reverseParseable( candidates, SchemaUtil.getQName( (Element) instanceChildren.get( child ) ), lax );
			else if( instanceChildren.get( child ) instanceof QName ) nextCandidates = reverseParseable( candidates, (QName) instanceChildren.get( child ), lax );
			else {
				System.err.println( "Deprecated use of String in DFA" );
				nextCandidates = reverseParseable( candidates, new QName( (String) instanceChildren.get( child ) ), lax );
			}
			candidates = nextCandidates;
		}
		
		return candidates;
	}
	
	/**
	 * Breadth-first search over transitionsFrom that succeeds when any end state is dequeued,
	 * including startState itself; it does not check whether the path contains a cycle.
	 */
	private boolean hasNoncyclicPath( int startState, Set endStates ) {
		Set traversedStates = new HashSet();
		List untraversedStates = new LinkedList();
		untraversedStates.add( new Integer( startState ) );
		while( untraversedStates.size() > 0 ) {
			Integer state = (Integer) untraversedStates.get( 0 );
			if( endStates.contains( state ) ) return true;
			traversedStates.add( state );
			untraversedStates.remove( 0 );
			Set out = (Set) transitionsFrom.get( state );
			if( out == null ) continue;
			Iterator iter = out.iterator();
			while( iter.hasNext() ) {
				HfoTransition t = (HfoTransition) iter.next();
				Integer to = new Integer( t.toState );
				if( !traversedStates.contains( to ) ) untraversedStates.add( to );
			}
		}
		return false;
	}
	
	/**
	 * Succeeds if some path from startStates takes a transition whose label laxly produces label
	 * and then reaches an end state, either directly or later through hasNoncyclicPath.
	 */
	private boolean derivableThrough( Set startStates, QName label, Set endStates ) {
		Set derivableStates = new HashSet();
		Set traversedStates = new HashSet();
		List untraversedStates = new LinkedList(startStates);
		while( untraversedStates.size() > 0 ) {
			Integer state = (Integer) untraversedStates.get( 0 );
			traversedStates.add( state );
			untraversedStates.remove( 0 );
			Set out = (Set) transitionsFrom.get( state );
			if( out == null ) continue;
			Iterator iter = out.iterator();
			while( iter.hasNext() ) {
				HfoTransition t = (HfoTransition) iter.next();
				if( context.getProducer( t.label, label, true ) != null ) {
					Integer to = new Integer( t.toState );
					if( endStates.contains( to ) ) return true;
					derivableStates.add( to );
					// Matched targets are marked traversed so the search does not expand them
					// itself; they are checked afterwards.
					traversedStates.add( to );
				}
				Integer to = new Integer( t.toState );
				if( !traversedStates.contains( to ) ) untraversedStates.add( to );
			}
		}
		
		Iterator iter = derivableStates.iterator();
		while( iter.hasNext() ) {
			Integer s = (Integer) iter.next();
			if( hasNoncyclicPath( s, endStates ) ) return true;
		}
		return false;
	}
	
	/**
	 * Returns every transition anywhere in the DFA that matches the label, so parsing can resume
	 * at any state.
	 */
	private Set getTransitionsFor( QName label, boolean lax ) {
		Set result = new HashSet();
		Iterator stateIter = transitionsFrom.iterator();
		while( stateIter.hasNext() ) {
			Set stateSet = (Set) stateIter.next();
			if( stateSet == null ) continue;
			Iterator transIter = stateSet.iterator();
			while( transIter.hasNext() ) {
				HfoTransition t = (HfoTransition) transIter.next();
				if( context.getProducer( t.label, label, lax ) != null ) result.add( t );
			}
		}
		return result;
	}
	
	/**
	 * Keeps only the transitions that leave fromStates, land in endStates and produce the label.
	 */
	private Set getTransitionsFor( Set fromStates, QName label, Set endStates, boolean lax ) {
		Set result = new HashSet();
		Iterator stateIter = fromStates.iterator();
		while( stateIter.hasNext() ) {
			int s = ((Integer) stateIter.next()).intValue();
			Set stateSet = (Set) transitionsFrom.get( s );
			if( stateSet == null ) continue;
			Iterator transIter = stateSet.iterator();
			while( transIter.hasNext() ) {
				HfoTransition t = (HfoTransition) transIter.next();
				if( endStates.contains( new Integer( t.toState ) ) && context.getProducer( t.label, label, lax ) != null ) result.add( t );
			}
		}
		return result;
	}
	
	/**
	 * Returns children with produce placed at every gap where it fits, or a related schema QName
	 * where only that fits. Returns children unchanged if an entry is neither a QName nor an
	 * Element, or if strict parsing fails.
	 */
	List insertableFor( List children, QName produce, boolean lax ) {
		// Forward pass: parsedTransition[i] holds the transitions that may have consumed child i,
		// kept as sets so lax recovery can follow several paths.
		Set[] parsedTransition = new Set[children.size()];
		for( int i = 0; i < children.size(); i++ ) {
			QName q;
			if( children.get( i ) instanceof QName ) q = (QName) children.get( i );
			else if( children.get( i ) instanceof Element ) q = SchemaUtil.getQName( (Element) children.get( i ) );
			else return children;
			// The first child starts from state 0; if it cannot match there, any matching
			// transition in the DFA is accepted, so a partial sequence can sit anywhere.
			if( i == 0 ) {
				HfoTransition t = getTransition( 0, q, lax );
				if( t != null ) parsedTransition[0] = Collections.singleton( t );
				else parsedTransition[0] = getTransitionsFor( q, lax );
			} else {
				if( parsedTransition[i-1] == null ) continue;
				parsedTransition[i] = new HashSet();
				Iterator iter = parsedTransition[i-1].iterator();
				while( iter.hasNext() ) {
					HfoTransition t = getTransition( ((HfoTransition) iter.next()).toState, q, lax );
					if( t != null ) parsedTransition[i].add( t );
				}
				// Strict mode gives up and returns children unchanged; lax mode skips the child by
				// carrying the previous transitions forward.
				if( parsedTransition[i].size() == 0 ) {
					if( !lax ) return children;
					parsedTransition[i] = parsedTransition[i-1];
				}
			}
		}

		// Backward pass from the gap after the last child down to the gap before the first;
		// fromStates are the states reached before gap i.
		List result = new ArrayList();
		Set endStates = termStates;
		for( int i = children.size(); i >= 0; i-- ) {
			Set fromStates = new HashSet();
			if( i > 0 && parsedTransition[i-1] != null ) {
				Iterator iter = parsedTransition[i-1].iterator();
				while( iter.hasNext() ) {
					HfoTransition t = (HfoTransition) iter.next();
					fromStates.add( new Integer( t.toState ) );
				}
			} else fromStates.add( new Integer( 0 ) );
			if( i < children.size() ) {
				Object ch = children.get( i );
				// Before this step, endStates covers the children after child i; reverse-parsing
				// child i extends it to the suffix starting at child i, which is what gap i needs.
				if( ch instanceof Element ) endStates = reverseParseable( endStates, SchemaUtil.getQName( (Element) ch ), lax );
				else if( ch instanceof QName ) endStates = reverseParseable( endStates, (QName) ch, lax );
			}
			// No state is known before this gap, so only the child is kept.
			if( fromStates.size() == 0 ) {
				if( i < children.size() ) result.add( children.get( i ) );
				continue;
			}
			// A direct fit adds produce after child i; because result is built back to front and
			// reversed at the end, produce lands just before child i.
			Iterator iter = getTransitionsFor( fromStates, produce, endStates, lax ).iterator();
			if( iter.hasNext() ) {
				HfoTransition t = (HfoTransition) iter.next();
				if( i < children.size() ) result.add( children.get( i ) );
				result.add( produce );
			} else {
				if( i < children.size() ) result.add( children.get( i ) );
				// With no direct fit, the first transition found whose label produces the name and
				// still reaches completion, or from which produce is derivable, adds its label's
				// QName. It adds produce itself for an any wildcard, and nothing for an abstract
				// label.
				iter = fromStates.iterator();
				iterStates:
				while( iter.hasNext() ) {
					int fromState = ((Integer) iter.next()).intValue();
					Set stateSet = (Set) transitionsFrom.get( fromState );
					if( stateSet == null ) continue;
					Iterator transIter = stateSet.iterator();
					while( transIter.hasNext() ) {
						HfoTransition t = (HfoTransition) transIter.next();
						Element p = context.getProducer( t.label, produce, lax );
						if( p != null ) {
							if( hasNoncyclicPath( t.toState, endStates ) || endStates.contains( new Integer( t.toState ) ) ) {
							    if( t.label.getLocalName().equals("any") ) {
							        result.add( produce );
							        break iterStates;
							    }
							    try {
							    	if( !context.isAbstract( t.label ) ) result.add( helper.getQName( t.label ) );
							    } catch( XFormsException se ) {
							    	System.err.println( se );
							    }
								break iterStates;
							}
						} else if( derivableThrough( Collections.singleton( new Integer( t.toState ) ), produce, endStates ) ) {
						    if( t.label.getLocalName().equals("any") ) {
						        result.add( produce );
						        break iterStates;
						    }
						    try {
						    	if( !context.isAbstract( t.label ) ) result.add( helper.getQName( t.label ) );
						    } catch( XFormsException se ) {
						    	System.err.println( se );
						    }
							break iterStates;
						}
					}
				}
			}
		}
		// Example: with 0-a->1-b->2, state 2 terminating, children [a] and produce b, gap 1 fits
		// through 1-b->2 and gap 0 finds nothing. The result is built as [b, a] and reversed to
		// [a, b].
		Collections.reverse( result );
		return result;
	}

	/**
	 * Child i is deletable when the list without it still parses to a terminating state; each
	 * child is tried on its own, so removing two listed children together may fail.
	 */
	List getDeletable( List instanceChildren ) {
		ArrayList result = new ArrayList();
		for( int i = 0; i < instanceChildren.size(); i++ ) {
			List delChildren = new ArrayList( instanceChildren.subList( 0, i ) );
			delChildren.addAll( instanceChildren.subList( i + 1, instanceChildren.size() ) );
			if( isTerminating( parse( delChildren ) ) ) result.add( instanceChildren.get( i ) );
		}
		return result;
	}
	
	/**
	 * Subset construction: the lambda closure of fromNFAStates is one DFA state, found by set
	 * equality in stateSets. A new closure gets the next index, then each element label the NFA
	 * can follow adds the target closure recursively and records the transition in both tables.
	 */
	public int addState( HfoNFA nfa, Set fromNFAStates, List stateSets ) {
		Set closure = new HashSet();
		Iterator nfastates = fromNFAStates.iterator();
		while( nfastates.hasNext() ) {
			Integer state = (Integer) nfastates.next();
			closure.addAll( nfa.getLambdaClosure( state ) );
		}
		int dfaStart = stateSets.indexOf( closure );
		if( dfaStart == -1 ) {
			// Registered before recursing, so a cycle back to this closure finds it through
			// indexOf and the recursion ends.
			stateSets.add( closure );
			dfaStart = states;
			states++;
			Map reachable = nfa.getReachable( closure );
			Iterator dfalabels = reachable.keySet().iterator();
			while( dfalabels.hasNext() ) {
				Element e = (Element) dfalabels.next();
				Set reach = (Set) reachable.get( e );
				int dfaEnd = addState( nfa, reach, stateSets );
				// Both lists are padded with nulls up to the needed index before set, because
				// recursion can create states beyond their current size.
				HfoTransition t = new HfoTransition( dfaStart, dfaEnd, e );
				while( transitionsFrom.size() <= dfaStart ) transitionsFrom.add( null );
				while( transitionsTo.size() <= dfaEnd ) transitionsTo.add( null );
				Set s = (Set) transitionsFrom.get( dfaStart );
				if( s == null ) {
					s = new HashSet();
					transitionsFrom.set( dfaStart, s );
				}
				s.add( t );
				s = (Set) transitionsTo.get( dfaEnd );
				if( s == null ) {
					s = new HashSet();
					transitionsTo.set( dfaEnd, s );
				}
				s.add( t );
			}
			return dfaStart;
		}
		return dfaStart;
	}

	/**
	 * Joins the formatted QNames of all transitions leaving the state with " | ", or returns the
	 * localized nothing string when no transition leaves it.
	 */
	private String getDFASymbols( int state ) {
		Set trans = (Set) transitionsFrom.get( state );
		if( trans == null ) return HfoSchemaPropertyUtil.getString("nothing");
		String result = "";
		Iterator tr = trans.iterator();
		while( tr.hasNext() ) {
			HfoTransition t = (HfoTransition) tr.next();
			QName q = helper.getQName(t.label);
			result += HfoSchemaHelper.formatQName( q, false );
			if(tr.hasNext()) result += " | ";
		}
		return result;
	}
	

	/**
	 * Like the method above, but only labels whose name equals localName count; returns an empty
	 * string if transitions exist but none match.
	 */
	private String getDFASymbols( int state, String localName ) {
		Set trans = (Set) transitionsFrom.get( state );
		if( trans == null ) return HfoSchemaPropertyUtil.getString("nothing");
		String result = "";
		Iterator tr = trans.iterator();
		while( tr.hasNext() ) {
			HfoTransition t = (HfoTransition) tr.next();
			if( HfoSchemaHelper.getName( t.label ).equals( localName ) ) {
				if( result.length() > 0 ) result += " | ";
				result += HfoSchemaHelper.formatQName( helper.getQName(t.label), false );
			}
		}
		return result;
	}
}
