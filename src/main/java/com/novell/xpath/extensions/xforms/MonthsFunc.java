/*
 * Converts an xsd:duration string into its total number of months, for use as an XPath extension
 * function. The parsed duration's year and month values are read through reflection, and any day
 * or time parts are ignored; unparsable input gives NaN.
 */
package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;
import com.sun.msv.datatype.xsd.datetime.BigTimeDurationValueType;
import com.sun.msv.datatype.xsd.datetime.ISO8601Parser;
import com.sun.msv.datatype.xsd.datetime.ITimeDurationValueType;
import com.sun.msv.datatype.xsd.datetime.ParseException;
import com.sun.msv.datatype.xsd.datetime.TokenMgrError;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The XPath function that returns the number of months in a duration.
 * <BR>
 * It is intended to be used on XPath data of type xsd:duration. 
 * Syntax: <B>months(<duration argument>)</B>
 */

public class MonthsFunc implements CustomFunction {

    
    protected static GregorianCalendar start;
    static { start = new GregorianCalendar(1970, 0, 0, 0, 0, 0);};

    public MonthsFunc() {
    }

    /**
     * Reads a field declared directly on the object's own class, opened with setAccessible. On any
     * failure it prints the stack trace and returns null.
     */
    protected Object getField(String fieldname, Object object) {
        try {
            Field f = object.getClass().getDeclaredField(fieldname);
            f.setAccessible(true);       
            return  f.get(object);
        }
        catch (Exception e)  {
            e.printStackTrace();
            return null;
        }
    }
    
    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() == 1 ) {
            String duration = null;
            try {
                XPathObject object = (XPathObject) argList.get(0);
                duration = object.getString();
                ISO8601Parser parser = new ISO8601Parser(new StringReader(duration));
                // A ParseException or TokenMgrError thrown here is caught below and turned into
                // NaN instead of an error.
                ITimeDurationValueType itv =  parser.durationTypeV();
                BigTimeDurationValueType bt = itv.getBigValue();

                // Each year counts as twelve months, so P1Y3M20D gives 12 × 1 + 3 = 15 and the 20
                // days are not counted. The BigInteger fields are narrowed with longValue before
                // the arithmetic.
                long month = 12 * ((BigInteger)getField("year", bt)).longValue() + ((BigInteger)getField("month", bt)).longValue();
                return new XPathNumber(month);
            }
            catch(ParseException | TokenMgrError e) {
                return XPathNumber.NAN;
            }
        } else  {
            throw new EvaluationException("  months needs 1 argument ");
        }
    }
}
