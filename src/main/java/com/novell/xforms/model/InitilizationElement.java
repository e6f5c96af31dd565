/*
 * Contract for objects that initialize themselves from a DOM node.
 */
package com.novell.xforms.model;

import org.w3c.dom.Node;

public interface InitilizationElement
{
    public void init(Node n);
}
