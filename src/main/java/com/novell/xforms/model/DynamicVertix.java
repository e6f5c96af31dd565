/*
 * Vertex that also carries a Binding and the predicate nodes it uses.
 */
package com.novell.xforms.model;

import java.util.Set;

import org.w3c.dom.Node;

public class DynamicVertix extends Vertix
{
   Set predicateNodes;
   Binding binding;

   public DynamicVertix(Node n, short phase) {
      super(n, phase);
   }
}
