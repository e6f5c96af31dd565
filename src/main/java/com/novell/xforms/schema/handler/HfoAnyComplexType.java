/*
 * Models an XML Schema complexType. The static factory getComplexType looks at the element
 * children of an xs:complexType and picks a subclass from the first child that matches a known
 * kind, falling back to an empty type. The constructor stores the schema element, visits its
 * attribute declarations and reads the block attribute. Validation and insertion questions go
 * through the HfoElementParser returned by getElementParser. That method returns null in this
 * class, and a null parser means no content errors, an empty insertable set and an unchanged list
 * from getInsertableFor.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base class for a complex type definition. It contains the information of 
 * the complex type definition, the list of children, and any attribute 
 * defintions.
 */
public class HfoAnyComplexType
	extends HfoAnyType {

	/**
	 * Standard class constructor, for internal use only
	 */
	HfoAnyComplexType(HfoPreparserVisitor aContext, Element aSchemaElement)
		throws XFormsException {
		super(aContext);

		schemaElement = aSchemaElement;

		visitAttrDecls(schemaElement);

		Element schemaRoot = schemaElement.getOwnerDocument().getDocumentElement();

		// Both block flags stay false when the attribute is absent. A value of #all sets both
		// flags; otherwise each flag is set when its keyword occurs as a substring, so
		// block="extension" sets only blockExtension.
		if (SchemaUtil.getAttributeValue(schemaElement, "block") != null) {

			blockExtension =
				(SchemaUtil.getAttributeValue(schemaElement, "block").indexOf("extension")
					>= 0)
					|| (SchemaUtil.getAttributeValue(schemaElement, "block").equals("#all"));
			blockRestriction =
				   (SchemaUtil.getAttributeValue(schemaElement, "block").indexOf("restriction") >= 0)
					|| (SchemaUtil
						.getAttributeValue(schemaElement, "block")
						.equals("#all"));
		}

	}

	/**
	 * Returns a complex type defintion for any type of element definition supplied
	 */
	static HfoAnyComplexType getComplexType(
		HfoPreparserVisitor aContext,
		Element aTypeElement)
		throws XFormsException {

		// Returns null for any element whose local name is not complexType, so callers must check
		// the result.
		if (!aTypeElement.getLocalName().equals("complexType"))
			return null;

		NodeList nlist = SchemaUtil.getElementNodeList(aTypeElement);

		HfoAnyType result = null;

		// Only the first child that matches a case below decides the subclass; a child that
		// matches none, such as an annotation, is passed over, so annotation followed by sequence
		// yields HfoComplexType.
		for (int i = 0; i < nlist.getLength(); i++) {
			Element ch = (Element) nlist.item(i);

			if (ch.getLocalName().equals("all"))
				return new HfoComplexTypeAll(aContext, aTypeElement);
			if (ch.getLocalName().equals("simpleContent"))
				return new HfoComplexTypeSimpleContent(aContext, aTypeElement);
			if (ch.getLocalName().equals("complexContent"))
				return new HfoComplexTypeComplexContent(aContext, aTypeElement);
			// A referenced group whose resolved definition has an xs:all child is built as an
			// all-type on the group element itself; any other group, whether inline or referenced,
			// becomes a plain HfoComplexType.
			if (ch.getLocalName().equals("group")) {
				if (SchemaUtil.getAttributeValue(ch, "ref") != null) {
					Element g =
						aContext.getGroup(ch, SchemaUtil.getAttributeValue(ch, "ref"));
					if (g != null && SchemaUtil.getChildElement(g, "all") != null)
						return new HfoComplexTypeAll(aContext, g);
				}
				return new HfoComplexType(aContext, aTypeElement);
			} if (ch.getLocalName().equals("sequence") || ch.getLocalName().equals("choice") )
				return new HfoComplexType(aContext, aTypeElement);

			// When the first matched child is an attribute, attributeGroup or anyAttribute, no
			// element content model was seen first, so an empty type is built.
			if (ch.getLocalName().equals("attribute"))
				return new HfoComplexTypeEmpty(aContext, aTypeElement);
			if (ch.getLocalName().equals("attributeGroup"))
				return new HfoComplexTypeEmpty(aContext, aTypeElement);
			if (ch.getLocalName().equals("anyAttribute"))
				return new HfoComplexTypeEmpty(aContext, aTypeElement);
			if (ch.getLocalName().equals("any"))
				return new HfoComplexTypeAny(aContext, aTypeElement);

		}
		// Reached when no child matches, including a complexType with no element children at all.
		return new HfoComplexTypeEmpty(aContext, aTypeElement);
	}

	/**
	 * @see  com.novell.xforms.schema.handler.HfiSchemaType#getName()
	 */
	public String getName() {
		return HfoSchemaPropertyUtil.getString("complextype-name");
	}

	/**
	 * @see  com.novell.xforms.schema.handler.HfiSchemaType#getDescription(Element)
	 */
	public String getDescription(Element context) {
		HfoDescription desc = new HfoDescription(this.context, context);
		return desc.getDescription(schemaElement);
	}

	/**
	 * @see  com.novell.xforms.schema.handler.HfiSchemaType#getDescription()
	 */
	public String getDescription() {
		return getDescription(null);
	}

	/**
	 *@see  com.novell.xforms.schema.handler.HfoAnyType#getValidationError()
	 */
	public String getValidationError(String value, HfiValidationContext vc) {
		// mixed() returns true in this class, so this yields null unless a subclass overrides
		// mixed.
		if (!mixed())
			return HfoSchemaPropertyUtil.getString("complextype-not-mixed");
		else
			return null;
	}

	/**
	 * Truth if element is declared with mix="true". Default is "true".
	 * @return  Truth that this complex type has mixed data.
	 */
	public boolean mixed() {
		return true;
	}

	/**
	 * @see  com.novell.xforms.schema.handler.HfoAnyType#getValidationErrors 
	 */
	public List getValidationErrors(Element actual, List xpath) {
		List result = new ArrayList();

		// The inherited checks run only for subclasses; an instance of exactly this class skips
		// them.
		if (!this.getClass().equals(HfoAnyComplexType.class))
			result.addAll(super.getValidationErrors(actual, xpath));

		// Non-whitespace text in a non-mixed type adds one error; the 2 and 0 are passed through
		// to HfoValidationError as they stand.
		if (SchemaUtil.getText(actual, false).trim().length() > 0 && !mixed()) {
			result.add(
				new HfoValidationError(
					context,
					actual,
					null,
					HfoSchemaPropertyUtil.getString("complextype-not-mixed"),
					2,
					0));
		}

		HfoElementParser parser = getElementParser();
		if (parser != null) {
			// As the all-group parser's own comment states, parsing consumes the list, so children
			// left in xpath afterwards are the ones the content model did not accept.
			Object state = parser.parse(xpath);
			// In a terminating state an empty leftover list means valid content; otherwise the
			// first leftover child is reported along with the elements still expected. A
			// non-terminating state means required content is missing, and that error is attached
			// to actual itself.
			if (parser.isTerminating(state)) {				
				if (xpath.size() == 0)
					return result;
				result.add(
					HfoValidationError.getInvalidNodeError(
						context,
						(Element) xpath.get(0),
						parser.getExpectedElements(state)));
			} else {
				result.add(
					HfoValidationError.getMissingElementError(
						context,
						actual,
						0,
						parser.getExpectedElements(state)));
			}
		}
		return result;
	}

	HfoElementParser getElementParser() {
		return null;
	}

	/**
	 * @see com.novell.xforms.schema.handler.HfoAnyType#getInsertableBetween
	 */
	protected Collection getInsertableBetween(List prev, List next)
		throws XFormsException {
			
		    HfoElementParser parser = getElementParser();
			
		   // With no parser nothing can be inserted, and the result is an empty set rather than
		   // null.
		   if (parser == null)
		      return Collections.EMPTY_SET;
            else
            {
			   return parser.insertableBetween(prev, next);
			   }
	}
	
	/**
	 * With no parser, prev is returned as the same list object. Lax mode is always passed, and in
	 * HfoAllGroupParser this lets candidate names be appended even when some children were left
	 * unparsed.
	 */
	public List getInsertableFor(List prev, QName produce) {
		HfoElementParser parser = getElementParser();
		if (parser == null)
			return prev;
		else
       		return parser.insertableFor( prev, produce, true ); // lax=true always
	}
	
	/**
	 * Two complex types count as equal when their schemaElement fields are equal, whatever their
	 * subclasses.
	 */
	public boolean equals(Object o) {
		return 
		   (o instanceof HfoAnyComplexType )
		   && ((HfoAnyComplexType) o).schemaElement.equals(schemaElement);
	}

	public boolean isExtension() {
		return isExtension;
	}

	public boolean isRestriction() {

		return isRestriction;
	}
	public boolean isBlockExtension() {

		return blockExtension;
	}
	public boolean isBlockRestriction() {

		return blockRestriction;
	}

	/**
	 * Holds the xs:complexType element, or the group element when the type was built from a group
	 * reference containing xs:all.
	 */
	Element schemaElement;
	boolean isExtension, isRestriction;
	/**
	 * Set only from the block attribute in the constructor.
	 */
	boolean blockExtension, blockRestriction;
}
