/*
 * Describes one cached number, currency or percent format by locale, pattern and style.
 * AgFormatHelper matches instances through equals and, on a miss, calls createFormatApplyPattern
 * once; the built format stays in m_format for getFormat. The build starts from the locale's
 * instance, may borrow currency symbols from the default locale, then applies the pattern.
 */
package com.novell.xforms.controls.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;

class AgNumberStruct extends AgFormatStructBase {
    private Locale   m_locale;
    private String    m_pattern;
    private int m_style;

    // constructor
    AgNumberStruct(Locale locale, String pattern,
        int style) {
        m_locale = locale;
        m_pattern = pattern;
        m_style = style;
    }

    Format createFormatApplyPattern() {
        Locale defLocale = Locale.getDefault();
        NumberFormat defFormat = null;

        // Any style other than CURRENCYSTYLE or PERCENTSTYLE falls to the plain number instance;
        // defFormat is built the same way so its symbols can be borrowed below.
        switch (m_style) {
        case AgFormat.CURRENCYSTYLE:
        	m_format = NumberFormat.getCurrencyInstance(m_locale);
        	defFormat = NumberFormat.getCurrencyInstance(defLocale);
            break;
        case AgFormat.PERCENTSTYLE:
        	m_format = NumberFormat.getPercentInstance(m_locale);
        	defFormat = NumberFormat.getPercentInstance(defLocale);
            break;
        case AgFormat.NUMBERSTYLE:
        default:
        	m_format = NumberFormat.getNumberInstance(m_locale);
        	defFormat = NumberFormat.getNumberInstance(defLocale);
            break;
        }

        // if the currency symbol is undefined, should use the
        // default configuration when the languages match
        if (m_format instanceof DecimalFormat) {
          DecimalFormatSymbols symbols = ((DecimalFormat) m_format).getDecimalFormatSymbols();
          DecimalFormatSymbols defSymbols = ((DecimalFormat) defFormat).getDecimalFormatSymbols();

          // The generic currency sign means the locale names no currency. If its language matches
          // the default locale's, the default's symbols and monetary separator are copied in, so a
          // locale with no country but the default's language shows the default currency.
          if ("\u00A4".equals(symbols.getCurrencySymbol()) && (defLocale != null)) {
              if (Misc.equals(m_locale.getLanguage(), defLocale.getLanguage())) {
                  symbols.setCurrencySymbol(defSymbols.getCurrencySymbol());
                  symbols.setInternationalCurrencySymbol(defSymbols.getInternationalCurrencySymbol());
                  symbols.setMonetaryDecimalSeparator(defSymbols.getMonetaryDecimalSeparator());
                  ((DecimalFormat) m_format).setDecimalFormatSymbols(symbols);
              }
          }

          // Without a pattern, the format's own pattern is re-applied, resetting its settings to
          // what that pattern encodes.
          if (m_pattern != null) {
              ((DecimalFormat)m_format).applyPattern(m_pattern);
          } else {
              ((DecimalFormat)m_format).applyPattern(((DecimalFormat)m_format).toPattern());
          }
        }

        return m_format;
    }

    /**
     * Zone is not part of number formats, so only style, locale and pattern decide a cache hit;
     * null patterns match only null.
     */
    boolean equals(AgFormatStructBase formatStruct) {
        AgNumberStruct otherFormat = (AgNumberStruct) formatStruct;
        boolean equal =  m_style == otherFormat.m_style
                    && m_locale.equals(otherFormat.m_locale);

        if (!equal)
            return equal;

        if (null == m_pattern)
            return (null == otherFormat.m_pattern);
        else
            return m_pattern.equals(otherFormat.m_pattern);

    }
}
