package com.novell.xforms.controls.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * Parsing related functionality for java.math.BigDecimal-related classes.
 */
public class AgBigDecimalParse
{
    private static final boolean debug = false;

    /**
     * Cannot create this; all methods are static
     */
    private AgBigDecimalParse()
    {
    }

    /**
     * Returns a BigDecimal represented by the supplied string, which may include
     * sign and decimal point characters, as well as sequences of digits.
     *
     * @param s The string to be converted.
     * @return The corresponding BigDecimal.
     */
    public static BigDecimal parse(String s, String pattern, int style, Locale locale)
    {
        // Empty input and a lone "-" are refused up front, with the input as the message.
        if (StringMisc.isEmpty(s) || s.equals("-"))
            throw new IllegalArgumentException(s);

        if (StringMisc.isEmpty(pattern))
        {
            DecimalFormat f = (DecimalFormat) AgFormat.getFormat(
                100, null, style, -1, locale, null);
            pattern = f.toPattern();
        }

        // Exponential notation is tried before the pattern, and a match is returned with no
        // pattern handling.
        BigDecimal exp = (BigDecimal) AgParse.parseExponentialNotation(
            78, s, locale, null);
        if (exp != null)
            return exp;

        try           // Look for the negative-number-format
        {
            // For a "positive;negative" pattern, the positive part is tried first. If that fails,
            // the negative part is parsed and the result negated. Any failure is rethrown carrying
            // only the input text.
            int semi = pattern.indexOf(';');
            if (semi < 0)
                return internalParse(s, pattern, locale);
            try
            {
                return internalParse(s, pattern.substring(0, semi), locale);
            }
            catch (IllegalArgumentException ex)
            {
                return internalParse(s, pattern.substring(semi + 1), locale).
                    negate();
            }
        }
        catch (IllegalArgumentException ex)
        {
            throw new IllegalArgumentException(s);
        }
    }

    /**
     * Parse, with a given format pattern.
     *
     * @param s String to be parsed
     * @param pattern The format pattern, using the formatting conventions of
        java.text.DecimalFormat.
     * @param locale To be used for separator characters, etc.
     * @return The corresponding BigDecimal.
     */
    private static BigDecimal internalParse(String s, String pattern, Locale locale)
    {
        int shiftLeft = 0;
        // '%' is searched first; per mille is searched only when the pattern has no '%'. The shift
        // applies only when the input holds the locale's symbol, and one occurrence is removed
        // from both. For example, "12.5%" parses as 12.5, then moves two places left to 0.125.
        int multiplierIndex = pattern.indexOf('%');
        if (multiplierIndex < 0)
            multiplierIndex = pattern.indexOf('\u2030');
        if (multiplierIndex >= 0)  // Handle % and per mille
        {
            boolean percent = (pattern.charAt(multiplierIndex) == '%');
            char multiplierSymbol = (percent)
                ? getPercentSymbol(locale)
                : getPerMillSymbol(locale);
            int multiplierIndex2 = s.indexOf(multiplierSymbol);
            if (multiplierIndex2 >= 0)
            {
                shiftLeft = (percent) ? 2 : 3;  // Divide by 100 or 1000
                pattern = new StringBuffer().append(pattern.substring(0, multiplierIndex)).
                    append(pattern.substring(multiplierIndex + 1)).toString();
                s = new StringBuffer().append(s.substring(0, multiplierIndex2)).
                    append(s.substring(multiplierIndex2 + 1)).toString();
            }
        }

        char decimalSeparator = (pattern.indexOf('\u00a4') >= 0)
            ? getMonetaryDecimalSeparator(locale)
            : getDecimalSeparator(locale);
        String[] parts =  split(s, decimalSeparator);
        String integerPart = parts[0];
        String fractionPart = parts[1];

        // An integer part without digits, as in ".5" or "-.5", gets a "0" appended so it still
        // parses. "-.5" becomes "-0".
        if ((integerPart.length() == 0) || !containsDigits(integerPart))
            integerPart = new StringBuffer().append(integerPart).append("0").toString();
        // Fraction digits are parsed as an integer, which loses leading zeros, so they are counted
        // here and put back later. For example, ".05" gives fraction "05", parsed as 5 with one
        // zero, so 0.05.
        int leadingZeros = 0;
        while ((fractionPart.length() > leadingZeros) && (fractionPart.charAt(leadingZeros) == '0'))
            leadingZeros++;
        // A fraction that is empty or starts with a non-digit, such as a bare suffix, gets a
        // leading "0" so the parse sees a digit.
        if ((fractionPart.length() == 0) || !Character.isDigit(fractionPart.charAt(0)))
            fractionPart = new StringBuffer().append("0").append(fractionPart).toString();

        // Patterns use '.' for the decimal point whatever the locale; only the input is split on
        // the locale's separator.
        parts = split(pattern, '.');
        String integerPattern = parts[0];
        String fractionPattern = parts[1];
        // When the pattern has no decimal point, its suffix becomes the fraction pattern and is
        // cut from the integer pattern. The suffix is then matched after the fraction digits.
        if (fractionPattern.equals(""))     // Pattern has no decimal point
        {
            DecimalFormat tempFormat = (DecimalFormat) AgFormat.getFormat(
                108, integerPattern, -1, -1, locale, null);
            fractionPattern = tempFormat.getPositiveSuffix();
            integerPattern = integerPattern.substring(0,
                integerPattern.length() - fractionPattern.length());
        }

        // A pattern without grouping gets grouping size 3, so input written with grouping
        // separators still parses. An empty integer pattern becomes "#,##0".
        if (integerPattern.indexOf(',') < 0)      // Pattern has no commas
        {
            if (integerPattern.equals(""))
                integerPattern = "#,##0";
            else
            {
                DecimalFormat tempFormat = (DecimalFormat) AgFormat.getFormat(
                    108, integerPattern, -1, -1, locale, null);
                tempFormat = (DecimalFormat) tempFormat.clone();
                tempFormat.setGroupingUsed(true);
                tempFormat.setGroupingSize(3);
                integerPattern = tempFormat.toPattern();
            }
        }

        String parsedInteger = parseHugeInteger(integerPart, integerPattern, locale, true);
        String parsedFraction = parseHugeInteger(fractionPart, fractionPattern, locale, false);
        BigDecimal result;
        // A zero fraction keeps only its leading zeros, so "12.00" stays 12.00 with scale 2.
        if (isZero(parsedFraction))
            result = new BigDecimal(new StringBuffer().append(parsedInteger).
                append(".").append(zeros(leadingZeros)).toString());
        else
            result = new BigDecimal(new StringBuffer().append(parsedInteger).
                append(".").append(zeros(leadingZeros)).append(parsedFraction).toString());
        // An integer part like "-0" parses to 0 and loses its sign, so "-0.5" would come out as
        // 0.5. The '-' in the text restores the sign.
        if (isZero(parsedInteger) && (integerPart.indexOf('-') >= 0))
            result = result.negate();
        if (shiftLeft != 0)
            result = result.movePointLeft(shiftLeft);
        return result;
    }

    /**
     * Returns true if the given string is zero.  A null (or empty) string is
     * considered zero.
     *
     * @param s The string in question.
     * @return true if the string is zero.
     */
    private static boolean isZero(String s)
    {
        return (s == null) || (s.equals("")) || (s.equals("0"));
    }

    /**
     * Parses a really large decimal digit string, producing a string representing
     * the result of the conversion.
     *
     * @param s The string in question.
     * @param pattern The format pattern to use, in the java.text.DecimalFormat
        pattern format.
     * @param locale To be used to supply the digits, etc.
     * @param isIntegerPart true if this is the integer part of the number, i.e. the
        part to the left of the decimal point.
     * @return The result of the conversion as a string
     */
    private static String parseHugeInteger(String s, String pattern, Locale locale,
        boolean isIntegerPart)
    {
        Long parsedLong = (Long) AgParse.parse(
            108, s, pattern, -1, -1, locale, null);
        // A result of Long.MAX_VALUE or Long.MIN_VALUE is read as a possible overflow, so the text
        // is reparsed in chunks. Any other value is returned as is.
        if ((parsedLong.longValue() != Long.MAX_VALUE) &&
            (parsedLong.longValue() != Long.MIN_VALUE))
        {
            return parsedLong.toString();
        }
        String parsedHugeInteger = "";   // To be returned
        // Chunks are 18 characters, since 18 digits always fit in a long. For example, 40
        // characters give (40+17)/18 = 3 chunks, of 18, 18 and 4. Chunks are cut by character, so
        // separators count toward the 18.
        int count = (s.length() + 17) / 18;
        for (int i=0; i < count; i++)
        {
            int endPoint = Math.min((i + 1) * 18, s.length());
            String s2 = s.substring(i * 18, endPoint);
            if (containsDigits(s2))
            {
                DecimalFormat tempFormat = (DecimalFormat) AgFormat.getFormat(
                    108, pattern, -1, -1, locale, null);
                // Only the first chunk of an integer part carries the prefix, and only the last
                // chunk of a fraction carries the suffix. Each chunk's pattern drops what its text
                // cannot hold.
                String chunkPattern = pattern;
                if (isIntegerPart && (i != 0))  // Don't look at the prefix in this part
                    chunkPattern = chunkPattern.substring(
                        tempFormat.getPositivePrefix().length());
                if (!isIntegerPart && (i != count - 1))    // This does not have the suffix
                    chunkPattern = chunkPattern.substring(0,
                        chunkPattern.length() - tempFormat.getPositiveSuffix().length());
                parsedLong = (Long) AgParse.parse(
                    108, s2, chunkPattern, -1, -1, locale, null);
                // Later chunks keep the leading zeros that parsing as a long drops, so a chunk
                // "000123" adds "000123", not "123".
                if (i == 0)
                    parsedHugeInteger = new StringBuffer().append(
                        parsedHugeInteger).append(parsedLong.toString()).toString();
                else
                    parsedHugeInteger = new StringBuffer().append(
                        parsedHugeInteger).append(prependLeadingZeros(
                        s2, parsedLong)).toString();
            }
        }
        return parsedHugeInteger;
    }

    /**
     * Takes a string, and a long that seems to be a number string, and
     * returns a string such that the long's value is preceded by the same
     * number as leading zeros as occur in the string parameter.
     *
     * @param s A string.
     * @param parsedLong A long containing nearly the same value as the string
        <code>s</code>.
     * @return The number with (numeric) leading zeros added. Thus, for example,
        given "000505555" and parsedLong of 12334, the resulting string would
        be "00012334".
     */
    private static String prependLeadingZeros(String s, Long parsedLong)
    {
        int leadingZeros = countLeadingZeros(s);
        long lv = parsedLong.longValue();
        // Zero yields only the zeros. A negative value puts '-' before the zeros: -12 with two
        // leading zeros gives "-0012".
        if (lv == 0)
            return zeros(leadingZeros);
        else if (lv > 0)
            return new StringBuffer().append(zeros(leadingZeros)).append(
                lv).toString();
        else
            return new StringBuffer().append("-").append(zeros(leadingZeros)).
                append(-lv).toString();
    }

    /**
     * Returns the number of leading zeros in the supplied string.
     *
     * @param s A string.
     * @return The number of leading zeros.
     */
    private static int countLeadingZeros(String s)
    {
        int leadingZeros = 0;
        for (int i=0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Counts every '0' before the first nonzero digit and skips other characters, so
            // ",005" gives 2. An all-zero string counts all its zeros.
            if (c == '0')
                leadingZeros++;
            if ((c >= '1') && (c <= '9'))
                break;
        }
        return leadingZeros;
    }

    /**
     * Splits a string into two parts, returning the two parts in a 2-
     * element array.  The separator c is used to divide the string into
     * its parts.  Thus, for example, if the string is "abc.de", with a
     * `.` as the separator, the strings "abc" and "de" would be returned
     * in the array.  If the separator doesn't occur in the string, then it
     * is considered that the separator occurs at the end, i.e. the second
     * part is the empty string.
     *
     * @param s The string in question.
     * @param c The separator character.
     * @return Both parts in a 2-element array.
     */
    static String[] split(String s, char c)
    {
        int i = s.indexOf(c);
        String s1, s2;
        if (i >= 0)
        {
            s1 = s.substring(0, i);
            if (s.length() > i+1)
                s2 = s.substring(i+1);
            else
                s2 = "";
        }
        else
        {
            s1 = s;
            s2 = "";
        }
        String[] result = {s1, s2};
        return result;
    }

    /**
     * Returns the decimal separator used by the supplied locale.
     *
     * @param locale The locale to use.
     * @return The decimal separator.
     */
    public static char getDecimalSeparator(Locale locale)
    {
        DecimalFormatSymbols symbols = getSymbols(locale);
        return symbols.getDecimalSeparator();
    }

    /**
     * Returns the monetary decimal separator used by the supplied locale.
     *
     * @param locale The locale to use.
     * @return The monetary decimal separator.
     */
    public static char getMonetaryDecimalSeparator(Locale locale)
    {
        DecimalFormatSymbols symbols = getSymbols(locale);
        return symbols.getMonetaryDecimalSeparator();
    }

    /**
     * Returns the grouping separator used by the supplied locale.
     *
     * @param locale The locale to use.
     * @return The grouping separator.
     */
    public static char getGroupingSeparator(Locale locale)
    {
        DecimalFormatSymbols symbols = getSymbols(locale);
        return symbols.getGroupingSeparator();
    }


    /**
     * Gets the percent symbol for the supplied locale. This is usually
     * the Latin character '%'.
     *
     * @param locale The locale.
     * @return The percent symbol.
     */
    public static char getPercentSymbol(Locale locale)
    {
        DecimalFormatSymbols symbols = getSymbols(locale);
        return symbols.getPercent();
    }

    /**
     * Gets the per-mille symbol for the supplied locale. This is usually
     * the Unicode character 2030 hex (i.e. \u2030 in Java pseudo-code).
     *
     * @param locale The locale.
     * @return The per-mille symbol.
     */
    public static char getPerMillSymbol(Locale locale)
    {
        DecimalFormatSymbols symbols = getSymbols(locale);
        return symbols.getPerMill();
    }


    /**
     * Returns the cached DecimalFormatSymbols for a locale, creating
     * them on first use.  A null locale is expanded into
     * Locale.getDefault().
     *
     * @param locale The locale in question.  If it's null, it will be
        set to Locale.getDefault().
     * @return A DecimalFormatSymbols instance corresponding to that
     *  locale.
     */
    private static DecimalFormatSymbols getSymbols(Locale locale)
    {
        // The null locale is resolved first, so null and the default locale share one cache entry.
        if (locale == null)
            locale = Locale.getDefault();
        DecimalFormatSymbols symbols;
        synchronized(m_symbols)
        {
            symbols = (DecimalFormatSymbols) m_symbols.get(locale);
        }
        if (symbols == null)
        {
            synchronized(m_symbols)
            {     // Double-checked locking
                // The lookup is repeated under the lock so only one instance is stored per locale.
                symbols = (DecimalFormatSymbols) m_symbols.get(locale);
                if (symbols == null)
                {
                    symbols = new DecimalFormatSymbols(locale);
                    m_symbols.put(locale, symbols);
                }
            }
        }
        return symbols;
    }

    private static HashMap m_symbols = new HashMap();

    /**
     * Returns the last character of the supplied string.
     *
     * @param s The string in question.
     * @return The last character.
     */
    private static char lastChar(String s)
    {
        return s.charAt(s.length()-1);
    }

    /**
     * Returns true if the given character is a pattern character for
     * java.text.DecimalFormat.  Those characters are:  # and 0.
     *
     * @param c The character to test.
     * @return true if the character is a pattern character
     *  for java.text.DecimalFormat.
     */
    static boolean isPatternChar(char c)
    {
        return c == '#' || c == '0';
    }

    /**
     * Returns true if the given string contains at least one digit.
     * @param s The string in question.
     * @return true if the given string contains at least one digit
     */
    private static boolean containsDigits(String s)
    {
        for (int i=0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Only ASCII '0' to '9' count here, unlike the Character.isDigit check on the
            // fraction.
            if ((c >= '0') && (c <= '9'))
                return true;
        }
        return false;
    }

    /**
     * Converts a number zero to n (supplied) into a string of zeros,
     * of that length.
     *
     * @param num An integer (presumably non-negative).
     * @return The corresponding string.
     */
    static String zeros(int num)
    {
        // Counts up to 30 come from ZEROS, and longer runs are built. A negative count makes
        // substring throw.
        if (num <= ZEROS.length())
            return ZEROS.substring(0, num);
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < num; i++)
            buf.append('0');
        return buf.toString();
    }

    private final static String ZEROS = "000000000000000000000000000000";
}
