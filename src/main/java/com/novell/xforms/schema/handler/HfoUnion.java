/*
 * Builds a union simple type from its members. Named members come first, taken from the
 * whitespace-separated memberTypes attribute, followed by inline simpleType children in document
 * order. Each member must resolve to an HfoAnySimpleType, or construction fails with an
 * XFormsException. Their datatypes are combined through the MSV DatatypeFactory into one
 * XSDatatype. That datatype is returned by getDatatype, and getDescription lists the members by
 * their datatype names.
 */
package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.XSDatatype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.relaxng.datatype.DatatypeException;
import org.w3c.dom.Element;

/**************************************************************************
 * This class represents the union simple type.
 *************************************************************************/
class HfoUnion
    extends HfoAnySimpleType
{
    /**
     * Resolved member types in declaration order, with attribute members ahead of inline ones.
     * They are exposed read-only through getMembertypes.
     */
    List memberTypes;
    String name;
    /**
     * Remains null when there are no members or the MSV derivation fails. Both cases are only
     * reported on standard error.
     */
    XSDatatype dataType;

    HfoUnion(HfoPreparserVisitor context, Element e, String name)
        throws XFormsException
    {
        super(context);
        this.name = name;
        memberTypes = new ArrayList();

        // Parallel to memberTypes: the MSV datatype of each member, at the same positions, as
        // needed by deriveByUnion.
        List memberXSTypes = new ArrayList();

        if (SchemaUtil.getAttributeValue(e, "memberTypes") != null) {
            // We've got member Types.
            StringTokenizer tok = new StringTokenizer(SchemaUtil.getAttributeValue(e, "memberTypes"));
            while ((tok.hasMoreTokens())) {
                String memberType = tok.nextToken();
                HfoAnyType t = HfoAnyType.getType(context, e, memberType);
                if ((t != null) && (t instanceof HfoAnySimpleType)) {
                    memberTypes.add(t);
                    memberXSTypes.add(((HfoAnySimpleType) t).getDatatype());
                }
                else {
                    // A member name that does not resolve, or that resolves to a type that is not
                    // a simple type, aborts construction.
                    throw new XFormsException("Unknown union member: " + memberType, e);
                }
            }
        }
        Iterator iter = SchemaUtil.getElementChildIterator(e);

        // Now look for members serialized.
        while (iter.hasNext()) {
            Element ch = (Element) iter.next();
            if (ch.getLocalName().equals("simpleType")) {
                HfoAnyType t = HfoAnyType.getType(context, ch);
                if ((t != null) && (t instanceof HfoAnySimpleType)) {
                    memberTypes.add(t);
                    memberXSTypes.add(((HfoAnySimpleType) t).getDatatype());
                }
                else {
                    throw new XFormsException("Unknown union member", ch);
                }
            }
        }

        if (memberTypes.size() == 0) {
            // Illegal type definition
            System.err.println ("Illegal Union element.");
        }
        else {
            try {
                // The union is derived in the target namespace of the defining element, under the
                // given name, which may be null.
                dataType = DatatypeFactory.deriveByUnion(context.getTargetNamespace(e), name, memberXSTypes);
            } catch (DatatypeException bte) {
                System.err.println("Bad type exception, union: " + bte.getMessage());
            }
        }
    }

    /**
     * A named union gets its name plus a localized suffix. An anonymous one gets the localized
     * union label alone.
     */
    public String getName() {
        if (name != null) {
            return name + " " + HfoSchemaPropertyUtil.getString("union-name");
        }
        else {
            return HfoSchemaPropertyUtil.getString("union");
        }
    }

    public XSDatatype getDatatype () {
        return dataType;
    }

    /**
     * Builds text shaped like one-of [ {a} or {b} ], with each word taken from the localized
     * properties. With no members it returns the union-empty string instead.
     */
    public String getDescription() {
        String result = HfoSchemaPropertyUtil.getString("one-of") + " [ ";
        Iterator iter = memberTypes.iterator();
        if (! iter.hasNext()) return HfoSchemaPropertyUtil.getString("union-empty");

        while (iter.hasNext()) {
            XSDatatype t = ((HfoAnySimpleType) iter.next()).getDatatype();
            result = result + "{" + t.getName() + "}";
            if (iter.hasNext()) {
                result = result + " " + HfoSchemaPropertyUtil.getString("or") + " ";
            }
        }
        return result + " ]";
    }

    /**
     * Gives no enumerated value space for a union.
     */
    public List getValueSpace() {
        return null;
    }

    protected List getMembertypes() {
        return Collections.unmodifiableList(memberTypes);
    }
}
