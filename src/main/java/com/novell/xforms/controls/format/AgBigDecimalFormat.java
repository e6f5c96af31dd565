package com.novell.xforms.controls.format;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Formatting related functionality for java.math.BigDecimal-related
 * classes.
 */
public class AgBigDecimalFormat
{
    /**
     * Cannot create this; all methods are static
     */
    private AgBigDecimalFormat()
    {
    }

    /**
     * Produces a formatted string given a number (as a BigDecimal).
     *
     * @param n The number to format.
     * @param pattern The format pattern, using the formatting conventions
        of java.text.DecimalFormat.  If omitted, we will use a default
        pattern based on the <code>style</code> and <code>locale</code>.
     * @param style Formatting style.
     * @param locale The Locale to use; null will use the default Locale.
     * @return The formatted string.
     */
    public static String format(BigDecimal n, String pattern, int style, Locale locale)
    {
        DecimalFormat f = (DecimalFormat) AgFormat.getFormat(100,
            pattern, style, -1, locale, null);
        int multiplier = f.getMultiplier();
        if (multiplier != 1)
            n = n.multiply(new BigDecimal(multiplier));       // Handle % and per mille (multiply by 10^2 or 10^3)
        // The sign is kept apart and the digits are made positive, so the sign shows only through
        // the pattern's prefix or suffix.
        int signum = n.signum();
        n = n.abs();
        // Half-even rounding to the maximum fraction digits: with 2, 2.345 becomes 2.34 and 2.355
        // becomes 2.36.
        n = n.setScale(f.getMaximumFractionDigits(), BigDecimal.ROUND_HALF_EVEN);

        String[] parts = AgBigDecimalParse.split(n.toPlainString(), '.');
        StringBuffer integerPart = new StringBuffer (parts[0]);
        StringBuffer fractionPart = new StringBuffer(parts[1]);
        // Zero-pad to the minimum integer digits: "5" with minimum 3 becomes "005".
        int extraZeros = Math.max(0, f.getMinimumIntegerDigits() - integerPart.length());
        integerPart.insert(0, AgBigDecimalParse.zeros(extraZeros));
        if ((f.getMinimumIntegerDigits() == 0) && (integerPart.toString().equals("0")) &&
            (f.getMinimumFractionDigits() > 0))        // Patterns like .00 drop a lone zero integer part
            integerPart.setLength(0);

        // Trailing zeros are dropped down to the minimum: fraction "500" with minimum 1 becomes
        // "5".
        while ((fractionPart.length() > 0) && (lastChar(fractionPart) == '0') &&
            (fractionPart.length() > f.getMinimumFractionDigits()))
            fractionPart.setLength(fractionPart.length()-1);

        if (f.isGroupingUsed())
        {
            char gs = AgBigDecimalParse.getGroupingSeparator(locale);
            int grouping = f.getGroupingSize();
            // Separators are inserted from the right so earlier insert points stay valid. With
            // size 3, "1234567" gets one at 4, then one at 1, giving "1,234,567".
            for (int i=integerPart.length()-grouping; i >= 1; i -= grouping)
                integerPart.insert(i,gs);
        }

        // A currency sign in the pattern selects the monetary separator.
        char decimalSeparator = (pattern != null) && (pattern.indexOf("\u00a4") >= 0)
            ? AgBigDecimalParse.getMonetaryDecimalSeparator(locale)
            : AgBigDecimalParse.getDecimalSeparator(locale);
        StringBuffer result = new StringBuffer();
        if (signum < 0)
            result.append(f.getNegativePrefix());
        else
            result.append(f.getPositivePrefix());
        result.append(integerPart.toString());
        if ((fractionPart.length() > 0) || f.isDecimalSeparatorAlwaysShown())
            result.append(decimalSeparator);
        if (fractionPart.length() > 0)
            result.append(fractionPart.toString());
        if (signum < 0)
            result.append(f.getNegativeSuffix());
        else
            result.append(f.getPositiveSuffix());
        return result.toString();
    }

    /**
     * Returns the last character of the supplied string.
     *
     * @param s The string in question.
     * @return The last character.
     */
    private static char lastChar(StringBuffer s)
    {
        return s.charAt(s.length()-1);
    }
}
