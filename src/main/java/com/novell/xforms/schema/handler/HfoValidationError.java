/*
 * Builds the validation findings reported when an instance is checked against its schema, each one
 * tying an instance node to the schema declarations involved. Each static factory calls the
 * package-private constructor with a fixed issue category, usually the ERROR severity, and then
 * composes the message text from localized strings, qualified names and lists of expected
 * declarations. The private helpers render those names and namespaces relative to the offending
 * node, using the shared context's helper to resolve schema QNames. The public getters and
 * toString expose the message, severity, category and path, and canFix reports whether the
 * category is one of two fixable kinds.
 */
package com.novell.xforms.schema.handler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents an error that was found while validating an instance
 * containing HFO's against its schema.
 */
public class HfoValidationError {

	/**
	 * Severity levels held in the severity field; the namespace factory takes its severity from
	 * the caller, and the other factories use ERROR.
	 */
	public static final int INFO = 0;
	public static final int WARNING = 1;
	public static final int ERROR = 2;

	/**
	 * Issue categories held in the issue field; each factory sets exactly one of them, and canFix
	 * tests for two.
	 */
	public static final int ISSUE_OTHER = 0;
	public static final int ISSUE_INVALID = 1;
	public static final int ISSUE_NAMESPACE_INVALID = 2;
	public static final int ISSUE_MISSING = 3;
	public static final int ISSUE_MISSING_AFTER = 4;
	public static final int ISSUE_SIMPLECONTENT = 5;
	public static final int ISSUE_SCHEMA_INVALID = 6;
	public static final int ISSUE_UNIQUENESS = 7;

	/**
	 * Supplies the helper that resolves schema declarations to QNames, and the target namespace
	 * used for "##targetNamespace".
	 */
	HfoPreparserVisitor context;
	/**
	 * Derived from node in the constructor, and null when node is null; getMissingElementError
	 * passes the parent element as node, so there this holds that element's own parent.
	 */
	Element parent;
	Node node;
	/**
	 * The schema declarations involved, treated as Elements by the helpers; the single-declaration
	 * factories wrap theirs in a singleton.
	 */
	Collection schemaNodes;
	String text;
	int severity;
	int issue;
	/**
	 * Set only by getMissingElementError and getInvalidNodeError; every other finding keeps the
	 * default 0.
	 */
	int childIndex;

	/**
	 * Leaves text null so that each factory can fill it in once the helpers, which need context
	 * and node, are usable.
	 */
	HfoValidationError(HfoPreparserVisitor context, Node node, Collection schemaNodes, String text, int severity, int issue) {
		this.context = context;
		this.parent = node != null ? SchemaUtil.getParentElementAsDom4J(node) : null;
		this.node = node;
		this.schemaNodes = schemaNodes;
		this.text = text;
		this.severity = severity;
		this.issue = issue;
	}

	/**
	 * Text is composed only when node is an Element or an Attr; any other node type leaves text
	 * null.
	 */
	static HfoValidationError getNamespaceError(HfoPreparserVisitor context, Node node, Collection schemaNodes, int severity)
	{
		HfoValidationError ve = new HfoValidationError(context, node, schemaNodes, null, severity, HfoValidationError.ISSUE_NAMESPACE_INVALID);

		if (node instanceof Element)
			ve.text = HfoSchemaPropertyUtil.getString("the-element") + " " + HfoSchemaHelper.formatQName(SchemaUtil.getQName(((Element)node)), false) + " " + HfoSchemaPropertyUtil.getString("not-in-correct-namespace") + ", " + HfoSchemaPropertyUtil.getString("expected") + " " + ve.getNamespaceURIs(schemaNodes);
		else if (node instanceof Attr)
			ve.text = HfoSchemaPropertyUtil.getString("the-attribute") + " " + HfoSchemaHelper.formatQName(SchemaUtil.getQName(((Attr)node)), true) + " " + HfoSchemaPropertyUtil.getString("not-in-correct-namespace") + ", " + HfoSchemaPropertyUtil.getString("expected") + " " + ve.getNamespaceURIs(schemaNodes);

		return ve;
	}

	static HfoValidationError getMissingElementError(HfoPreparserVisitor context, Element parent, int childIndex, Collection schemaElements) {
		// The instance node recorded is the parent, because the missing child does not exist, so
		// getUniquePath reports the parent's path.
		HfoValidationError ve = new HfoValidationError(context, parent, schemaElements, null, HfoValidationError.ERROR, HfoValidationError.ISSUE_MISSING_AFTER);
		ve.childIndex = childIndex;

		// Index 0 means nothing precedes the gap, so only the expected names are listed; otherwise
		// the element at childIndex is named as invalid after its earlier siblings, which are
		// taken from index 0 up to childIndex.
		if (childIndex == 0 || parent == null)
			ve.text = HfoSchemaPropertyUtil.getString("expected-content") + " " + ve.getQNames(schemaElements);
		else
		{
			Element ch = (Element)SchemaUtil.getElementNodeList(parent).item(childIndex);
			ve.text = HfoSchemaPropertyUtil.getString("the-element") + " " + ve.formatQName(SchemaUtil.getQName(ch), false) + " " + HfoSchemaPropertyUtil.getString("not-valid-after") + " " + HfoSchemaHelper.getInstancePathName(SchemaUtil.getSubList(parent, 0, childIndex), 10) + ", " + HfoSchemaPropertyUtil.getString("expected") + " " + ve.getQNames(schemaElements);
		}

		return ve;
	}

	static HfoValidationError getMissingAttributeError(HfoPreparserVisitor context, Element parent, Element schemaElement)
	{
		// The attribute is absent from the instance, so the owning element is recorded as the node
		// and the QName comes from the schema declaration.
		HfoValidationError ve = new HfoValidationError(context, parent, Collections.singleton(schemaElement), null, HfoValidationError.ERROR, HfoValidationError.ISSUE_MISSING);
		ve.text = HfoSchemaPropertyUtil.getString("the-attribute") + " " + ve.formatQName(context.helper.getQName(schemaElement), true) + " " + HfoSchemaPropertyUtil.getString("required-but-missing");
		return ve;
	}

	static HfoValidationError getProhibitedAttributeError(HfoPreparserVisitor context, Attr instanceAttribute, Element schemaAttribute)
	{
		HfoValidationError ve = new HfoValidationError(context, instanceAttribute, Collections.singleton(schemaAttribute), null, HfoValidationError.ERROR, HfoValidationError.ISSUE_INVALID);
		ve.text = HfoSchemaPropertyUtil.getString("the-attribute") + " " + ve.formatQName(SchemaUtil.getQName(instanceAttribute), true) + " " + "is prohibited";
		return ve;
	}

	static HfoValidationError getInvalidNodeError(HfoPreparserVisitor context, Node node, Collection expectedSchemaElements)
	{
		HfoValidationError ve = new HfoValidationError(context, node, expectedSchemaElements, null, HfoValidationError.ERROR, HfoValidationError.ISSUE_INVALID);

		// Records the node's position among its parent's element children, or 0 when it has no
		// parent element.
		if (SchemaUtil.getParentElementAsDom4J(node) != null)
			ve.childIndex = SchemaUtil.indexOfElements(SchemaUtil.getParentElementAsDom4J(node), (Element)node);
		
		else
			ve.childIndex = 0;

		// A non-null but empty expected collection still yields "not valid", only without the
		// "expected" clause; a null collection on an element gives the could-not-evaluate message
		// instead.
		if ((node instanceof Element) && expectedSchemaElements != null)
		{
			ve.text = HfoSchemaPropertyUtil.getString("the-element") + " " + ve.formatQName(SchemaUtil.getQName(((Element)node)), false) + " " + HfoSchemaPropertyUtil.getString("not-valid");
			if (expectedSchemaElements.size() > 0)
				ve.text += ", " + HfoSchemaPropertyUtil.getString("expected") + " " + ve.getQNames(expectedSchemaElements);
		}
		else if (node instanceof Element)
		{
			ve.text = HfoSchemaPropertyUtil.getString("could-not-evaluate-type-of") + " " + ve.formatQName(SchemaUtil.getQName(((Element)node)), false);
		}
		else if (node instanceof Attr)
		{
			ve.text = HfoSchemaPropertyUtil.getString("the-attribute") + " " + ve.formatQName(SchemaUtil.getQName(((Attr)node)), true) + " " + HfoSchemaPropertyUtil.getString("not-valid");
		}

		return ve;
	}

	static HfoValidationError getSimpleContentError(HfoPreparserVisitor context, Node node, Element schemaElement, String simpleError)
	{
		HfoValidationError ve = new HfoValidationError(context, node, Collections.singleton(schemaElement), null, HfoValidationError.ERROR, HfoValidationError.ISSUE_SIMPLECONTENT);
		ve.text = simpleError;
		return ve;
	}

	static HfoValidationError getUniqueViolationError(HfoPreparserVisitor context, Node node, Element schemaElement, List values)
	{
		HfoValidationError ve = new HfoValidationError(context, node, Collections.singleton(schemaElement), null, HfoValidationError.ERROR, HfoValidationError.ISSUE_UNIQUENESS);

		// Only the local name "unique" selects the unique wording; any other name gets the key
		// wording, and the values list prints via its toString, as in [a, b].
		if (((String)schemaElement.getLocalName()).equals("unique"))
			ve.text = "The value(s) " + values + " violate(s) a 'unique' constraint in the schema";
		else
			ve.text = "The value(s) " + values + " violate(s) a 'key' constraint in the schema";
		return ve;
	}

	static HfoValidationError getInvalidSchemaError(HfoPreparserVisitor context, Element schemaElement, String message)
	{
		// There is no instance node, so parent stays null and getUniquePath returns "/".
		HfoValidationError ve = new HfoValidationError(context, null, Collections.singleton(schemaElement), null, HfoValidationError.ERROR, HfoValidationError.ISSUE_SCHEMA_INVALID);
		ve.text = message;
		return ve;
	}

	/**
	 * Formats in the scope of the node's element, or of the attribute's owner element, so the
	 * instance context is available; it falls back to the context-free form when there is no node.
	 */
	private String formatQName(QName q, boolean isAttribute)
	{
		if (node != null)
		{
			if (node instanceof Element)
				return HfoSchemaHelper.formatQName((Element)node, q, isAttribute);
			else if (node instanceof Attr)
				return HfoSchemaHelper.formatQName(((Attr)node).getOwnerElement(), q, isAttribute);
		}
		return HfoSchemaHelper.formatQName(q, isAttribute);
	}


	/**
	 * Joins names with " | "; the counter is checked after each append, so at i = 20 (the 21st
	 * name) "..." is added and the loop stops, giving 21 names and then " | ..." for 25 inputs.
	 */
	private String getQNames(Collection schemaElements)
	{
		int i = 0;
		StringBuffer result = new StringBuffer();
		for(Iterator iter = schemaElements.iterator(); iter.hasNext(); ++i)
		{
			Element e = (Element)iter.next();

			// A wildcard declaration is described through anyToString, with the instance node cast
			// to Element, instead of by a single QName.
			if (((String)e.getLocalName()).equals("any"))
				result.append(HfoSchemaHelper.anyToString(context, (Element)node, e));
			else
			{
				result.append(formatQName(context.helper.getQName(e), false));
			}

			if (iter.hasNext())
				result.append(" | ");

			// list at most 21 names
			if (i >= 20)
			{
				result.append("...");
				break;
			}
		}
		return result.toString();
	}
	/**
	 * Collects URIs in a HashSet, so duplicates collapse but the order of the joined output is not
	 * fixed.
	 */
	private String getNamespaceURIs(Collection schemaElements)
	{
		Set result = new HashSet();
		for(Iterator iter = schemaElements.iterator(); iter.hasNext(); )
		{
			Element e = (Element)iter.next();

			if (((String)e.getLocalName()).equals("anyAttribute"))
			{
				// An absent namespace attribute defaults to "##any"; the whitespace-separated
				// tokens map one by one, so "##local urn:x" adds "" and "urn:x".
				String namespace = SchemaUtil.getAttributeValue(e, "namespace", "##any");
				StringTokenizer tok = new StringTokenizer(namespace);
				while (tok.hasMoreTokens())
				{
					String ns = (String)tok.nextToken();
					if (ns.equals("##any"))
						result.add("any");
					else if (ns.equals("##targetNamespace"))
						result.add(context.getTargetNamespace(e));
					else if (ns.equals("##local"))
						result.add("");
					else
						result.add(ns);
				}
			}
			else
			{
				// An ordinary declaration contributes the namespace URI of its resolved QName.
				result.add(context.helper.getQName(e).getNamespaceURI());
			}
		}

		StringBuffer resultStr = new StringBuffer();

		for(Iterator iter = result.iterator(); iter.hasNext(); )
		{
			String uri = (String)iter.next();
			// The empty string, which comes from "##local" or an unqualified name, is shown as
			// "(no namespace)".
			if (uri.equals(""))
				resultStr.append("(no namespace)");
			else
				resultStr.append(uri);

			if (iter.hasNext())
				resultStr.append(" | ");
		}
		return resultStr.toString();
	}

	/**
	 * Retrieves a human readable explanation of this error.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Retrieves the severity of this error.  Should be INFO, ERROR or WARNING.
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * Retrieves the issue category of this error.  Should be one of the ISSUE_... values.
	 */
	public int getIssue() {
		return issue;
	}

	/**
	 * Gets the xpath-like path of the instance node where the issue was detected.
	 */
	public String getUniquePath() {
		// An attribute's path is its owner element's path followed by "/@" and the attribute's
		// node name; a null node or any other node type yields "/".
		if (node != null)
		{
			if (node instanceof Element)
				return HfoSchemaHelper.getUniquePath((Element)node);
			else if (node instanceof Attr)
				return HfoSchemaHelper.getUniquePath(((Attr)node).getOwnerElement()) + "/@" + ((Attr)node).getNodeName();
		}
		return "/";
	}


	/**
	 * Gets instance node where the error was logged.
	 */
	public Node getInstanceNode()
	{
		return node;
	}

	public String toString()
	{
		// Produces the form "[path] message", with the path taken from getUniquePath.
		return "[" + getUniquePath() + "] " + text;
	}

	public boolean canFix()
	{
		// True only for ISSUE_NAMESPACE_INVALID and ISSUE_INVALID; all other categories return
		// false.
		return (issue == ISSUE_NAMESPACE_INVALID) || (issue == ISSUE_INVALID);
	}
}
