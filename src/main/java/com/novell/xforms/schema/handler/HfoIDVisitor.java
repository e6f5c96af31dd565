/*
 * Finds the attributes of an instance document whose schema declaration is of type ID, and uses
 * that set to check IDREF, IDREFS and ID uniqueness. getInstanceIDs pairs the instance root with
 * global schema elements of the same local name. visitElement then resolves refs and the element's
 * type. visitComplexType gathers ID attributes on the instance element and recurses into the
 * instance children through visit, which dispatches on the kind of schema element. Each check
 * rebuilds the whole ID set, and nothing is cached between calls.
 */
package com.novell.xforms.schema.handler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**  
 * Visits the schema and instance to determine all instance IDs 
 * that exist in the schema, 
 * also checks IDREFs for validity, and determines uniqueness of an ID 
 */
class HfoIDVisitor 
{
	/**
	 * Resolves global elements, refs, groups, attribute groups and types for the whole walk.
	 */
	HfoPreparserVisitor context;
    final HfoSchemaHelper helper = HfoSchemaHelper.getInstance();

	public HfoIDVisitor( HfoPreparserVisitor context )
	{
		this.context = context;
	}
	
	/**
	 * Returns the ID-typed Attr nodes under instanceRoot, or an empty set when no global element
	 * of its namespace has its local name; visitElement then also compares full QNames.
	 */
	public Set getInstanceIDs( Element instanceRoot )
	{
		Set result = new HashSet();
		
		Iterator iter = 
			context.getGlobalElements( instanceRoot.getNamespaceURI() ).iterator();
		while ( iter.hasNext() )
		{
			Element schemaE = (Element)iter.next();
			if ( SchemaUtil.getAttributeValue( schemaE, "name" ).equals( instanceRoot.getLocalName() ) ) 
			{
				result.addAll( visitElement( schemaE, instanceRoot ) );
			}
		}
		
		return result;
	}
	
	/**
	 * True when any ID attribute's value equals value exactly; the ID set is recomputed on every
	 * call.
	 */
	public boolean isValidIDREF( Element instanceRoot, String value )
	{
		Set s = getInstanceIDs( instanceRoot );
		
		Iterator iter = s.iterator();
		while ( iter.hasNext() ) 
		{
			Attr attr = (Attr)iter.next();
			if ( attr.getValue().equals( value ) ) return true;
		}
		return false;
	}
	
	public boolean isValidIDREFS( Element instanceRoot, String values ) 
	{
		// The default delimiters are whitespace, so an empty or all-blank string yields no tokens
		// and the method returns true; each token triggers a full rescan of the instance.
		StringTokenizer tok = new StringTokenizer( values );
		while ( tok.hasMoreTokens() ) 
		{
			String t = tok.nextToken();
			if ( ! isValidIDREF( instanceRoot, t ) ) return false;
		}
		return true;
	}
	
	/**
	 * Two Attr nodes count as the same attribute when their owner elements are equal and their
	 * node names match.
	 */
	private static boolean attributesEqual( Attr a1, Attr a2 ) 
	{
		return 
			( a1.getOwnerElement().equals( a2.getOwnerElement() ) &&
			  a1.getNodeName().equals( a2.getNodeName() ) );
	}
	
	/**
	 * Unique when no other ID attribute in the document has this value; the checked attribute is
	 * excluded, so an element with id="a" checking "a" passes unless another element also carries
	 * id="a".
	 */
	public boolean isUniqueID( Attr instanceAtt, String value )
	{	
		Set s = getInstanceIDs( instanceAtt.getOwnerElement().getOwnerDocument().
			getDocumentElement() );
			
		Iterator iter = s.iterator();
		while ( iter.hasNext() ) 
		{
			Attr attr = (Attr)iter.next();
			if ( attr.getValue().equals( value ) &&
				 ! attributesEqual( attr, instanceAtt ) ) return false;
		}
		return true;
	}
	
	/**
	 * No self-exclusion here, so any existing ID attribute with this value makes it non-unique.
	 */
	public boolean isUniqueID( Element instanceE, String value )
	{	
		Set s = getInstanceIDs( instanceE.getOwnerDocument().
			getDocumentElement() );
			
		Iterator iter = s.iterator();
		while ( iter.hasNext() ) 
		{
			Attr attr = (Attr)iter.next();
			if ( attr.getValue().equals( value ) ) return false;
		}
		return true;
	}
	
	/**
	 * Element declarations are entered only when their QName matches the instance element;
	 * referenced attribute groups and groups are expanded, extension has its own handling, and
	 * anything else, including a group without ref, descends into its schema children against the
	 * same instance element.
	 */
	protected Set visit( Element schemaE, Element instanceE )
	{
		String name = schemaE.getLocalName();
		if ( name.equals( "element" ) ) 
		{
			if ( helper.getQName( schemaE ).equals( SchemaUtil.getQName( instanceE ) ) )
			{
				return visitElement( schemaE, instanceE );
			}
			else
			{
				return Collections.EMPTY_SET;
			}
		}
		else if ( name.equals( "attributeGroup" ) ) 
		{
			if ( SchemaUtil.getAttributeValue( schemaE, "ref" ) != null ) 
			{
				return visitChildren( context.getAttributeGroup( schemaE ), instanceE );
			}
		} 
		else if ( name.equals( "group" ) ) 
		{
			if ( SchemaUtil.getAttributeValue( schemaE, "ref" ) != null) 
			{	
				// An unresolvable group ref contributes nothing rather than failing.
				Element group = context.getGroup( schemaE, SchemaUtil.getAttributeValue( schemaE, "ref" ) );
				if ( group == null )  
				{
					return Collections.EMPTY_SET;
				}				
				return visitChildren( group, instanceE );
			}
		} 
		else if ( name.equals( "extension" ) ) 
		{
			return visitExtension( schemaE, instanceE );
		}
		return visitChildren( schemaE, instanceE );
	}
	
	/**
	 * Unions visit over each schema child, all against the same instance element.
	 */
	protected Set visitChildren( Element schemaE, Element instanceE ) 
	{
		Set result = new HashSet();
		Iterator iter = SchemaUtil.getElementChildIterator( schemaE );
		
		while ( iter.hasNext() ) 
		{
			result.addAll( visit( (Element)iter.next(), instanceE ) );
		}
		return result;
	}

	/**
	 * Returns instanceA only when the declared name matches and the nsPostfix of the type
	 * attribute is ID; otherwise null.
	 */
	protected Attr visitAttr( Element schemaE, Attr instanceA ) 
	{
		if ( ! SchemaUtil.getAttributeValue( schemaE, "name" ).equals( instanceA.getName() ) ) 
		{
			return null;
		}
		
		String type = SchemaUtil.getAttributeValue( schemaE, "type");
		if ( type != null && HfoSchemaHelper.nsPostfix( type ).equals( "ID" ) ) 
		{
			return instanceA;
		}
		return null;
	}
		
	protected Set visitComplexType( Element schemaE, Element instanceE )
	{
		Set result = new HashSet();
		
		// A direct attribute child is checked against the same-named instance attribute; any other
		// child is searched for nested attribute declarations and also matched against every
		// instance child element, so IDs deeper in the tree are collected.
		Iterator iter = SchemaUtil.getElementChildIterator( schemaE );
		while (iter.hasNext()) 
		{
			Element sCh = (Element)iter.next();
			if (sCh.getLocalName().equals("attribute")) 
			{
				String idAttName = HfoSchemaHelper.getName( sCh );
				Attr instanceA = instanceE.getAttributeNode( idAttName );
				if (instanceA != null) {
					Attr idAttr = visitAttr( sCh, instanceA );
					if (idAttr != null) result.add( idAttr );
				}
			} 
			else  // element schema child 
			{
				result.addAll( visitAttributes( sCh, instanceE ) );
				Iterator childIter = SchemaUtil.getElementChildIterator( instanceE );
				while ( childIter.hasNext() ) 
				{
					Element iCh = (Element)childIter.next();
					result.addAll( visit( sCh, iCh ) );
				}
			}
		}
		return result;
	}
	
	/**
	 * Yields an empty set when the QNames differ, when a ref cannot be resolved, when the resolved
	 * declaration has no name, or when its type is not a complexType.
	 */
	protected Set visitElement( Element schemaE, Element instanceE )
	{
		// does instance element correspond to this schema element?
		if ( ! SchemaUtil.getQName( instanceE ).equals( helper.getQName( schemaE ) ) ) 
		{
			return Collections.EMPTY_SET;
		}
		
		if ( schemaE.getAttributeNode( "ref" ) != null ) 
		{
			Element deref = context.getElement( 
				schemaE, SchemaUtil.getAttributeValue( schemaE, "ref" ) );
			if ( deref == null ) 
			{
				System.err.println( "Cannot dereference " + HfoSchemaHelper.getPathName( schemaE ) );
				return Collections.EMPTY_SET;
			}
			// Continue with the referenced declaration so that its name and type are used.
			schemaE = deref;
		}
		
		if ( schemaE.getAttributeNode( "name" ) == null ) return Collections.EMPTY_SET;

		// dereference the type to visit
		Element type = context.getTypeElement( schemaE );
		if ( type != null && type.getLocalName().equals( "complexType" ) )
		{				
			return visitComplexType( type, instanceE );
		}
		return Collections.EMPTY_SET;
	}
	
	/**
	 * Collects IDs from the base type and then from the extension's own children, so inherited and
	 * added attributes both appear; without a base attribute only the children are used.
	 */
	protected Set visitExtension( Element schemaE, Element instanceE ) 
	{
		Set result = new HashSet();
		Attr base = schemaE.getAttributeNode( "base" );
		if ( base == null ) 
		{
			System.err.println( "No base attribute on <extension>" );
		} 
		else 
		{
			Element ct = context.getType( schemaE, base.getValue() );
			if ( ct != null ) 
			{
				result.addAll( visit( ct, instanceE ) );
			}
		}
		result.addAll( visitChildren( schemaE, instanceE ) );
		return result;
	}
	
	/**
	 * Collects ID attributes of instanceE declared in attribute groups, content models and
	 * extension bases below a complexType child. Particles such as sequence are skipped.
	 */
	private Set visitAttributes( Element schemaE, Element instanceE )
	{
		Set result = new HashSet();
		String name = schemaE.getLocalName();
		if ( name.equals( "attribute" ) )
		{
			// Attribute declarations without a name are skipped.
			if ( schemaE.getAttributeNode( "name" ) == null ) return result;
			Attr instanceA = instanceE.getAttributeNode( HfoSchemaHelper.getName( schemaE ) );
			Attr idAttr = ( instanceA == null ) ? null : visitAttr( schemaE, instanceA );
			if ( idAttr != null ) result.add( idAttr );
			return result;
		}
		if ( name.equals( "attributeGroup" ) && SchemaUtil.getAttributeValue( schemaE, "ref" ) != null )
		{
			// A referenced attribute group is replaced by its definition, whose children are
			// scanned below.
			schemaE = context.getAttributeGroup( schemaE );
			if ( schemaE == null ) return result;
		}
		else if ( name.equals( "extension" ) )
		{
			Attr base = schemaE.getAttributeNode( "base" );
			Element ct = ( base == null ) ? null : context.getType( schemaE, base.getValue() );
			// Inherited attributes come from the base type; the extension's own children are still
			// scanned after this branch.
			if ( ct != null ) result.addAll( visitAttributes( ct, instanceE ) );
		}
		else if ( ! ( name.equals( "attributeGroup" ) || name.equals( "complexType" ) ||
				name.equals( "complexContent" ) || name.equals( "simpleContent" ) ||
				name.equals( "restriction" ) ) )
		{
			// Other kinds, such as sequence, choice or element, stop the descent here; element
			// declarations are handled by visit instead.
			return result;
		}
		Iterator iter = SchemaUtil.getElementChildIterator( schemaE );
		while ( iter.hasNext() )
		{
			result.addAll( visitAttributes( (Element)iter.next(), instanceE ) );
		}
		return result;
	}
	
}
