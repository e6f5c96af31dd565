/*
 * Represents XML Schema simple types and built-in types by wrapping an MSV XSDatatype. Nearly
 * every XSDatatype method is forwarded to getDatatype(), which returns the instance's own dataType
 * or, when that is null, a shared string datatype loaded once in a static initializer. The static
 * factory getSimpleType turns an xs:simpleType element into a restriction, list or union type, and
 * getSimpleSchemaType turns a built-in type name into a dedicated ID type, the shared prototype or
 * an HfoConcreteType. Validation checks an element's text against the datatype and reports any
 * child element, because simple content admits none.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.relaxng.datatype.DatatypeException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Base class for simpleType - and for types built-in to the schema. 
 *  Wraps an instance of XSDatatype to implement a prototype pattern and
 *  to support direct use for built-in types.
*/
public class HfoAnySimpleType
   extends HfoAnyType
   implements XSDatatype
{
	private HfoSchemaHelper helper = HfoSchemaHelper.getInstance();
  
   public int
   getVariety(){
      return this.getDatatype().getVariety();
   }
   
   public boolean
   isDerivedTypeOf( XSDatatype baseType, boolean restrictionAllowed )
   {
      return this.getDatatype().isDerivedTypeOf( baseType, restrictionAllowed );
   }


   public int
   isFacetApplicable(String facetName)
   {
      return this.getDatatype().isFacetApplicable( facetName );
   }
   

   public boolean
   isFinal( int derivationType )
   {
      return this.getDatatype().isFinal( derivationType );
   }
   // default constructor for static prototype instance
  	private HfoAnySimpleType()
  	{}
   
	/**
	 * A null dataType means the shared string fallback answers every forwarded call.
	 */
	protected XSDatatype 
	dataType; // not static
	/**
	 * Loaded once when the class initializes; a DatatypeException from the lookup is swallowed,
	 * which leaves the field null.
	 */
	protected static XSDatatype anySimpleType;
	static {
	  try {
		 anySimpleType = DatatypeFactory.getTypeByName("string");
	  }catch( DatatypeException de ) {}
	}
	public XSDatatype 
	getDatatype()
	{
		return dataType != null ? dataType : anySimpleType;
	}
   
	/**
	 * Single shared instance built with the private no-argument constructor, so its dataType is
	 * null; getSimpleSchemaType returns it for the name anySimpleType.
	 */
	private static HfoAnyType prototype = new HfoAnySimpleType();
 
   static HfoAnyType prototype()
   {
  		return prototype;
   } 
 
  public XSDatatype 
  getAncestorBuiltinType()
  {
      // Here and in the next three methods, the datatype is read through getDatatype, so an
      // instance without its own datatype uses the string fallback.
      return this.getDatatype().getAncestorBuiltinType();
  }

  /** Retrieve an array of applicable Facet names. */
  public String[] 
  getApplicableFacetNames()
  {
		return this.getDatatype().getApplicableFacetNames();
  }

  /**
   * Returns the namespace URI of this datatype.
   * 
   * @return the empty string if this URI is not a part of any namespace.
   */
  public String 
  getNamespaceUri()
  {
		return this.getDatatype().getNamespaceUri();
  }

  /** Checks if this datatype always accepts any string value, in which case this method
   * should return true. In most cases some XSDatatypes have an implicit facet ("white space")
   * so this method should returns false. */
  public boolean
  isAlwaysValid()
  {
  		return this.getDatatype().isAlwaysValid();
  }
 
   // returns an HfoAnySimpleType
   /** 
       Processes an xs:simpleType Element into an HfoAnySimpleType
       Accepted children are:  restriction, list, union.
   */
   static HfoAnySimpleType 
   getSimpleType( HfoPreparserVisitor context,
   			      Element type)
   throws XFormsException
   {
   	// Returns null for non-simpleType elements and for a simpleType with no restriction, list or
   	// union child.
   	if( ! type.getLocalName().equals("simpleType") )
   	   return null;
    NodeList nlist = SchemaUtil.getElementNodeList( type );
    for( int i = 0; i < nlist.getLength(); i++ )
    {
   	   Element ch = (Element) nlist.item(i);
       // The first accepted child decides the result, so a leading annotation is passed over; each
       // subtype receives the simpleType's name from HfoSchemaHelper.getName.
       if( ch.getLocalName().equals( "restriction" ) )
          return new HfoRestriction( context, ch, HfoSchemaHelper.getName(type) );
          else
          if( ch.getLocalName().equals( "list") )
             return new HfoList( context, ch, HfoSchemaHelper.getName(type) );
             else
             if( ch.getLocalName().equals( "union" ) )
                return new HfoUnion( context, ch, HfoSchemaHelper.getName(type) );
    }
    return null;
   }
   
	public String 
	getDescription()
	{
		// The same localized text is returned for every simple type; it does not depend on the
		// wrapped datatype.
		return HfoSchemaPropertyUtil.getString("simple-type-description");
	}

	public boolean 
	isSimple()
	{  
		return true;   
	}
  
protected 
HfoAnySimpleType( HfoPreparserVisitor context )
{
	// Leaves dataType null, so until it is assigned the string fallback applies.
	super( context );
}	

  public boolean
  isValid(java.lang.String literal,
  		  org.relaxng.datatype.ValidationContext context)
  {
		return this.getDatatype().isValid( literal, context );
  }
   
  public void
  checkValid(java.lang.String literal,
  			 org.relaxng.datatype.ValidationContext context)
   throws
  		 org.relaxng.datatype.DatatypeException     	  
  {
		this.getDatatype().checkValid( literal, context );  	  
  }
  
  public org.relaxng.datatype.DatatypeStreamingValidator
  createStreamingValidator(org.relaxng.datatype.ValidationContext context)
  {
  		return this.getDatatype().createStreamingValidator( context );
  }
  
  public java.lang.Object
  createValue(java.lang.String literal,
  			  org.relaxng.datatype.ValidationContext context)
  {
		return this.getDatatype().createValue( literal, context );  	  
  }
  	  
  public boolean
  sameValue(java.lang.Object value1, java.lang.Object value2)
  {
  		return this.getDatatype().sameValue( value1, value2 );
  }
  
  public int
  valueHashCode(java.lang.Object v)
  {
  		return this.getDatatype().valueHashCode( v );
  }

  public boolean
  isContextDependent()
  {
  		return this.getDatatype().isContextDependent();
  }
  
  public int
  getIdType()
  {
  		return this.getDatatype().getIdType();
  }
   
  public java.lang.Object
  createJavaObject(java.lang.String literal,
  				   org.relaxng.datatype.ValidationContext context)
  {
  		return this.getDatatype().createJavaObject( literal, context );
  }
   
  public java.lang.Class
  getJavaObjectType()
  {
  		return this.getDatatype().getJavaObjectType();
  }
  
  public java.lang.String
  serializeJavaObject(java.lang.Object value,
  					  com.sun.msv.datatype.SerializationContext context)
  {
  		return this.getDatatype().serializeJavaObject( value, context );
  }
   
  public java.lang.String
  convertToLexicalValue(java.lang.Object valueObject,
  				   	    com.sun.msv.datatype.SerializationContext context)
  {
  		return this.getDatatype().convertToLexicalValue( valueObject, context );
  }
  
  public java.lang.String
  displayName()
  {
  		return this.getDatatype().displayName();
  }
  
  public com.sun.msv.datatype.xsd.XSDatatype
  getBaseType()
  {
  		return this.getDatatype().getBaseType();
  }
  
  public com.sun.msv.datatype.xsd.DataTypeWithFacet
  getFacetObject(java.lang.String facetName)
  {
  		return this.getDatatype().getFacetObject( facetName );
  }
  
  public java.lang.String
  getName()
  {
  		// Because the prototype has no dataType, this returns the string datatype's name for it,
  		// not anySimpleType.
  		return this.getDatatype().getName();
  }
  
  /** Used internally for built-in types */
  final static HfoAnySimpleType
  getSimpleSchemaType( HfoPreparserVisitor aContext, String typeName )
  throws XFormsException
  {

  	try
  	{
  	// ID, IDREF and IDREFS get dedicated types. anyURI and uriReference are handled as string, and
  	// number as decimal; every other name goes to the MSV factory.
  	if( typeName.equals( "ID" ) )
  		return new HfoIDType( aContext );
  		else
  	if( typeName.equals( "IDREF") )
  		return new HfoIDREFType( aContext );
  		else
  	if( typeName.equals( "IDREFS") )
  		return new HfoIDREFSType( aContext );
  		else
  	if( typeName.equals( "anySimpleType" ) )
  		return (HfoAnySimpleType) HfoAnySimpleType.prototype();
  		else
  	if( typeName.equals( "anyURI" ) 
  		|| typeName.equals( "uriReference" ) )
  		return new HfoConcreteType( aContext, "string" );
  		else
  	if( typeName.equals( "number" ) )
  		return new HfoConcreteType( aContext, "decimal" );
  		
  	// The factory result is used only as an existence check, and the HfoConcreteType is then built
  	// from the name; a name the factory does not know yields null.
  	XSDatatype st = DatatypeFactory.getTypeByName( typeName );
  	if( st == null )
  		return null;
        return new HfoConcreteType( aContext, typeName );
  	}
  	catch( DatatypeException de )
  	{}
 	// Reached when the factory throws DatatypeException, so an unrecognized name yields null
 	// either way.
 	return null;
  }

  String
  getValidationError( String value, HfiValidationContext hvc )
  {
  try
     {
      // checkValid throws when the literal is invalid; returning null here signals a valid value.
      this.getDatatype().checkValid( value, hvc );  	  

       return null;
     }
     catch( DatatypeException de )
     {
       // The exception's localized message is preferred. Otherwise the quoted value is followed by
       // the not-valid-for text and the type name, so value abc checked against integer reads
       // 'abc', that text, then integer. With no name, a generic not-valid-for-type text is used.
       if( de.getLocalizedMessage() != null )
       return de.getLocalizedMessage();
       else 
       if (getName() != null )
       return "'"+value+"' "+ HfoSchemaPropertyUtil.getString("not-valid-for") + " " + getName();
       else
       return "'"+value+"' "+ HfoSchemaPropertyUtil.getString("not-valid-for-type");       
     }   
 
  }
  public List
  getValidationErrors( Element actual, List xpath )
  {
      List result = new ArrayList();
     	

	  HfoValidationContext vc = new HfoValidationContext( actual );
	  String value = SchemaUtil.getText( actual, false );
	  
	  // A null text is validated as the empty string, so an element with no text is still checked
	  // against the datatype.
	  String simpleError = getValidationError( value == null ? "" : value, vc );
	  
        if( simpleError != null )
	       result.add( 
	          HfoValidationError.getSimpleContentError( this.context, actual, null, simpleError ) );

	  NodeList temp;
	  // Simple content allows no child elements; if any exist, only the first one is reported,
	  // with an empty set of expected elements.
	  if( (temp = SchemaUtil.getElementNodeList( actual ) ).getLength() > 0 )
	  		result.add( 
	  		   HfoValidationError.getInvalidNodeError( 
	  		   context, (Element)  temp.item(0), Collections.EMPTY_SET ) ); 	  
	   
      return result;
  }
  
}
