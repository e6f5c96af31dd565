package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The XPath function that returns current date and time in the format of "yyyy-mm-ddThh:mm:ss".
 * <BR>
 * It does not accept any parameter.  It is to be used for initialization of
 * date/time controls and bind elements.
 * Syntax: <B>now()</B>
 */

public class NowFunc implements CustomFunction {

    public NowFunc(){
    }
    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() == 0) {
            // Current time in the default time zone, in the xsd:dateTime lexical form
            // yyyy-mm-ddThh:mm:ss without a time-zone suffix.
            return new XPathString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        }
        else  {
            // Any argument at all throws.
            throw new EvaluationException(" no argument ");
        }
    }
}
