/*
 * Loads XML Schema documents into a shared preparser visitor and answers questions about them:
 * which declaration matches an instance node, its type, default or fixed value, whether it is
 * required, and which errors an instance document has. The import methods feed the visitor and
 * record a root locator and root target namespace, which later lookups use whenever no namespace
 * or path is given. Validation starts at the instance's document element, finds the matching
 * declaration, picks its type (an xsi:type may replace it), checks abstract, nillable and fixed
 * rules, and asks the type for its own errors. It then checks unique and key constraints and walks
 * child elements with the complex type's element parser, recursing on each child. Schemas must be
 * imported before any lookup, or lookups run against an empty visitor.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xpath.XPathHelper;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HfoSchemaHandlerImpl implements HfiSchemaHandler
{
	
	/**
	 * Holds every imported schema and, through its locators map, the document each locator
	 * produced; every lookup, type resolution and validation step below reads from it.
	 */
	public HfoPreparserVisitor 	context = new HfoPreparserVisitor(); 
	/**
	 * Set by the first import, and replaced by a later import only when that import is marked as
	 * root; isValid and getDescription depend on it.
	 */
	private Locator 			rootLocator;
	/**
	 * Namespace used when a caller passes no namespace or an empty instance path; an empty string
	 * stands for a schema without targetNamespace.
	 */
	private String				rootNamespaceURI;
	/**
	 * Copied and joined with the visitor's own list by getUnresolvedSchemas.
	 */
	private List				invalidLocators = new ArrayList();
	private HfoSchemaHelper		helper = HfoSchemaHelper.getInstance();
	
	public HfoSchemaHandlerImpl()
	{
		super();
	}
	
	public void importSchema(Locator locator, boolean isRoot) throws XFormsException
	{
		importSchema( locator, null, isRoot );
	}
	
	

	
	/**
	 * The first import always becomes the root; later imports do so only when isRoot is true. For
	 * example, importing A and B with false keeps A as root, and then importing C with true makes
	 * C the root. A failure to build the document is rethrown with the locator's URI in the
	 * message.
	 */
	public void importSchema(Locator locator, Locator base, boolean isRoot) throws XFormsException
	{
		Document doc;
		
		try 
		{
			doc = HfoSchemaHelper.buildSchemaDoc(locator, base);
			context.locators.put( doc, locator );
		} 
		
		catch (XFormsException de)
		{
			throw new XFormsException( HfoSchemaPropertyUtil.getString("error-getting-schema") + ": " + locator.getURI() , de );
		}
		
		// A missing document, a missing root element, or a root outside the recognised schema
		// namespaces is reported as the same error as a build failure.
		if ( doc == null || doc.getDocumentElement() == null || !HfoSchemaHelper.schemaNamespaces.contains( doc.getDocumentElement().getNamespaceURI() ) )
			throw new XFormsException( HfoSchemaPropertyUtil.getString( "error-getting-schema" ) + ": " + locator.getURI() );

		String targetNamespace = SchemaUtil.getAttributeValue( doc.getDocumentElement(), "targetNamespace" );
		
		// A schema without targetNamespace is registered under the empty string, so lookups for
		// no-namespace instances use "".
		if ( targetNamespace == null )
			targetNamespace = "";
		
		context.importSchema( targetNamespace, doc.getDocumentElement() );
		
		if ( rootLocator == null || isRoot )
		{
			rootLocator = locator;
			rootNamespaceURI = targetNamespace;
		}
	}
	
	public void importSchema( Element schemaRoot ) throws XFormsException
	{
		importSchema( schemaRoot, null );
	}
	
	
	/**
	 * The locator may be null. While no root locator has been recorded, each call overwrites
	 * rootNamespaceURI with its own namespace; once a locator is set, later calls leave the root
	 * unchanged.
	 */
	public void importSchema( Element schemaRoot, Locator rootLocator ) throws XFormsException
	{
		String targetNamespace = SchemaUtil.getAttributeValue( schemaRoot, "targetNamespace" );
		
		if ( targetNamespace == null )
			targetNamespace = "";
		
		context.importSchema( targetNamespace, schemaRoot, rootLocator );
		
		if ( rootNamespaceURI == null )
			rootNamespaceURI = targetNamespace;
		
		if ( this.rootLocator == null )
		{
			this.rootLocator = rootLocator;
			this.rootNamespaceURI = targetNamespace;	
		}		
	}
	

	
	public static HfiSchemaHandler getSchemaHandler( Document instanceDoc ) throws XFormsException
	{
		return getSchemaHandler( instanceDoc, null );
	}
		
	

	
	/**
	 * Returns null for a null document; otherwise it returns a handler with nothing imported, so
	 * isValid stays false until a schema is imported into it.
	 */
	public static HfiSchemaHandler getSchemaHandler(Document instanceDoc, Locator base) throws XFormsException
	{
		if (instanceDoc == null)
			return null;
		

		
		HfoSchemaHandlerImpl schemaHandler = new HfoSchemaHandlerImpl();
		
		return schemaHandler;
	}
	

	
	/**
	 * Imports the locator as root, so any build or namespace error reaches the caller and no
	 * handler is returned.
	 */
	public static HfiSchemaHandler getSchemaHandler(Locator locator) throws XFormsException
	{
		HfoSchemaHandlerImpl schemaHandler = new HfoSchemaHandlerImpl();
		schemaHandler.importSchema(locator, true);
		return schemaHandler; 
	}

	/**
	 * The schema is imported with a null locator, so the returned handler reports isValid false
	 * and an empty description.
	 */
	public static HfiSchemaHandler getSchemaHandler(Element schemaRoot) throws XFormsException
	{
		HfoSchemaHandlerImpl schemaHandler = new HfoSchemaHandlerImpl();
		schemaHandler.importSchema( schemaRoot );
		return schemaHandler;
	}
	
	
	/**
	 * Builds a new list on each call, so callers can change it without touching either source
	 * list.
	 */
	public List getUnresolvedSchemas()
	{
		List unresolved = new ArrayList( this.invalidLocators );
		unresolved.addAll( context.invalidLocators );
		return unresolved;
	}

	public String getURI()
	{
		if ( rootNamespaceURI != null )
			return rootNamespaceURI;
		else
			return "";
	}

	public String getDescription()
	{
		if ( rootLocator != null )
			return rootLocator.getURI().toString();
		else
			return "";
	}


	public Element getSchemaRoot( String namespaceURI )
	{
		if ( namespaceURI == null )
			return context.getSchemaRoot( rootNamespaceURI );
		
		return context.getSchemaRoot( namespaceURI );
	}
	
	
	/**
	 * True only once an import has recorded a locator; handlers built only from Element roots stay
	 * false.
	 */
	public boolean isValid()
	{
		return rootLocator != null;
	}
	
	
	/**
	 * Returns true when every item is a QName, and also for an empty list.
	 */
	private boolean testQNames( List instancePath )
	{
		Iterator iter = instancePath.iterator();
		Object item;
	
		while( ( iter.hasNext() ))
		{
			item = iter.next();
			
			if ( ! ( item instanceof QName ) )
				return false;
		}
		
		return true;	
	}
	
	
	/** Passing a null element returns the schema root element. */
	
	public Object getSchemaElement( Element instanceElement ) throws XFormsException
	{
		// The instance element is turned into a path by getPathElements and matched through the
		// list overload, which runs the element matcher.
		if ( instanceElement == null )
			return context.getSchemaRoot( rootNamespaceURI );
		else
			return getSchemaElement( HfoSchemaHelper.getPathElements( instanceElement ) );
	}
	
	
	public Object getSchemaElement( Attr instanceAttribute ) throws XFormsException
	{
		if ( instanceAttribute == null  || instanceAttribute.getOwnerElement() == null )
		{
			return null;
		}
		else 
			return getSchemaElement( HfoSchemaHelper.getPathElements( instanceAttribute.getOwnerElement() ), 
										SchemaUtil.getQName( instanceAttribute ) );
	}
	
	
	/**
	 * Null yields null; an empty path means the root schema element of the root namespace; any
	 * other path goes to the element matcher.
	 */
	public Object getSchemaElement( List instancePath ) throws XFormsException
	{
		if ( instancePath == null )
			return null;
		else if ( instancePath.size() == 0 )
			return context.getSchemaRoot( rootNamespaceURI );
		else
			return HfoElementMatcherVisitor.getMatch( context, instancePath );
	}
	
	
	/**
	 * Unlike the single-list overload, an empty path is not special-cased here; the matcher gets
	 * it together with the attribute name.
	 */
	public Object getSchemaElement( List instancePath, QName attribute ) throws XFormsException
	{
		if ( instancePath == null )
			return null;
		else
			return HfoElementMatcherVisitor.getMatch( context, instancePath, attribute );
	}


	public Object getSchemaElement( List instancePath, Attr attribute ) throws XFormsException
	{
		if ( instancePath == null || attribute == null )
			return null;
		else 
			return getSchemaElement( instancePath, SchemaUtil.getQName( attribute ) );
	}

	
	/**
	 * Returns null for anything that is not a DOM Element. Otherwise type resolution errors
	 * propagate as XFormsException.
	 */
	public HfiSchemaType getType( Object schemaElement ) throws XFormsException
	{
		if ( context == null || schemaElement == null || !( schemaElement instanceof Element ) )
		{
			return null;
		}
		
		return HfoAnyType.getType( context, (Element) schemaElement );
	}
	
	
	/**
	 * The argument is cast to Element, so passing a non-Element object throws ClassCastException.
	 */
	public String getName( Object schemaElement )
	{
		return HfoSchemaHelper.getName( (Element) schemaElement );		
	}
	
	
	public String getDocumentation( Object schemaElement )
	{	
		return context.getDocumentation( (Element) schemaElement );
	}
	
	/**
	 * Converts each validation error to its toString text, keeping the order of
	 * getValidationErrors.
	 */
	public List getAllValidationErrors( Document instanceDoc )
	{
		List errors = getValidationErrors( instanceDoc );
		List texts = new ArrayList( errors.size() );
		Iterator iter = errors.iterator();
		HfoValidationError e;
		
		while ( iter.hasNext() )
		{
			e = (HfoValidationError) iter.next();
			texts.add( e.toString() );
		}
		
		return texts;
	
	}
	
	
	/**
	 * The DOCTYPE check compares raw node names, so prefixes must match as written. The root
	 * element is then validated with no declaration, which makes the recursive method look it up
	 * among the global elements.
	 */
	public List getValidationErrors( Document instanceDoc )
	{
		ArrayList result = new ArrayList();
		
		if ( instanceDoc == null || instanceDoc.getDocumentElement() == null )
		{
			// A missing document or root element yields one missing-element error that lists the
			// global elements of the schema.
			result.add( HfoValidationError.getMissingElementError( context, null, 0, context.getGlobalElements() ) );
			return result;
		}
		else
		{
			Element root = instanceDoc.getDocumentElement();

			// If there is a DOCTYPE, make sure that the root element matches.
			
			if ( instanceDoc.getDoctype() != null &&  instanceDoc.getDoctype().getNodeName() != null )
			{
				String doctypeRoot = instanceDoc.getDoctype().getNodeName();
				
				if ( !root.getNodeName().equals( doctypeRoot ) )
				{
					result.add( new HfoValidationError( context, root, 
							Collections.EMPTY_SET, 		// no specified schema element
							"Root element '" + root.getNodeName() + "' must match DOCTYPE root '" + doctypeRoot + "'", 
							HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				}
			}
			
			result.addAll( 	getValidationErrors( null, instanceDoc.getDocumentElement() ) );
			return result;
		}
	}
	
	
	/**
	 * The visitor first resolves the name as a declared type relative to the instance element. If
	 * none is found and getSchemaName recognises the name, the name passed through nsPostfix is
	 * looked up as a built-in simple type. Any other name throws, so an unknown xsi:type is
	 * reported rather than ignored.
	 */
	public HfoAnyType getXsiType( Element instanceBase, String typeName ) throws XFormsException
	{
		
		
		Element schemaType = context.getType( instanceBase, typeName );
		HfoAnyType localType = null;
		
		if ( schemaType != null )
			localType = HfoAnyType.getType( context, schemaType );
		
		else
		{
			// If there's no matching SchemaType, it must be simple
		
			if ( HfoSchemaHelper.getSchemaName( instanceBase, typeName ) != null )
				localType = HfoAnySimpleType.getSimpleSchemaType( context, HfoSchemaHelper.nsPostfix( typeName ) );			
		}
		
		if ( localType == null )
			throw new XFormsException( "Unknown xsi:type '" + typeName + "'" ); 			
		else
			return localType;
	}

	
	
	/**
	 * A type attribute in the XMLSchema namespace is accepted as well as the XMLSchema-instance
	 * one. A missing attribute gives null, but a present attribute with an unknown name throws.
	 */
	public HfoAnyType getXsiType( Element instanceBase ) throws XFormsException
	{
		Attr xsiType = instanceBase.getAttributeNodeNS( "http://www.w3.org/2001/XMLSchema-instance", "type" );
		
		if ( xsiType == null )
			xsiType = instanceBase.getAttributeNodeNS( "http://www.w3.org/2001/XMLSchema", "type" );
		
		if ( xsiType == null )
			return null;
		
		return getXsiType( instanceBase, xsiType.getValue() );
	}
	

	
	/**
	 * With a null schemaElement, the first global declaration in the instance's namespace that
	 * getProducer accepts for the element's QName is used. Otherwise getProducer resolves the
	 * given declaration, for example through substitution. Early returns use single-element
	 * immutable lists, and callers only read or addAll them.
	 */
	private List getValidationErrors( Element schemaElement, Element instanceBase )
	{
		if ( instanceBase == null )
			return null;
		
		else if ( schemaElement == null ) 			// Find the global element defined in the matching schema
		{
			Element startSchema = context.getSchemaRoot( instanceBase.getNamespaceURI() );
			Iterator iter = context.getGlobalElements( startSchema ).iterator();
			
			while ( iter.hasNext() )
			{
				Element ch = (Element) iter.next();
				Element match = context.getProducer( ch, SchemaUtil.getQName( instanceBase ), false );
				
				if ( match != null )
				{
					schemaElement = match;
					break;
				}
			}
			
		}
		
		else 	// We know which schema element corresponds to us.
			
			schemaElement = context.getProducer( schemaElement, SchemaUtil.getQName( instanceBase ), false );
		
		// We now have a top-level element previously matched.  Does its QName work?
		
		if ( schemaElement == null )
			return Collections.singletonList( HfoValidationError.getInvalidNodeError( context, instanceBase, null ) );
			
		HfiSchemaType type = null;
		
		try 
		{
			// A broken type definition is reported as a schema error located at the element
			// carried in the exception's user object.
			type = HfoAnyType.getType( context, schemaElement );
		}
		
		catch ( XFormsException ex )
		{
			return Collections.singletonList( HfoValidationError.getInvalidSchemaError( context, (Element) ex.getUserObject(), 
													"Schema error: " + ex.getMessage() ) );
		}

		// Do we have an xsi:type declared in the instance?  If we do, it must be legally derived from the schema type
	
		try 
		{
			// The derivation check runs before the two block checks, and any failure returns only
			// that error without checking content. If all checks pass, the xsi:type replaces the
			// declared type for the rest of validation.
			HfiSchemaType xsiType = getXsiType( instanceBase );
	
			if ( xsiType != null )
			{
				if ( type != null && !helper.isDerivedFrom( xsiType, type ) ) 
				{
					return Collections.singletonList( new HfoValidationError( context, instanceBase, null, 
							"xsi:type " + xsiType.getName() + " must be validly derived from the schema-specified type.", 
							HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				}						
			
				else if ( xsiType instanceof HfoAnyComplexType && ( (HfoAnyComplexType) xsiType ).isExtension()
						 && attributeContains( schemaElement, "block", "extension" ) )
				{
					return Collections.singletonList( new HfoValidationError( context, instanceBase, null, 
							"xsi:type " + xsiType.getName() + " is an extension, which is blocked by the element.", 
							HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				}
				
				else if ( xsiType instanceof HfoAnyComplexType && ( (HfoAnyComplexType) xsiType ).isRestriction()
						 && attributeContains( schemaElement, "block", "restriction" ) )
				{
					return Collections.singletonList( new HfoValidationError( context, instanceBase, null, 
							"xsi:type " + xsiType.getName() + " is a restriction, which is blocked by the element.", 
							HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				}


				type = xsiType;
			}			
		}
		
		catch ( XFormsException ex )
		{
				return Collections.singletonList( new HfoValidationError( context, instanceBase, 
															Collections.singletonList( schemaElement ), 
															ex.getMessage(), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
		}
	
		if ( type == null )
			return Collections.singletonList( HfoValidationError.getInvalidNodeError( context, instanceBase, null ) );			

		List result = new ArrayList();

		// Both lexical forms of xs:boolean true, "true" and "1", mark the declaration abstract.
		// The error is recorded, but validation continues.
		if ( SchemaUtil.getAttributeValue( schemaElement, "abstract" ) != null )
		{
			if ( SchemaUtil.getAttributeValue( schemaElement, "abstract" ).equals( "true" ) 
				 || SchemaUtil.getAttributeValue( schemaElement, "abstract" ).equals( "1" ) )
			
				result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
						HfoSchemaPropertyUtil.getString( "abstract-element-invalid" ), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
		}
		
		boolean nillable = false; 
		
		if ( SchemaUtil.getAttributeValue( schemaElement, "nillable" ) != null )
		{
			
			if ( SchemaUtil.getAttributeValue( schemaElement, "nillable" ).equals( "true" ) 
				 || SchemaUtil.getAttributeValue( schemaElement, "nillable" ).equals( "1" ) )
				nillable = true;
		}
		
		// xsi:nil is read only from the XMLSchema-instance namespace. On a non-nillable
		// declaration its mere presence is an error, even nil="false".
		Attr xsiNil = instanceBase.getAttributeNodeNS( "http://www.w3.org/2001/XMLSchema-instance", "nil" );
		
		if ( !nillable && xsiNil != null )
			result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
					HfoSchemaPropertyUtil.getString( "non-nillable-has-nil-attribute" ), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
		
		String fixed = HfoSchemaHelper.collapsedValue( schemaElement, "fixed" );

		// A nilled element must have no child elements and no text, and cannot have a fixed value.
		// It returns before the type checks, so its type and children are never validated.
		if ( nillable && xsiNil != null && ( xsiNil.getValue().equals( "true" ) ||  xsiNil.getValue().equals( "1" ) ) )
		{
			String value = SchemaUtil.getText( instanceBase, false );

			if ( SchemaUtil.getElementNodeList( instanceBase ).getLength() > 0
					|| ( value != null && value.length() > 0 ) )
			{			
				result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
						HfoSchemaPropertyUtil.getString( "nillable-has-content" ), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
			}
			
			if ( fixed != null )
				result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
						HfoSchemaPropertyUtil.getString( "nillable-has-fixed" ), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );

			return result;
		}
		
		// The instance text is compared exactly against the collapsed fixed value, and missing
		// text counts as "". For example, fixed="5" with text "6" adds a "should be fixed to '5'"
		// error; element children are a separate error.
		if ( fixed != null )
		{
			if ( SchemaUtil.getElementNodeList( instanceBase ).getLength() > 0 )				
				result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
						HfoSchemaPropertyUtil.getString( "fixed-has-element-content" ), HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );

			String val  = SchemaUtil.getText( instanceBase, false );
			val = val == null ? "" : val;
			
			if ( !val.equals( fixed ) )
				result.add( new HfoValidationError( context, instanceBase, Collections.singletonList( schemaElement ), 
						HfoSchemaPropertyUtil.getString( "the-element" ) + " " + HfoSchemaPropertyUtil.getString( "should-be-fixed-to" ) 
											+ " '" + fixed + "'", HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
		}
		
		result.addAll( type.getValidationErrors( instanceBase ) );
				
		// A skip wildcard still gets its type's errors, but no identity constraints or child
		// checks.
		if ( schemaElement.getLocalName().equals( "any" ) && "skip".equals( SchemaUtil.getAttributeValue( schemaElement, "processContents" ) ) )
			return result;

		// Now check schema-specified unique/key constraints
		
		if ( schemaElement.getLocalName().equals( "element" ) )
		{		
			try 
			{
				Iterator uniqueIter = SchemaUtil.getElementChildIterator( schemaElement );	
				
				while ( uniqueIter.hasNext() )
				{
					Element unique = (Element) uniqueIter.next();

					if ( !unique.getLocalName().equals( "unique" ) && !unique.getLocalName().equals( "key" ) )
						continue;
					
					if ( SchemaUtil.getChildElement( unique, "selector" ) == null 
							|| SchemaUtil.getChildElement( unique, "selector" ).getAttributeNode( "xpath" ) == null )
						continue;
					
					result.addAll( getIDCUniqueErrors( unique, instanceBase ) );
				}
			}
			
			catch( Exception e )
			{
				
			}
		}	
		
		// Only complex types have an element content model to walk, so simple types return here.
		if ( !( type instanceof HfoAnyComplexType ) )
			return result;
		
		HfoElementParser parser = ( (HfoAnyComplexType) type ).getElementParser();
		
		if ( parser == null )
			return result;		
		
		// The parser acts as a state machine: each child is looked up in the current state, then
		// the state is advanced with the child's QName. The loop stops as soon as the state
		// becomes illegal, so later children are not recursed into here.
		Object state = parser.getInitialState();
		Iterator iter = SchemaUtil.getElementChildIterator( instanceBase );
		
		while ( iter.hasNext() && parser.isLegal( state ) )
		{
			Element ch = (Element) iter.next();					
			
			Element schemaChild = parser.elementFor( state,  SchemaUtil.getQName( ch ) ); 
		
			// A child with no matching particle, or one matched by a skip wildcard, is not
			// validated recursively. A ref particle is first resolved to its global declaration.
			if ( schemaChild != null  
					&& !( schemaChild.getLocalName().equals( "any" ) 
							&& "skip".equals( SchemaUtil.getAttributeValue( schemaChild, "processContents" ) ) ) )
			{
				if ( SchemaUtil.getAttributeValue(  schemaChild, "ref" ) != null )
					result.addAll( getValidationErrors( context.getElement( (Element) schemaChild, 
														SchemaUtil.getAttributeValue(  schemaChild, "ref" ) ), ch ) );
				else
					result.addAll( getValidationErrors( schemaChild, ch ) );
			}
	
			state = parser.parse( state, SchemaUtil.getQName( ch ) );			
				
		}
		
		return result;
	}

	
	/**
	 * Gives the typed value of an instance node, used to compare identity-constraint fields. It
	 * requires a simple type or a complex type with simple content, and applies xsi:type only to
	 * elements. Empty text falls back to fixed, then default; for example, an empty xs:int with
	 * default="0" yields the value of "0". A null result from createValue becomes an exception
	 * carrying the lexical value.
	 */
	private Object	getValueObject( Node instance )	throws XFormsException
	{
		HfoValidationContext vc = new HfoValidationContext( instance );
		Element schemaElement = HfoElementMatcherVisitor.getMatch( context, instance );

		if ( schemaElement == null )
			throw new XFormsException( "Unable to get schema element for instance node" );
		
		HfoAnyType type = HfoAnyType.getType( context, (Element) schemaElement );
		
		if ( type == null )
			throw new XFormsException( "Unable to get type of schema element" );
		
		if ( instance instanceof Element )
		{
			HfoAnyType xsiType = getXsiType( (Element) instance );
	
			if ( xsiType != null )
			{
				if ( type != null && !helper.isDerivedFrom( xsiType, type ) ) 
				{
					throw new XFormsException( "xsi:type '" + xsiType.getName() + "' must be validly derived from the " +
							"schema-specified type." ); 
				}
					
				type = xsiType;
			}			
		}
		
		XSDatatype dataType = null;

		if ( type instanceof HfoAnySimpleType )
			dataType = ( (HfoAnySimpleType) type ).getDatatype();
		
		else if ( type instanceof HfoComplexTypeSimpleContent )
			dataType = ( (HfoComplexTypeSimpleContent) type ).getSimpleContent().getDatatype();
		
		if ( dataType == null )
			throw new XFormsException( "Field type must be simple" );
		
		String lexicalValue = SchemaUtil.getText( instance, false );

		if ( lexicalValue.length() == 0 )
		{
			String value = HfoSchemaHelper.collapsedValue( (Element) schemaElement, "fixed" );
		
			if ( value != null )
				lexicalValue = value;
			else
			{
				value = HfoSchemaHelper.collapsedValue( (Element) schemaElement, "default" );
			
				if ( value != null )
					lexicalValue = value;
			}
		}

		Object value = dataType.createValue( lexicalValue, vc );
		
		if ( value == null )
			throw new XFormsException( "'" + lexicalValue + "' is not a legal lexical value for the " + dataType.getName() + " type" );
		
		return value;
	}
	

	private List getIDCUniqueErrors( Element constraint, Element instanceBase ) throws XFormsException
	{
		String category = constraint.getLocalName();
		
		if ( !category.equals( "key" ) && !category.equals( "unique" ) )
			return null;
		
		List result = new ArrayList();
		Element element;
		NodeList selected;
		NodeList selectedFields;
		
		element = SchemaUtil.getChildElement( constraint, "selector" );
		selected = XPathHelper.evalNodeList( constraint, instanceBase, SchemaUtil.getAttributeValue( element, "xpath" ) );

		if ( selected.getLength() == 0 )
			return Collections.EMPTY_LIST;
		
		Set fieldValues = new HashSet();
		
		// Process each selected node.  Note that the "field" elements are children of the constraint element.
		selectedLoop:
		
		for ( int i = 0; i < selected.getLength(); i++ ) 
		{			
			Node item = selected.item( i );
			
			if ( item.getNodeType() != Node.ELEMENT_NODE )
				continue;
			
			Element selector = (Element) item;
			NodeList fields = constraint.getChildNodes();
			List errors = new ArrayList();
			List values = new ArrayList();
			
			for ( int j = 0; j < fields.getLength(); j++ )
			{
				Node f = fields.item( j );
				
				if ( f.getNodeType() != Node.ELEMENT_NODE || !"field".equals( f.getLocalName() ) )
					continue;
				
				Element field = (Element) f;
				String xpath = SchemaUtil.getAttributeValue( field, "xpath" );
				
				// A field without an xpath stops the check and returns what has been collected so
				// far, which is empty unless a violation was already added.
				if ( xpath == null )	// Assume already validated
					return result;   
				
				selectedFields = XPathHelper.evalNodeList( field, selector, xpath );
				

				// A key field that matches nothing is an error. For unique, an empty field
				// excludes this selected node, and the remaining selected nodes are still
				// compared.
				if ( selectedFields.getLength() == 0 )
				{
					if ( category.equals( "key" ) ) // must exist if key constraint
						return Collections.singletonList( new HfoValidationError( context, instanceBase, null, 
							"Key constraint field matches nothing.", HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
					
					// For unique, skipping this node means it enters no tuple, so it can never
					// collide with another node.
					continue selectedLoop;
				}
			
				else if ( selectedFields.getLength() > 1 )
					return Collections.singletonList( 
							new HfoValidationError( context, instanceBase, null, "Field in constraint matches more than one node.", 
					HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				
				try 
				{
					// The first conversion failure ends the whole check with a single error placed
					// on the field node.
					values.add( getValueObject( selectedFields.item( 0 ) ) );
								
				}
				
				catch ( XFormsException se )
				{
					return Collections.singletonList( 
							new HfoValidationError( context, selectedFields.item( 0 ), null, se.getMessage(),
							HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER ) );
				}
				
				
			}
			
			if ( fieldValues.contains( values ) )
			{
				result.add( HfoValidationError.getUniqueViolationError( context, selector, constraint, values ) );
				return result;
			}
		
			fieldValues.add( values );
			
		}
		
		return result;
	}

	
	/**
	 * "#all" matches any value; otherwise a plain substring test is used, so block="extension
	 * restriction" contains both "extension" and "restriction".
	 */
	private static boolean attributeContains( Element schemaElement, String attributeName, String value )
	{
		String attValue  = HfoSchemaHelper.collapsedValue( schemaElement, attributeName );
		
		return attValue != null && ( "#all".equals( attValue ) || attValue.indexOf( value ) >= 0 );
	}
	
	
	/**
	 * A ref is followed to its global declaration first, and an unresolved ref gives null. A
	 * default value wins over a fixed one.
	 */
	public String getDefaultValue( Object schemaObject )
	{
		if ( !( schemaObject instanceof Element ) )
			return null;
		
		Element schemaElement = (Element) schemaObject;
		
		String ref = SchemaUtil.getAttributeValue(  schemaElement, "ref" );
		
		if ( ref != null )
			schemaElement = context.getElement( schemaElement, ref );

		if ( schemaElement == null )
			return null;
		
		String value = HfoSchemaHelper.collapsedValue( schemaElement, "default" );
		

		if ( value != null )
		{
			return value;
		}
		
		return HfoSchemaHelper.collapsedValue( schemaElement, "fixed" );
	}
	
	
	/**
	 * Only attribute declarations with a use attribute can be required, and only when use is
	 * exactly "required"; element declarations always give false.
	 */
	public boolean isRequired( Object schemaElement )
	{
		if ( schemaElement instanceof Element )
		{
			Element attributeElement = (Element) schemaElement;
			
			if ( attributeElement.getLocalName().equals( "attribute" ) && attributeElement.getAttributeNode( "use" ) != null )
				return SchemaUtil.getAttributeValue( attributeElement, "use" ).equals( "required" );
		}
		
		return false;
	}
	

	public boolean isDTD() 
	{
		return false;
	}
	
		/**
		 * Returns a new list, so callers can change it without touching the visitor's type
		 * registry.
		 */
		public List getTypeElements( String namespace )
	{
		return new ArrayList( context.types.getElements( namespace ) );
	}
	
	public List getGlobalElements( String namespace )
	{
		return new ArrayList( context.getGlobalElements( namespace ) );
	}
	
	public List getGlobalElements( Object schemaElement )
	{
		return new ArrayList( context.getGlobalElements( (Element) schemaElement ) );
	}

	/**
	 * Expands the declaration's substitution group through the visitor; when removeAbstract is
	 * set, abstract members are removed before the collection is returned.
	 */
	public Collection getSubstitutable( Object schemaElement, boolean removeAbstract ) throws XFormsException
	{
		Collection substitutable = context.expandSubstitutionGroup( (Element) schemaElement );
		
		if ( removeAbstract )
			context.removeAbstract( substitutable );
		
		return substitutable;
	}
	
	
}
