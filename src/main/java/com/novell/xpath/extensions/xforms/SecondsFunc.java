/*
 * Converts an xsd:duration string into its total number of seconds, for use as an XPath extension
 * function. The day, hour, minute and second values of the parsed duration are read through
 * reflection and summed in BigDecimal, then returned as a double. Years and months are not
 * counted, and unparsable input gives NaN.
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
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The XPath function that returns the number of seconds in a duration.  
 * The format of the input is expected to be xsd:duration.
 * Syntax: <B>seconds(<duration argument>)</B>
 */

public class SecondsFunc implements CustomFunction {

    
    protected static GregorianCalendar start;
    static { start = new GregorianCalendar(1970, 0, 0, 0, 0, 0);};

    public SecondsFunc() {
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
                ITimeDurationValueType itv =  parser.durationTypeV();
                BigTimeDurationValueType bt = itv.getBigValue();
                
                // The seconds value is read as a BigDecimal, so fractional seconds carry into the
                // sum.
                BigDecimal seconds = (BigDecimal)getField("second", bt);

                // Each larger unit is scaled to seconds in long arithmetic and then added exactly.
                // For example, P1DT2M3.5S gives 3.5 + 120 + 0 + 86400 = 86523.5.
                double sm = 60 * ((BigInteger)getField("minute", bt)).longValue(); 
                seconds = seconds.add(new BigDecimal(sm));
                sm = 60 * 60 * ((BigInteger)getField("hour", bt)).longValue(); 
                seconds = seconds.add(new BigDecimal(sm));
                sm = 60 * 60 * 24 * ((BigInteger)getField("day", bt)).longValue(); 
                seconds = seconds.add(new BigDecimal(sm));
                // Converting with doubleValue may round very large or very precise totals.
                return new XPathNumber(seconds.doubleValue());
            }
            catch(ParseException | TokenMgrError e) {
                return XPathNumber.NAN;
            }
        } else  {
            throw new EvaluationException("  seconds needs 1 argument ");
        }
    }
}
