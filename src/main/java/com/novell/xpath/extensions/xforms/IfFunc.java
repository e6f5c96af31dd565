package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

/**
 * The XPath function that implements "if" conditional operator.
 * Syntax: if(condition, when-true, when-false).  
 * The three arguments are expected to be XPathObjects of types, boolean, string and string respectively.
 */
public class IfFunc implements CustomFunction {
    public IfFunc() {
    }
    
    /** Implements the execute method for "if" function.
     * @param context 
     * @param argList 
     */
    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() != 3) { }
        
        XPathObject bool = (XPathObject)argList.get(0);
        // Argument 1 is chosen when the condition converts to true, argument 2 otherwise. The
        // other branch is never read.
        int index = (bool.getBoolean()) ? 1: 2;
        // The result is always converted to a string, so if(true(), 5, 6) returns "5", not a
        // number.
        return new XPathString(((XPathObject)argList.get(index)).getString());
    }
}
