/*
 * Resolves XML Schema declarations (schema, element, attribute, any, complexType, simpleType, and
 * element or attribute refs) to type objects and caches them in a static map keyed by the schema
 * Element. It also supplies default behaviour for those types, driven by two sets: declared
 * attributes and attribute wildcards. Subclasses or callers fill these sets through visitAttrDecls
 * and visitAttributeGroupDecl. The sets then answer attribute lookup, validation of an instance
 * element's attributes, and queries for which attributes may be inserted or deleted. The shared
 * prototype instance stands for anyType and also serves as a placeholder in the cache.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HfoAnyType implements HfiSchemaType 
{
	/**
	 * Resolves refs, named types, attribute groups and wildcards. It is null in the prototype,
	 * which is built without a context.
	 */
	HfoPreparserVisitor context;

	/**
	 * The single instance returned for anyType and for elements with no type. getValidationErrors
	 * reports nothing for it, and cache lookups treat it as an absent entry.
	 */
	private static HfoAnyType prototype = new HfoAnyType();

	private static final HfoSchemaHelper helper = HfoSchemaHelper.getInstance();

	protected HfoAnyType(HfoPreparserVisitor context) {
		this.context = context;
	}

	protected HfoAnyType() {
		// only used for prototype
	}

	static HfoAnyType prototype() {
		return prototype;
	}

	public static final HfoAnyType getType(HfoPreparserVisitor context, Element schemaElement) throws 
			XFormsException {
		// A cached prototype counts as a miss, so an element that resolves to anyType is resolved
		// again on every call.
		HfoAnyType type = (HfoAnyType) typeCache.get(schemaElement);
		if (type != null && !type.equals(HfoAnyType.prototype)) {
			return type;
		}
		else {
			// The prototype is stored as a placeholder while the element is resolved. The final
			// result, which may be null, then overwrites it.
			typeCache.put(schemaElement, prototype());
			type = getTypeNonCaching(context, schemaElement);
			typeCache.put(schemaElement, type);
			return type;
		}
	}

	static HfoAnyType getType(HfoPreparserVisitor context, Element schemaContext, String typeref) throws 
			XFormsException {
		HfoAnyType result = null;
			
		// A non-null schema name is first tried as a built-in simple type. Only when that yields
		// nothing is the reference looked up as a declared type.
		String schemaTypeName = HfoSchemaHelper.getSchemaName(schemaContext, typeref);
		if (schemaTypeName != null) {
			result = HfoAnySimpleType.getSimpleSchemaType(context, schemaTypeName);
			if (result != null) {
				return result;
			}
		}
		
		// The cache is checked before the null test, so a missing type still passes through
		// typeCache.get with a null key.
		Element localType = context.getType(schemaContext, typeref);
		
		result = (HfoAnyType) typeCache.get(localType);
		if (result != null && !result.equals(prototype)) {
			return result;
		}

		if (localType == null) {
			return null;
		}

		if ("complexType".equals(localType.getLocalName())) {
			result = HfoAnyComplexType.getComplexType(context, localType);				
		}
		else if ("simpleType".equals(localType.getLocalName())) {
			result = HfoAnySimpleType.getSimpleType(context, localType);					
		}
		
		// Named types are cached only under the type element, not under the referencing element.
		if (result != null) {
			typeCache.put(localType, result);
		}
		return result;
	}

	/**
	 * Resolves the type of a schema component without looking it up in the cache first.
	 * Falls back to anyType (or anySimpleType for attributes) when no type is declared.
	 */
	 
	private static HfoAnyType getTypeNonCaching(HfoPreparserVisitor context, Element schemaElement) throws 
			XFormsException {
		Element typeElement = null;
		
		// Kept so the exception can name the ref value and element as written, after schemaElement
		// has been replaced by the referenced declaration.
		Element oldSchemaElement = schemaElement;
		
		/* 
		 * If a ref is used, we convert the element ref into an element decl, or the
		 * attribute ref into an attribute decl. 
		 */
		
		if (SchemaUtil.getAttributeValue(schemaElement, "ref") != null) {
			if (schemaElement.getLocalName().equals("element")) {
				schemaElement = context.getElement(schemaElement, 
						SchemaUtil.getAttributeValue(schemaElement, "ref"));
			}
			else if (schemaElement.getLocalName().equals("attribute")) {
				schemaElement = context.getAttribute(schemaElement);
			}
		}
		// Reached with null only when a ref could not be resolved.
		if (schemaElement == null) {
			throw new XFormsException("Can't reference: " + SchemaUtil.getAttributeValue(oldSchemaElement, "ref"), 
					oldSchemaElement);
		}
		if (schemaElement.getLocalName().equals("schema")) {
			return new HfoDocumentType(context, schemaElement);
		}
		else if (schemaElement.getLocalName().equals("complexType") || 
				schemaElement.getLocalName().equals("simpleType")) {
			typeElement = schemaElement;
		}
		else if (schemaElement.getLocalName().equals("any")) {
			return new HfoComplexTypeAny(context, schemaElement);
		}
		else if (schemaElement.getLocalName().equals("element") || schemaElement.getLocalName().equals("attribute")) {
			// For a type attribute, anyType returns the prototype and a built-in name returns its
			// simple type. Otherwise the name is resolved as a declared type, and an unknown name
			// yields null.
			if (SchemaUtil.getAttributeValue(schemaElement, "type") != null) {
				String typename = SchemaUtil.getAttributeValue(schemaElement, "type");
				
				String xsdName = HfoSchemaHelper.getSchemaName(schemaElement, typename);
				if (xsdName != null) {
					if (xsdName.equals("anyType")) {
						return prototype();
					}
					else {
						HfoAnyType result = HfoAnySimpleType.getSimpleSchemaType(context, xsdName);
						if (result != null) {
							return result;
						}
					}
				}
				
				typeElement = context.getType(schemaElement, typename);
				if (typeElement == null) {
					return null;
				}
			}
			else if (SchemaUtil.getAttributeValue(schemaElement, "base") != null) {
				// Unlike the type branch, any non-null schema name returns its built-in lookup
				// directly, even when that lookup is null.
				String typename = SchemaUtil.getAttributeValue(schemaElement, "base");
		
				String xsdName = HfoSchemaHelper.getSchemaName(schemaElement, typename);
				if (xsdName != null) {
					if (xsdName.equals("anyType")) {
						return prototype();
					}
					else {
						return HfoAnySimpleType.getSimpleSchemaType(context, xsdName);
					}
				}
				
				typeElement = context.getType(schemaElement, typename);
				if (typeElement == null) {
					return null;
				}
			}
		}
		else {
			return null;
		}
	
		// The first simpleType or complexType child replaces any type found through a type or base
		// attribute.
		NodeList iter = SchemaUtil.getElementNodeList(schemaElement);
		for (int i = 0; i < iter.getLength(); i++) {
			Element ch = (Element) iter.item(i);
			if (ch.getLocalName().equals("simpleType") ||
					ch.getLocalName().equals("complexType")) {
				typeElement = ch;
				break;
			}
		}
		
		// With no type found, an attribute defaults to the anySimpleType prototype and an element
		// to the anyType prototype.
		if (typeElement == null) {
			if (schemaElement.getLocalName().equals("attribute")) {
				return HfoAnySimpleType.prototype();
			}
			else {
				return prototype();
			}
		}
		
		HfoAnyType result = (HfoAnyType) typeCache.get(typeElement);
		if (result != null && !result.equals(HfoAnyType.prototype())) {
			return result;
		}
	
		if (typeElement.getLocalName().equals("complexType")) {
			result = HfoAnyComplexType.getComplexType(context, typeElement);				
		}
		else if (typeElement.getLocalName().equals("simpleType")) {
			result = HfoAnySimpleType.getSimpleType(context, typeElement);					
		}
		if (result != null) {
			// The result is cached under both the declaration and its type element, so a later
			// lookup by either one hits.
			typeCache.put(schemaElement, result);
			typeCache.put(typeElement, result);
		}					
		
		return result;		
	}
	
	/*
	 * The occurrence indicator for the element (e.g. '+' for one or more).
	 */

	static String getCardinality(Element e) {
		// minOccurs and maxOccurs default to 1. An unparsable value prints a stack trace and keeps
		// that default.
		int minOccurs = 1;
		
		if (SchemaUtil.getAttributeValue(e, "minOccurs") != null) {
			try {
				minOccurs = Integer.parseInt(SchemaUtil.getAttributeValue(e, "minOccurs"));
			}
			catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}
	
		int maxOccurs = 1;
		String sMaxOccurs = SchemaUtil.getAttributeValue(e, "maxOccurs");
		if (sMaxOccurs != null) {
			if (sMaxOccurs.equals("unbounded")) {
				// unbounded becomes Integer.MAX_VALUE, so a literal maxOccurs of 2147483647
				// produces the same indicator.
				maxOccurs = Integer.MAX_VALUE;
			}
			else {
				try {
					maxOccurs = Integer.parseInt(sMaxOccurs);
				}
				catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		}	
		
		// Worked results: min 0 / unbounded gives "*", min 1 / max 1 gives "", min 2 / unbounded
		// gives "{2,}", and min 0 / max 5 gives "{0,5}".
		if (minOccurs == 0 && maxOccurs == Integer.MAX_VALUE) {
			return "*";
		}
		if (minOccurs == 1 && maxOccurs == Integer.MAX_VALUE) {
			return "+";
		}
		if (minOccurs == 0 && maxOccurs == 1) {
			return "?";
		}
		if (minOccurs == 1 && maxOccurs == 1) {
			return "";
		}
		if (maxOccurs == Integer.MAX_VALUE) {
			return "{" + minOccurs + ",}";		
		}
		return "{" + minOccurs + "," + maxOccurs + "}";
	}

	/**
	 * This base version returns a message for every value. getValidationErrors treats any non-null
	 * result as a content error.
	 */
	String getValidationError(String value, HfiValidationContext vc)
	{
		return HfoSchemaPropertyUtil.getString("unknown-type") + ": " + getName();
	}

	public String getValidationError(String value, Element element) {
		// The context is one static object shared by every type. Each call sets the node on it
		// before delegating, overwriting the previous node.
		validationContext.setNodeContext(element);
		return getValidationError(value, validationContext);
	}

	public String getValidationError(String value, Attr attr) {
		validationContext.setNodeContext(attr);
		return getValidationError(value, validationContext);
	}

	private static HfoValidationContext validationContext = new HfoValidationContext(null);	
	public String getName()
	{
		return HfoSchemaPropertyUtil.getString("unknown-name");
	}	

	public String getDescription()
	{
		return HfoSchemaPropertyUtil.getString("unknown-description");
	}

	// Allows the type to calculate its description based on the namespace mappings in scope of the element.
	public String getDescription(Element namespaceContext)
	{
		return getDescription();
	}

	public List getValueSpace()
	{
		// No value space is offered at this level.
		return null;
	}
	
	public boolean isSimple() {
		return false;
	}
	
	public List getValueSpace(Element instanceRoot) {
		return getValueSpace();
	}
	
	public boolean sameValue(String v1, String v2) {
		// Any two values compare equal at this level.
		return true;
	}

	/**
	 * Declared attribute Elements; visitAttribute keeps at most one per QName. anyAttributes holds
	 * anyAttribute wildcard Elements.
	 */
	public Set attributes = new HashSet();
	public Set anyAttributes = new HashSet();

	/**
	 * A static map shared by every context, from schema Element to resolved type or to the
	 * prototype placeholder.
	 */
	static Map typeCache = new HashMap();

	/**
	 * Declared attributes are searched first by exact QName. In lax mode a local-name match alone
	 * also counts. Wildcards are tried next: a resolved match returns the wildcard itself under
	 * processContents skip and the resolved declaration otherwise. In lax mode an unresolved match
	 * still returns the wildcard when processContents is present and not strict; an absent
	 * processContents counts as strict.
	 */
	Element getSchemaAttribute(QName instanceAttribute, boolean lax) {
		for (Iterator iter = this.attributes.iterator(); iter.hasNext();) {
			Element e = (Element) iter.next();
			if (helper.getQName(e).equals(instanceAttribute)) {
				return e;
			}
			else if (lax && HfoSchemaHelper.getName(e).equals(instanceAttribute.getLocalPart())) {
				return e;
			}
		}	
		for (Iterator iter = this.anyAttributes.iterator(); iter.hasNext(); ) {
			Element e = (Element) iter.next();
			
			Element schemaAtt = context.resolveWildcard(e, instanceAttribute);
			
			if (schemaAtt != null) {
				if ("skip".equals(SchemaUtil.getAttributeValue(e, "processContents"))) {
					return e;
				}
				return schemaAtt;
			}
			else if (lax && (SchemaUtil.getAttributeValue(e, "processContents") != null && 
					!SchemaUtil.getAttributeValue(e, "processContents").equals("strict"))) {
				return e;
			}
		}
		return null;
	}
	
	private Set getInsertable(Element anyAttribute) {
		Set result = new HashSet();
		// An absent namespace attribute defaults to ##any, which offers every global attribute
		// declaration.
		String namespace = SchemaUtil.getAttributeValue(anyAttribute, "namespace", "##any");
	
		if (namespace.equals("##any")) {
			return new HashSet(context.getAttributes());
		}
		else if (namespace.equals("##other")) {
			for (Iterator iter = context.getAttributes().iterator(); iter.hasNext();) {
				Element r = (Element) iter.next();
				// ##other keeps declarations whose target namespace differs from the wildcard's
				// own.
				if (!context.getTargetNamespace(r).equals(context.getTargetNamespace(anyAttribute))) {
					result.add(r);
				}
			}
		}
		else {
			// The value is a whitespace-separated list. For example, "##targetNamespace urn:a"
			// gathers the wildcard's target-namespace attributes plus those in urn:a, and ##local
			// asks for the no-namespace ones by passing null.
			StringTokenizer tok = new StringTokenizer(namespace);
			while (tok.hasMoreTokens()) {
				String uri = tok.nextToken();
				if (uri.equals("##targetNamespace")) {
					result.addAll(context.getAttributes(context.getTargetNamespace(anyAttribute)));
				}
				else if (uri.equals("##local")) {
					result.addAll(context.getAttributes(null));
				}
				else {
					result.addAll(context.getAttributes(uri));				
				}
			}
		}
		
		return result;
	}
	
	public Set getInsertableAttributes(List instanceAttributes) {
		Map result = new HashMap();
		
		for (Iterator schemaAttIter = this.attributes.iterator(); schemaAttIter.hasNext();) {
			Element e = (Element) schemaAttIter.next();
			
			// A ref is replaced by its declaration when it resolves, so use and the QName come
			// from that declaration.
			if (SchemaUtil.getAttributeValue(e, "ref") != null && context.getAttribute(e) != null) {
					e = context.getAttribute(e);	
			}
			
			if (SchemaUtil.getAttributeValue(e, "use") != null && SchemaUtil.getAttributeValue(e, "use").equals("prohibited")) {
					continue;
			}
			
			boolean present = false;
			for (Iterator instanceAttIter = instanceAttributes.iterator(); instanceAttIter.hasNext();) {
				Object ia = instanceAttIter.next();
				// The instance list may hold Attr nodes or QNames; both are compared by QName
				// against the declaration.
				if (ia instanceof Attr && SchemaUtil.getQName((Attr) ia).equals(helper.getQName(e) ) ||
						ia instanceof QName && ((QName) ia).equals(helper.getQName(e))) {
					present = true;
					break;
				}
			}
			if (present) {
				continue;
			}
			HfoAttributeNode node = new HfoAttributeNode(context, e);
			if (node.getName() != null && !node.getName().startsWith("##")) {
				result.put(helper.getQName(e), node);
			}
		}	
		
		for (Iterator schemaAttIter = this.anyAttributes.iterator(); schemaAttIter.hasNext();) {
			Element e = (Element) schemaAttIter.next();
			for (Iterator iter = getInsertable(e).iterator();iter.hasNext();) {
				Element a = (Element) iter.next();
				
				if (result.get(helper.getQName(a)) == null) {
					result.put(helper.getQName(a), new HfoAttributeNode(context, a));
				}				
			}
		}
			
		return new HashSet(result.values());
	}
	
	/**
	 * A use attribute on the referencing element wins. Only without one is the referenced
	 * declaration's use checked. If neither has one, the attribute is optional.
	 */
	boolean isAttributeRequired(Element schemaAttribute) {
		String use = SchemaUtil.getAttributeValue(schemaAttribute, "use");
		if (use != null) {
			return use.equals("required");
		}
		String ref = SchemaUtil.getAttributeValue(schemaAttribute, "ref");
		if (ref != null) {
			schemaAttribute = context.getAttribute(schemaAttribute);	
		}
		if (schemaAttribute == null) {
			return false;
		}
		
		use = SchemaUtil.getAttributeValue(schemaAttribute, "use");
		if (use != null) {
			return use.equals("required");
		}
		return false;
	}
	
	/**
	 * The lookup follows the same order as isAttributeRequired. The fixed value is returned
	 * whitespace-collapsed so it compares with collapsed instance values.
	 */
	private String getFixedValue(Element schemaAttribute) {
		if (SchemaUtil.getAttributeValue(schemaAttribute, "fixed") != null) {
			return normalize(SchemaUtil.getAttributeValue(schemaAttribute, "fixed"), "collapse");
		}
		String ref = SchemaUtil.getAttributeValue(schemaAttribute, "ref");
		if (ref != null) {
			schemaAttribute = context.getAttribute(schemaAttribute);	
		}
		if (schemaAttribute == null) {
			return null;
		}
		if (SchemaUtil.getAttributeValue(schemaAttribute, "fixed") != null) {
			return normalize(SchemaUtil.getAttributeValue(schemaAttribute, "fixed"), "collapse");
		}
		return null;
	}
	
	/**
	 * preserve returns s unchanged. Any other value maps each space, tab, CR or LF to a space, and
	 * collapse also drops leading spaces and merges runs. Trailing spaces are trimmed in both
	 * modes. For "  a \t b\n", collapse gives "a b" and replace gives "  a   b".
	 */
	static String normalize(String s, String whiteSpace) {
		if (s == null || whiteSpace.equals("preserve")) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		for (int c = 0; c < s.length(); c++) {
			char ch = s.charAt(c);
			if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
				if (!whiteSpace.equals("collapse") || 
						(sb.length() != 0 && (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' '))) {
					sb.append(' ');	
				}
			}
			else {
				sb.append(ch);
			}
		}
		
		int ws = sb.length();
		while (ws > 0 && sb.charAt(ws - 1) == ' ') {
			ws--;
		}
		return sb.substring(0, ws);
	}
	
	public Set getDeletableAttributes(List instanceAttributes) {
		// Returns the shared immutable empty set, so callers must not modify the result.
		if (instanceAttributes.size() == 0 ) {
			return Collections.EMPTY_SET;
		}
		
		Set result = new HashSet(instanceAttributes.size());
		
		for (Iterator instanceAttIter = instanceAttributes.iterator(); instanceAttIter.hasNext();) {
			QName a = null;
			Object i = instanceAttIter.next();
			if (i instanceof QName) {
				a = (QName) i;
			}
			else if (i instanceof Attr) {
				a = SchemaUtil.getQName((Attr) i);
			}
			else {
				// Any element other than a QName or Attr makes the whole result null.
				return null;
			}
			
			boolean required = false;
			for (Iterator schemaAttIter = this.attributes.iterator(); schemaAttIter.hasNext();) {
				Element e = (Element) schemaAttIter.next();
				// Only the first declaration with a matching QName is checked. An attribute with
				// no declaration is always deletable.
				if (a.equals(helper.getQName(e))) {
					if (isAttributeRequired(e)) {
						required = true;
					}
					break;
				}
			}
			
			if (!required) {
				result.add(i);
			}
		}

		return result;
	}
	
	/**
	 * Schema exceptions are printed, and whatever was gathered before them is returned. Refs are
	 * dereferenced when possible and kept as written otherwise, and names starting with ## are
	 * dropped.
	 */
	public final Set getInsertableChildren(List beforeElements, List afterElements) {
		Set result = new HashSet();
		try {
			for (Iterator iter = getInsertableBetween(beforeElements, afterElements).iterator(); iter.hasNext();) {
				Element e = (Element) iter.next();
				if (SchemaUtil.getAttributeValue(e, "ref") != null) {
					Element deref= context.getElement(e, SchemaUtil.getAttributeValue(e, "ref"));
					if (deref != null) {
						e = deref;
					}
				}
				HfoElementNode node = new HfoElementNode(context, e);
				if (node.getName() != null && !node.getName().startsWith("##")) {
					result.add(node);
				}
			}
		}
		catch (XFormsException se) {
			se.printStackTrace();
		}
		return result;
	}
	
	protected Collection getInsertableBetween(List beforeElements, List afterElements) throws XFormsException {
		// The base type allows no children between any two positions.
		return Collections.EMPTY_SET;
	}

	
	HfoAnySimpleType getSimpleContent() {
		return null;
	}	

	public List getDeletableChildren(List instanceChildren) {
		// Every instance child is reported as deletable.
		return instanceChildren;
	}

	public final List getValidationErrors(Element instanceElement) {
		// Relies on getElementNodeList returning an object that is also an ArrayList; otherwise
		// the cast throws ClassCastException.
		List elements = (ArrayList) SchemaUtil.getElementNodeList(instanceElement);
		return getValidationErrors(instanceElement, elements);
	}
	
	public List getValidationErrors(Element instanceElement, List elements) {
		if (equals(prototype)) {
			return Collections.EMPTY_LIST;
		}

		List result = new ArrayList();
		
		Set instanceAtts = SchemaUtil.getAttributes(instanceElement);
		Set instanceQNames = new HashSet(instanceAtts.size());
		for (Iterator iter = instanceAtts.iterator(); iter.hasNext();) {
			Attr a = (Attr) iter.next();
			instanceQNames.add(SchemaUtil.getQName(a));	
			Element schemaAtt = getSchemaAttribute(SchemaUtil.getQName(a), false);
			if (schemaAtt == null) {
				// Attributes with the xml prefix or in a schema-instance namespace are accepted
				// without a declaration.
				if (a.getPrefix() != null && a.getPrefix().equals("xml") || 
						HfoSchemaHelper.schemaInstanceNamespaces.contains(a.getNamespaceURI())) {
					// xml:lang, xml:space, xmlns:foo, xsi:type, ... 
				}
				else {
					// The lax retry separates two cases: an attribute matched only by local name
					// or by a lenient wildcard gets a namespace error, while one with no match at
					// all gets an invalid-node error.
					schemaAtt = getSchemaAttribute(SchemaUtil.getQName(a), true);
					if (schemaAtt == null){
						result.add(HfoValidationError.getInvalidNodeError(context, a, null)); 
					}
					else {
						result.add(HfoValidationError.getNamespaceError(context, a, Collections.singleton(schemaAtt), 2));				
					}
				}
				continue;
			}
			// A prohibited attribute is reported, but its value is still type-checked below.
			if (SchemaUtil.getAttributeValue(schemaAtt, "use") != null &&
					SchemaUtil.getAttributeValue(schemaAtt, "use").equals("prohibited")) {
				result.add(HfoValidationError.getProhibitedAttributeError(context, a, schemaAtt));
			}
			// Type checking is skipped only for an anyAttribute whose processContents is lax or
			// skip.
			if (!(schemaAtt.getLocalName().equals("anyAttribute") && SchemaUtil.getAttributeValue(schemaAtt, "processContents") != null
					&& !SchemaUtil.getAttributeValue(schemaAtt, "processContents").equals("strict"))) {

				HfiSchemaType type = null;
				try {
					type = HfoAnyType.getType(context, schemaAtt);
				}
				catch (XFormsException se) {
					// The exception's user object is taken as the schema Element at fault.
					result.add(HfoValidationError.getInvalidSchemaError(context, (Element) se.getUserObject(),
							se.getMessage()));
				}
				if (type == null) {
					if (a.getPrefix() != null && a.getPrefix().equals("xml") || 
						HfoSchemaHelper.schemaInstanceNamespaces.contains(a.getNamespaceURI())) {
						// xml:lang, xml:space, xmlns:foo, xsi:type, ... 
					}
					else {
						result.add(HfoValidationError.getInvalidNodeError(context, a, null)); 
					}
				}
				else {
					String fixed = getFixedValue(schemaAtt);
					if (fixed != null) {
						// Both sides are collapsed before comparison, so a fixed value "a b"
						// accepts the instance value " a   b ".
						if (!fixed.equals(normalize(a.getValue(), "collapse"))) {
							result.add(new HfoValidationError(context, a, 
									Collections.singletonList(schemaAtt), HfoSchemaPropertyUtil.getString("the-value") + " '" + a.getValue() + "'" +
										" " + HfoSchemaPropertyUtil.getString("should-be-fixed-to") + " '" + fixed + "'", HfoValidationError.ERROR, HfoValidationError.ISSUE_OTHER));
						}
					}
					String invalid = type.getValidationError(a.getValue(), a);
					if (invalid != null) {
						result.add(HfoValidationError.getSimpleContentError(context, a, schemaAtt, invalid));
					}
				}
			}
		}
		
		// A second pass reports each required declared attribute whose QName did not appear among
		// the instance attributes.
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			Element a = (Element) iter.next();
			QName q = helper.getQName(a);
			
			if (isAttributeRequired(a)) {
				if (!instanceQNames.contains(q)) {
					result.add(HfoValidationError.getMissingAttributeError(context, instanceElement, a));
				}
			}
		}

		return result;
	}
	protected void visitAttrDecls(Element e) throws XFormsException {
		// Wildcards are collected by default.
		visitAttrDecls(e, true);
	}
	/**
	 * Visit the attribute declarations for e, including attribute groups and, optionally, wildcards.
	 */
	protected void visitAttrDecls(Element e, boolean includeWildcards) throws XFormsException {
		
		// An attributeGroup reference that cannot be resolved ends the walk, so later siblings are
		// not visited. Each resolved group starts with a fresh visited set.
		for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();) { 
	    	Element ch = (Element) iter.next();
	    	if (ch.getLocalName().equals("attribute")) {
				visitAttribute(ch);
	    	}
	    	else if (ch.getLocalName().equals("attributeGroup")) {
				Element deref = context.getAttributeGroup(ch);
				if (deref == null) {								
					return;
				}
				visitAttributeGroupDecl(deref, new HashSet(), includeWildcards);
	    	}
	    	else if (ch.getLocalName().equals("anyAttribute") && includeWildcards) {
	    		visitAnyAttribute(ch);
	    	}			
	    }
	}

	protected void visitAttribute(Element e) {
		// A later declaration with the same QName replaces the earlier one, for instance when an
		// attribute group repeats a local attribute.
		for (Iterator iter = attributes.iterator(); iter.hasNext();) {
			Element existing = (Element) iter.next();
			if (helper.getQName(e).equals(helper.getQName(existing))) {
				iter.remove();
				break;
			}
		}
		
		attributes.add(e);
	}

	protected void visitAnyAttribute(Element e) {
		anyAttributes.add(e);
	}
	
	/**
	 * Walks the parent chain recursively and stops at the first non-Element parent, such as the
	 * document node.
	 */
	protected static boolean hasAnchestor(Element e, String anchestorName) {
		if (!(e.getParentNode() instanceof Element)) {
			return false;
		}
		if (e.getParentNode().getLocalName().equals(anchestorName)) {
			return true;
		}
		return hasAnchestor((Element) e.getParentNode(), anchestorName);
	}
		
	protected void visitAttributeGroupDecl(Element e, Set visitedGroups, boolean includeWildcards) throws XFormsException {				
	    // A group whose parent is redefine is walked even if already visited. Other groups are
	    // visited once per walk, which stops cycles of group references.
	    boolean redefine = e.getParentNode().getLocalName().equals("redefine");

	    if (visitedGroups.contains(e) && !redefine) {
			return;
	    }
	    
		visitedGroups.add(e);
		
		for (Iterator iter = SchemaUtil.getElementChildIterator(e); iter.hasNext();) { 
	    	Element ch = (Element) iter.next();
	    	if (ch.getLocalName().equals("attribute")) {
				visitAttribute(ch);
	    	}
	    	else if (ch.getLocalName().equals("attributeGroup")) {
				Element deref = context.getAttributeGroup(ch); 
				if (deref == null) {
					return;
				}
				// A group that references itself ends the walk here, together with any children
				// after that reference.
				if (deref.equals(e)) {
					return;
				}
				visitAttributeGroupDecl(deref, visitedGroups, includeWildcards);
	    	}
	    	else if (ch.getLocalName().equals("anyAttribute") && includeWildcards) {
	    		visitAnyAttribute(ch);
	    	}
	    }
	}

	public List getInsertableFor(List children, QName produce) {
		// Returns a copy of the children unchanged; produce is not used at this level.
		return new ArrayList(children);
	}	
}
