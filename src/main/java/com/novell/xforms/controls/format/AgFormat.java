package com.novell.xforms.controls.format;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The AgFormat class offers static helpers that format objects much like
 * <code>java.text.Format</code>. <br>
 * The Format objects it creates are cached, so formatting styles are reused. <br>
 * This can increase performance especially when code is formatting
 * using the same pattern over and over.
 * 
 */
public final class AgFormat {

	/**
	 * Indicates a NUMBER style.
	 */
	public final static int NUMBERSTYLE = 0;

	/**
	 * Indicates a CURRENCY style.
	 */
	public final static int CURRENCYSTYLE = 1;

	/**
	 * Indicates a PERCENT style.
	 */
	public final static int PERCENTSTYLE = 2;


	/**
	 * Indicates a DEFAULT style.
	 */
	public final static int DEFAULT = 2;

	/**
	 * Indicates a SHORT style.
	 */
	public final static int SHORT = 3;

	/**
	 * This is for XForms 4-digit year. 
	 */
	public final static int SHORT4 = 100;
	
	/**
	 * Indicates a LONG style.
	 */
	public final static int LONG = 1;

	/**
	 * Indicates a FULL style.
	 */
	public final static int FULL = 0;

	/**
	 * Always true; BigDecimal values are always routed to AgBigDecimalFormat in format.
	 */
	public static boolean isBigDecimalModeEnabled() {
		return true;
	}

	public static void enableBigDecimalMode(boolean enable) {
	}

	/**
	 * One cache per kind of value. Each cache holds a single struct type, because the struct
	 * equals methods cast their argument.
	 */
	private static AgFormatHelper m_numberFormats = new AgFormatHelper();

	private static AgFormatHelper m_dateFormats = new AgFormatHelper();

	private static AgFormatHelper m_timeFormats = new AgFormatHelper();

	private static AgFormatHelper m_datetimeFormats = new AgFormatHelper();

	private AgFormat() {
	}

	/**
	 * This method formats an object as a String for the default locale.
	 * The kind of formatting (number, date, time or date/time) is determined
	 * from the type of the object. If the <code>pattern</code> is null or
	 * empty, then the default formatting patterns are used. pattern is similar
	 * to java.text.SimpleDateFormat and java.text.DecimalFormat.
	 * 
	 * @param ob
	 *            the object to be formatted
	 * @param pattern
	 *            the formatting pattern as in java.text.Format
	 * 
	 * @return a String representing the object
	 */
	public static String format(Object ob, String pattern) {
		// -1 marks a style as unspecified. Null lang and country select the default locale.
		return format(ob, pattern, -1, -1, null, null, null, null);
	}

	/**
	 * This method formats an object as a String for the default locale.
	 * The kind of formatting (number, date, time or date/time) is determined
	 * from the type of the object. If the <code>pattern</code> is null or
	 * empty, then the default formatting patterns are used. pattern is similar
	 * to java.text.SimpleDateFormat and java.text.DecimalFormat.
	 * 
	 * @param ob
	 *            the object to be formatted
	 * @param pattern
	 *            the formatting pattern as in java.text.Format
	 * @param dateStyle
	 *            used if this is a date.
	 * 
	 * @return a String representing the object
	 */
	public static String format(Object ob, String pattern,
			int dateStyle) {
		return format(ob, pattern, dateStyle, -1, null, null, null, null);
	}

	/**
	 * This method formats an object as a String for the default locale.
	 * The kind of formatting (number, date, time or date/time) is determined
	 * from the type of the object. If the <code>pattern</code> is null or
	 * empty, then the default formatting patterns are used. pattern is similar
	 * to java.text.SimpleDateFormat and java.text.DecimalFormat.
	 * 
	 * @param ob
	 *            the object to be formatted
	 * @param pattern
	 *            the formatting pattern as in java.text.Format
	 * @param timeStyle
	 *            must be one of the styles specified in class
	 *            <code>java.text.DateFormat</code>.
	 * @param dateStyle
	 *            must be one of the styles specified in class
	 *            <code>java.text.DateFormat</code>.
	 * 
	 * @return a String representing the object
	 */
	public static String format(Object ob, String pattern,
			int timeStyle, int dateStyle) {
		return format(ob, pattern, ob instanceof java.sql.Time ? timeStyle : dateStyle, timeStyle,
				null, null, null, null);
	}

	/**
	 * This method formats an object as a String for the specified locale.
	 * The kind of formatting (number, date, time or date/time) is determined
	 * from the type of the object. If the <code>pattern</code> is null or
	 * empty, then the default formatting patterns are used. pattern is similar
	 * to java.text.SimpleDateFormat and java.text.DecimalFormat.
	 * 
	 * @param ob
	 *            the object to be formatted
	 * @param pattern
	 *            the formatting pattern as in java.text.Format
	 * @param style1
	 *            AgFormat.NUMBERSTYLE or must be one of the styles specified in class
	 *            <code>java.text.DateFormat</code>.
	 * @param style2
	 *            must be one of the styles specified in class
	 *            <code>java.text.DateFormat</code>.
	 * @param lang
	 *            The <EM>language</EM> code; must be in lower case. For example,
	 *            "en" stands for English. If null or empty string, the default
	 *            <code>java.util.Locale</code> is used.
	 * @param country
	 *            The <EM>country</EM> code; must be in upper case. For example,
	 *            "US" stands for United States. Must be a non-empty string or the
	 *            default <code>java.util.Locale</code> will be used.
	 * @param variant
	 *            A <EM>variant</EM> string that is vendor and
	 *            browser-specific. Ignored if null or empty.
	 * @param zoneStr
	 *            The <EM>timezone</EM> identifier (PST or GMT+00:00 or ...) to be used in
	 *            representing the <code>ob</code> passed-in.
	 * 
	 * @return a String representing the object
	 */
	public static String format(Object ob, String pattern,
			int style1, int style2, String lang, String country,
			String variant, String zoneStr) {
		Locale locale = getLocale(lang, country, variant);
		return format(ob, pattern, style1, style2, locale, zoneStr);
	}

	/**
	 * This method formats an object as a String. The kind of formatting
	 * (number, date, time or date/time) is determined from the type of the
	 * object; other objects are formatted with <code>toString()</code>.
	 * If the <code>pattern</code> is null or empty, then the default
	 * formatting patterns are used. pattern is similar to
	 * java.text.SimpleDateFormat and java.text.DecimalFormat.
	 * 
	 * @param ob
	 *            the object to be formatted
	 * @param pattern
	 *            the formatting pattern as in java.text.Format
	 * @param style1
	 *            if this is a number, then <code>style1</code> can be AgFormat.NUMBERSTYLE,
	 *            CURRENCYSTYLE or PERCENTSTYLE. If it is not a number, <code>style1</code>
	 *            must be one of the styles specified in class <code>java.text.DateFormat</code>.
	 * @param style2
	 *            if this is a date/time, then the styles are used by the appropriate
	 *            <code>java.text.DateFormat</code> methods.
	 * @param locale
	 *            The <code>java.util.Locale</code> for which the formatting will be
	 *            done.
	 * @param zoneStr
	 *            The <EM>timezone</EM> identifier (PST or GMT+00:00 or ...) to be used in
	 *            representing the <code>ob</code> passed-in.
	 * 
	 * @return a String representing the object, or null for a null object or
	 *         a NaN or infinite floating point value
	 */
	public static String format(Object ob, String pattern,
	        int style1, int style2, Locale locale, String zoneStr) {

		Format f;
		// "CURRENCY" skips both the cache and the type dispatch, and builds a new currency format
		// on every call. NumberFormat.format throws IllegalArgumentException for an object that is
		// not a Number.
		if ("CURRENCY".equals(pattern)) {
			f = NumberFormat.getCurrencyInstance(locale);
		} else {

			// changes for big decimal
			if (ob instanceof BigDecimal) {
				// Tested before Number so BigDecimal values are not formatted through double.
				return AgBigDecimalFormat.format((BigDecimal) ob, pattern,
				        style1, locale);
			}

			// NaN and infinite values yield null rather than a formatted symbol.
			if (ob instanceof Double || ob instanceof Float) {
				if (ob instanceof Double) {
					if (((Double) ob).isNaN()
					        || ((Double) ob).isInfinite()) {
						return null;
					}
				} else {
					// ob is a Float
					if (((Float) ob).isNaN()
					        || ((Float) ob).isInfinite()) {
						return null;
					}
				}

				f = getFormat(100, pattern, style1, style2,
				        locale, zoneStr);
			} else if ((ob instanceof Number)) {
				f = getFormat(108, pattern, style1, style2,
				        locale, zoneStr);
			} else if ((ob instanceof java.sql.Time)) {
				f = getFormat(116, pattern, style1, style2,
				        locale, zoneStr);
			} else if ((ob instanceof java.sql.Date)) {
				f = getFormat(68, pattern, style1, style2,
				        locale, zoneStr);
			} else if ((ob instanceof java.sql.Timestamp)
			        || (ob instanceof java.util.Date)
			        || (ob instanceof java.util.Calendar)) {
				// a 'u' in the pattern is removed and selects GMT when no zone is given
				if (pattern != null) {
					// Only the single 'u' at the start of the first unquoted run is removed, e.g.
					// "HH:mm u" becomes "HH:mm ". With "uu" one 'u' stays in the pattern.
					int[] res = countLetter(pattern, 'u');
					if (res[0] > 0) {
						pattern = new StringBuffer().append(
						        pattern.substring(0, res[1]))
						        .append(
						                pattern.substring(res[1] + 1))
						        .toString();
						// An explicit zone wins; 'u' selects GMT only when no zone is given.
						if (Misc.emptyString(zoneStr))
							zoneStr = "GMT";
					}
				}
				if ((ob instanceof java.sql.Timestamp)) {
					// Formatted as a plain Date, so precision finer than milliseconds is dropped.
					Timestamp tt = (Timestamp)ob;
					// getTime() already includes the milliseconds
					ob = new java.util.Date(tt.getTime()); 
				}
				f = getFormat(84, pattern, style1, style2,
				        locale, zoneStr);
			}

			else if (ob != null)
				return ob.toString();
			else
				return null;

			// DateFormat.format(Object) accepts only a Date or a Number, so a Calendar must first
			// be turned into a Date.
			if ((ob instanceof java.util.Calendar))
				ob = ((java.util.Calendar) ob).getTime();

			if (ob instanceof Number
			        && ((Number) ob).doubleValue() == 0.) {
				f.format(ob);
			}
		}

		return f.format(ob);
	}

	/**
	 * This method returns a cached Format for the given type.
	 * 
	 * @param type
	 *            the kind of value to format: 68 date, 84 date/time,
	 *            116 time, 100 number, 105 and 108 integer.
	 * @param pattern
	 *            the formatting pattern, or one of "SHORT", "MEDIUM", "LONG"
	 *            and "FULL" for the matching <code>java.text.DateFormat</code>
	 *            style. If null or empty, default patterns are used.
	 * @return the Format, or null for an unknown type
	 */
	static Format getFormat(int type, String pattern,
	        int style1, int style2, String lang,
	        String country, String variant, String zoneStr) {
		Locale locale = getLocale(lang, country, variant);
		return getFormat(type, pattern, style1, style2, locale, zoneStr);
	}

	/**
	 * This method returns a cached Format for the given type.
	 * 
	 * @param type
	 *            the kind of value to format: 68 date, 84 date/time,
	 *            116 time, 100 number, 105 and 108 integer.
	 * @param pattern
	 *            the formatting pattern, or one of "SHORT", "MEDIUM", "LONG"
	 *            and "FULL" for the matching <code>java.text.DateFormat</code>
	 *            style. If null or empty, default patterns are used.
	 * @param locale
	 *            the locale; if null the default locale is used.
	 * @return the Format, or null for an unknown type
	 */
	static Format getFormat(int type, String pattern,
	        int style1, int style2, Locale locale,
	        String zoneStr) {
		// A null locale falls back to the default locale.
		if (locale == null) {
			locale = Locale.getDefault();
		}


		// An empty pattern is treated as null, so it gets the defaults and shares cache entries
		// with null.
		if ("".equals(pattern)) {
			pattern = null;
		}

		// determine difference spec, style1, and style 2
		int dstyle = -1;
		// Defaults apply only when neither a pattern nor style1 is given. For example, "###.00"
		// formats 3.5 as "3.50" and 0.5 as ".50".
		if (pattern == null && style1 == -1) {
			// nothing else specified
			switch (type) {
			case 100: // number
				pattern = "###.00";
				break;
			case 108: // integer
			case 105: // big integer
				pattern = "#";
				break;
			case 68: // date
			case 116: // time
			case 84: // date/time
				// Only the date part keeps SHORT4. The time case below and the time half of
				// date/time turn SHORT4 back into SHORT.
				style1 = SHORT4;
				style2 = SHORT4;
				break;
			}
		}
		// named DateFormat styles
		else if ("SHORT".equals(pattern)) {
			dstyle = DateFormat.SHORT;
		} else if ("MEDIUM".equals(pattern)) {
			dstyle = DateFormat.MEDIUM;
		} else if ("LONG".equals(pattern)) {
			dstyle = DateFormat.LONG;
		} else if ("FULL".equals(pattern)) {
			dstyle = DateFormat.FULL;
		}
		
		// Now we can call the correct DateFormat
		Format f = null;
		switch (type) {

		case 68: { // date
			if (style1 == -1)
				style1 = SHORT;

			// Null becomes "" so the struct equals can call m_zone.equals.
			if (null == zoneStr)
				zoneStr = "";
		
			if (dstyle == -1) {
				// applyPattern, lookup or create AgFormatHolder
				AgDateStruct ds = new AgDateStruct(locale, pattern, style1,
					zoneStr);
				f = m_dateFormats.lookupAndCreate(ds);
			} else {
				f = DateFormat.getDateInstance(dstyle, locale);
			}
			
			// Applied on every call, including to a cached instance that other callers share, so
			// two-digit years always parse against AgParse.m_windowValue. The time case does not
			// set it.
			if (f instanceof SimpleDateFormat) {
				((SimpleDateFormat)f).set2DigitYearStart(
					AgParse.m_windowValue);
			}
			return f;
		}

		case 116: { // time
			// A time has no year, so SHORT4 is reduced to SHORT.
			if (style1 == -1 || style1 == SHORT4)
				style1 = DateFormat.SHORT;
				
			if (null == zoneStr)
				zoneStr = "";
			
			if (dstyle == -1) {
				// applyPattern, lookup or create AgFormatHolder
				AgTimeStruct ds = new AgTimeStruct(locale, pattern, style1,
					zoneStr);
				f = m_timeFormats.lookupAndCreate(ds);
			} else {
				f = DateFormat.getTimeInstance(dstyle, locale);
			}
			
			return f;
		}
			
		case 84: { // date/time
			if (style1 == -1)
				style1 = SHORT;
			if (style2 == -1 || style2 == SHORT4)
				style2 = DateFormat.SHORT;
			
			if (null == zoneStr)
				zoneStr = "";
		
			if (dstyle == -1) {
				// applyPattern, lookup or create AgFormatHolder
				AgDateTimeStruct ds = new AgDateTimeStruct(locale, pattern, style1,
					style2, zoneStr);
				f = m_datetimeFormats.lookupAndCreate(ds);
			} else {
				// A named style is used for both the date part and the time part.
				f = DateFormat.getDateTimeInstance(dstyle, dstyle, locale);
			}

			if (f instanceof SimpleDateFormat) {
				((SimpleDateFormat)f).set2DigitYearStart(
					AgParse.m_windowValue);
			}
			
			return f;
		}

		case 108: // integer
		case 105: // big integer
		case 100: // number
			// Every other style collapses to NUMBERSTYLE. DEFAULT shares the value 2 with
			// PERCENTSTYLE, so a number given DEFAULT is formatted as a percentage.
			if (style1 == CURRENCYSTYLE || style1 == PERCENTSTYLE)
				style1 = style1;
			else
				style1 = NUMBERSTYLE;
			// applyPattern, lookup or create AgFormatHolder
			AgNumberStruct ns = new AgNumberStruct(locale, pattern, style1);
			return m_numberFormats.lookupAndCreate(ns);
			
		// format only passes known type codes, so it never reaches this null.
		default:
			return null;
		}
	
	}

	/**
	 * Both lang and country must be non-empty. For example, ("fr", null, null) gives the default
	 * locale, not French.
	 */
	static Locale getLocale(String lang, String country, String variant) {
		if (lang != null && country != null && !lang.equals("")
		        && !country.equals("")) {
			if (variant == null || variant.equals(""))
				return new Locale(lang, country);
			else
				return new Locale(lang, country, variant);
		} else {
			return Locale.getDefault();
		}
	}

	/**
	 * An empty or null zone means the JVM default. TimeZone.getTimeZone returns GMT for an ID it
	 * does not recognise.
	 */
	static void setTimeZone(DateFormat df, String zoneStr) {
		if (!StringMisc.isEmpty(zoneStr)) {
			df.setTimeZone(TimeZone.getTimeZone(zoneStr));
		} else {
			df.setTimeZone(TimeZone.getDefault());
		}
	}
	
	/**
	 * Widens the first unquoted run of 'y' to four letters, e.g. "M/d/yy" becomes "M/d/yyyy". The
	 * pattern needs an unquoted 'y'. A format that is not a SimpleDateFormat is left unchanged.
	 */
	static void make4DigitYear(DateFormat df) {
		try {
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String s = sdf.toPattern();
			int[] result = countYs(s);
			int yCount = result[0];
			int yIndex = result[1]; 
			if (yCount<4) {
				s = new StringBuffer().append(s.substring(0,yIndex)).
					append("yyyy").append(s.substring(yIndex+yCount)).toString();
				sdf.applyPattern(s);
			}
		} catch (ClassCastException ex) {
			// not a SimpleDateFormat; leave it unchanged
		}
	}
	
	static int[] countYs(String s) {
		return countLetter(s, 'y');
	}
	
	// returns the length and start index of the first unquoted run of letter
	static int[] countLetter(String s, char letter) {
		// Quotes toggle a skip region, so letters inside quotes are not counted. For example, "d
		// 'yy' yy" gives {2, 7}, and a missing letter gives {0, -1}.
		boolean inQuotes = false;
		int yCount = 0;
		int yIndex = -1;
		for (int i=0; i<s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				inQuotes = !inQuotes;
			} else if (c == letter && !inQuotes) {
				if (yCount==0) {
					yIndex = i;
				}
				yCount++;
			} else {
				// Only the first run counts, e.g. "yy/yy" gives {2, 0}.
				if (yCount>0) {
					break;
				}
			}
		}
		return new int[] { yCount, yIndex };
	}
	
}
