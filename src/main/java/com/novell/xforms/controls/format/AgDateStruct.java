/*
 * Describes one cached date-only format by locale, pattern, style and zone. AgFormatHelper
 * compares instances with equals and, on a miss, calls createFormatApplyPattern once, keeping the
 * result in m_format for later getFormat calls.
 */
package com.novell.xforms.controls.format;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

class AgDateStruct extends AgFormatStructBase {
	private Locale m_locale;
	private String m_pattern;
	private int m_style;
	private String m_zone;

	// contructor
	AgDateStruct(Locale locale, String pattern, int style, String zone) {
		m_locale = locale;
		m_pattern = pattern;
		m_style = style;
		m_zone = zone;
	}

	Format createFormatApplyPattern() {
		// SHORT4 (100) is not a DateFormat style, so it is built as SHORT and the first year run
		// is widened, e.g. M/d/yy becomes M/d/yyyy.
		if (AgFormat.SHORT4 == m_style) {
			m_format = DateFormat.getDateInstance(AgFormat.SHORT, m_locale);
			AgFormat.make4DigitYear((DateFormat) m_format);
		} else {
			m_format = DateFormat.getDateInstance(m_style, m_locale);
		}
		
		// An explicit pattern replaces the style pattern after widening, so its own year width
		// wins.
		if (m_pattern != null && m_format instanceof SimpleDateFormat) {
			((SimpleDateFormat) m_format).applyPattern(m_pattern);
		}

		AgFormat.setTimeZone((DateFormat) m_format, m_zone);

		return m_format;
	}

	boolean equals(AgFormatStructBase formatStruct) {
		AgDateStruct otherFormat = (AgDateStruct) formatStruct;
		boolean equal = m_style == otherFormat.m_style && m_locale.equals(otherFormat.m_locale)
				&& m_zone.equals(otherFormat.m_zone);

		if (!equal)
			return equal;

		// Null patterns match only null patterns.
		if (null == m_pattern)
			return (null == otherFormat.m_pattern);
		else
			return m_pattern.equals(otherFormat.m_pattern);
	}
}
