/*
 * Converts an xsd:dateTime string into whole seconds elapsed since local midnight of 1 January
 * 1970, for use as an XPath extension function. Only the full dateTime form is accepted; a bare
 * date or other unparsable text returns NaN.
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
 * The XPath function that returns the number of seconds in a date, taking the time into account.  
 * The format of the input is expected to be xsd:dateTime.
 * Syntax: <B>seconds-from-dateTime(<date argument>)</B>
 */

public class SecondsFromDateTimeFunc implements CustomFunction {

    
    protected static GregorianCalendar start;
    static { start = new GregorianCalendar(1970, 0, 1, 0, 0, 0);};
    public SecondsFromDateTimeFunc() {
    }


    public XPathObject execute(Context context,List argList)
        throws EvaluationException {
        
        if(argList.size() == 1 ) {
            String date = null;
            try {
                XPathObject object = (XPathObject) argList.get(0);
                date = object.getString();
                ISO8601Parser parser = new ISO8601Parser(new StringReader(date));
                // Unlike the days function, there is no retry as xsd:date here, so date-only input
                // ends in the NaN branch.
                IDateTimeValueType idv = parser.dateTimeTypeV();
                BigDateTimeValueType bd = idv.getBigValue();
                // The calendar is built in the default time zone from the parsed fields, with the
                // day raised by one as in the date handling; intValue keeps only the whole part of
                // each field.
                GregorianCalendar gc = new GregorianCalendar(bd.getYear().intValue(),bd.getMonth().intValue(),bd.getDay().intValue()+ 1, bd.getHour().intValue(), bd.getMinute().intValue(), bd.getSecond().intValue());
                // This is a plain millisecond difference with no zone or DST correction, truncated
                // to seconds. For example, a time 1 minute 5 seconds after the start gives 65000
                // ms / 1000 = 65.
                long seconds = (gc.getTime().getTime() - start.getTime().getTime())/1000;

                return new XPathNumber(seconds);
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
