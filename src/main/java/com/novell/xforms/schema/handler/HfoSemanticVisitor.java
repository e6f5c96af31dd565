package com.novell.xforms.schema.handler;

import com.novell.xforms.common.XFormsException;

import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**************************************************************
 * Do "semantic resolution" of a Schema element.  That is,
 * resolve ref attributes right away.
 *************************************************************/
public class HfoSemanticVisitor
    extends HfoSchemaElementVisitor
{
    /**
     * Preparser supplying every lookup of elements, groups, attributes, attribute groups and
     * types. It is set once in the constructor and read by every resolving handler.
     */
    protected HfoPreparserVisitor context;

    protected HfoSemanticVisitor (HfoPreparserVisitor context) {
        this.context = context;
    }

    /**
     * Returns a fresh result from newResultType without calling the superclass, so children of the
     * schema root are not walked from here.
     */
    protected Collection visitSchema (Element e)
        throws HfoVisitorException, XFormsException
    {
        return newResultType();
    }

    protected Collection visitElementParticle (Element e)
        throws HfoVisitorException, XFormsException
    {
        // The ref value is resolved relative to e. When nothing is found, the particle contributes
        // only an empty fresh result rather than walking its own children.
        Element ref = context.getElement(e, SchemaUtil.getAttributeValue(e, "ref"));
        if (ref != null) {
            return visitElementDecl(ref);
        }
        else {
            return newResultType();
        }
    }

    /**
     * A type attribute replaces the walk of the element's children: the resolved type is visited
     * instead. A type that cannot be resolved, or that resolves to something other than
     * complexType or simpleType, yields a fresh result. Only an element without a type attribute
     * reaches the superclass, which walks its inline content.
     */
    protected Collection visitElementDecl(Element e)
        throws HfoVisitorException, XFormsException
    {
        if (SchemaUtil.getAttributeValue(e, "type") != null) {
            Element type = context.getType(e, SchemaUtil.getAttributeValue(e, "type"));
            if (type == null) {
                return newResultType();
            } else if (type.getLocalName().equals("complexType")) {
                return visitComplexType(type);
            } else if (type.getLocalName().equals("simpleType")) {
                return visitSimpleType(type);
            }
            else return newResultType();
        }
        else return super.visitElement(e);
    }

    /**
     * Final so that every element passes through this split. For example, <element ref="a"/> goes
     * to visitElementParticle, while <element name="a" type="t"/> goes to visitElementDecl.
     */
    protected final Collection visitElement(Element e)
        throws HfoVisitorException, XFormsException
    {
        if (SchemaUtil.getAttributeValue(e, "ref") != null) {
            return visitElementParticle(e);
        }
        else {
            return visitElementDecl(e);
        }
    }

    protected Collection visitGroupParticle (Element e)
        throws HfoVisitorException, XFormsException
    {
        Element ref = context.getGroup(e, SchemaUtil.getAttributeValue(e, "ref"));
        if (ref != null) {
            return visitGroupDecl(ref);
        }
        else {
            return newResultType();
        }
    }

    protected Collection visitGroupDecl(Element e)
        throws HfoVisitorException, XFormsException
    {
        // Group declarations carry no type attribute, so they go straight to the superclass walk
        // of their content.
        return super.visitGroup(e);
    }

    protected final Collection visitGroup(Element e)
        throws HfoVisitorException, XFormsException
    {
        if (SchemaUtil.getAttributeValue(e, "ref") != null) {
            return visitGroupParticle(e);
        }
        else {
            return visitGroupDecl(e);
        }
    }

    protected Collection visitAttributeRef(Element e)
        throws HfoVisitorException, XFormsException
    {
        // Unlike the element and group cases, the attribute lookup is handed the whole element
        // rather than the ref string.
        Element ref = context.getAttribute(e);
        if (ref != null) {
            return visitAttributeDecl(ref);
        }
        else {
            return newResultType();
        }
    }
 
    protected Collection visitAttributeDecl(Element e)
        throws HfoVisitorException, XFormsException
    {
        // Only a type that resolves to a simpleType short-circuits. An unresolved type, or any
        // other kind, still falls through to the superclass walk below.
        if (SchemaUtil.getAttributeValue(e, "type") != null) {
            Element type = context.getType(e, SchemaUtil.getAttributeValue(e, "type"));
            if (type != null && type.getLocalName().equals("simpleType")) {
                return visitSimpleType(type);
            }
        }
        return super.visitAttribute(e);
    }

    protected final Collection visitAttribute (Element e)
        throws HfoVisitorException, XFormsException
    {
        if (SchemaUtil.getAttributeValue(e, "ref") != null) {
            return visitAttributeRef(e);
        }
        else {
            return visitAttributeDecl(e);
        }
    }

    protected Collection visitAttributeGroupRef(Element e)
        throws HfoVisitorException, XFormsException
    {
        // A resolved group is passed back through the final dispatcher visitAttributeGroup, so it
        // is routed again by its own ref attribute.
        Element ref = context.getAttributeGroup(e);
        if (ref != null) {
            return visitAttributeGroup(ref);
        }
        else {
            return newResultType();
        }
    }

    protected Collection visitAttributeGroupDecl(Element e)
        throws HfoVisitorException, XFormsException
    {
        return super.visitAttributeGroup(e);
    }
    
    protected final Collection visitAttributeGroup(Element e)
        throws HfoVisitorException, XFormsException
    {
        if (SchemaUtil.getAttributeValue(e, "ref") != null) {
            return visitAttributeGroupRef(e);
        }
        else {
            return visitAttributeGroupDecl(e);
        }
    }

    /**
     * Results for the base type come first, then the superclass walk of the extension's own
     * content. Both go into one collection.
     */
    protected Collection visitExtension (Element e)
        throws HfoVisitorException, XFormsException
    {
        Collection result = newResultType();
        Attr base = e.getAttributeNode("base");

        // Returns the shared immutable empty set, not a fresh result, so callers must not add to
        // what comes back here.
        if (base == null) return Collections.EMPTY_SET;

        Element type = context.getType(e, base.getValue());
        if (type != null) {
            if (type.getLocalName().equals("complexType")) {
                result.addAll(visitComplexType((Element) type));
            }
            else if (type.getLocalName().equals("simpleType")) {
                result.addAll(visitSimpleType((Element) type));
            }
            else {
                // A base that resolves to anything other than complexType or simpleType aborts the
                // walk with an XFormsException.
                throw new XFormsException("Illegal base type: " + type.getLocalName());
            }
        }
        else {
            // An unresolved base is treated as built-in only when HfoSchemaHelper can map it to a
            // schema name. Otherwise it adds nothing.
            if (HfoSchemaHelper.getSchemaName(e, base.getValue()) != null) {
                result.addAll(visitBuiltinType(base.getValue()));
            }
        }

        result.addAll(super.visitExtension(e));

        return result;
    }

    /**
     * Hook for built-in base types. Here it always contributes an empty immutable list.
     */
    protected Collection visitBuiltinType (String type)
        throws HfoVisitorException, XFormsException
    {
        return (Collection) Collections.EMPTY_LIST;
    }
}
