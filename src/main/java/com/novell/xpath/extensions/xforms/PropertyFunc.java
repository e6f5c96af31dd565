package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.util.List;

/**
 * The XPath function that returns the version and conformance level of the processor.
 * For version, "1.0" is returned; for conformance, "full".  This function accepts one string parameter.
 * <BR>
 * Syntax: <B>property(<string arg>)</B>
 */

public class PropertyFunc implements CustomFunction {

    public PropertyFunc() {
    }

    private static final String VERSION_STR="version";
    private static final String CONFORMENCE_STR="conformance-level";
    /**
     * The same result instances are returned on every call.
     */
    private static final XPathObject VERSION = new XPathString("1.0");
    private static final XPathObject CONFORMENCE = new XPathString("full");
     
    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() == 1) {
            XPathObject object=(XPathObject)argList.get(0);
            String key = object.getString();
            // Keys are matched exactly and case-sensitively, so "Version" is unknown.
            if(VERSION_STR.equals(key)) {
                return VERSION;
            }
            if(CONFORMENCE_STR.equals(key)) {
                return CONFORMENCE;
            }
        }

        // Reached for an unknown key and for any argument count other than one.
        throw new 
            EvaluationException("unknown argument or wrong number of arguments");
    }
}
