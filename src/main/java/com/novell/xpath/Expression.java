package com.novell.xpath;

import com.novell.xpath.objects.XPathObject;

/**
 * Intermediate form of a compiled expression. setPosition records which slice of the source text
 * it came from.
 */
public interface Expression {
    /** Evaluate the expression in the specified context */
    XPathObject evaluate(Context context) throws EvaluationException;

    /** Set the position of the slice of the expression that corresponds to this
     * intermediate form.
     */
    void setPosition(int offset, int length);
}
