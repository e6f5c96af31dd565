package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathObject;
import com.novell.xpath.objects.XPathString;
import com.sun.msv.datatype.xsd.DatatypeFactory;
import com.sun.msv.datatype.xsd.DateTimeType;
import com.sun.msv.datatype.xsd.datetime.DateTimeFactory;
import com.sun.msv.datatype.xsd.datetime.IDateTimeValueType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.relaxng.datatype.DatatypeException;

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
            // Current time in the default time zone.
            GregorianCalendar gc = new GregorianCalendar();
            // Calendar.MONTH is zero-based and passed unchanged, so the factory is expected to
            // take zero-based months. The null zone means the output has no time-zone suffix, and
            // milliseconds are not passed.
            IDateTimeValueType dt = DateTimeFactory.createFromDateTime(new Integer(gc.get(Calendar.YEAR)), new Integer(gc.get(Calendar.MONTH)), 
                                                                       new Integer(gc.get(Calendar.DATE)), new Integer(gc.get(Calendar.HOUR_OF_DAY)), 
                                                                       new Integer(gc.get(Calendar.MINUTE)), new Integer(gc.get(Calendar.SECOND)), 
                                                                       null);
            DateTimeType dtt = null;
            try {
                dtt=(DateTimeType)DatatypeFactory.getTypeByName("dateTime");
            } catch (DatatypeException ex) { }
            // Produces the xsd:dateTime lexical form, yyyy-mm-ddThh:mm:ss.
            return new XPathString(dtt.convertToLexicalValue(dt, null));
        }
        else  {
            // Any argument at all throws.
            throw new EvaluationException(" no argument ");
        }
    }
}
