package com.novell.xpath;

/**
 * Binds the prefixes used in an expression to namespace URIs.
 */
public interface NamespaceResolver {
    /** Return the URI bound to the prefix p */
    String getNamespaceURI(String p);
}
