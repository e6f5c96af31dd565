/*
 * Turns a string into an Integer, Long, Double, BigDecimal, java.sql Date, Time or Timestamp, or a
 * currency Number, trying the caller's pattern or style first and then a cascade of built-in
 * patterns. Every public parse overload ends in the Locale-based parse, which dispatches by
 * datatype: numbers go to parseNumber, BigDecimal to AgBigDecimalParse, and dates and times to
 * parseTimeDate. Both parseNumber and parseTimeDate build a Format through AgFormat.getFormat
 * inside internalParse and run it there. Shared static state includes per-locale caches of am/pm
 * strings and DateFormatSymbols, the flag set by allow2DigitYears, and a two-digit-year window
 * date. Empty input and unparsable currency give null; other failures throw
 * IllegalArgumentException.
 */
package com.novell.xforms.controls.format;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/*
    This class contains parse helper routines -
    - parse(...)            - parse a string and return the object
                                      - special "CURRENCY" format string handled
                                      - for date/time/timestamp
                                      - handle default formats
                                      - first try default
                                      - try common formats we know of
                                      - handle e type number formats
*/
public final class AgParse
{
    /**
     * The char codes from DatatypeCodes are widened to int here, so they can serve as case labels
     * in the switch statements over int datatype below.
     */
    public static final int TYPE_INT = DatatypeCodes.TYPE_INT;
    public static final int TYPE_LONG = DatatypeCodes.TYPE_LONG;
    public static final int TYPE_DOUBLE = DatatypeCodes.TYPE_DOUBLE;
    public static final int TYPE_DATE = DatatypeCodes.TYPE_DATE;
    public static final int TYPE_TIME = DatatypeCodes.TYPE_TIME;
    public static final int TYPE_TIMESTAMP = DatatypeCodes.TYPE_TIMESTAMP;
    public static final int TYPE_BIGDECIMAL = DatatypeCodes.TYPE_BIGDECIMAL;


    /**
     * The class holds only static methods and static caches, so no instance is ever needed.
     */
    private AgParse()
    {
        // nobody's allowed to instantiate
    }


    /**
        Parse a string return object

        - parse(type, "parse", pattern)
            - int
            - long
            - java.sql.Date
            - java.math.BigDecimal
    */
    public static Object parse(int type,
                               String parseStr,
                               String pattern) throws IllegalArgumentException
    {
        // -1 in the style slots is the "no style" marker that parseTimeDate checks before its
        // first attempt, and the four null strings go to AgFormat.getLocale.
        return parse(type, parseStr, pattern, -1, -1, (String)null, (String)null, (String)null, (String)null);
    }


    /**
        parse(type, "parse", pattern, style)
            - date
            - time
            - timestamp
            - number
            - currency
    */
    public static Object parse(int type,
                               String parseStr,
                               String pattern,
                               int style) throws java.lang.IllegalArgumentException
    {
        // The single style fills date_style; for numbers, the locale-based parse passes it to
        // parseNumber as the number style.
        return parse(type, parseStr, pattern, style, -1, (String)null, (String)null, (String)null, (String)null);
    }


    /**
        parse(type, "parse", pattern, style, defTimeStyle)
            - timestamp
    */
    public static Object parse(int type,
                               String parseStr,
                               String pattern,
                               int style,
                               int defTimeStyle)
        throws java.lang.IllegalArgumentException
    {
        // defTimeStyle becomes time_style, which parseTimeDate counts toward its first attempt
        // only for TYPE_TIMESTAMP.
        return parse(type, parseStr, pattern, style, defTimeStyle, (String)null, (String)null, (String)null, (String)null);
    }


    /**
     * Parse an input string into an object of the specified data type
     *
     * @param datatype                  (IN) type of transformed object to return
     * @param str                               (IN) string to be transformed
     * @param str_format                (IN) pattern to use in parsing the date/time
     * @param date_style                (IN) date style: FULL, LONG, MEDIUM, SHORT, DEFAULT
     * @param time_style                (IN) time style: FULL, LONG, MEDIUM, SHORT, DEFAULT
     * @param language                  (IN) language code to use for parsing
     * @param country                   (IN) country code to use for parsing
     * @param variant                   (IN) variant to use for parsing
     * @param zone                              (IN) time zone to use for parsing
     * @return                                  (OUT) transformed object
     * @exception java.lang.IllegalArgumentException    Thrown if the value cannot be transformed to the specified data type using the given formatting options
     */
    public static Object parse(int datatype,
                               String str,
                               String str_format,
                               int date_style,
                               int time_style,
                               String language,
                               String country,
                               String variant,
                               String zone) throws java.lang.IllegalArgumentException
    {
        // Only the locale is built here; the zone string is passed on unchanged.
        Locale str_locale = AgFormat.getLocale(language, country, variant);

        return parse(datatype,
                     str,
                     str_format,
                     date_style,
                     time_style,
                     str_locale,
                     zone);
    }
    
    
    /**
     * Parse an input string into an object of the specified data type
     *
     * @param datatype                  (IN) type of transformed object to return
     * @param str                               (IN) string to be transformed
     * @param str_format                (IN) pattern to use in parsing the date/time
     * @param date_style                (IN) date style: FULL, LONG, MEDIUM, SHORT, DEFAULT
     * @param time_style                (IN) time style: FULL, LONG, MEDIUM, SHORT, DEFAULT
     * @param locale                    (IN) locale to use for parsing
     * @param zone                              (IN) time zone to use for parsing
     * @return                                  (OUT) transformed object
     * @exception java.lang.IllegalArgumentException    Thrown if the value cannot be transformed to the specified data type using the given formatting options
     */
    public static Object parse(int datatype,
                               String str,
                               String str_format,
                               int date_style,
                               int time_style,
                               Locale locale,
                               String zone) throws java.lang.IllegalArgumentException
    {
        // Empty input gives null for every datatype, before the format or type is even looked at.
        if (StringMisc.isEmpty(str))
        {
            return null;
        }
       
        // "CURRENCY" support
        if ("CURRENCY".equals(str_format))
        {
            try
            {
                // The CURRENCY branch ignores the styles and the zone. NumberFormat.parse(String)
                // reads from the start and need not consume the whole string. For any datatype
                // other than BigDecimal, the raw Number is returned without conversion to the
                // requested type.
                Number num = NumberFormat.getCurrencyInstance(locale).parse(str);

                switch(datatype)
                {
                    case TYPE_BIGDECIMAL:
                        // Going through the number's decimal string keeps the amount as entered,
                        // e.g. 0.1 stays 0.1.
                        num = new BigDecimal(num.toString());
                        break;
                    default:
                        break;
                }

                return num;
            }
            catch(ParseException pe)
            {
                // Unlike the other paths, an unparsable currency string yields null instead of an
                // exception.
                return null;
            }
        }

        // try with default pattern (if any) first
        Object default_value = null;

        // Each case either returns a value of the requested type or breaks out to the
        // IllegalArgumentException after the switch.
        switch(datatype)
        {
            case TYPE_TIME:
                // Times get only TIME_PATTERNS as defaults, with no common or special pattern
                // lists.
                default_value = parseTimeDate(datatype,
                                              str,
                                              str_format,
                                              date_style,
                                              time_style,
                                              locale,
                                              zone,
                                              TIME_PATTERNS,
                                              null,
                                              null);
                // A java.sql.Time appears here only when the strict Time.valueOf fallback in
                // parseTimeDate succeeded.
                if (default_value instanceof java.sql.Time)
                {
                    return default_value;
                }
                // Any other result is a java.util.Date from a DateFormat. Only its hours, minutes
                // and seconds are copied, so the date part of the returned Time comes from the
                // deprecated constructor.
                java.util.Date time_val = (java.util.Date)default_value;
                if (time_val != null)
                {
                    return new java.sql.Time(time_val.getHours(),
                                             time_val.getMinutes(),
                                             time_val.getSeconds());
                }
                break;
            case TYPE_DATE:
                // The locale's SHORT date pattern decides between month-first and day-first
                // numeric patterns. For example, "03/04/2020" reads as month 3, day 4 when the
                // pattern starts with M.
                String[] date_fmts = monthBeforeDate(locale, zone) ? MM_DD_DATE_PATTERNS : DD_MM_DATE_PATTERNS;
                default_value = parseTimeDate(datatype,
                                              str,
                                              str_format,
                                              date_style,
                                              time_style,
                                              locale,
                                              zone,
                                              date_fmts,
                                              COMMON_DATE_PATTERNS,
                                              null);
                if (default_value instanceof java.sql.Date)
                {
                    return default_value;
                }
                java.util.Date date_val = (java.util.Date)default_value;
                if (date_val != null)
                {
                    // Year, month and day are copied and the time of day is dropped. getYear
                    // counts from 1900, which is the same base the constructor expects.
                    return new java.sql.Date(date_val.getYear(),
                                             date_val.getMonth(),
                                             date_val.getDate());
                }
                break;
            case TYPE_TIMESTAMP:
                // A 'u' in the pattern is removed and the zone then defaults to GMT.
                int[] ui = null;
                // The code treats ui[0] as the number of u letters and ui[1] as the position cut
                // out. Only that one character is removed, so "yyyy-MM-dd HH:mm:ssu" becomes
                // "yyyy-MM-dd HH:mm:ss". GMT is applied only when the caller gave no zone.
                if (str_format != null) ui = AgFormat.countLetter(str_format,'u');
                if (ui != null && ui[0] > 0)
                {
                    str_format = new StringBuffer().append(str_format.substring(0, ui[1])).append(str_format.substring(ui[1] + 1)).toString();
                    if (Misc.emptyString(zone))
                        zone = "GMT";
                }
                // The zone may already be GMT at this point, and it also goes into the month-first
                // check.
                String[] ts_fmts = monthBeforeDate(locale, zone) ? MM_DD_TIMESTAMP_PATTERNS : DD_MM_TIMESTAMP_PATTERNS;
                // Only timestamps also try SPECIAL_TIMESTAMP_PATTERNS, which parseTimeDate runs
                // under Locale.US.
                default_value = parseTimeDate(datatype,
                                              str,
                                              str_format,
                                              date_style,
                                              time_style,
                                              locale,
                                              zone,
                                              ts_fmts,
                                              COMMON_TIMESTAMP_PATTERNS,
                                              SPECIAL_TIMESTAMP_PATTERNS);
                if (default_value instanceof java.sql.Timestamp)
                {
                    return default_value;
                }
                java.util.Date ts_val = (java.util.Date)default_value;
                if (ts_val != null)
                {
                    // The last argument sets nanoseconds to 0, so any milliseconds in the parsed
                    // Date are lost.
                    return new java.sql.Timestamp(ts_val.getYear(),
                                                  ts_val.getMonth(),
                                                  ts_val.getDate(),
                                                  ts_val.getHours(),
                                                  ts_val.getMinutes(),
                                                  ts_val.getSeconds(),
                                                  0);
                }
                break;
            case TYPE_INT:
                // Number strings are trimmed but date strings are not. The date_style argument
                // doubles as the number style.
                default_value = parseNumber(datatype,
                                            str.trim(),
                                            str_format,
                                            date_style,
                                            locale);

                if (default_value instanceof Integer)
                {
                    return default_value;
                }
                if (default_value instanceof Number)
                {
                    Number int_num = (Number)default_value;
                    // A value is accepted when its int and long views agree. A Long of 3000000000
                    // has intValue -1294967296, so it falls through to the throw. A Double of 2.5
                    // gives 2 both ways, so 2 is returned and the fraction is dropped.
                    int i = int_num.intValue();

                    // only if the value fits in an int
                    if ((i == int_num.longValue()))
                    {
                        return Misc.getInteger(i);
                    }
                }
                break;
            case TYPE_LONG:
                default_value = parseNumber(datatype,
                                            str.trim(),
                                            str_format,
                                            date_style,
                                            locale);
                if (default_value instanceof Long)
                {
                    return default_value;
                }
                if (default_value instanceof Number)
                {
                    // Any Number is narrowed to long. For example, 2.9 becomes 2, and doubles
                    // beyond the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
                    return new Long(((Number) default_value).longValue());
                }
                break;
            case TYPE_DOUBLE:
                default_value = parseNumber(datatype,
                                            str.trim(),
                                            str_format,
                                            date_style,
                                            locale);
                if (default_value instanceof Double)
                {
                    return default_value;
                }
                if (default_value instanceof Number)
                {
                    return new Double(((Number) default_value).doubleValue());
                }
                break;
            case TYPE_BIGDECIMAL:
                // BigDecimal parsing is left entirely to AgBigDecimalParse, and its result is
                // returned as is, with no null check and no throw here.
                return AgBigDecimalParse.parse(str.trim(),
                                               str_format,
                                               date_style,
                                               locale);
            default:
                 // A datatype outside the handled codes, such as TYPE_STRING, throws with the
                 // input string as the message.
                 throw new IllegalArgumentException(str);
        }

        // Reached when a case's parse failed or its result could not be converted.
        throw new IllegalArgumentException(str);
    }


    /**
     * Entries pair by index with NUMBER_STYLES: the null pattern goes with style 0, and the two
     * grouping patterns go with style -1.
     */
    private static final String[] NUMBER_PATTERNS = { null, "###,###", "###" };
    private static final int[] NUMBER_STYLES = { 0, -1, -1 };
    /**
     * These are the only characters allowed, besides the single exponent letter, in a string
     * handled as scientific notation.
     */
    private static final String DOUBLE_CHARS = "0123456789.,+- ";

    /**
     * Scientific notation is tried first. Otherwise the caller's pattern and style, then the
     * built-in patterns, are each run from index 0, and the result that read the most characters
     * wins.
     */
    private static Object parseNumber(int datatype,
                                      String str,
                                      String str_format,
                                      int number_style,
                                      Locale locale)
    throws java.lang.IllegalArgumentException
    {
        // Check for numbers given in scientific notation first.
        Object result = parseExponentialNotation(datatype, str, locale, null);
        
        // One ParsePosition is shared by every attempt. internalParse resets it to 0 before
        // parsing, so getIndex afterwards tells how far that attempt read.
        ParsePosition pos = new ParsePosition(0);
        if (result == null)
        {
            Object best_parse_result = null;
            int best_parse_index = 0;
            
            // Try the given pattern first, then the built-in patterns while nothing parsed or
            // characters are left over; keep the result that parsed the most characters.
            result = internalParse(
            datatype,
            str,
            str_format,
            number_style,
            -1,
            locale,
            null,
            pos);
            best_parse_result = result;
            best_parse_index = pos.getIndex();

            // Attempts continue while the latest result is null or the best parse left two or more
            // characters unread. A single unread trailing character stops the loop. For example,
            // "1,234" read only to index 1 by the given pattern leads to trying "###,###", which
            // reads all 5 characters.
            for (int looper = 0; looper < NUMBER_PATTERNS.length && ((result == null) || best_parse_index+1 < str.length()); looper++)
            {
                result = internalParse(
                datatype,
                str,
                NUMBER_PATTERNS[looper],
                NUMBER_STYLES[looper],
                -1,
                locale,
                null,
                pos);
                // Only a strictly longer parse replaces the best one, so earlier patterns win
                // ties.
                if (best_parse_index < pos.getIndex())
                {
                    best_parse_index = pos.getIndex();
                    best_parse_result = result;
                }
            }
            // Without any best result, result keeps whatever the last attempt gave.
            if (best_parse_result != null)
                result = best_parse_result;
        }

        return result;
    }

    /**
     * Splits the string at its exponent letter and parses the mantissa as a Double, or as a
     * BigDecimal for TYPE_BIGDECIMAL, and the exponent as an Integer. Both go through the
     * three-argument parse, whose IllegalArgumentException on failure becomes null here. For
     * example, "1.5E3" gives 1500.0, a Long of 1500 for TYPE_LONG, and movePointRight(3) gives
     * 1500 for BigDecimal. "25e-1" gives 2.5.
     */
    static Object parseExponentialNotation(
        int type,
        String parseStr,
        Locale locale,
        String zone)
    {
        try
        {
            // 'E' is looked for before 'e'. A string with both uses the uppercase position, and
            // the check below then rejects it.
            int i = parseStr.indexOf('E');
            if (i < 0) i = parseStr.indexOf('e');

            // An E at the end or a second e are clearly wrong...
            if (i < 0 || i == parseStr.length()-1 || parseStr.indexOf('E', i+1) > 0 || parseStr.indexOf('e', i+1) > 0)
                return null;
            
            // If there is any thing in the string other than digits, .,+ or - it's not a valid string in exponential notation.
            for (int j = 0; j < parseStr.length(); j++)
                if (j != i && DOUBLE_CHARS.indexOf(parseStr.charAt(j)) < 0)
                    return null;

            String before_exp = parseStr.substring(0, i);
            String after_exp = parseStr.substring(i+1);
            
            int before_exp_type = TYPE_DOUBLE;
            if (type == TYPE_BIGDECIMAL)
                before_exp_type = TYPE_BIGDECIMAL;

            // An empty mantissa, as in "E5", makes parse return null, so the whole string is
            // rejected.
            Object mantiaa = parse(before_exp_type, before_exp, null);
            if (mantiaa == null)
                return null;
            // The cast holds because a successful TYPE_INT parse returns an Integer, so the
            // exponent must fit in an int.
            Integer exponent = (Integer)parse(TYPE_INT, after_exp, null);
            if (exponent == null)
                return null;
            if (type == TYPE_BIGDECIMAL)
                return ((BigDecimal)mantiaa).movePointRight(exponent.intValue());
            
            // The narrowing casts truncate toward zero and clamp at the type's limits. For
            // example, "2.7e0" as TYPE_INT gives 2.
            double d = ((Double)mantiaa).doubleValue() * Math.pow(10, exponent.intValue());
            if (type == TYPE_LONG)
                return new Long((long)d);
            else if (type == TYPE_INT)
                return new Integer((int)d);
            return new Double(d);
        }
        catch (IllegalArgumentException iae)
        {
            return null;
        }
    }

    /**
     * Tries patterns in a fixed order and stops at the first non-null result. The order is the
     * caller's pattern or style, the default list, the common list, the special list under
     * Locale.US, then the locale's MEDIUM, SHORT, LONG and FULL styles, and last the strict JDBC
     * valueOf forms.
     */
    private static Object parseTimeDate(int type,
                                        String parseStr,
                                        String str_format,
                                        int date_style,
                                        int time_style,
                                        Locale locale,
                                        String zone,
                                        String[] default_formats,
                                        String[] common_formats,
                                        String[] special_formats)
    {
        Object result= null;

        // The caller-specified attempt runs only when a pattern or date style was given; a time
        // style counts only for timestamps.
        if (!StringMisc.isEmpty(str_format) || date_style != -1 || (type == TYPE_TIMESTAMP && time_style != -1))
        {
            // now try with default
            result = internalParseTimeDate(type, parseStr, str_format, date_style, time_style, locale, zone);
        }
        
        // next try various default pattern
        for (int i = 0; result == null && default_formats != null && i < default_formats.length; i++)
        {
            result = internalParseTimeDate(type, parseStr, default_formats[i], -1, -1, locale, zone);
        }

        // next try common formats
        for (int i = 0; result == null && common_formats != null && i < common_formats.length; i++)
        {
            result = internalParseTimeDate(type, parseStr, common_formats[i], -1, -1, locale, zone);
        }
        
        // next try special formats, always parsed with the US locale
        for (int i = 0; result == null && special_formats != null && i < special_formats.length; i++)
        {
            result = internalParseTimeDate(type, parseStr, special_formats[i], -1, -1, Locale.US, zone);
        }
        
        // fall back to the locale's standard styles
        if (result == null)
        {
            // Each fallback uses the same style for date and time. Which of the two styles matters
            // depends on how AgFormat.getFormat builds the format for the type.
            result = internalParseTimeDate(type, parseStr, null, DateFormat.MEDIUM, DateFormat.MEDIUM, locale, zone);
        }

        if (result == null)
        {
            result = internalParseTimeDate(type, parseStr, null, DateFormat.SHORT, DateFormat.SHORT, locale, zone);
        }

        if (result == null)
        {
            result = internalParseTimeDate(type, parseStr, null, DateFormat.LONG, DateFormat.LONG, locale, zone);
        }

        if (result == null)
        {
            result = internalParseTimeDate(type, parseStr, null, DateFormat.FULL, DateFormat.FULL, locale, zone);
        }

        // try iso format give a shot if nothing else worked
        if (result == null)
        {
            // strict jdbc 'iso' format
            try
            {
                // The strict forms accept only what valueOf accepts: Timestamp needs
                // yyyy-[m]m-[d]d hh:mm:ss[.f...], Date needs yyyy-[m]m-[d]d, and Time needs
                // hh:mm:ss.
                switch(type)
                {
                    case TYPE_TIMESTAMP:
                        result = java.sql.Timestamp.valueOf(parseStr);
                        break;
                    case TYPE_DATE:
                        // validateSqlDate adds range checks before Date.valueOf. For example,
                        // parts 1900, 2, 29 are rejected because 1900 is not a leap year.
                        validateSqlDate(parseStr);
                        result = java.sql.Date.valueOf(parseStr);
                        break;
                    case TYPE_TIME:
                        result = java.sql.Time.valueOf(parseStr);
                        break;
                    default:
                        // shouldn't happen
                        break;
                    }
            }
            catch (IllegalArgumentException iae)
            {
                // ignore, if we fall through then it will be an exception
            }
        }

        return result;
    }


    // to validate strict jdbc 'iso' format
    // must be YYYY-MM-DD, with all fields in range
    private static void validateSqlDate(String str)
        throws java.lang.IllegalArgumentException
    {
        // The string is split on '-', and each token goes through Integer.parseInt. Its
        // NumberFormatException is an IllegalArgumentException, so parseTimeDate's catch also
        // covers non-numeric parts. StringTokenizer yields no empty tokens, so doubled dashes
        // collapse.
        String part_str;
        int idx = 0;
        int[] parts = new int[3];

        StringTokenizer st = new StringTokenizer(str, "-");
        while (st.hasMoreTokens())
        {
            // A fourth token is rejected before it is read.
            if (idx > 2)
            {
                throw new java.lang.IllegalArgumentException();
            }

            part_str = st.nextToken();
            int part = Integer.parseInt(part_str);
            parts[idx] = part;
            // Each part is checked as soon as it is stored, so the day check already sees the year
            // and the month.
            validateSqlDatePart(idx, parts);

            idx++;
        }
        // Fewer than three parts, such as "2020-05", are rejected.
        if (idx < 3)
        {
            throw new java.lang.IllegalArgumentException();
        }
    }

    /**
     * Year must be 0 to 9999 and month 1 to 12. Index 2 is delegated to the day-of-month check.
     */
    private static void validateSqlDatePart(int idx, int[] parts)
        throws java.lang.IllegalArgumentException
    {
        int val = parts[idx];

        switch(idx)
        {
            case 0: // year
                if (val < 0 || val > 9999)
                {
                    throw new java.lang.IllegalArgumentException();
                }
                break;
            case 1:
                if (val < 1 || val > 12)
                {
                    throw new java.lang.IllegalArgumentException();
                }
                break;
            case 2:
                validateDayOfMonth(parts);
                break;
            default:
                throw new java.lang.IllegalArgumentException();
        }
    }
    
    /**
     * The day must first be 1 to 31. Months not listed below keep 31 as the limit, February allows
     * 28 or 29, and months 4, 6, 9 and 11 allow 30.
     */
    private static void validateDayOfMonth(int[] parts)
    {
        int month = parts[1];
        int day = parts[2];
        
        if (day < 1 || day > 31)
        {
            throw new java.lang.IllegalArgumentException();
        }
        //validate day based on month
        switch(month)
        {
            case 2: //February check for leap year or not
                if (day > (isLeap(parts[0]) ? 29 : 28))
                {
                    throw new java.lang.IllegalArgumentException();
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                if (day > 30)
                {
                    throw new java.lang.IllegalArgumentException();
                }
                break;
        }
    }
    
    /**
     * Follows the Gregorian rule. For example, 1900 is divisible by 4 and by 100 but not by 400,
     * so it is not a leap year, while 2000 and 2024 are.
     */
    private static boolean isLeap(int year)
    {
        if (year%4 != 0)
        {
            return false;
        }
        else if (year%100 == 0)
        {
            return year%400 == 0;
        }
        
        return true;
    }

    /**
     * Builds the Format via AgFormat.getFormat, makes date formats non-lenient, parses from index
     * 0, then applies the am/pm adjustment. parseObject need not consume the whole string; callers
     * read the ParsePosition to see how far it got. Any exception raised along the way is turned
     * into null.
     */
    private static Object internalParse(int type,
                                        String parseStr,
                                        String str_format,
                                        int date_style,
                                        int time_style,
                                        Locale locale,
                                        String zone,
                                        ParsePosition parse_pos)
    {
        try
        {
            Format f = AgFormat.getFormat(type,
                                          str_format,
                                          date_style,
                                          time_style,
                                          locale,
                                          zone);

            // be strict
            if (f instanceof DateFormat)
            {
                ((DateFormat)f).setLenient(false);
            }

            if (parse_pos == null)
            {
                parse_pos = new ParsePosition(0);
            }
            else
            {
                // The reset keeps a shared position from reporting an earlier attempt's progress.
                parse_pos.setIndex(0);
            }

            Object result = f.parseObject(parseStr, parse_pos);
            fixupAmPm(parseStr, result, type, locale, parse_pos);

            return result;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    /**
     * Looks at the text left unread after the parse position. When it trims to the locale's PM
     * marker and the hour is below 12, 12 is added. When it trims to the AM marker and the hour is
     * 12, the hour becomes 0. The Date is changed in place. For example, "3:15 PM" parsed with
     * "HH:mm" stops at index 4, the rest trims to "PM", and the hour becomes 15.
     */
    private static void fixupAmPm(String str,
                                  Object date,
                                  int type,
                                  Locale locale,
                                  ParsePosition parse_pos)
    {
        // fix up am/pm
        if (type == TYPE_TIME || type == TYPE_TIMESTAMP)
        {
            int len = str.length();
            int idx = parse_pos.getIndex();
            int end = len - 1;
            
            // trim leading and trailing whitespace
            while(idx < len && Character.isWhitespace(str.charAt(idx))) idx++;
            while(end > idx && Character.isWhitespace(str.charAt(end))) end--;
            // When nothing but whitespace is left unread, no marker is present and the hour stays
            // as parsed.
            if (end < idx)
            {
                return;
            }
            
            Date time = (Date)date;
            int hours = time.getHours();

            // an hour > 12 means the string was parsed as 24 hour, don't do any adjustment
            if (hours > 12)
            {
                return;
            }

            // no locale info, fall back to the default locale
            if (locale == null)
            {
                locale = Locale.getDefault();
            }

            String str_for_cmp = null;

            // we've successfully parsed an am time; check if we need to adjust the parsed hour to a pm time.
            // check if the end of the scanned string contains the pm time marker
            if (hours < 12)
            {
                str_for_cmp = getPmString(locale);
                // The remainder must match the marker's length exactly, so "3:15 PM extra" keeps
                // hour 3.
                if (end - idx + 1 == str_for_cmp.length())
                {
                    str = str.substring(idx, end+1);
                    if(str.equalsIgnoreCase(str_for_cmp))
                    {
                        time.setHours(hours+12);
                    }
                }
            }
            else
            {
                str_for_cmp = getAmString(locale);
                if (end - idx + 1 == str_for_cmp.length())
                {
                    str = str.substring(idx, end+1);
                    if (str.equalsIgnoreCase(str_for_cmp))
                    {
                        time.setHours(0);
                    }
                }
            }
        }
    }

    /**
     * The method is synchronized on the class, and a missing entry makes fillAmPmCache fill both
     * maps for that locale at once.
     */
    private static synchronized String getAmString(Locale locale)
    {
        String am = (String) m_am.get(locale);
        if (am != null)
        {
            return am;
        }

        fillAmPmCache(locale);
        am = (String) m_am.get(locale);
        return am;
    }

    /**
     * Same lookup as getAmString, but for the PM marker.
     */
    private static synchronized String getPmString(Locale locale)
    {
        String pm = (String) m_pm.get(locale);
        if(pm != null)
        {
            return pm;
        }

        fillAmPmCache(locale);
        pm = (String) m_pm.get(locale);
        return pm;
    }

    private static void fillAmPmCache(Locale locale)
    {
        synchronized(m_pm)
        {
            String pm = (String) m_pm.get(locale);
            if (pm == null)
            {
                DateFormatSymbols symbols = getSymbols(locale);
                // getAmPmStrings gives the AM marker at index 0 and the PM marker at index 1.
                String[] ampm = symbols.getAmPmStrings();
                m_am.put(locale, ampm[0]);
                m_pm.put(locale, ampm[1]);
            }
        }
    }

    /**
     * Both maps are keyed by Locale and are written only inside fillAmPmCache while holding m_pm's
     * lock.
     */
    private static HashMap m_am = new HashMap();
    private static HashMap m_pm = new HashMap();

    /**
     * A null locale means the default locale. The cache is checked once without the lock and again
     * under m_symbols' lock, so each locale gets one DateFormatSymbols instance.
     */
    private static DateFormatSymbols getSymbols(Locale locale)
    {
        if(locale == null)
        {
            locale = Locale.getDefault();
        }

        DateFormatSymbols symbols = (DateFormatSymbols) m_symbols.get(locale);
        if(symbols == null)
        {
            synchronized(m_symbols)
            {
                symbols = (DateFormatSymbols) m_symbols.get(locale);
                if(symbols == null)
                {
                    symbols = new DateFormatSymbols(locale);
                    m_symbols.put(locale,symbols);
                }
            }
        }

        return symbols;
    }

    private static HashMap m_symbols = new HashMap();

    /**
     * For dates and timestamps whose format is a SimpleDateFormat with a replaceable run of y
     * letters, both a two-digit-year and a four-digit-year pattern are tried, in an order set by
     * m_allow2DigitYears. Times and other formats are parsed once with the original arguments.
     */
    private static Object internalParseTimeDate(int type,
                                                String parseStr,
                                                String str_format,
                                                int date_style,
                                                int time_style,
                                                Locale locale,
                                                String zone)
    {
        // if we can, let SimpleDateFormat parse it with the year as the year it has.
        if (type == TYPE_DATE || type == TYPE_TIMESTAMP)
        {
            // style 100 is handled as SHORT
            if (date_style == 100)
                date_style = DateFormat.SHORT;

            Format f = AgFormat.getFormat(type, str_format, date_style, time_style, locale, zone);
            if (f instanceof SimpleDateFormat)
            {
                String s = ((SimpleDateFormat)f).toPattern();

                // Build a 2 digit year and a 4 digit year variant of the pattern.
                int[] yyCount = AgFormat.countYs(s);
                // The code treats yyCount[0] as the length of the y run and yyCount[1] as its
                // start, with a negative start when there is none.
                int idx = yyCount[1];
                boolean mess = canMessWithYear(s, yyCount[0], idx);

                if (mess)
                {
                    String pattern_2digityear, pattern_4digityear;

                    // For example, "dd.MM.yy" (run 2 at index 6) gains "dd.MM.yyyy" as its
                    // four-digit variant, and "yyyy-MM-dd" (run 4 at index 0) gains "yy-MM-dd" as
                    // its two-digit variant.
                    if (yyCount[0] < 4)
                    {
                        pattern_2digityear = s;
                        pattern_4digityear = new StringBuffer().append(s.substring(0, idx) + "yyyy" + s.substring(idx + yyCount[0])).toString();
                    }
                    else
                    {
                        pattern_2digityear = new StringBuffer().append(s.substring(0, idx) + "yy" + s.substring(idx + yyCount[0])).toString();
                        pattern_4digityear = s;
                    }

                    // If we don't allow 2 digit years, try the 2 digit year pattern first
                    if (!m_allow2DigitYears)
                    {
                        // Both variants are parsed with styles -1, so only the pattern string
                        // shapes the format.
                        Object result = internalParse(type, parseStr, pattern_2digityear, -1, -1, locale, zone, null);
                        if (result == null)
                            result = internalParse(type, parseStr, pattern_4digityear, -1, -1, locale, zone, null);
                        return result;
                    }
                   
                    // Try 4 digit year always before 2 digit year
                    Object result = internalParse(type, parseStr, pattern_4digityear, -1, -1, locale, zone, null);
                    if (result == null)
                        result = internalParse(type, parseStr, pattern_2digityear, -1, -1, locale, zone, null);
                    return result;
                }
            }
        }

        return internalParse(type, parseStr, str_format, date_style, time_style, locale, zone, null);
    }

    /**
     * Returns false when there is no y run or when a letter follows it directly. For example,
     * "yyyyMMdd" gives false because 'M' follows, "yyyy-MM-dd" gives true, and a run at the end of
     * the pattern gives true.
     */
    private static boolean canMessWithYear(String s, int yCount,int idx)
    {
        boolean mess = true;
        if (idx < 0)
        {
            mess = false;
        }
        else if (idx + yCount != s.length())
        {
            char ch = s.charAt(idx + yCount);
            if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
            {
                mess = false;
            }
        }
        return mess;
    }
    
    /**
     * The flag is static, so it changes the year-variant order for every later parse in the
     * process.
     */
    public static void allow2DigitYears(boolean b)
    {
        m_allow2DigitYears = b;
    }
    private static boolean m_allow2DigitYears = false;
    
    /**
     * Scans the locale's SHORT date pattern, skipping text inside single quotes. The first
     * unquoted M means month first and the first unquoted d means day first. For example, "M/d/yy"
     * gives true and "d.M.yy" gives false. No match, or a format that is not a SimpleDateFormat,
     * gives true.
     */
    private static boolean monthBeforeDate(Locale locale, String zone)
    {
        String s;
        boolean month_first = true;

        Format f = AgFormat.getFormat(TYPE_DATE, null, DateFormat.SHORT, -1, locale, zone);
        if (f instanceof SimpleDateFormat)
        {
            s = ((SimpleDateFormat)f).toPattern();
            char c;
            boolean in_string = false;
            // Now search for month or date and find out which one is first.
            for (int i = 0; i < s.length(); i++)
            {
                c = s.charAt(i);
                if (c == '\'')
                    in_string = !in_string;
                else if (c == 'M' && !in_string)
                    return true;
                else if (c == 'd' && !in_string)
                    return false;
            }
            // No month or date pattern found... let's get out of here...
            return true;
        }
        // If we get to here and still don't know which month comes first... let's return true;
        return month_first;
    }

    /**
     * Patterns are tried in order and the first success wins. HH reads 24-hour values, and a
     * trailing am/pm is handled by fixupAmPm.
     */
    private static final String[] TIME_PATTERNS = new String[] {
        "HH:mm:ss", "HH:mm"
    };

    private static final String[] MM_DD_DATE_PATTERNS = new String[] {
        "MM.dd.yyyy", "MM/dd/yyyy", "MM-dd-yyyy"
    };

    private static final String[] DD_MM_DATE_PATTERNS = new String[] {
        "dd.MM.yyyy", "dd/MM/yyyy", "dd-MM-yyyy"
    };

    /**
     * These year-first and month-name forms come after the locale-ordered numeric ones. MMM uses
     * the caller's locale for month names.
     */
    private static final String[] COMMON_DATE_PATTERNS = new String[] {
        "yyyy.MM.dd", "yyyy/MM/dd", "yyyy-MM-dd", "MMM dd, yyyy", "MMM dd yyyy", "dd MMM yyyy", "dd-MMM-yyyy"
    };

    private static final String[] MM_DD_TIMESTAMP_PATTERNS = new String[] {
        "MM.dd.yyyy HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "MM-dd-yyyy HH:mm:ss", "MM.dd.yyyy HH:mm", "MM/dd/yyyy HH:mm", "MM-dd-yyyy HH:mm"
    };

    private static final String[] DD_MM_TIMESTAMP_PATTERNS = new String[] {
        "dd.MM.yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss", "dd-MM-yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "dd/MM/yyyy HH:mm", "dd-MM-yyyy HH:mm"
    };
   
    private static final String[] COMMON_TIMESTAMP_PATTERNS = new String[] {
        "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd HH:mm",
                        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
                        "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm"
    };
 
    /**
     * These run under Locale.US, so the day and month names and the zone names must be in English.
     */
    private static final String[] SPECIAL_TIMESTAMP_PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /**
     * The argument is added to 1900. For example, 50 gives the start of 1950, the same value the
     * static initializer sets.
     */
    public static void set2DigitYearWindow(int window_value) {
        m_windowValue = new GregorianCalendar(1900 + window_value, Calendar.JANUARY, 1).getTime();
    }

    public static int get2DigitYearWindow() {
        // getYear counts from 1900, so after set2DigitYearWindow(50) this returns 50.
        return m_windowValue.getYear();
    }

    /**
     * Only set2DigitYearWindow, get2DigitYearWindow and the static initializer touch this field.
     */
    static Date m_windowValue;

    static {
        m_windowValue = new GregorianCalendar(1950, Calendar.JANUARY, 1).getTime();
    }
}
