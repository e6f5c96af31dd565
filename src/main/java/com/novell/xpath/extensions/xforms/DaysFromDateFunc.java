/*
 * Converts an xsd:dateTime or xsd:date string into a whole count of days since local midnight of 1
 * January 1970, for use as an XPath extension function. Text that fails to parse or tokenize
 * yields NaN instead of an error, while any argument count other than one raises
 * EvaluationException.
 */
package com.novell.xpath.extensions.xforms;

import com.novell.xpath.Context;
import com.novell.xpath.CustomFunction;
import com.novell.xpath.EvaluationException;
import com.novell.xpath.objects.XPathNumber;
import com.novell.xpath.objects.XPathObject;
import com.sun.msv.datatype.xsd.datetime.BigDateTimeValueType;
import com.sun.msv.datatype.xsd.datetime.IDateTimeValueType;
import com.sun.msv.datatype.xsd.datetime.ISO8601Parser;
import com.sun.msv.datatype.xsd.datetime.ParseException;
import com.sun.msv.datatype.xsd.datetime.TokenMgrError;

import java.io.StringReader;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The XPath function that returns the number of days in a date.
 * <BR>
 * It is intended to be used on a date of xsd:date or xsd:dateTime. 
 * Syntax: <B>Days-From-Date(<date argument>)</B>
 */

public class DaysFromDateFunc implements CustomFunction {

    
    /**
     * Reference point shared by all instances and built once in the default time zone; this class
     * only reads it.
     */
    protected static GregorianCalendar start;
    static { start = new GregorianCalendar(1970, 0, 1, 0, 0, 0);};

    public DaysFromDateFunc() {
    }
    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() == 1 ) {
            String date = null;
            try {
                XPathObject object = (XPathObject) argList.get(0);
                date = object.getString();
                ISO8601Parser parser = new ISO8601Parser(new StringReader(date));
                IDateTimeValueType idv = null;
                try {
                    // A full dateTime is tried first. On ParseException a fresh parser is built
                    // because the first one has already consumed the reader, and the text is
                    // retried as a plain date; if that also fails, the outer catch returns NaN.
                    idv = parser.dateTimeTypeV();
                } catch (ParseException ex) {
                    parser = new ISO8601Parser(new StringReader(date));
                    idv = parser.dateTypeV();
                }
                BigDateTimeValueType bd = idv.getBigValue();
                // The month is passed unchanged as the calendar's zero-based month, the day is
                // raised by one, and the time of day is dropped.
                GregorianCalendar gc = new GregorianCalendar(bd.getYear().intValue(),bd.getMonth().intValue(),bd.getDay().intValue()+ 1, 0, 0, 0);

                // Adding each calendar's zone and DST offsets compares local wall-clock times, so
                // a 23- or 25-hour day across a daylight-saving switch still gives whole days
                // after the truncating division by 86400000. For example, a date one day after the
                // start differs by 86400000 ms and gives 1.
                long days = (gc.getTime().getTime() + gc.get(GregorianCalendar.ZONE_OFFSET) + gc.get(GregorianCalendar.DST_OFFSET)
                        - start.getTime().getTime() - start.get(GregorianCalendar.ZONE_OFFSET) - start.get(GregorianCalendar.DST_OFFSET))/86400000;

                return new XPathNumber(days);
            }
            catch(ParseException | TokenMgrError e) {
                return XPathNumber.NAN;
            }
        }
        else  {
            throw new EvaluationException(" Days-From-Date needs 1 argument ");
        }
    }

}
