package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Collects the global types, groups, elements, attributes and substitution groups of a schema and
 * of everything it includes, imports or redefines.
 */
public class HfoPreparserVisitor extends HfoSchemaElementVisitor {
    HfoSchemaHelper helper;

    /**
     * The resolved location string maps to the parsed included Document.
     */
    private Map inclusions = new HashMap();

    /**
     * Only documents included without their own targetNamespace appear here.
     */
    private Map chameleon = new HashMap(); // mapping of Document to namespace
    private Map imports = new HashMap(); // mapping of uri to Schema Element

    /**
     * Relative schema locations in a document resolve against its locator.
     */
    Map locators = new HashMap(); // mapping of document to locator

    /**
     * Each locator that failed to load or visit is recorded here.
     */
    List invalidLocators = new ArrayList();


    HfoElementMap types;
    HfoElementMap groups;
    HfoElementMap elements;
    private Map substitutionGroups = new HashMap();
    private HfoElementMap attributeGroups;
    HfoElementMap attributes;

    private Stack targetNamespace = new Stack();

    HfoIDVisitor IDXPaths;

    private Map qNameCache = new HashMap();
    /**
     * This map is static and shared by all instances; each constructor puts the same entry again.
     */
    private static Map customPrefixes = new HashMap();

    public HfoPreparserVisitor() {
        IDXPaths = new HfoIDVisitor(this);

        customPrefixes.put("http://www.w3.org/XML/1998/namespace", "xml");
        helper = HfoSchemaHelper.getInstance();
        attributes = new HfoElementMap(this);
        attributeGroups = new HfoElementMap(this);
        types = new HfoElementMap(this);
        groups = new HfoElementMap(this);
        elements = new HfoElementMap(this);

        // xml is special; reserve its namespace without a schema element
        imports.put("http://www.w3.org/XML/1998/namespace", null);
    }


    /**
     * Import a schema into this visitor
     *
     * @param namespace the target namespace of the schema
     * @param schema    the schema as an Element
     */
    public void importSchema(String namespace, Element schema) throws XFormsException {
        importSchema(namespace, schema, null);
    }

    /**
     * Import a schema into this visitor
     *
     * @param namespace the target namespace of the schema
     * @param schema    the schema as an Element
     * @param locator   the locator for this schema
     * @throws XFormsException in case of failure to import.
     */
    public void importSchema(String namespace, Element schema, Locator locator) throws XFormsException {
        if (schema == null) {
            throw new XFormsException(HfoSchemaPropertyUtil.getString("error-file-not-schema"));
        }
        // The element needs to be in the schema namespace!
        if (!HfoSchemaHelper.schemaNamespaces.contains(schema.getNamespaceURI())
                || (!schema.getLocalName().equals("schema"))) {
            throw new XFormsException(HfoSchemaPropertyUtil.getString("error-file-not-schema") + ", element: {" + schema.getNamespaceURI() + "}:" + schema.getLocalName());
        }

        // don't import the same thing twice
        if (imports.get("".equals(namespace) ? null : namespace) != null) {
            return;
        }

        // The namespace is registered before the schema is visited, so a nested import of the same
        // namespace during visitSchema hits the check above and returns instead of recursing.
        imports.put("".equals(namespace) ? null : namespace, schema);
        // The locator is keyed by owner document before visiting because visitInclude and
        // visitImport look up their base location by the document of the element being visited.
        if (locator != null)
            locators.put(schema.getOwnerDocument(), locator);
        try {
            visitSchema(schema);
        } catch (HfoVisitorException ve) {
            throw new XFormsException(HfoSchemaPropertyUtil.getString("error-file-not-schema"));
        }
    }

    /**
     * A null locator is a silent no-op. An already imported namespace is not fetched again. A load
     * failure records the locator as invalid and rethrows.
     */
    public void importSchema(String namespaceURI, Locator locator) throws XFormsException {
        // Translate "" to null
        namespaceURI = SchemaUtil.getNamespace(namespaceURI);

        if (locator == null) {
            return;
        }

        Element schema = (Element) imports.get(namespaceURI);
        if (schema == null) {
            Document doc;
            try {
                doc = HfoSchemaHelper.buildSchemaDoc(locator,locator);
            } catch (Exception de) {
                invalidLocators.add(locator);
                throw new XFormsException(HfoSchemaPropertyUtil.getString("error-file-not-schema") + ", uri: " + locator.getURI(), de);
            }

            schema = doc.getDocumentElement();

            String targetNamespace = SchemaUtil.getAttributeValue(schema, "targetNamespace");
            // A mismatched targetNamespace only produces a warning; the schema is still registered
            // under the requested namespace, not the declared one.
            if (namespaceURI != null && !namespaceURI.equals(targetNamespace)) {
                System.err.println("Schema target namespace '" + targetNamespace + "' does not match imported " +
                        " namespace '" + namespaceURI + "'");
            }

            // The locator must be registered here because the two-argument overload called next
            // passes a null locator and would not record it.
            locators.put(doc, locator);
            try {
                importSchema(namespaceURI, schema);
            } catch (XFormsException ex) {
                invalidLocators.add(locator);
                throw ex;
            }
        }
    }

    /**
     * Get a data type for the type ref, leaf nodes should always return an element.
     *
     * @param typeref a possibly prefixed reference, can't be null.
     * @return Element The schema definition, or null if the reference can't be found.
     */
    public Element getType(Element context, String typeref) {
        return types.get(context, typeref);
    }

    /**
     * Get a group for the group ref, leaf nodes should always return an element.
     *
     * @param groupref a possibly prefixed reference, can't be null.
     * @return Element The schema definition, or null if the reference can't be found.
     */
    public Element getGroup(Element context, String groupref) {
        return groups.get(context, groupref);
    }

    /**
     * Get an element for the element ref, leaf nodes should always return an element.
     *
     * @param elementref a possibly prefixed reference, can't be null.
     * @return Element The schema definition, or null if the reference can't be found.
     */
    public Element getElement(Element context, String elementref) {
        return elements.get(context, elementref);
    }

    /**
     * A declaration without ref is itself the definition.
     */
    Element getAttributeGroup(Element attElement) {
        if (SchemaUtil.getAttributeValue(attElement, "ref") == null) {
            return attElement;
        }
        String ref = SchemaUtil.getAttributeValue(attElement, "ref");
        return attributeGroups.get(attElement, ref);
    }

    Element getAttribute(Element attElement) {
        String ref = SchemaUtil.getAttributeValue(attElement, "ref");
        if (ref == null) {
            return attElement;
        }
        return attributes.get(attElement, ref);
    }


    /**
     * Returns null when no element names this head.
     */
    Set lookupSubstitutionGroup(QName element) {
        return (Set) substitutionGroups.get(element);
    }

    /**
     * Given a schema element, return a DOM element that is the schema type definition for the
     * element or attribute reference or null if there is no type assigned, or if this element
     * is not an element or attribute node.
     *
     * @param schemaElement an element representing either an element or attribute definition in a schema.
     * @return the element representing the type, or null if there isn't one.
     */
    Element getTypeElement(Element schemaElement) {
        // Only element and attribute declarations have a type; anything else logs and yields null.
        if (schemaElement == null ||
                !(schemaElement.getLocalName().equals("element") ||
                        schemaElement.getLocalName().equals("attribute"))) {
            System.err.println("Attempt to get type of non-element or attribute: " + schemaElement);
            return null;
        }

        // Lookup type in this element
        if (SchemaUtil.getAttributeValue(schemaElement, "type") != null) {
            return types.get(schemaElement, SchemaUtil.getAttributeValue(schemaElement, "type"));
        }

        // Follow ref if possible
        if (SchemaUtil.getAttributeValue(schemaElement, "ref") != null) {
            Element deref = elements.get(schemaElement, SchemaUtil.getAttributeValue(schemaElement, "ref"));
            if (deref == null) {
                System.err.println("Could not find element: " + SchemaUtil.getAttributeValue(schemaElement, "ref"));
                return null;
            } else if (deref.equals(schemaElement)) {
                System.err.println("Cyclical reference: " + SchemaUtil.getAttributeValue(schemaElement, "ref"));
                return null;
            }

            return getTypeElement(deref);
        }

        // Simple content
        if (SchemaUtil.getAttributeValue(schemaElement, "base") != null) {
            return types.get(schemaElement, SchemaUtil.getAttributeValue(schemaElement, "base"));
        }

        NodeList list = SchemaUtil.getElementNodeList(schemaElement);
        for (int i = 0; i < list.getLength(); i++) {
            Element ch = (Element) list.item(i);
            if (ch.getLocalName().equals("simpleType") ||
                    ch.getLocalName().equals("complexType")) {
                return ch;
            }
        }

        return null;
    }


    public Collection getGlobalElements(Element schema) {
        return elements.getElements(getTargetNamespace(schema));
    }

    public Collection getGlobalElements(String uri) {
        return elements.getElements(uri);
    }

    public Collection getGlobalElements() {
        return elements.getElements();
    }

    public Element getElement(QName name) {
        return elements.get(name);
    }


    public Collection getAttributes() {
        return attributes.getElements();
    }

    public Collection getAttributes(String uri) {
        return attributes.getElements(uri);
    }


    /**
     * If the schema declares a target namespace, return it; otherwise return the
     * namespace of a chameleon include, or "" if there is none.
     * Returns null if no enclosing schema element can be found.
     *
     * @param e An element with a valid Parent pointer
     */
    public String getTargetNamespace(Element e) {
        if ((e == null) || (e.getOwnerDocument() == null)) {
            return null;
        }
        Element schema = null;

        // The document root is preferred when it is a schema element. Otherwise ancestors are
        // searched for one.
        if ((e.getOwnerDocument().getDocumentElement() != null) && e.getOwnerDocument().getDocumentElement().getLocalName().equals("schema") && HfoSchemaHelper.schemaNamespaces.contains(e.getOwnerDocument().getDocumentElement().getNamespaceURI())) {
            schema = e.getOwnerDocument().getDocumentElement();
        } else {
            for (Element p = SchemaUtil.getParentElementAsDom4J(e); p != null; p = SchemaUtil.getParentElementAsDom4J(p)) {
                if (p.getLocalName().equals("schema") && HfoSchemaHelper.schemaNamespaces.contains(p.getNamespaceURI())) {
                    schema = p;
                    break;
                }
            }
        }

        if (schema == null) {
            return null;
        }

        // A declared targetNamespace wins, then a chameleon namespace, then "". null means no
        // enclosing schema was found.
        if (SchemaUtil.getAttributeValue(schema, "targetNamespace") != null) {
            return SchemaUtil.getAttributeValue(schema, "targetNamespace");
        } else if (chameleon.get(e.getOwnerDocument()) != null) {
            return (String) chameleon.get(e.getOwnerDocument());
        } else {
            return "";
        }

    }


    /**
     * Resolve a wildcard against a qualified name. It is assumed that the name will pass,
     * validate calls this to resolve local wildcards.
     *
     * @param wildcard xsd:any or xsd:anyAttribute element definition
     * @param instance the name of the actual element from the instance document
     * @return the element definition that this reference resolves to
     */
    Element resolveWildcard(Element wildcard, QName instance) {
        boolean isAttribute = wildcard.getLocalName().equals("anyAttribute");

        // Defaults are "##any" and "strict" when the attributes are absent.
        String namespace = SchemaUtil.getAttributeValue(wildcard, "namespace", "##any");
        String processContents = SchemaUtil.getAttributeValue(wildcard, "processContents", "strict");

        boolean strict = processContents.equals("strict");

        Element actual;

        if (isAttribute) {
            actual = attributes.get(instance);
        } else {
            actual = elements.get(instance);
        }

        String targetNamespace = getTargetNamespace(wildcard);
        String instanceNamespace = SchemaUtil.getNamespace(instance.getNamespaceURI());

        // With strict processing, only a global declaration is returned, or null. Otherwise the
        // wildcard itself stands in when no declaration exists.
        if (namespace.equals("##any")) {
            return (strict) ? actual : ((actual != null) ? actual : wildcard);
        } else if (namespace.equals("##other") && ((targetNamespace == null) ? targetNamespace != instanceNamespace : !targetNamespace.equals(instanceNamespace))) {
            return (strict) ? actual : ((actual != null) ? actual : wildcard);
        } else {
            // The namespace attribute is a whitespace-separated list of URIs and the keywords
            // ##targetNamespace and ##local. The first matching token wins, and no match gives
            // null.
            StringTokenizer tok = new StringTokenizer(namespace);
            while (tok.hasMoreTokens()) {
                String uri = tok.nextToken();
                if (uri.equals("##targetNamespace")) {
                    if ((targetNamespace == instanceNamespace) || (targetNamespace != null && targetNamespace.equals(instanceNamespace))) {
                        return (strict) ? actual : ((actual != null) ? actual : wildcard);
                    }
                } else if (uri.equals("##local")) {
                    // ##local matches only names with no namespace.
                    if (instanceNamespace == null) {
                        return (strict) ? actual : ((actual != null) ? actual : wildcard);
                    }
                } else if (uri.equals(instanceNamespace)) {
                    return (strict) ? actual : ((actual != null) ? actual : wildcard);
                }
            }

            return null;
        }
    }


    /**
     * Expand a wildcard to match all global elements.
     *
     * @param any A WildCard xsd:any or xsd:anyAttribute with a possibly null namespace attribute.
     * @return All global elements that the wildcard maps to.
     */
    Set expandWildcard(Element any) {
        Set result = new HashSet();

        // As in resolveWildcard, the namespace default here is "##any".
        String namespace = SchemaUtil.getAttributeValue(any, "namespace", "##any");
        String processContents = SchemaUtil.getAttributeValue(any, "processContents", "strict");

        if (processContents.equals("skip")) {
            // skip returns the shared immutable empty set. All other cases return a fresh HashSet.
            return Collections.EMPTY_SET;
        }

        if (namespace.equals("##any")) {
            result.addAll(getGlobalElements());
        } else if (namespace.equals("##other")) {
            Iterator i = getGlobalElements().iterator();
            while (i.hasNext()) {
                Element r = (Element) i.next();
                if (!r.getNamespaceURI().equals(getTargetNamespace(any))) {
                    result.add(r);
                }
            }
        } else {
            StringTokenizer tok = new StringTokenizer(namespace);
            while (tok.hasMoreTokens()) {
                String uri = tok.nextToken();
                if (uri.equals("##targetNamespace")) {
                    // ##targetNamespace is looked up through the wildcard's own enclosing schema.
                    result.addAll(getGlobalElements(any));
                } else {
                    result.addAll(getGlobalElements(uri));
                }
            }
        }

        return result;
    }

    /**
     * Determine if an element is abstract and needs form binding to be
     * filled in.
     *
     * @param schemaElement the element or attribute definition.
     * @return false if the element isn't abstract, or there is no way to bind an abstract element.
     * @throws XFormsException if we can't resolve the element reference
     */
    boolean isAbstract(Element schemaElement) throws XFormsException {
        // A wildcard is never abstract.
        if (schemaElement.getLocalName().equals("any")) {
            return false;
        } else if (SchemaUtil.getAttributeValue(schemaElement, "ref") != null) {
            Element deref = getElement(schemaElement, SchemaUtil.getAttributeValue(schemaElement, "ref"));

            // An unresolvable ref is an error here, whereas getTypeElement only logs it.
            if (deref == null) {
                throw new XFormsException("Can't reference element: " + SchemaUtil.getAttributeValue(schemaElement, "ref"), schemaElement);
            }

            schemaElement = deref;
        }

        // "true" and "1" are the two true lexical forms of xsd:boolean.
        if (schemaElement != null && (("true".equals(SchemaUtil.getAttributeValue(schemaElement, "abstract")) || ("1".equals(SchemaUtil.getAttributeValue(schemaElement, "abstract")))))) {
            return true;
        } else {
            // If the declaration itself is not abstract, the abstract attribute of its type
            // decides.
            Element type = getTypeElement(schemaElement);

            if (type != null && SchemaUtil.getAttributeValue(type, "abstract") != null) {
                return SchemaUtil.getAttributeValue(type, "abstract").equals("true") || SchemaUtil.getAttributeValue(type, "abstract").equals("1");
            } else {
                return false;
            }
        }
    }

    /**
     * Removes abstract elements from a Collection
     *
     * @param elements collection to filter
     */

    void removeAbstract(Collection elements) throws XFormsException {
        // The collection is filtered in place and must support Iterator.remove. If isAbstract
        // throws, the elements already removed stay removed.
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();
            if (isAbstract(e)) {
                iter.remove();
            }
        }
    }


    /**
     * Choose a producer of type 'element' and named 'instanceElement' falling within the equivalent classes
     * of [definition]
     *
     * @param schemaElement   the definition for the element
     * @param instanceElement the QName of an instance element to try and find in the group of equivalent elements.
     * @return an element that matches the qualified name in this element's equivalent class
     */

    Element getProducer(Element schemaElement, QName instanceElement, boolean lax) {
        // Lookup order is wildcard resolution, exact QName, local name when lax, then members of
        // the substitution group. The first match wins, and members come from a HashSet with no
        // fixed order.
        if (schemaElement.getLocalName().equals("any")) {
            return resolveWildcard(schemaElement, instanceElement);
        }

        // Try the element as defined
        if (helper.getQName(schemaElement).equals(instanceElement)) {
            return schemaElement;
        }

        // Try the element as defined by local name
        if (lax) {
            if (HfoSchemaHelper.getName(schemaElement).equals(instanceElement.getLocalPart())) {
                return schemaElement;
            }
        }

        // Try the substitution group
        Collection /*Element*/ eq = expandSubstitutionGroup(schemaElement);
        for (Iterator iter = eq.iterator(); iter.hasNext();) {
            Element e = (Element) iter.next();
            if (helper.getQName(e).equals(instanceElement)) {
                return e;
            }

            if (lax && HfoSchemaHelper.getName(e).equals(instanceElement.getLocalPart())) {
                return e;
            }
        }

        return null;
    }


    /**
     * Closes a substitutionGroup that is passed in, see the multi collection version for more details.
     * This calls expandSubstitutionGroup( Collection base ) with a single element collection.
     *
     * @param e the schema element to expand from
     * @return the set of all elements that may be substituted for [e]
     */
    Collection expandSubstitutionGroup(Element e) {
        HashSet result = new HashSet();

        // With no substitution groups registered, a wildcard with matches yields those matches.
        // Otherwise the element alone is returned.
        if (substitutionGroups.size() == 0) {
            // No substitution group to work with, and local wildcard? Then return all wildcard matches as the
            // substitution group
            if (e.getLocalName().equals("any")) {
                Collection any = expandWildcard(e);
                if (any.size() > 0) {
                    return any;
                }
            }

            result.add(e);
            return result;
        }

        result.add(e);

        return expandSubstitutionGroup(result);
    }

    /**
     * Expand a set of elements to all possible substitutions in the schema.
     *
     * @param base the seed collection
     * @return all elements that are equivalent to elements in base
     */
    Collection expandSubstitutionGroup(Collection base) {
        // The first pass replaces each wildcard with its global matches, or keeps the wildcard
        // when it matches nothing. That pass is the result only when no substitution groups exist.
        Collection equivalent = new HashSet(base.size());
        Iterator iter = base.iterator();
        while (iter.hasNext()) {
            Element e = (Element) iter.next();

            if (e.getLocalName().equals("any")) {
                Collection any = expandWildcard(e);
                if (any.size() > 0) {
                    equivalent.addAll(expandWildcard(e));
                } else {
                    equivalent.add(e);
                }
            } else {
                equivalent.add(e);
            }
        }

        if (substitutionGroups.size() == 0) {
            return equivalent;
        }

        // The closure starts from the wildcard-expanded first pass.
        // Each round adds the direct members of every element's substitution group until the size
        // stops growing. Example: A heads {B} and B heads {C}, so {A} becomes {A,B}, then {A,B,C},
        // then stays {A,B,C} and the loop ends. Sets only grow, so cycles between groups also end.
        do {
            base = equivalent;
            equivalent = new HashSet(base.size());

            iter = base.iterator();
            while (iter.hasNext()) {
                Element e = (Element) iter.next();
                Set subGroup = lookupSubstitutionGroup(helper.getQName(e));
                if (subGroup != null) {
                    equivalent.addAll(subGroup);
                }
                equivalent.add(e);
            }
        } while (equivalent.size() > base.size());

        return equivalent;
    }

    /**
     * Returns null both for an unknown namespace and for the reserved xml namespace. No namespace
     * may be given as null or "".
     */
    Element getSchemaRoot(String namespace) {
        return (Element) imports.get(SchemaUtil.getNamespace(namespace));
    }

    /**
     * Extract the documentation for an element or an attribute definition.
     *
     * @param schemaElement an element definition from a schema
     * @return a string that represents the textual documentation for the schema element
     */
    public String getDocumentation(Element schemaElement) {
        // A ref is followed to its global declaration. All documentation children of all
        // annotations are joined with newlines, and an empty one with a source attribute
        // contributes "See " plus the source.
        if (schemaElement == null) {
            return null;
        }

        String documentation = null;

        if (SchemaUtil.getAttributeValue(schemaElement, "ref") != null) {
            schemaElement = getElement(schemaElement, SchemaUtil.getAttributeValue(schemaElement, "ref"));
            if (schemaElement == null) {
                return null;
            }
        }

        NodeList list = SchemaUtil.getElementNodeList(schemaElement);
        for (int i = 0; i < list.getLength(); i++) {
            Element ch = (Element) list.item(i);
            if (ch.getLocalName().equals("annotation")) {
                NodeList lst = SchemaUtil.getElementNodeList(ch);
                for (int j = 0; j < lst.getLength(); j++) {
                    ch = (Element) lst.item(j);
                    if (ch.getLocalName().equals("documentation")) {
                        if (SchemaUtil.getText(ch) != null && SchemaUtil.getText(ch, false).length() > 0) {
                            if (documentation == null) {
                                documentation = SchemaUtil.getText(ch, false);
                            } else {
                                documentation += "\n" + SchemaUtil.getText(ch, false);
                            }
                        } else if (SchemaUtil.getAttributeValue(ch, "source") != null) {
                            if (documentation == null) {
                                documentation = "See ";
                            } else {
                                documentation += "\nSee ";
                            }
                            documentation += SchemaUtil.getAttributeValue(ch, "source");
                        }
                    }
                }
            }
        }

        // Collapse whitespace in the collected documentation
        return HfoAnyType.normalize(documentation, "collapse");
    }

    protected Collection visitSchema(Element schemaElement) throws HfoVisitorException, XFormsException {
        String target = SchemaUtil.getAttributeValue(schemaElement, "targetNamespace");
        if (target == null) {
            target = "";
        }
        // A schema without targetNamespace pushes "", not null.
        targetNamespace.push(target);

        Collection c = super.visitSchema(schemaElement);

        // The bottom entry is never popped, so the outermost schema's namespace stays on the stack
        // after the visit.
        if (targetNamespace.size() > 1) {
            targetNamespace.pop();
        }

        return c;
    }

    /**
     * Register the element and record it as a member of its substitution group, if it names one.
     */
    protected Collection visitElement(Element ch) {
        // Every visited element is registered. The substitution group map holds only direct
        // members keyed by head QName; the transitive closure is built in expandSubstitutionGroup.
        elements.add(ch);

        if (SchemaUtil.getAttributeValue(ch, "substitutionGroup") != null) {
            String substitutionGroup = SchemaUtil.getAttributeValue(ch, "substitutionGroup");
            QName head = null;
            // The head name is resolved against the prefixes in scope at this element. An
            // unprefixed name takes the default namespace.
            if (HfoSchemaHelper.nsPrefix(substitutionGroup) != null) {
                head = new QName(SchemaUtil.getNamespaceForPrefix(ch, HfoSchemaHelper.nsPrefix(substitutionGroup)), HfoSchemaHelper.nsPostfix(substitutionGroup));
            } else {
                head = new QName(SchemaUtil.getNamespaceForPrefix(ch, null), substitutionGroup);
            }

            Set group = (Set) substitutionGroups.get(head);

            if (group == null) {
                group = new HashSet();
                group.add(ch);
                substitutionGroups.put(head, group);
            } else {
                group.add(ch);
            }

        }
        return Collections.EMPTY_SET;
    }

    protected Collection visitComplexType(Element e) {
        // A definition directly inside redefine replaces the existing one of that name instead of
        // being added.
        if (e.getParentNode().getLocalName().equals("redefine")) {
            types.redefine(e);
        } else {
            types.add(e);
        }

        return Collections.EMPTY_SET;
    }

    protected Collection visitSimpleType(Element e) {
        // Simple and complex types share one symbol space in XML Schema, so both go into the types
        // map.
        return visitComplexType(e);
    }

    protected Collection visitGroup(Element e) {
        if (e.getParentNode().getLocalName().equals("redefine")) {
            groups.redefine(e);
        } else {
            groups.add(e);
        }

        return Collections.EMPTY_SET;
    }

    protected Collection visitAttribute(Element ch) {
        attributes.add(ch);
        return Collections.EMPTY_SET;
    }

    protected Collection visitAttributeGroup(Element e) {
        if (e.getParentNode().getLocalName().equals("redefine")) {
            attributeGroups.redefine(e);
        } else {
            attributeGroups.add(e);
        }

        return Collections.EMPTY_SET;
    }

    /**
     * Include a schema file relative to the base location of this
     * schema. An included schema without a targetNamespace takes on
     * the target namespace of the including schema (chameleon include).
     */
    protected Collection visitInclude(Element ch) throws HfoVisitorException, XFormsException {
        // A missing schemaLocation returns null here, not the empty set.
        if (SchemaUtil.getAttributeValue(ch, "schemaLocation") == null) {
            return null;
        }

        // The including document must have a registered locator; base is dereferenced without a
        // check.
        Locator base = (Locator) locators.get(ch.getOwnerDocument());
        String schemaLocation = SchemaUtil.getAttributeValue(ch, "schemaLocation");


        String resourceDesc = null;
        try {
            // URL
            String b = base.getURI().toString();
            // A base without an http, file or ftp scheme is treated as a file path so new URL does
            // not throw. Example: base "/schemas/a.xsd" becomes "file:/schemas/a.xsd", and "b.xsd"
            // resolves to "file:/schemas/b.xsd".
            if (!b.startsWith("http:") && !b.startsWith("file:") && !b.startsWith("ftp:")) {
                b = "file:" + b;
            }
            URL baseURL = new URL(b);
            URL resource = new URL(baseURL, schemaLocation);
            resourceDesc = resource.toExternalForm();
        } catch (MalformedURLException e) {
            // File
            System.err.println("Malformed URL, trying: " + schemaLocation);
            // If URL building fails, the raw schemaLocation becomes the cache key.
            resourceDesc = schemaLocation;
        }

        // Already read this
        Document included = (Document) inclusions.get(resourceDesc);
        Locator p = null;


        if (included == null) {
            System.err.println("Including schema: " + resourceDesc);
            p = LocatorFactory.getLocator(schemaLocation, base);

            if (p == null) {
                System.err.println("Cannot create schema for: " + schemaLocation);
                return Collections.EMPTY_SET;
            }

            try {
                included = HfoSchemaHelper.buildSchemaDoc(p,base);
            } catch (Exception de) {
                if (included == null) {
                    invalidLocators.add(p);
                    return Collections.EMPTY_SET;
                }
            }
            // The document is cached and its locator registered, so includes nested inside it
            // resolve relative to its own location.
            inclusions.put(resourceDesc, included);
            locators.put(included, p);

        }


        // Chameleon include, first element must be instance of schema to be included
        if (SchemaUtil.getAttributeValue(included.getDocumentElement(), "targetNamespace") == null) {
            chameleon.put(included, getTargetNamespace(ch));
        }

        try {
            return visitSchema(included.getDocumentElement());
        } catch (XFormsException se) {
            System.err.println("Cannot include: " + schemaLocation);

            // p is set only when this call loaded the document, so a cached document that fails is
            // not recorded as invalid.
            if (p != null) {
                invalidLocators.add(p);
            }
        }

        return Collections.EMPTY_SET;
    }

    /**
     * Handle import statements by locating the external schema, either by its
     * schema location or by its namespace, and importing it.
     */
    protected Collection visitImport(Element e) throws HfoVisitorException, XFormsException {
        String schemaLocation = SchemaUtil.getAttributeValue(e, "schemaLocation");
        // An import without a namespace uses "", which importSchema translates to null.
        String namespaceURI = SchemaUtil.getAttributeValue(e, "namespace", "");
        Locator base = (Locator) locators.get(e.getOwnerDocument());
        Locator p = null;

        try {
            if (schemaLocation != null) {
                p = LocatorFactory.getLocator(schemaLocation, base);
            } else {
                // Without schemaLocation, the namespace URI itself is used as the location.
                p = LocatorFactory.getLocator(namespaceURI, base);
            }

            if (p == null) {
                System.err.println("Cannot import: " + ((schemaLocation != null) ? schemaLocation : namespaceURI));
                return Collections.EMPTY_SET;
            }

            p.setMethod("GET");

            // Failures are logged and the locator is recorded as invalid. Visiting continues, and
            // the result is always empty.
            importSchema(namespaceURI, p);
        } catch (XFormsException se) {
            se.printStackTrace();
            System.err.println("Could not import " + schemaLocation);
            if (p != null) {
                invalidLocators.add(p);
            }
        }

        return Collections.EMPTY_SET;

    }

    /**
     * The referenced schema is loaded and visited first, like an include, so the original
     * definitions are already in the maps when the redefinitions replace them.
     */
    protected Collection visitRedefine(Element e) throws HfoVisitorException, XFormsException {
        // Redefine is like include
        visitInclude(e);
        return super.visitRedefine(e);
    }
}
