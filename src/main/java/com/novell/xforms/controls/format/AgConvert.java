/*
 * Static helpers that turn a loosely typed value into a requested Java type, usually returning
 * null instead of throwing when no conversion applies. Each target type has a to* method whose
 * shorter overloads pass null for the missing Locale and time-zone arguments to the longest one.
 * Locale-aware formatting and parsing is handed to AgFormat.format and AgParse.parse.
 * toClassInstance and toType pick the right to* method from a Class or a one-character code.
 * equals builds on toClassInstance, converting the lower-ranked of two differently typed values to
 * the other's class through a precedence table that shares the lazily loaded Class fields.
 */
package com.novell.xforms.controls.format;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Vector;

/**
 *
 * Converts an object from it's current data type to another.
 *
 **/
 
public class AgConvert {
    

    /**
     * Protected, so unrelated callers cannot create instances while subclasses still can; every
     * member of the class is static.
     */
    protected AgConvert() {
    }

    public static String toString(Object v) {
        return toString(v, null, null);
    }
    public static String toString(Object v, Locale l) {
        return toString(v, l, null);
    }
    /**
     * Dispatches on the runtime type in a fixed order. Null stays null and strings pass through.
     * Byte arrays, Clobs and Blobs are read as UTF-8 text. Numbers and dates go through AgFormat
     * only when a locale is given, or for dates a zone. Everything else falls back to
     * Object.toString.
     */
    public static String toString(Object v, Locale l, String zoneStr) {
        if (v == null) {
            return null;
        }
        else if (v instanceof String) {
            return (String)v;
        }
        else if (v instanceof byte[]) try {
            // Bytes are decoded as UTF-8; the encoding exception must be caught because this
            // String constructor declares it.
            return new String((byte[])v,"UTF8");
        } catch(UnsupportedEncodingException ex) {
            return null;
        }
        else if (v instanceof Clob) try {
            Clob clb = (Clob)v;
            // Clob positions are 1-based and getSubString takes an int length, so content longer
            // than Integer.MAX_VALUE characters cannot be read in one call and yields null.
            if (clb.length() > Integer.MAX_VALUE) {
                return null;
            }
            return (String)clb.getSubString(1,(int)clb.length());
        } catch(SQLException ex) {
            return null;
        }
        else if (v instanceof Blob) try {
            Blob blb = (Blob)v;
            // Same int limit as the Clob branch, but an oversized Blob yields an empty string
            // rather than null.
            if (blb.length() > Integer.MAX_VALUE) {
                return "";
            }
            byte barr[] = blb.getBytes(1,(int) blb.length());
            return new String(barr,"UTF8");
        } catch(SQLException ex) {
            return null;
        } catch(UnsupportedEncodingException ex) {
            return null;
        }
        else if ( ((v instanceof Double) || (v instanceof Float)) &&
            l != null) {
            // Floating-point values reach AgFormat only with a locale; without one they fall
            // through to toString and give Java's own notation, such as 1.5E10.
            return AgFormat.format(v,null,-1,-1,l,zoneStr);
        }
        else if ( ((v instanceof Date) || (v instanceof Time) || (v instanceof Timestamp)) &&
            (l != null || zoneStr != null)) {
            // Takes this path if either a locale or a zone string is present, so a zone alone
            // still formats through AgFormat with a null locale.
            return AgFormat.format(v,null,-1,-1,l,zoneStr);
        }
        else if ((v instanceof BigDecimal) && (l != null)) {
            int scale;
            String str;
            // Builds a pattern with one # per fractional digit so the text keeps the value's
            // scale: scale 2, as in 12.50, gives "#.##", and scale 0 gives "#". A negative scale,
            // as in 1E+3, is non-zero but runs the loop zero times, giving "#.".
            scale = ((BigDecimal)v).scale();
            if (scale != 0) {
                str = "#.";
                while (scale-- > 0) {
                    str += "#";
                }
            }
            else {
                str = "#";
            }
            return AgFormat.format(v,str,-1,-1,l,zoneStr);
        }
        else
            return v.toString();
    }

    public static Integer toInteger(Object v) {
        return toInteger(v,null);
    }
    /**
     * Strings use Integer's plain decimal syntax, so "42" gives 42 while "4.2" or " 42" give null.
     * Other numbers pass their intValue to Misc.getInteger, so 12.9 becomes 12. A Character passes
     * its code, 'A' being 65. An empty string matches no branch and yields null.
     */
    public static Integer toInteger(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof Integer)
            return (Integer)v;
        else if (isNonEmptyString(v)) {
            try {
                return new Integer((String)v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        else if (v instanceof Number)
            return Misc.getInteger(((Number)v).intValue());
        else if (v instanceof Character)
            return Misc.getInteger(((Character)v).charValue());
        else if (v instanceof Boolean)
            return ((Boolean)v).booleanValue() ? Misc.ONE : Misc.ZERO;
        else
            return null;
    }

    public static Short toShort(Object v) {
        return toShort(v,null);
    }
    /**
     * Goes through toInteger and keeps the low 16 bits, so out-of-range values wrap: 70000 &
     * 0xFFFF is 4464, and -1 masks to 65535, which casts back to -1.
     */
    public static Short toShort(Object v, Locale l) {
        Integer i = toInteger(v,l);
        if (i == null)
            return null;
        else
            return new Short( (short)(i.intValue() & 0x0000FFFF) );
    }

    public static Byte toByte(Object v) {
        return toByte(v,null);
    }
    /**
     * Unlike toShort, clamps to the byte range instead of wrapping, so 300 gives 127 and -200
     * gives -128.
     */
    public static Byte toByte(Object v, Locale l) {
        Integer i = toInteger(v,l);
        if (i == null)
            return null;
        else
            return new Byte( (byte)Math.max(Byte.MIN_VALUE,Math.min(i.intValue(), Byte.MAX_VALUE)) );
    }

    public static Character toChar(Object v) {
        return toChar(v,null);
    }
    /**
     * Clamps to 0 through Character.MAX_VALUE, so -5 gives char 0 and 70000 gives char 65535.
     */
    public static Character toChar(Object v, Locale l) {
        Integer i = toInteger(v,l);
        if (i == null)
            return null;
        else
            return new Character( (char)Math.max(0,Math.min(i.intValue(), Character.MAX_VALUE)) );
    }

    public static Long toLong(Object v) {
        return toLong(v,null);
    }
    /**
     * Mirrors toInteger with long parsing, so "9000000000" parses here though toInteger rejects
     * it. Fractions are truncated by longValue. Character input matches no branch and yields null.
     */
    public static Long toLong(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof Long)
            return (Long)v;
        else if (isNonEmptyString(v)) {
            try {
                return new Long((String)v);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        else if (v instanceof Number)
            return new Long( ((Number)v).longValue() );
        else if (v instanceof Boolean)
            return new Long(((Boolean)v).booleanValue() ? 1 : 0);
        else
            return null;
    }

    public static Double toDouble(Object v) {
        return toDouble(v,null);
    }
    /**
     * Without a locale the string uses Java's Double syntax, so "1,5" yields null. With a locale,
     * AgParse.parse reads the text and its result is cast to Double. Only NumberFormatException is
     * caught on either path.
     */
    public static Double toDouble(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof Double)
            return (Double)v;
        else if (isNonEmptyString(v)) {
            try {
                if (l == null)
                    return new Double((String)v);
                else
                    return (Double)AgParse.parse(100,(String)v,null,-1,-1,l,null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        else if (v instanceof Number)
            return new Double(((Number)v).doubleValue());
        else if (v instanceof Boolean)
            return new Double(((Boolean)v).booleanValue() ? 1.0D : 0.0D);
        else
            return null;
    }

    public static Float toFloat(Object v) {
        return toFloat(v,null);
    }
    public static Float toFloat(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof Float)
            return (Float)v;
        else if (isNonEmptyString(v)) {
            try {
                if (l == null)
                    return new Float((String)v);
                else {
                    Double dbl = (Double)AgParse.parse(100,(String)v,null,-1,-1,l,null);
                    return new Float(dbl.floatValue());
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        else if (v instanceof Number)
            return new Float(((Number)v).floatValue());
        else if (v instanceof Boolean)
            return new Float(((Boolean)v).booleanValue() ? 1.0F : 0.0F);
        else
            return null;
    }

    public static BigDecimal toBigDecimal(Object v) {
        return toBigDecimal(v,null);
    }
    /**
     * Branch order matters: Boolean, Double, Float and BigInteger are handled before the generic
     * Number case, which reads through longValue and would drop fractions.
     */
    public static BigDecimal toBigDecimal(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof BigDecimal)
            return (BigDecimal)v;
        else if (v instanceof Boolean)
            return new BigDecimal(((Boolean)v).booleanValue() ? 1.0D : 0.0D);
        else if (v instanceof Double || v instanceof Float) {
            try {
                // Converting through the decimal text with Locale.US keeps the short form, so 0.1
                // becomes 0.1. The catch falls back to new BigDecimal(double), which holds the
                // exact binary value 0.1000000000000000055511151231257827021181583404541015625.
                String s = v.toString();
                return (BigDecimal)AgParse.parse(78, s, null, -1, -1, Locale.US, null);
            } catch (Exception e){
                return new BigDecimal(((Number)v).doubleValue());
            }
        }
        else if (v instanceof BigInteger)
            return new BigDecimal((BigInteger)v); 
        else if (isNonEmptyString(v)) {
            try {
                // Strings use the caller's locale here, and any exception from parsing or from the
                // cast yields null.
                return (BigDecimal)AgParse.parse(78,(String)v,null,-1,-1,l,null);
            } catch (Exception e) {
                return null;
            }
        }
        else if (v instanceof Number)
            return BigDecimal.valueOf( ((Number)v).longValue() );
        else
            return null;
    }

    public static Boolean toBoolean(Object v) {
        return toBoolean(v,null);
    }

    /**
     * Any string other than "false" in any case or exactly "0" is true, including "" and "no".
     * Numbers pass whether they are non-zero to Misc.getBoolean. Types outside these branches,
     * such as Character, yield null.
     */
    public static Boolean toBoolean(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof Boolean)
            return (Boolean)v;
        else if (v instanceof String) {
            String s = (String)v;
            if (s.equalsIgnoreCase("false") || s.equals("0"))
                return Boolean.FALSE;
            else
                return Boolean.TRUE;
        }
        else if (v instanceof BigInteger)
            return Misc.getBoolean( ((BigInteger)v).signum() != 0 );
        else if (v instanceof BigDecimal)
            return Misc.getBoolean( ((BigDecimal)v).signum() != 0 );
        else if (v instanceof Double)
            return Misc.getBoolean( ((Double)v).doubleValue() != 0D );
        else if (v instanceof Float)
            return Misc.getBoolean( ((Float)v).floatValue() != 0F );
        else if (v instanceof Number)
            return Misc.getBoolean( ((Number)v).longValue() != 0L );
        else
            return null;
    }

    public static Date toSqlDate(Object v) {
        return toSqlDate(v,null,null);
    }
    public static Date toSqlDate(Object v, Locale l) {
        return toSqlDate(v,l,null);
    }
    /**
     * An existing java.sql.Date is returned as the same instance. Any other java.util.Date,
     * including a Timestamp or Time, is rewrapped by its millisecond value. Non-empty strings go
     * to AgParse.parse with the locale and zone; parse failures and empty strings yield null.
     */
    public static Date toSqlDate(Object v, Locale l, String zoneStr) {
        if (v == null)
            return null;
        else if (v instanceof Date)
            return (Date)v;
        else if (v instanceof java.util.Date)
            return new Date( ((java.util.Date)v).getTime() );
        else if (isNonEmptyString(v)) {
            try {
                return (Date)AgParse.parse(68,(String)v,null,-1,-1,l,zoneStr);
            } catch (Exception e) {
                return null;
            }
        }
        else
            return null;
    }

    public static Time toTime(Object v) {
        return toTime(v,null,null);
    }
    public static Time toTime(Object v, Locale l) {
        return toTime(v,l,null);
    }
    /**
     * Same pattern as toSqlDate but producing java.sql.Time; a java.sql.Date input keeps all of
     * its milliseconds, not only the time of day.
     */
    public static Time toTime(Object v, Locale l, String zoneStr) {
        if (v == null)
            return null;
        else if (v instanceof Time)
            return (Time)v;
        else if (v instanceof java.util.Date)
            return new Time (((java.util.Date)v).getTime() );
        else if (isNonEmptyString(v)) {
            try {
                return (Time)AgParse.parse(116,(String)v,null,-1,-1,l,zoneStr);
            } catch (Exception e) {
                return null;
            }
        }
        else
            return null;
    }

    public static Timestamp toTimestamp(Object v) {
        return toTimestamp(v,null,null);
    }
    public static Timestamp toTimestamp(Object v, Locale l) {
        return toTimestamp(v,l,null);
    }
    /**
     * Same pattern again for Timestamp, with any java.util.Date rewrapped by its millisecond
     * value.
     */
    public static Timestamp toTimestamp(Object v, Locale l, String zoneStr) {
        if (v == null)
            return null;
        else if (v instanceof Timestamp)
            return (Timestamp)v;
        else if (v instanceof java.util.Date)
            return new Timestamp (((java.util.Date)v).getTime() );
        else if (isNonEmptyString(v)) {
            try {
                return (Timestamp)AgParse.parse(84,(String)v,null,-1,-1,l,zoneStr);
            } catch (Exception e) {
                return null;
            }
        }
        else
            return null;
    }

    public static byte[] toByteArray(Object v) {
        return toByteArray(v,null);
    }
    /**
     * Strings become UTF-8 bytes. Other values are written with DataOutputStream in big-endian
     * order, so Integer 1 gives 00 00 00 01, a Long or Double gives 8 bytes, a Float 4 and a
     * Boolean 1. A type not listed writes nothing and yields an empty array, not null.
     */
    public static byte[] toByteArray(Object v, Locale l) {
        if (v == null)
            return null;
        else if (v instanceof byte[])
            return (byte[])v;
        else if (v instanceof String) try {
            return ((String)v).getBytes("UTF8");
        } catch(UnsupportedEncodingException ex) {
            return null;
        }
        java.io.ByteArrayOutputStream outb = null;
        java.io.DataOutputStream outd = null;
        try {
            outb = new java.io.ByteArrayOutputStream();
            outd = new java.io.DataOutputStream(outb);
            if (v instanceof Integer)
                outd.writeInt( ((Integer)v).intValue() );
            else if (v instanceof Long)
                outd.writeLong( ((Long)v).longValue() );
            else if (v instanceof Double)
                outd.writeDouble( ((Double)v).doubleValue() );
            else if (v instanceof Float)
                outd.writeFloat( ((Float)v).floatValue() );
            else if (v instanceof Boolean)
                outd.writeBoolean( ((Boolean)v).booleanValue() );
        } catch(Exception e) {
            return null;
        } finally {
            // Closing the data stream also closes the byte stream; outb.toByteArray still works
            // afterwards because closing a ByteArrayOutputStream has no effect on its contents.
            try { outd.close(); } catch (Exception e1) { }
        }
        byte b[] = outb.toByteArray();
        return b;
    }

    /** Writes a Serializable object to byte[] */
    public static byte[] serializableToByteArray(Serializable ser) throws java.io.IOException
    {
        // Uses standard Java serialization. The flush is needed because ObjectOutputStream buffers
        // data, so without it the returned bytes could be incomplete. A field that cannot be
        // serialized surfaces as an IOException to the caller.
        ByteArrayOutputStream bbos = new ByteArrayOutputStream();
        ObjectOutputStream    oos  = new ObjectOutputStream(bbos);
        oos.writeObject(ser);
        oos.flush();
        return bbos.toByteArray();      
    }
    
    /**
     * Copies each element's toString into a same-sized array in order. Every element must be
     * non-null, since only ArrayIndexOutOfBoundsException is caught, and that case makes the
     * method return null.
     */
    public static String[] toStringArray(Vector v) {
        int i;
        int size = v.size();
        String strArray[] = new String[size];
        try {
            for (i = 0; i < size; i++) {
                Object o = v.elementAt(i);
                strArray[i] = o.toString();
            }
        } catch(ArrayIndexOutOfBoundsException x) {
            return null;
        }
        return strArray;
    }

    /**
     * Returns an instance of the requested class from the given object or
     * null if this is not possible, includes date, time, and timestamp.
     **/
    public static Object toClassInstance(Object o, Class c) {
        return toClassInstance(o,c,null,null);
    }
    public static Object toClassInstance(Object o, Class c, Locale l) {
        return toClassInstance(o,c,l,null);
    }
    /**
     * An object already assignable to the target class is returned unchanged, so a Timestamp
     * requested as java.util.Date comes back as is. Otherwise the target is matched against the
     * cached Class fields and the matching to* method does the work. byte[] targets go to
     * toByteArray, and any other class, such as Character, yields null.
     */
    public static Object toClassInstance(Object o, Class c, Locale l, String zoneStr) {
        if (c == null || o == null)
            return null;
        else {
            if (c.isAssignableFrom(o.getClass()))
                return o;
            else {
                // Each test loads and stores its Class field the first time it is reached, so
                // later calls compare against the same object.
                if (c.equals(booleanClass == null ? (booleanClass = AgConvert.loadClass("java.lang.Boolean")) : booleanClass))
                    return toBoolean(o,l);
                else if (c.equals(stringClass == null ? (stringClass = AgConvert.loadClass("java.lang.String")) : stringClass))
                    return toString(o,l);
                else if (c.equals(integerClass == null ? (integerClass = AgConvert.loadClass("java.lang.Integer")) : integerClass))
                    return toInteger(o,l);
                else if (c.equals(shortClass == null ? (shortClass = AgConvert.loadClass("java.lang.Short")) : shortClass))
                    return toShort(o,l);
                else if (c.equals(byteClass == null ? (byteClass = AgConvert.loadClass("java.lang.Byte")) : byteClass))
                    return toByte(o,l);
                else if (c.equals(longClass == null ? (longClass = AgConvert.loadClass("java.lang.Long")) : longClass))
                    return toLong(o,l);
                else if (c.equals(doubleClass == null ? (doubleClass = AgConvert.loadClass("java.lang.Double")) : doubleClass))
                    return toDouble(o,l);
                else if (c.equals(floatClass == null ? (floatClass = AgConvert.loadClass("java.lang.Float")) : floatClass))
                    return toFloat(o,l);
                else if (c.equals(bigDecimalClass == null ? (bigDecimalClass = AgConvert.loadClass("java.math.BigDecimal")) : bigDecimalClass))
                    return toBigDecimal(o,l);
                else if (c.equals(sqlDateClass == null ? (sqlDateClass = AgConvert.loadClass("java.sql.Date")) : sqlDateClass))
                    return toSqlDate(o,l,zoneStr);
                else if (c.equals(sqlTimeClass == null ? (sqlTimeClass = AgConvert.loadClass("java.sql.Time")) : sqlTimeClass))
                    return toTime(o,l,zoneStr);
                else if (c.equals(sqlTimestampClass == null ? (sqlTimestampClass = AgConvert.loadClass("java.sql.Timestamp")) : sqlTimestampClass))
                    return toTimestamp(o,l,zoneStr);
                else if (c.isArray() && c.getComponentType().equals(byte.class))
                    return toByteArray(o,l);
                else
                    return null;
            }
        }
    }
    /**
     * Lazily filled Class objects shared by toClassInstance and CONVERT_PRECEDENCE; a null field
     * means the class has not been loaded yet.
     */
    static Class booleanClass;
    static Class stringClass;
    static Class integerClass;
    static Class shortClass;
    static Class byteClass;
    static Class longClass;
    static Class doubleClass;
    static Class floatClass;
    static Class bigDecimalClass;
    static Class sqlDateClass;
    static Class sqlTimeClass;
    static Class sqlTimestampClass;
    static Class bigIntegerClass;

    /**
     * Empty strings fail this test, which keeps them out of the parse branches; the converters
     * that call it then return null for them.
     */
    private static boolean isNonEmptyString(Object v) {
        return v instanceof String && ((String)v).length() > 0;
    }

    /**
       Returns the integer value (0 if null) for the given object.
       Calls toPrimitiveInteger(v).
     **/
    public static int toInt(Object v) {
        return toPrimitiveInteger(v);
    }
    /**
       Returns the integer value (0 if null) for the given object.
     **/

    public static int toPrimitiveInteger(Object v) {
        // Uses the locale-free toInteger, so "abc", "" and null all collapse to 0 and cannot be
        // told apart from a real zero.
        Integer i = AgConvert.toInteger(v);
        if (i == null)
            return 0;
        else
            return i.intValue();
    }
    /**
       Returns the boolean value (false if null) for the given object.
     **/
    public static boolean toPrimitiveBoolean(Object v) {
        // False covers null as well as any type toBoolean does not handle.
        Boolean b = AgConvert.toBoolean(v);
        if (b == null)
            return false;
        else
            return b.booleanValue();
    }
    /**
       Returns the double value (0 if null) for the given object.
     **/
    public static double toPrimitiveDouble(Object v) {
        Double d = AgConvert.toDouble(v);
        if (d == null)
            return (double)0;
        else
            return d.doubleValue();
    }
    /**
       Returns the long value (0 if null) for the given object.
     **/
    public static long toPrimitiveLong(Object v) {
        Long l = AgConvert.toLong(v);
        if (l == null)
            return (long)0;
        else
            return l.longValue();
    }
    /**
       Returns the float value (0 if null) for the given object.
     **/
    public static float toPrimitiveFloat(Object v) {
        // Parses strings without a locale, so "1,5" gives 0 just like null.
        Float f = AgConvert.toFloat(v);
        if (f == null)
            return (float)0;
        else
            return f.floatValue();
    }
    /**
       Returns the byte value (0 if null) for the given object.
     **/
    public static byte toPrimitiveByte(Object v) {
        // Goes through toByte, so values outside the byte range are clamped, 300 giving 127.
        Byte b = AgConvert.toByte(v);
        if (b == null)
            return (byte)0;
        else
            return b.byteValue();
    }
    /**
     * Returns the char value (0 if null) for the given object.
     */
    public static char toPrimitiveCharacter(Object v) {
        // Negative integers clamp to char 0, the same result as null input.
        Character c = AgConvert.toChar(v);
        if (c == null)
            return (char)0;
        else
            return c.charValue();
    }
    /**
     * Returns the char value (0 if null) for the given object.
     * Calls toPrimitiveCharacter(v).
     */
    public static char toPrimitiveChar(Object v) {
        return AgConvert.toPrimitiveCharacter(v);
    }

    // Convert the given value to the type named by the datatype code.
    public static Object toType(Object value, char datatypecode) {
        return AgConvert.toType(value, datatypecode, null, null);
    }
    public static Object toType(Object value, char datatypecode, Locale l) {
        return AgConvert.toType(value, datatypecode, l, null);
    }
    /**
     * A null value returns null before the code is checked, so toType(null, 'x') gives null while
     * toType("1", 'x') throws IllegalArgumentException. The date, time and timestamp codes also
     * pass the zone string; the rest use only the locale.
     */
    public static Object toType(Object value, char datatypecode, Locale l, String zoneStr) {
        if (value == null)
            return null;
        // Codes are case-sensitive: 'b' is Boolean but 'B' Byte, 's' Short but 'S' String, and 't'
        // Time but 'T' Timestamp.
        switch (datatypecode) {
        case 'b':
            return AgConvert.toBoolean(value,l);
        case 'B':
            return AgConvert.toByte(value,l);
        case 'S':
            return AgConvert.toString(value,l);
        case 'd':
            return AgConvert.toDouble(value,l);
        case 'l':
            return AgConvert.toLong(value,l);
        case 'i':
            return AgConvert.toInteger(value,l);
        case 's':
            return AgConvert.toShort(value,l);
        case 'f':
            return AgConvert.toFloat(value,l);
        case 'N':
            return AgConvert.toBigDecimal(value,l);
        case 'y':
            return AgConvert.toByteArray(value,l);
        case 'D':
            return AgConvert.toSqlDate(value,l,zoneStr);
        case 't':
            return AgConvert.toTime(value,l,zoneStr);
        case 'T':
            return AgConvert.toTimestamp(value,l,zoneStr);
        }
        throw new IllegalArgumentException("Unhandled type "+datatypecode+" in AgConvert.toType().");
    }


    //-------------------------------------------------------------------------
    // Returns true if the object values are equal
    //-------------------------------------------------------------------------
    public static boolean equals(Object v1, Object v2) {
        return AgConvert.equals(v1,v2,null);
    }
    public static boolean equals(Object v1, Object v2, Locale l) {
        return AgConvert.equals(v1,v2,l,null);
    }
    /**
     * Two nulls are equal, and a null never equals a non-null. For different classes, the value
     * whose class ranks later in CONVERT_PRECEDENCE is converted to the other's class. Integer 5
     * against String "5" converts the string, so both sides are Integer 5 when compared. Integer 1
     * against Double 1.0 converts the integer to 1.0. On a tie, including two unranked classes, v1
     * is converted.
     */
    public static boolean equals(Object v1, Object v2, Locale l, String zoneStr) {
        Class c1;
        Class c2;
        if (v1 == null || v2 == null)
            return v1 == v2;
        c1 = v1.getClass();
        c2 = v2.getClass();
        if (!c1.equals(c2)) {
            int precedence1 = getClassPrecedence(c1);
            int precedence2 = getClassPrecedence(c2);
            if (precedence1 < precedence2) {
                v2 = toClassInstance(v2, c1, l, zoneStr);
            } else {
                v1 = toClassInstance(v1, c2, l, zoneStr);
            }
        }
        // BigDecimal uses compareTo so scale is ignored, making 1.0 equal 1.00, and a conversion
        // that left v2 null gives false.
        if (v1 instanceof BigDecimal)
            return v2 != null && ((Comparable)(BigDecimal)v1).compareTo(v2) == 0;
        else
            return Misc.equals(v1,v2);
    }
    /**
     * Rank order for equals, where a lower index wins. The Class fields above are null before this
     * initializer runs, so each entry loads its class and fills the matching field.
     */
    private static final Class[] CONVERT_PRECEDENCE = {
                    sqlTimestampClass == null ? (sqlTimestampClass = AgConvert.loadClass("java.sql.Timestamp")) : sqlTimestampClass,
                    sqlTimeClass == null ? (sqlTimeClass = AgConvert.loadClass("java.sql.Time")) : sqlTimeClass,
                    sqlDateClass == null ? (sqlDateClass = AgConvert.loadClass("java.sql.Date")) : sqlDateClass,
                    bigDecimalClass == null ? (bigDecimalClass = AgConvert.loadClass("java.math.BigDecimal")) : bigDecimalClass,
                    doubleClass == null ? (doubleClass = AgConvert.loadClass("java.lang.Double")) : doubleClass,
                    floatClass == null ? (floatClass = AgConvert.loadClass("java.lang.Float")) : floatClass,
                    bigIntegerClass == null ? (bigIntegerClass = AgConvert.loadClass("java.math.BigInteger")) : bigIntegerClass,
                    longClass == null ? (longClass = AgConvert.loadClass("java.lang.Long")) : longClass,
                    integerClass == null ? (integerClass = AgConvert.loadClass("java.lang.Integer")) : integerClass,
                    shortClass == null ? (shortClass = AgConvert.loadClass("java.lang.Short")) : shortClass,
                    byteClass == null ? (byteClass = AgConvert.loadClass("java.lang.Byte")) : byteClass,
                    booleanClass == null ? (booleanClass = AgConvert.loadClass("java.lang.Boolean")) : booleanClass,
                    stringClass == null ? (stringClass = AgConvert.loadClass("java.lang.String")) : stringClass
    };
    /**
     * Returns the index of the first entry the class is assignable to, so a subclass ranks with
     * its listed superclass. Unlisted classes get 9999 and rank below every entry.
     */
    private static int getClassPrecedence(Class c) {
        for(int i=0;i<CONVERT_PRECEDENCE.length;i++) {
            if(CONVERT_PRECEDENCE[i].isAssignableFrom(c)) {
                return i;
            }
        }
        return 9999;
    }

    /**
     * Creates an object from an primitive object.
     */

    public static Object toObject(Object x) {
        // Overloads are chosen by static type: an Object argument comes back unchanged, and a
        // short argument, having no overload of its own, widens to int and becomes an Integer.
        return x;
    }
    public static Object toObject(boolean x) {
        return new Boolean(x);
    }
    public static Object toObject(byte x) {
        return new Byte(x);
    }
    public static Object toObject(char x) {
        return new Character(x);
    }
    public static Object toObject(double x) {
        return new Double(x);
    }
    public static Object toObject(int x) {
        return new Integer(x);
    }
    public static Object toObject(float x) {
        return new Float(x);
    }
    public static Object toObject(long x) {
        return new Long(x);
    }

    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the field
     * initializers and dispatch expressions that call this need no try blocks.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }                
    }
}
