/*
 * Parses element content as a state machine over opaque state objects. parse(state, QName) gives
 * the state after one child, and isLegal tells whether that state is acceptable. The list form
 * feeds children in order, and insertableBetween uses it to find what may go between two runs of
 * children.
 */
package com.novell.xforms.schema.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

abstract class HfoElementParser
{
  abstract Object parse(Object memento, QName instanceQ);
  abstract Element elementFor(Object memento, QName instanceQ);
  abstract Collection getExpectedElements(Object memento);
  abstract boolean isLegal(Object memento);
  abstract boolean isTerminating(Object memento);
  abstract Object cloneState(Object memento);

  abstract Object getInitialState();

  abstract Collection insertableAt(Object memento, List afterElements);
  abstract List insertableFor(List path, QName produce, boolean backtrack);

  final Collection insertableBetween(List beforeElements, List afterElements)
  {
    // A copy is needed because parse removes each child it accepts. With before [a, b] and b
    // refused, [b] remains, so the result is empty.
    List before = new ArrayList(beforeElements);
    Object state = parse(before);
    if (isLegal(state) && before.size()==0)
      return insertableAt(state, afterElements);
    else
      return Collections.EMPTY_SET;
  }


  // Consumes the accepted elements from the list and returns the last legal state
  Object parse(Object state, List elements)
  {
    // Entries that are neither QName nor Element reach parse as a null name. Parsing stops at the
    // first refused child and leaves it and later ones in the list.
    for (Iterator iter = elements.iterator(); iter.hasNext(); )
    {
      Object o = iter.next();
      QName instanceQ = null;
      if (o instanceof QName)
        instanceQ = (QName)o;
      else if (o instanceof Element)
        instanceQ = SchemaUtil.getQName((Element)o);
      Object next_state = parse(state, instanceQ);
      if (!isLegal(next_state))
      {
        return state;
      }
      iter.remove();
      state = next_state;
    }

    return state;
  }


  Object parse(List elements)
  {
    return parse(getInitialState(), elements);
  }
}
