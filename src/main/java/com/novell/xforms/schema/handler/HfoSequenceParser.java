/*
 * Matches instance element names against an ordered list of child parsers, one after another, as
 * for a schema sequence. The state is an Object[] holding the Integer index of the active child
 * parser and that child's own state. parse, elementFor and getExpectedElements look past the
 * active child only when its state is terminating. Terminating and expected-element checks also
 * skip over later children that accept empty input. The insertion queries are worked out only for
 * sequences of one or two children. Longer sequences get an empty set or the unchanged children.
 */
package com.novell.xforms.schema.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/******************************************************************************************
 * The sequence parser.
 *****************************************************************************************/
class HfoSequenceParser extends HfoElementParser
{
    /**
     * Child parsers in sequence order. The index kept in each state is a position in this list.
     */
    List parsers;

    HfoSequenceParser(List parsers) {
        this.parsers = parsers;
    }

    /**
     * Starts at child 0 in that child's initial state. With no children there is no state, and
     * null is not legal for the other methods.
     */
    Object getInitialState() {
        if ((parsers != null) && (parsers.size() != 0)) {
          return  new Object[] { new Integer(0), ((HfoElementParser)parsers.get(0)).getInitialState() };
        }
        else {
            return null;
        }
    }

    Object cloneState(Object state) {
        if (! isLegal(state)) return null;
        Object[] s = (Object[]) state;
        HfoElementParser p = (HfoElementParser) parsers.get(((Integer) s[0]).intValue());
        // Copies the array and delegates the child-state copy to the active parser. The Integer
        // index is shared, which is harmless because Integer is immutable.
        return new Object[] { s[0], p.cloneState(s[1]) };
    }

    /**
     * A child is nullable when its initial state is already terminating, so it can be passed over
     * without consuming input.
     */
    private boolean nullable(HfoElementParser parser) {
        return parser.isTerminating(parser.getInitialState());
    }

    /**
     * Terminating only if the active child terminates and every later child is nullable. Example:
     * children [A, B, C] at index 0 with A terminating, B nullable and C not: the loop reaches C
     * and returns false.
     */
    boolean isTerminating (Object state) {
        if (! isLegal(state)) return false;
        int parser = ((Integer) ((Object[]) state)[0]).intValue();

        Object s = ((Object[]) state)[1];
        if (! ((HfoElementParser) parsers.get(parser)).isTerminating(s)) {
            // Current state is not terminating.
            return false;
        }

        // Now, search for the first non-nullable parser:
        for (int p = parser + 1; p < parsers.size(); p++) {
            if (! nullable((HfoElementParser) parsers.get (p))) {
                return false;
            }
        }
        return true;
    }

    Object parse(Object state, QName instanceQ) {
        if (! isLegal(state)) return null;

        int p = ((Integer) ((Object[]) state)[0]).intValue();
        HfoElementParser parser = (HfoElementParser) parsers.get(p);
        Object next_state = parser.parse(((Object[]) state)[1], instanceQ);

        // While the active child still accepts the name, the index stays the same and only the
        // child state advances.
        if (parser.isLegal(next_state)) {
            return new Object[] { ((Object[]) state)[0], next_state };
        }
        else if ((p + 1 < parsers.size()) && parser.isTerminating(((Object[]) state)[1])) {
            p++;
            parser = (HfoElementParser) parsers.get(p);
            next_state = parser.parse (parser.getInitialState(), instanceQ);
            return new Object[] { new Integer(p), next_state };
        }
        else {
            return new Object[] { ((Object[]) state)[0], next_state };
        }
    }

    Element elementFor (Object state, QName instanceQ) {
        if (! isLegal(state)) return null;

        int p = ((Integer) ((Object[]) state)[0]).intValue();
        HfoElementParser parser = (HfoElementParser) parsers.get(p);
        // Asks the active child first. On null, only the immediately following child is consulted,
        // from its initial state.
        Element schemaElement = parser.elementFor(((Object[]) state)[1], instanceQ);

        if (schemaElement != null) {
            return schemaElement;
        }
        else {
            if (p + 1 < parsers.size()) {
                p++;
                parser = (HfoElementParser) parsers.get(p);
                return parser.elementFor (parser.getInitialState(), instanceQ);
            }
            else {
                return null;
            }
        }
    }

    /**
     * A legal state is an array of at least two entries whose first is an Integer. Its second
     * entry must also be legal for the child at that index.
     */
    boolean isLegal (Object state) {
        if ((state == null) || (! (state instanceof Object[])) 
            || (((Object[]) state).length < 2)
            || (! (((Object[]) state)[0] instanceof Integer))) {
            return false;
        }
        else {
            int p = ((Integer) ((Object[]) state)[0]).intValue();
            HfoElementParser parser = (HfoElementParser) parsers.get(p);
            return parser.isLegal(((Object[]) state)[1]);
        }
    }

    /**
     * Collects the names the active child expects. Each time the current state is terminating, the
     * names of the next child from its initial state are added too. Example: at index 0 with A
     * terminating and B nullable, the names of A, B and C are gathered.
     */
    Collection getExpectedElements(Object state) {
        if (! isLegal(state)) return null;

        int p = ((Integer) ((Object[]) state)[0]).intValue();
        Object s = ((Object[]) state)[1];

        HfoElementParser parser = (HfoElementParser) parsers.get(p);
        Collection expected = parser.getExpectedElements(s);
        while (parser.isTerminating(s)) {
            p++;
            if (p >= parsers.size()) break;
            parser = (HfoElementParser) parsers.get(p);
            s = parser.getInitialState();
            expected.addAll(parser.getExpectedElements(s));
        }
        return expected;
    }

    /**
     * Sequences with more than two children, or a missing list, give an empty set. One child, or
     * index 1 of two, is answered by that child alone.
     */
    Collection insertableAt (Object state, List afterElements) {
        if ((parsers == null) || (parsers.size() > 2) || ! isLegal(state)) {
            return Collections.EMPTY_SET;
        }
        int parser = ((Integer) ((Object[]) state)[0]).intValue();
        if ((parsers.size() == 1) || (parser == 1)) {
            // Forward to appropriate parser.
            return ((HfoElementParser) parsers.get(parser)).insertableAt(((Object[]) state)[1], afterElements);
        }
        else {
            HfoElementParser first = (HfoElementParser) parsers.get(0);
            HfoElementParser second = (HfoElementParser) parsers.get(1);
            Object st = ((Object[]) state)[1];
            // The copy keeps the pre-parse state, because st is replaced by the parse result on
            // the next line.
            Object breakState = first.cloneState(st);
            List parseableAfter = new ArrayList(afterElements);
            st = first.parse(st, afterElements);
            // parseableAfter starts as a copy of afterElements. The removeAll keeps only entries
            // no longer present in afterElements after the first child's parse.
            parseableAfter.removeAll(afterElements);

            Collection insertable = new HashSet(first.insertableAt(breakState, parseableAfter));

            // If the first child can stop after those elements, anything insertable at the start
            // of the second child is also allowed.
            if (first.isTerminating(st)) {
                insertable.addAll(second.insertableAt(second.getInitialState(), afterElements));
            }
            else {
                // If the first child cannot stop, the remaining elements must form a complete,
                // terminating parse by the second child. Otherwise no insertion point is valid and
                // the empty set is returned.
                st = second.parse(afterElements);
                if (second.isLegal(st)) {
                    if (! second.isTerminating(st)) {
                        return Collections.EMPTY_SET;
                    }
                }
                else {
                    return Collections.EMPTY_SET;
                }
            }
            return insertable;
        }
    }

    /**
     * With more than two children or no list, the children come back unchanged. A single child
     * answers alone.
     */
    List insertableFor(List children, QName produce, boolean lax) {
        if ((parsers == null) || (parsers.size() > 2)) {
            return children;
        }
        if (parsers.size() == 1) {
            // Forward.
            return ((HfoElementParser) parsers.get(0)).insertableFor(children, produce, lax);
        }
        else {
            HfoElementParser first = (HfoElementParser) parsers.get(0);
            HfoElementParser second = (HfoElementParser) parsers.get(1);

            List elements = new ArrayList(children);

            // Splits the children where the first child stopped, using how many entries remain in
            // elements after parse. Example: 5 children with 2 left gives subList(0, 3) to the
            // first child and subList(3, 5) to the second.
            Object state = first.parse(elements);
            if (! first.isLegal(state)) {
                return children;
            }
            List result = new ArrayList();

            result.addAll(first.insertableFor(children.subList(0, children.size() - elements.size()), 
                                              produce, lax));
            result.addAll(second.insertableFor(children.subList(children.size() - elements.size(), 
                                                                children.size()), produce, lax));

            return result;
        }
    }
}
