/*
 * Pairs a redefining schema element with whatever it replaces, kept as a plain Object; getName and
 * toString derive their results from the fields.
 */
package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/**
 * Simple wrapper for an element and the thing that it redefines.
 *
 */
class HfoRedefinition
{
    Object original;
    Element redefinition;

    HfoRedefinition(Object original, Element redefinition)
    {
        this.original = original;
        this.redefinition = redefinition;
    }

    Element getRedefinition()
    {
        return redefinition;
    }

    Object getOriginal()
    {
        return original;
    }

    /**
     * Uses the DOM local name of the element, such as "complexType" for an xs:complexType, not its
     * name attribute.
     */
    String getName()
    {
        return redefinition.getLocalName();
    }

    public String toString()
    {
    	return "[O:" + original.toString() + ",R:" + redefinition.toString() + "]";
    }
};
