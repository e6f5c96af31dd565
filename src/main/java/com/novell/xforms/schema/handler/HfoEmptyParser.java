/*
 * Parses content that allows no child elements. Its one initial state is legal and terminating,
 * while parse maps every child to null, which isLegal rejects. So no child is ever accepted and
 * nothing is insertable.
 */
package com.novell.xforms.schema.handler;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

class HfoEmptyParser extends HfoElementParser
{
  /**
   * Single shared state object; it never changes, so cloneState returns it as is.
   */
  final static Object initial = new Object();

  HfoEmptyParser()
  {
  }

  Collection getExpectedElements(Object state)
  {
    return new HashSet();
  }

  boolean isLegal(Object state)
  {
    return initial.equals(state);
  }

  boolean isTerminating(Object state)
  {
    return initial.equals(state);
  }

  Object getInitialState()
  {
    return initial;
  }

  Object cloneState(Object state)
  {
    return state;
  }

  Object parse(Object state, QName instanceQ)
  {
    return null;
  }

  Element elementFor(Object state, QName instanceQ)
  {
    return null;
  }

  Collection insertableAt(Object state, List before_after)
  {
    return new HashSet();
  }

  List insertableFor(List children, QName produce, boolean automatic)
  {
    return children;
  }

}
