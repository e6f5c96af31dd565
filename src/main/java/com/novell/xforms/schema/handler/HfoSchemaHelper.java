package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.Locator;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A helper class for Schema processing.
 * 
 * 
 */
public class HfoSchemaHelper {

	/**
	 * The 2000/10 draft namespace is accepted alongside the 2001 one when recognising schema
	 * names.
	 */
	public static final Set schemaNamespaces = new HashSet();

	static {
		schemaNamespaces.add("http://www.w3.org/2001/XMLSchema");
		schemaNamespaces.add("http://www.w3.org/2000/10/XMLSchema");
	}

	public static final String SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";

	public static final Set schemaInstanceNamespaces = new HashSet();

	static {
		schemaInstanceNamespaces.add("http://www.w3.org/2001/XMLSchema-instance");
		schemaInstanceNamespaces.add("http://www.w3.org/2000/10/XMLSchema-instance");
	}

	public static final String SCHEMA_INSTANCE_NS = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Maps namespace URI to prefix, and is shared by all callers because it is static.
	 */
	private static Map customPrefixes = new HashMap();

	private HfoSchemaHelper() {
		// The xml namespace is registered when the first instance is created through getInstance.
		customPrefixes.put("http://www.w3.org/XML/1998/namespace", "xml");
	}

	private static HfoSchemaHelper instance;

	/**
	 * Get an instance.
	 * 
	 * @return an instance
	 */
	public static HfoSchemaHelper getInstance() {
		if (instance == null) {
			instance = new HfoSchemaHelper();
		}
		return instance;
	}

	/**
	 * Returns the prefix of a namespace.
	 * 
	 * @param name
	 * @return the prefix
	 */
	public static String nsPrefix(String name) {
		// Splits at the first colon, so "a:b:c" has prefix "a". An unprefixed name has a null
		// prefix.
		int i = name.indexOf(':');
		if (i != -1) {
			return name.substring(0, i);
		} else {
			return null;
		}
	}

	/**
	 * Returns the element name.
	 * 
	 * @param name
	 * @return the name
	 */
	public static String nsPostfix(String name) {
		int i = name.indexOf(':');
		if (i != -1) {
			// Example: "a:b:c" gives "b:c". An unprefixed name is returned whole.
			return name.substring(i + 1);
		} else {
			return name;
		}
	}

	/**
	 * Returns the name of a 'name" or "ref" attribute.
	 * 
	 * @param e
	 * @return the name or ref name
	 */
	public static String getName(Element e) {
		// "name" takes precedence over "ref", and the prefix of a ref is stripped. Wildcards get
		// "##" names, which cannot clash with declared names because '#' is not allowed in an
		// NCName.
		if (SchemaUtil.getAttributeValue(e, "name") != null) {
			return SchemaUtil.getAttributeValue(e, "name");
		} else if (SchemaUtil.getAttributeValue(e, "ref") != null) {
			return nsPostfix(SchemaUtil.getAttributeValue(e, "ref"));
		} else if (e.getLocalName().equals("any")) {
			return "##any";
		} else if (e.getLocalName().equals("anyAttribute")) {
			return "##anyAttribute";
		} else {
			return null;
		}
	}

	/**
	 * Cache of the computed QNames per schema declaration element.
	 */
	private Map qNameCache = new HashMap();

	/**
	 * Results are cached per element for the life of this instance. A null result is stored but
	 * reads back as a cache miss, so it is recomputed on every call.
	 */
	public QName getQName(Element e) {
		QName result = (QName) qNameCache.get(e);
		if (result != null) {
			return result;
		} else {
			result = _getQName(e);
			qNameCache.put(e, result);
			return result;
		}
	}

	/**
	 * Return the qualified name of an atribute or element declaration.
	 * 
	 * @param e
	 *            the schema element (attribute or element declaration)
	 * @return the element qualified name
	 */
	static QName _getQName(Element e) {
		QName result = null;
		// prechecks
		boolean qualified = false;
		boolean global = false;
		Element schema = e.getOwnerDocument().getDocumentElement();
		// check if non local
		if (e.getParentNode().equals(schema) || SchemaUtil.getAttributeValue(e, "ref") != null) {
			global = true;
		}
		// get target namespace
		String targetNamespace;
		if (SchemaUtil.getAttributeValue(schema, "targetNamespace") != null) {
			targetNamespace = SchemaUtil.getAttributeValue(schema, "targetNamespace");			
		} else {
			// Without a targetNamespace, qualified names fall into the empty namespace, so they
			// end up equal to unqualified ones.
			targetNamespace = "";
		}
		
		if (global) {
			qualified = true;
		} else if (SchemaUtil.getAttributeValue(e, "form") != null) {
			qualified = SchemaUtil.getAttributeValue(e, "form").equals("qualified");
		} else {
			// Only "attribute" and "element" consult the schema defaults. Anything else, or a
			// missing default, stays unqualified.
			if (e.getLocalName().equals("attribute")
					&& SchemaUtil.getAttributeValue(schema, "attributeFormDefault") != null) {
				qualified = SchemaUtil.getAttributeValue(schema, "attributeFormDefault").equals("qualified");
			} else if (e.getLocalName().equals("element")
					&& SchemaUtil.getAttributeValue(schema, "elementFormDefault") != null) {
				qualified = SchemaUtil.getAttributeValue(schema, "elementFormDefault").equals("qualified");
			}
		}
		if (SchemaUtil.getAttributeValue(e, "name") != null) {
			if (qualified) {
				result = new QName(targetNamespace, SchemaUtil.getAttributeValue(e, "name"));
			} else {
				result = new QName(SchemaUtil.getAttributeValue(e, "name"));
			}
		} else if (SchemaUtil.getAttributeValue(e, "ref") != null) {
			String ref = SchemaUtil.getAttributeValue(e, "ref");
			String prefix = nsPrefix(ref);
			if (prefix != null) {
				// special case for 'xml' prefix
				String refNS = "";
				// The "xml" prefix is bound by the XML Namespaces rules and need not be declared,
				// so it is resolved without a lookup.
				if (prefix.equals("xml")) {
					refNS = "http://www.w3.org/XML/1998/namespace";
				} else {
					refNS = SchemaUtil.getNamespaceForPrefix(e, prefix);
				}
				result = new QName(refNS, nsPostfix(ref));
			} else {
				// unprefixed ref resolves against the default namespace
				result = new QName(SchemaUtil.getNamespaceForPrefix(e, null), ref); 
			}
		} else if (e.getLocalName().equals("any")) {
			if (qualified) {
				result = new QName(targetNamespace, "##any");
			} else {
				result = new QName("##any");
			}
		} else if (e.getLocalName().equals("anyAttribute")) {
			if (qualified) {
				result = new QName(targetNamespace, "##anyAttribute");
			} else {
				result = new QName("##anyAttribute");
			}
		}
		return result;
	}

	/**
	 * Format a shortName from a QName.
	 * 
	 * @param q
	 * @param isAttribute
	 * @return the shortName
	 */
	public static String formatQName(QName q, boolean isAttribute) {
		StringBuffer s = new StringBuffer();
		if (isAttribute) {
			s.append('@');
		} else {
			s.append('<');
		}
		// Example: {urn:a}x as an attribute gives "@{urn:a}:x", and as an element gives
		// "<{urn:a}:x>". An empty namespace shows only the local part.
		if (q.getNamespaceURI().length() > 0) {
			s.append('{');
			s.append(q.getNamespaceURI());
			s.append("}:");
		}
		s.append(q.getLocalPart());
		if (!isAttribute) {
			s.append('>');
		}
		return s.toString();
	}

	/**
	 * Format a shortname from a QName, expanding the namespace prefix if
	 * necessary.
	 * 
	 * @param namespaceContext
	 *            the element for the namespace context of a prefix
	 * @param q
	 *            the QName
	 * @param isAttribute
	 *            specifies if the QName is an attribute
	 * @return the short name
	 */
	public static String formatQName(Element namespaceContext, QName q, boolean isAttribute) {
		// Unlike the other overload, the namespace is not braced. Example: {urn:a}x as an
		// attribute gives "@urn:a:x".
		q = getQName(namespaceContext, q);
		StringBuffer s = new StringBuffer();
		if (isAttribute) {
			s.append('@');
		} else {
			s.append('<');
		}
		if (q.getNamespaceURI().length() > 0) {
			s.append(q.getNamespaceURI());
			s.append(':');
		}
		s.append(q.getLocalPart());
		if (!isAttribute) {
			s.append('>');
		}
		return s.toString();
	}

	/**
	 * Create a qualified name from a QName.
	 * 
	 * @param namespaceContext
	 *            the namespace scheme to use with all prefixed
	 * @param schemaQ
	 *            the initial QName
	 * @return the resulting qualified QName
	 */
	public static QName getQName(Element namespaceContext, QName schemaQ) {
		// Without a namespace context the QName is returned unchanged.
		if (namespaceContext == null) {
			return schemaQ;
		}
		String schemaNS = schemaQ.getNamespaceURI();
		if (schemaNS != null) {
			return new QName(schemaQ.getNamespaceURI(), schemaQ.getLocalPart());
		} else {
			if (customPrefixes.get(schemaQ.getNamespaceURI()) != null) {
				return new QName(schemaQ.getNamespaceURI(), schemaQ.getLocalPart());
			}
			for (int i = 0; i < 999; i++) {
				// look for free prefix
				String prefix = "ns" + i;
				if (SchemaUtil.getNamespaceForPrefix(namespaceContext, prefix) == null) {
					customPrefixes.put(schemaQ.getNamespaceURI(), prefix);
					return new QName(schemaQ.getNamespaceURI(), schemaQ.getLocalPart());
				}
			}
		}
		return null;
	}

	/**
	 * Returns true if the derived type <code>derived</code> is equal to or
	 * extends the base type <code>base</code>.
	 * 
	 * @param derived
	 *            the derived type
	 * @param base
	 *            the base type
	 * @return true if <code>derived</code> is equal to or extends
	 *         <code>base</code>
	 */
	public boolean isDerivedFrom(HfiSchemaType derived, HfiSchemaType base) {
		// Equality is tested first, so a type always counts as derived from itself.
		if (derived.equals(base)) {
			return true;
		} else if (base.getClass().equals(//
				anyTypeClass == null ? anyTypeClass = classForName("com.novell.xforms.schema.handler.HfoAnyType")
						: anyTypeClass)) {
			return true;
		} else if (base.getClass().equals(//
				anySimpleTypeClass == null ? anySimpleTypeClass = classForName("com.novell.xforms.schema.handler.HfoAnySimpleType")
						: anySimpleTypeClass)
				&& derived instanceof HfoAnySimpleType) {
			return true;
		} else if (base.getClass().equals(//
				anyComplexTypeClass == null ? anyComplexTypeClass = classForName("com.novell.xforms.schema.handler.HfoAnyComplexType")
						: anyComplexTypeClass)
				&& derived instanceof HfoAnyComplexType) {
			return true;
		} else {
			// derived by restriction or extension
			HfoAnyType derivedFrom = null;
			if (derived instanceof HfoComplexTypeComplexContent) {
				derivedFrom = ((HfoComplexTypeComplexContent) derived).getBaseType();
			} else if (derived instanceof HfoComplexTypeSimpleContent) {
				derivedFrom = ((HfoComplexTypeSimpleContent) derived).getBaseType();
			} else {
				// Types that are neither complex-content nor simple-content complex types are only
				// compared by derivation when both are simple. Otherwise only equality counts.
				if (derived instanceof HfoAnySimpleType && base instanceof HfoAnySimpleType) {
					if (derived instanceof HfoList) {
						// A list type counts as derived from base when its item type is.
						return isDerivedFrom(((HfoList) derived).getItemtype(), base);
					} else if (derived instanceof HfoUnion) {
						boolean memberDerived = false;
						Iterator iter = ((HfoUnion) derived).getMembertypes().iterator();
						while (iter.hasNext()) {
							HfoAnySimpleType t = (HfoAnySimpleType) iter.next();
							// Uses |= so every member is visited. A union is derived from base if
							// any member is.
							memberDerived |= isDerivedFrom(t, base);
						}
						return memberDerived;
					} else {
						return ((HfoAnySimpleType) derived).getDatatype().isDerivedTypeOf(
								((HfoAnySimpleType) base).getDatatype(), true);
					}
				} else {
					// we don't have any derivation
					return derived.equals(base);
				}
			}
			// Walks up the base-type chain one step per call. A type that is its own base ends the
			// walk, which prevents endless recursion.
			if (derivedFrom.equals(base)) {
				return true;
			} else if (derivedFrom.equals(derived)) {
				// the type is its own base; stop here
				return false;
			} else {
				return isDerivedFrom(derivedFrom, base);
			}
		}
	}

	/**
	 * Return the local name if the name belongs to a schema namespace.
	 * 
	 * @param context
	 * @param name
	 * @return the name
	 */
	public static String getSchemaName(Element context, String name) {
		String ns = nsPrefix(name);
		if (ns != null) {
			String local = nsPostfix(name);
			String p = SchemaUtil.getNamespaceForPrefix(context, ns);
			if (p == null) {
				return null;
			}
			if (schemaNamespaces.contains(p)) {
				return local;
			} else {
				return null;
			}
		} else {
			// An unprefixed name resolves through the default namespace. Example: "xs:string" with
			// xs bound to a schema namespace gives "string".
			if (schemaNamespaces.contains(SchemaUtil.getNamespaceForPrefix(context, null))) {
				return name;
			} else {
				return null;
			}
		}
	}

	/**
	 * Returns the path name of a schema element hierarchy.
	 * 
	 * @param e
	 * @return the path of the schema element path
	 */
	public static String getPathName(Element e) {
		// The root is "/name" with no predicates. Other steps carry a predicate for each of name,
		// ref and type that is present. Example: "/schema/element[@name=a][@type=xs:string]".
		if (SchemaUtil.getParentElementAsDom4J(e) == null) {
			return '/' + e.getLocalName();
		} else {
			return //
			getPathName(SchemaUtil.getParentElementAsDom4J(e)) + '/'
					+ e.getLocalName()//
					+ ((SchemaUtil.getAttributeValue(e, "name") != null) ? "[@name="
							+ SchemaUtil.getAttributeValue(e, "name") + "]" : "")//
					+ ((SchemaUtil.getAttributeValue(e, "ref") != null) ? "[@ref="
							+ SchemaUtil.getAttributeValue(e, "ref") + "]" : "")//
					+ ((SchemaUtil.getAttributeValue(e, "type") != null) ? "[@type="
							+ SchemaUtil.getAttributeValue(e, "type") + "]" : "")//
			;
		}
	}

	/**
	 * Return a List of local names of a schema element hierarchy.
	 * 
	 * @param e
	 *            the schema element
	 * @return the list
	 */
	public static List getPathList(Element e) {
		if (e == null) {
			return new ArrayList();
		} else {
			List l;
			if (!(e.getParentNode() instanceof Element)) {
				l = new ArrayList();
			} else {
				l = getPathList((Element) e.getParentNode());
			}
			l.add(e.getLocalName());
			return l;
		}
	}

	/**
	 * Return a List of elements for an instance element hierarchy.
	 * 
	 * @param e
	 *            the instance element
	 * @return the resulting list
	 */
	public static List getPathElements(Element e) {
		if (e == null) {
			return null;
		} else {
			List l;
			// The list runs from the root down to e, inclusive. A null element yields null, not an
			// empty list.
			if (SchemaUtil.getParentElementAsDom4J(e) == null) {
				l = new ArrayList();
			} else {
				l = getPathElements(SchemaUtil.getParentElementAsDom4J(e));
			}
			l.add(e);
			return l;
		}
	}

	/**
	 * Return a List of elements and a final attribute for an instance
	 * metabind/@ref path.
	 * 
	 * @param a
	 *            the attribute
	 * @return the resulting list
	 */
	public static List getPathElements(Attr a) {
		if (a == null) {
			return null;
		} else {
			List l;
			// The attribute is always the last entry. A detached attribute yields a list holding
			// only itself.
			if (a.getOwnerElement() == null) {
				l = new ArrayList();
			} else {
				l = getPathElements(a.getOwnerElement());
			}
			l.add(a);
			return l;
		}
	}

	/**
	 * Return a List of QNames for a schema element hierarchy.
	 * 
	 * @param e
	 *            the schema element
	 * @return the resulting list
	 */
	public static List getPathQNames(Element e) {
		List l;
		if (!(e.getParentNode() instanceof Element)) {
			l = new ArrayList();
		} else {
			l = getPathQNames((Element) e.getParentNode());
		}
		l.add(new QName(e.getNamespaceURI(), e.getLocalName()));
		return l;
	}

	/**
	 * Converts a list of path elements to a list of QNames.
	 * 
	 * @param elements
	 *            the path elements
	 * @return the resulting list of QNames
	 */
	public static List getPathQNames(List elements) {
		List l = new ArrayList(elements.size());
		Iterator iter = elements.iterator();
		Object o;
		while (iter.hasNext()) {
			o = iter.next();
			// Entries that are neither Element nor QName, such as Attr, are dropped, so the result
			// can be shorter than the input.
			if (o instanceof Element) {
				l.add(new QName(((Element) o).getNamespaceURI(), ((Element) o).getLocalName()));
			} else if (o instanceof QName) {
				l.add(o);
			}
		}
		return l;
	}

	/**
	 * Builds a String representation of an list of instance elements.
	 * 
	 * @param instanceElements
	 *            the elements
	 * @param maxNumber
	 *            max number of elements to include
	 * @return the string representation.
	 */
	public static String getInstancePathName(List instanceElements, int maxNumber) {
		String result = "[ ";
		// An empty list gives "[nothing]" rather than empty brackets.
		if (instanceElements.size() == 0) {
			return "[nothing]";
		}
		// Keeps only the last maxNumber entries. Example: 5 elements a..e with maxNumber 3 gives
		// startIndex 2 and "[ (...) <c>, <d>, <e> ]".
		int startIndex = Math.max(instanceElements.size() - maxNumber, 0);
		if (startIndex > 0) {
			result += "(...) ";
		}
		Object item;
		for (int i = startIndex; i < instanceElements.size(); i++) {
			item = instanceElements.get(i);
			if (item instanceof Element) {
				result += "<" + ((Element) item).getNodeName() + ">";
			} else if (item instanceof Attr) {
				result += "@" + ((Attr) item).getNodeName();
			} else if (item instanceof QName) {
				result += "<" + ((QName) item).getLocalPart() + ">";
			} else {
				result += "<<" + item + ">>";
			}
			if (i + 1 < instanceElements.size()) {
				result += ", ";
			}
		}
		result += " ]";
		return result;
	}

	/**
	 * Return a unique name (non local names ) for an instance element.
	 * 
	 * @param e
	 *            the element
	 * @return a unique path name
	 */
	public static String getUniquePath(Element e) {
		if (SchemaUtil.getParentElementAsDom4J(e) == null) {
			// Uses prefixed node names and no position index, so same-named siblings produce the
			// same path.
			return new StringBuffer().append('/').append(e.getNodeName()).toString();
		} else {
			StringBuffer name = new StringBuffer(getUniquePath(SchemaUtil.getParentElementAsDom4J(e)));
			name.append('/');
			name.append(e.getNodeName());
			return name.toString();
		}
	}

	/**
	 * Disable the loading of external entities and DTDs.
	 * 
	 * @param fac
	 *            the factory to configure
	 */
	private static void disableExternalEntities(DocumentBuilderFactory fac) throws ParserConfigurationException {
		// These features must be set on the factory before newDocumentBuilder, since the builder
		// takes its settings when created. A parser that does not support one throws
		// ParserConfigurationException, which the build methods wrap in XFormsException.
		fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		fac.setExpandEntityReferences(false);
	}

	/**
	 * Parse a schema document.
	 * 
	 * @param locator
	 *            the schema locator
	 * @param base
	 *            the schema document locator
	 * @return the schema document
	 */
	public static Document buildSchemaDoc(Locator locator, Locator base) throws XFormsException {
		// A null locator yields null instead of an exception.
		if (locator == null) {
			return null;
		}
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			fac.setNamespaceAware(true);
			disableExternalEntities(fac);
			DocumentBuilder bul = fac.newDocumentBuilder();
			return bul.parse(locator.getURI().toString());
		} catch (Exception ex) {
			throw new XFormsException("", ex);
		}
	}

	/**
	 * Load an instance document.
	 * 
	 * @param location
	 *            the instance file location
	 * @return the document
	 */
	public static Document buildInstanceDoc(Locator location) throws XFormsException {
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			fac.setNamespaceAware(true);
			disableExternalEntities(fac);
			DocumentBuilder bul = fac.newDocumentBuilder();
			return bul.parse(location.getInputSource());
		} catch (Exception ex) {
			throw new XFormsException("", ex);
		}
	}

	/**
	 * Load an instance document from a file path.
	 * 
	 * @param location
	 *            a file location String
	 * @return the document
	 */
	public static Document buildInstanceDoc(String location) throws XFormsException, FileNotFoundException {
		try {
			return buildInstanceDoc(new File(location).toURL());
		} catch (MalformedURLException ue) {
			// A malformed file URL is reported as FileNotFoundException so that callers handle a
			// single error type.
			throw new FileNotFoundException(ue.getMessage());
		}
	}

	/**
	 * Load an instance document.
	 * 
	 * @param location
	 *            the instance URL
	 * @return the document
	 */
	public static Document buildInstanceDoc(URL location) throws XFormsException {
		try {
			DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
			fac.setNamespaceAware(true);
			disableExternalEntities(fac);
			DocumentBuilder bul = fac.newDocumentBuilder();
			return bul.parse(location.toExternalForm());
		} catch (Exception ex) {
			throw new XFormsException("", ex);
		}
	}

	/**
	 * Get a normalized value.
	 * 
	 * @param schemaElement
	 *            the schema element
	 * @param attributeName
	 *            the attribute name
	 * @return the value
	 */
	public static String collapsedValue(Element schemaElement, String attributeName) {
		if (SchemaUtil.getAttributeValue(schemaElement, attributeName) != null) {
			// Applies "collapse" whitespace normalization. A missing attribute yields null.
			return HfoAnyType.normalize(SchemaUtil.getAttributeValue(schemaElement, attributeName), "collapse");
		} else {
			return null;
		}
	}

	/**
	 * Get the Inferred Elements.
	 * 
	 * @param schema
	 *            a schema Document
	 * @return a list of element names or null
	 */
	public static List getInferredRootElements(Document schema) {
		// Only the third child node of the schema root is inspected. Whitespace text nodes count
		// as children, so the comment must sit exactly at that position.
		if (schema != null && //
				schema.getDocumentElement() != null && //
				schema.getDocumentElement().getChildNodes().getLength() >= 3
				&& schema.getDocumentElement().getChildNodes().item(2) instanceof Comment) {
			Comment c = (Comment) schema.getDocumentElement().getChildNodes().item(2);
			if (SchemaUtil.getText(c, false).startsWith(" Inferred root element: ")) {
				// The rest of the comment is split on spaces and '|'. Example: " Inferred root
				// element: a | b" gives [a, b].
				java.util.StringTokenizer tok = new java.util.StringTokenizer(SchemaUtil.getText(c, false)
						.substring(" Inferred root element: ".length()), " |");
				List result = new java.util.ArrayList();
				while (tok.hasMoreTokens()) {
					result.add(tok.nextToken());
				}
				return result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Get the 'minOccurs' and 'maxOccurs' String.
	 * 
	 * @param e
	 *            the element
	 * @return the String
	 */
	public static String getCardinality(Element e) {
		int minOccurs = 1;
		if (SchemaUtil.getAttributeValue(e, "minOccurs") != null) {
			try {
				minOccurs = Integer.parseInt(SchemaUtil.getAttributeValue(e, "minOccurs"));
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace(); // shouldn't occur, see
				// xs:nonNegativeInteger
			}
		}
		int maxOccurs = 1;
		String sMaxOccurs = SchemaUtil.getAttributeValue(e, "maxOccurs");
		if (sMaxOccurs != null) {
			if (sMaxOccurs.equals("unbounded")) {
				maxOccurs = Integer.MAX_VALUE;
			} else {
				try {
					maxOccurs = Integer.parseInt(sMaxOccurs);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace(); // shouldn't occur, see
					// xs:nonNegativeInteger
				}
			}
		}
		// assemble the result
		if (minOccurs == 0 && maxOccurs == Integer.MAX_VALUE) {
			return "*";
		} else if (minOccurs == 1 && maxOccurs == Integer.MAX_VALUE) {
			return "+";
		} else if (minOccurs == 0 && maxOccurs == 1) {
			return "?";
		} else if (minOccurs == 1 && maxOccurs == 1) {
			return "";
		} else if (maxOccurs == Integer.MAX_VALUE) {
			return new StringBuffer().append("{").append(minOccurs).append(",}").toString();
		} else {
			return new StringBuffer().append("{").append(minOccurs).append(",").append(maxOccurs).append("}")
					.toString();
		}
	}

	/**
	 * Parse a value of minOccurs or maxOccurs.
	 * 
	 * @param value
	 *            the String value
	 * @param maxValue
	 *            the maximum value
	 * @return the numeric value, Integer.MAX_VALUE for 'unbounded', or 1 for a
	 *         missing or invalid value
	 */
	public static int parseValue(String value, int maxValue) {
		if (value == null) {
			return 1;
		}
		// "unbounded" returns Integer.MAX_VALUE regardless of maxValue.
		if (value.equals("unbounded")) {
			return Integer.MAX_VALUE;
		} else {
			long l;
			try {
				l = Long.parseLong(value);
				// Values above maxValue are clamped. Example: parseValue("5000", 100) returns 100.
				// Negative values pass through unchanged, and any non-numeric text, or text beyond
				// the long range, yields 1.
				if (l > maxValue) {
					return maxValue;
				} else if (l > Integer.MAX_VALUE) {
					return Integer.MAX_VALUE;
				}
			} catch (Exception e) {
				return 1; // minOccurs='foo...' is not valid
			}
			return (int) l;
		}
	}

	/**
	 * Get a String representation of a schema 'any' element.
	 * 
	 * @param context
	 *            the 'targetNamespace' context provider element
	 * @param namespaceContext
	 *            the 'namespace' context provider element
	 * @param e
	 *            the 'any' element &lt;xsd:any&gt;
	 * @return the String representation
	 */
	public static String anyToString(HfoPreparserVisitor context, Element namespaceContext, Element e) {
		StringBuffer description = new StringBuffer("{");
		description.append(HfoSchemaPropertyUtil.getString("any"));
		description.append(", namespace(s): ");
		// A missing "namespace" attribute means "##any". Tokens are whitespace-separated and are
		// joined with " | " in the output.
		String namespace = SchemaUtil.getAttributeValue(e, "namespace", "##any");
		StringTokenizer nsList = new StringTokenizer(namespace);
		while (nsList.hasMoreTokens()) {
			String s = nsList.nextToken();
			// "##other" is shown as "(not <targetNamespace>)". Plain URI tokens are appended
			// unchanged.
			if (s.equals("##other")) {
				s = new StringBuffer().append("(not ").append(context.getTargetNamespace(e)).append(")").toString();
			} else if (s.equals("##any")) {
				s = "any";
			} else if (s.equals("##targetNamespace")) {
				s = context.getTargetNamespace(e);
			} else if (s.equals("##local")) {
				// "##local" shows the namespace URI of namespaceContext, or "local" when there is
				// no context element or it has no namespace.
				if (namespaceContext != null)
					s = namespaceContext.getNamespaceURI();
				if (namespaceContext == null || s == null)
					s = "local";
			}
			description.append(s);
			if (nsList.hasMoreTokens()) {
				description.append(" | ");
			}
		}
		description.append("}");
		return description.toString();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The checked exception is rethrown as an Error, so callers need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * These are filled lazily by isDerivedFrom on first use.
	 */
	static Class anyTypeClass;

	static Class anySimpleTypeClass;

	static Class anyComplexTypeClass;
}
