package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
    Applies substitution groups to grammar parsing. 
    
    A list of representative elements is passed. When an instance element is successfully parsed, 
    that element or any element in its substitution group is removed from the list.
    
*/
class
HfoAllGroupParser extends
	HfoElementParser
{
	HfoAllGroupParser( HfoPreparserVisitor context, Set schemaElements, boolean isRequired )
	{
		this.context = context;
		this.schemaElements = schemaElements;
		this.isRequired = isRequired;
	}
	
	// state - list of schema elements to be processed
	Object //Set
	getInitialState()
	{
		// This is a fresh copy, because parse removes consumed members from the state in place.
		return new HashSet( schemaElements );
	}
	
	Object // Set
	cloneState( Object state )
	{
		// A null or non-Set state clones to null, which every method here treats as a failed
		// parse.
		return isLegal( state ) ? (Object) new HashSet( (Set) state )
		   : null;
	}
	
	boolean
	isTerminating( Object/*Set*/ state )
	{
		if( ! isLegal( state ) ) return false;
		Set stateSet = (Set) state;
		// An optional group with nothing consumed may end here; otherwise it ends only when no
		// unconsumed member is required.
		if( ! isRequired	&& stateSet.equals( schemaElements ) )
			return true;
		else
		{
			Iterator i = stateSet.iterator();
			while( i.hasNext() )
			{
				Element schemaElement = (Element) i.next();
				if( HfoComplexTypeAll.isRequired( schemaElement ) )
					return false;
			}
			return true;
		}
	}
	
	/** 
		If an instance element is in the schema element list, or in the list's substitution group,
       	parsing was successful;  the element is removed from the state list.
        Otherwise parsing fails and null is returned.
	*/
	Object // Set 
	parse ( Object state, QName instanceQ )
	{
		if( ! isLegal( state ) )
			return null;
		Iterator i = ((Set)state).iterator();
		while( i.hasNext() )
		{
	   		Element schemaElement = (Element) i.next();
	   		Element p = context.getProducer( schemaElement, instanceQ, false );
	   		if (p != null)
	   		{
	   			// Only the first matching member is consumed, and the caller's state object is
	   			// changed; clone it first to keep it.
	   			i.remove();
	   			return state; // success
	   		}
	    }
		return null; // failure
   }

   Element
   elementFor( Object state, QName instanceQ )
   {
   	if( ! isLegal( state ) )
   	   	return null;
	  	Iterator i = ((Set)state).iterator();
	   	while( i.hasNext() )
	   	{
	   	  Element schemaElement = (Element) i.next();
	   	  Element p = context.getProducer( schemaElement, instanceQ, false );
	   	  if (p != null)
	   	  {
	   		return schemaElement; // success
	   	  }
	  	}
	   	return null; // failure
   }

	boolean
	isLegal( Object state )
	{
		return state != null && state instanceof Set;
	}

	Collection
	getExpectedElements( Object state ) // returns unmodifiable set
	{
		return isLegal( state ) ? (Collection) Collections.unmodifiableSet( (Set) state ) : null;
	}

	Collection
	insertableAt( Object state, List/*<qname>*/ afterElements )
	{
		if( ! isLegal( state ))
			return null;
		// This parses a copy, since parsing consumes the list of following elements.
		state = parse( state, new ArrayList( afterElements ) ); 
		if( ! isLegal( state ))
			return null;
		// The candidates are the unconsumed members plus their substitution group members, without
		// abstract ones.
		Collection result = context.expandSubstitutionGroup( (Set) state );
		try
		{
			context.removeAbstract( result );
		}
		catch( XFormsException ex )
		{
			ex.printStackTrace();
		}
		return result;
	}

	List/*<QName>*/
	insertableFor( List/*<QName>*/ children, QName produce, boolean lax )
	{
	  List instanceElements = new ArrayList( children );
	  // parsing consumes the list; the resulting state holds the unused schema elements
	  Set unused = (Set)parse( instanceElements );
	  // Strict mode returns the caller's list itself when any child was left unmatched.
	  if( !lax && instanceElements.size() > 0 )
		return children;
	  else {
		// This is a fresh copy, because the first one was consumed by the parse.
		instanceElements = new ArrayList( children );
  		for( Iterator i = unused.iterator(); i.hasNext(); )
  		{
  	   		Element e = (Element)i.next();
  	   		Element p = context.getProducer( e, produce, lax );
  	   		if (p != null)
  	   		{
  	   			instanceElements.add( HfoSchemaHelper.getInstance().getQName( p ) );
  	   		}
    	}
      }
   	return instanceElements; 	
   }

   HfoPreparserVisitor context; // used for getProducer
   Set schemaElements;
   boolean isRequired;
}
