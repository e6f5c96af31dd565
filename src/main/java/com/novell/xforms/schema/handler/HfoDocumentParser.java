/*
 * Drives document-level parsing as a two-state machine: state0 is before the root element, and
 * state1 is after one global element has matched. Global elements come from the given schema, or
 * from all known schemas when schema is null. parse, elementFor and insertableFor share the same
 * scan, taking the first global element for which context.getProducer returns non-null for the
 * instance name.
 */
package com.novell.xforms.schema.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

class HfoDocumentParser extends HfoElementParser {
  /**
   * States are compared by reference with ==, so only these two Integer instances are recognised;
   * an equal Integer created elsewhere is illegal.
   */
  static final Integer state0 = new Integer(0);
  static final Integer state1 = new Integer(1);
   
  HfoPreparserVisitor context;
  Element schema;
  
  HfoDocumentParser(HfoPreparserVisitor context, Element schema) {
    this.context = context;
    this.schema = schema;
  }
   
  Collection getExpectedElements(Object state) {
    if (state == state0) {
      if (schema != null) return context.getGlobalElements(schema);
      else return context.getGlobalElements();
    }
    return Collections.EMPTY_SET;
  }
  
  boolean isLegal(Object state) {
    return state == state0 || state == state1;
  }
  
  boolean isTerminating(Object state) {
    return state == state1;
  }
  
  Object getInitialState() {
    return state0;
  }
  
  /**
   * The states are shared immutable constants, so no copy is needed.
   */
  Object cloneState(Object state) {
    return state;
  }
  
  /**
   * After the root, no further element is accepted and null is returned. From state0, the first
   * global element that can produce instanceQ moves the parser to state1.
   */
  Object parse(Object state, QName instanceQ) {
    if (state != state0) return null;
//  find global element
    Iterator iter;
    if (schema != null) iter = context.getGlobalElements(schema).iterator();
    else iter = context.getGlobalElements().iterator();
    Element e;
    while (iter.hasNext()) {
      e = (Element)iter.next();
      if (context.getProducer(e, instanceQ, false) != null) return state1;
    }
    return null;
  }
  
  /**
   * Performs the same scan as parse but returns the matching global declaration instead of the
   * next state.
   */
  Element elementFor(Object state, QName instanceQ) {
    if (state != state0) return null;
    Iterator iter;
    if (schema != null) iter = context.getGlobalElements(schema).iterator();
    else iter = context.getGlobalElements().iterator();
    Element e;
    while (iter.hasNext()) {
      e = (Element)iter.next();
      if (context.getProducer(e, instanceQ, false) != null) return e;
    }
    return null;
  }
  
  /**
   * Global elements are insertable only at the start, with nothing before them.
   */
  Collection insertableAt(Object state, List after) {
    if (state == state0 && after.size() == 0) {
      if (schema != null) return context.getGlobalElements(schema);
      else return context.getGlobalElements();
    }
    else
      return Collections.EMPTY_SET;
  }
    
  List insertableFor(List children, QName produce, boolean lax) {
    // An existing non-empty candidate list is returned unchanged. Otherwise produce itself is
    // returned as the only candidate if some global element can produce it, and an empty list if
    // none can.
    if (children.size() > 0) return children;
  // nothing found so far - let's try to parse
    Iterator iter;
    if (schema != null) iter = context.getGlobalElements(schema).iterator();
    else iter = context.getGlobalElements().iterator();
    Element e;
    while (iter.hasNext()) {
      e = (Element)iter.next();
      if (context.getProducer(e, produce, false) != null) {
        List result = new ArrayList();
        result.add(produce);
        return result;
      }
    }
    return Collections.EMPTY_LIST;
  }
}
