/*
 * Holds one edge of a state table used for regular-expression matching. It runs from one integer
 * state to another, and is either labelled with a schema element or marked as a lambda edge that
 * consumes nothing.
 */
package com.novell.xforms.schema.handler;

import org.w3c.dom.Element;

/***********************************************************************************
 * Transition object for use in the regex tables.
 **********************************************************************************/
class HfoTransition
{
    int fromState;
    int toState;
    Element label;
    /**
     * Only the two-argument constructor sets this. Lambda edges keep label null, so toString must
     * not format the label for them.
     */
    boolean isLambda = false;
    HfoTransition(int f, int t, Element l) {
        fromState = f;
        toState = t;
        label = l;
    }
    
    HfoTransition(int f, int t) {
        fromState = f;
        toState = t;
        isLambda = true;
    }
    
    public String toString() {
        // Produces text such as 0--(lambda)-->1, or the formatted QName of the label in place of
        // lambda.
        return fromState + "--(" + ((isLambda) ? "lambda" : HfoSchemaHelper.formatQName(HfoSchemaHelper.getInstance().getQName(label), false)) + ")-->" + toState;
    }
}
