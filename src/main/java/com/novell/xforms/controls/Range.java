/*
 * Maps a bound value onto integer slider positions and back. recalc, run from bind, picks a mode
 * from the bound datatype. For date-like types it counts the backward steps to the start and the
 * forward steps to the end from the current value, with position 0 being the value at bind time;
 * for other types it divides the numeric span by the step. getNumericalValue and setNumericalValue
 * convert between positions and lexical values; date mode does this by moving the shared
 * currentdate one duration at a time. The step between positions is reported as 1.
 */
package com.novell.xforms.controls;

import com.sun.msv.datatype.xsd.GMonthDayType;
import com.sun.msv.datatype.xsd.GMonthType;
import com.sun.msv.datatype.xsd.GYearMonthType;
import com.sun.msv.datatype.xsd.GYearType;
import com.sun.msv.datatype.xsd.XSDatatype;
import com.sun.msv.datatype.xsd.datetime.DateTimeFactory;
import com.sun.msv.datatype.xsd.datetime.IDateTimeValueType;
import com.sun.msv.datatype.xsd.datetime.ISO8601Parser;
import com.sun.msv.datatype.xsd.datetime.ITimeDurationValueType;
import com.sun.msv.datatype.xsd.datetime.TokenMgrError;

import java.io.StringReader;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Range extends LabeledControl
{
	/**
	 * Slider position of the start bound; in date mode recalc lowers it by one for each backward
	 * step from the current value.
	 */
	protected int startvalue = 0;
	protected int endvalue = 0;
	/**
	 * Step used by the numeric modes when the step attribute is missing or empty.
	 */
	protected int stepSize = 1;
	/**
	 * Current slider position; in date mode it is how many steps currentdate has moved from the
	 * value at the last recalc.
	 */
	protected int value = 0;

	/**
	 * Date-mode state filled by recalc; setNumericalValue moves currentdate in place, so it must
	 * stay in line with value.
	 */
	protected IDateTimeValueType startdate = null;
	protected IDateTimeValueType enddate = null;
	protected ITimeDurationValueType stepfw = null;
	protected ITimeDurationValueType stepbk = null;
	protected IDateTimeValueType currentdate = null;


	protected boolean locked = false;

	static final int NONE = 0;
	static final int NUMBER = 1;
	static final int INT = 2;
	static final int DATE=3;

	/**
	 * One of NONE, NUMBER, INT or DATE, set by recalc and switched on by the position conversions.
	 */
	protected int valuemode = NONE;

    /**
     * Class objects that recalc loads on first use through classForName and keeps for later calls.
     */
    static Class gMonthTypeClass;
    static Class gYearMonthTypeClass;
    static Class gMonthDayTypeClass;
    static Class gYearTypeClass;
    static Class dateTypeClass;
    static Class dateTimeTypeClass;
    static Class integerTypeClass;




	public Range()
	{
		componentType = 14;

		bindingRequired = true;
		bindrestriction = true;

	}

	/**
	 * True only for the listed duration, date and time, Gregorian-part, float, decimal and double
	 * names; null gives false.
	 */
	protected boolean isAllowed(String datatypename)
	{
		return "duration".equals(datatypename) ||
			"date".equals(datatypename) ||
			"time".equals(datatypename) ||
			"dateTime".equals(datatypename) ||
			"gYearMonth".equals(datatypename) ||
			"gYear".equals(datatypename) ||
			"gMonthDay".equals(datatypename) ||
			"gDay".equals(datatypename) ||
			"gMonth".equals(datatypename) ||
			"float".equals(datatypename) ||
			"decimal".equals(datatypename) ||
			"double".equals(datatypename);
	}


	public String getStart()
	{
		return this.getAttributeValue("start");
	}


	public String getEnd()
	{
		return this.getAttributeValue("end");
	}


	public String getStepSize()
	{
		return this.getAttributeValue("step");
	}

	/**
	 * Resets the position to 0 before recalc, so the current bound value is the origin of the
	 * date-mode step counts.
	 */
	public void bind()
	{
		super.bind();

		value = 0;

		recalc();
	}

	protected void recalc()
	{

		// Date mode applies when the bound type, or any of its base types, is one of the six
		// date-like classes.
		if (inheritsOrIs (gMonthTypeClass == null ? gMonthTypeClass = classForName ("com.sun.msv.datatype.xsd.GMonthType") : gMonthTypeClass) ||
			inheritsOrIs (gYearMonthTypeClass == null ? gYearMonthTypeClass = classForName ("com.sun.msv.datatype.xsd.GYearMonthType") : gYearMonthTypeClass) ||
			inheritsOrIs (gMonthDayTypeClass == null ? gMonthDayTypeClass = classForName ("com.sun.msv.datatype.xsd.GMonthDayType") : gMonthDayTypeClass) ||
			inheritsOrIs (gYearTypeClass == null ? gYearTypeClass = classForName ("com.sun.msv.datatype.xsd.GYearType") : gYearTypeClass) ||
			inheritsOrIs (dateTypeClass == null ? dateTypeClass = classForName ("com.sun.msv.datatype.xsd.DateType") : dateTypeClass) ||
			inheritsOrIs (dateTimeTypeClass == null ? dateTimeTypeClass = classForName ("com.sun.msv.datatype.xsd.DateTimeType") : dateTimeTypeClass)
			)
		{

			valuemode = DATE;

			stepfw = getDuration(getStepSize());
			stepbk = getBKDuration(getStepSize());
			// A missing or malformed step moves by one unit of the bound type.
			if (stepfw == null || stepbk == null)
			{
				// For example, a gYear binding steps by P1Y, a gYearMonth binding by P1M, and any
				// other date type by P1D.
				String unit = inheritsOrIs(GYearType.class) ? "P1Y" : inheritsOrIs(GYearMonthType.class) ? "P1M" : "P1D";
				stepfw = getDuration(unit);
				stepbk = getBKDuration(unit);
			}
			startdate = getDateValue(getStart());
			enddate = getDateValue(getEnd());

			currentdate = getDateValue(getValue());

			// Lowers startvalue once per backward step while the value is still after start, so a
			// value four steps after start lowers it by 4.
			while (currentdate != null && currentdate.compare(startdate)==1)
			{
				currentdate = currentdate.add(stepbk);
				startvalue--;
			}

			// Parsed again so the forward count starts from the current value, not from where the
			// backward loop stopped.
			currentdate = getDateValue(getValue());

			// Raises endvalue once per forward step while the value is still before end, so an end
			// 2.5 steps away counts 3.
			while (currentdate != null && currentdate.compare(enddate)==-1)
			{
				currentdate = currentdate.add(stepfw);
				endvalue++;
			}

			// Reset to the current value so that position 0 matches currentdate when
			// setNumericalValue starts stepping.
			currentdate = getDateValue(getValue());

			value = 0;
		}
		else
		if (inheritsOrIs (integerTypeClass == null ? integerTypeClass = classForName ("com.sun.msv.datatype.xsd.IntegerType") : integerTypeClass))
		{
			double startvalue = 0;
			// Steps from start to end, rounded. For example, start 0, end 10 and step 2.5 give 4.
			// Unparseable start and end literals count as 0; a missing step counts as stepSize.
			endvalue = (int) Math.round((getDouble(getEnd()) - getDouble(getStart()))/getStepDouble());
			valuemode = INT;
		}
		else
		{
			double startvalue = 0;
			// Same span computation as the integer case; with no step attribute the field stepSize
			// of 1 applies, so start 0 and end 7.5 give 8.
			endvalue = (int) Math.round((getDouble(getEnd()) - getDouble(getStart()))/getStepDouble());
			valuemode= NUMBER;
		}

	}

	// true if the bound datatype or one of its base types is an instance of match
	protected boolean inheritsOrIs(Class match) {
		XSDatatype dt;
		// Walks the base-type chain; with no binding the loop starts at null and the result is
		// false.
		for (dt = getBinding() != null ? getBinding().getType() : null;
			dt != null && !match.isInstance (dt);
			dt = dt.getBaseType()) {}
		return match.isInstance (dt);
	}

	/**
	 * Parses the literal against the bound datatype and casts the result, so the binding must have
	 * a date-like type.
	 */
	protected IDateTimeValueType getDateValue(String literal)
	{
		IDateTimeValueType idt = (IDateTimeValueType) binding.getType().createValue(literal, null);

		return idt;
	}


	/**
	 * Returns 0 for a null or unparseable literal such as "abc", because the parse exception is
	 * swallowed.
	 */
	protected double getDouble(String literal)
	{
		 double val = 0;
		 try
		 {
			 val = Double.parseDouble(literal);
		 }
		 catch (Exception e)
		 {}

		 return val;
	}

	/**
	 * Uses the step attribute when it is present and non-empty, otherwise the stepSize field; a
	 * non-numeric step reads as 0.
	 */
	private double getStepDouble()
	{
		String s = getStepSize();
		return (s == null || s.length() == 0) ? stepSize : getDouble(s);
	}

	protected void addDates(ITimeDurationValueType tv)
	{
	}

	/**
	 * Returns null when the negated literal is missing or does not parse as a duration.
	 */
	protected ITimeDurationValueType getBKDuration(String literal)
	{
		ITimeDurationValueType ret = null;
		try
		{
			 // The leading minus turns P1D into the negative duration -P1D; a null literal becomes
			 // "-null", which fails to parse.
			 ret = new ISO8601Parser(new StringReader("-"+literal)).durationTypeV();
		}
		catch (Exception | TokenMgrError de)
		{}

		 return ret;
	}

	protected ITimeDurationValueType getDuration(String literal)
	{
		ITimeDurationValueType ret = null;
		try
		{
			 // Lexer failures surface as TokenMgrError, which is an Error, so it is caught
			 // alongside exceptions; a null literal fails in StringReader and also yields null.
			 ret = new ISO8601Parser(new StringReader(literal)).durationTypeV();
		}
		catch (Exception | TokenMgrError de)
		{}

		 return ret;

	}

	protected long toNumericalValue(String literal)
	{
		 long ret = 0;

		 try
		 {
			 XSDatatype type = binding.getType();

			 if (type instanceof GYearMonthType
				||type instanceof GMonthDayType
				||type instanceof GYearType
				||type instanceof GMonthType
				)
			 {
				 GregorianCalendar gc = (GregorianCalendar) type.createJavaObject(literal, null);
			 }

		 }
		 catch (Exception e)
		 {}

		 return ret;
	}

	protected String toLexicalValue(IDateTimeValueType idt)
	{
			 String val = "";

			 XSDatatype type = binding.getType();

			 // Printed from a Calendar: xsdlib's own printing gives dateTime seconds an exponent.
			 val = type.serializeJavaObject(idt.toCalendar(), null);

		 return val;
	}

	/**
	 * Returns the empty string when the type matches none of the branches or the conversion
	 * throws. For gMonthDay, l is split into l/31 for the month and l%31 for the day, so 100 gives
	 * month 3 and day 7.
	 */
	protected String toLexicalValue(long l)
	{
		 String val = "";
		 try
		 {
			 XSDatatype type = binding.getType();


             if (type instanceof GYearMonthType) {
                 GregorianCalendar gc = new GregorianCalendar();
                 IDateTimeValueType it = DateTimeFactory.createFromDate(new Integer(gc.get(Calendar.YEAR)), new Integer(gc.get(Calendar.MONTH)), new Integer(gc.get(Calendar.DAY_OF_MONTH)), null);
                 GYearMonthType gm = (GYearMonthType) type;
                 val = gm.convertToLexicalValue(it, null);
             } else if (type instanceof GYearType) {
                 val = type.convertToLexicalValue(DateTimeFactory.createFromDate(new Integer((int) l), new Integer(0), new Integer(0), null), null);
             } else if (type instanceof GMonthType) {
                 val = type.convertToLexicalValue(DateTimeFactory.createFromDate(new Integer(0), new Integer((int) l), new Integer(0), null), null);
             } else if (type instanceof GMonthDayType) {
                 val = type.convertToLexicalValue(DateTimeFactory.createFromDate(new Integer(0), new Integer((int) l / (31)), new Integer((int) l % 31), null), null);
             }
		 }
		 catch (Exception e)
		 {}

		 return val;
	}

	public int getNumericalStart()
	{
		return startvalue;
	}

	public int getNumericalEnd()
	{
		return endvalue;
	}

	/**
	 * Positions always move by one; the step attribute is applied when converting, not here.
	 */
	public int getNumericalStepSize()
	{
		 return 1;
	}

	/**
	 * Date mode returns the stored position unchanged; numeric modes recompute it from the bound
	 * value, so value 7, start 2 and step 2 give round(2.5) = 3.
	 */
	public int getNumericalValue()
	{
		switch (valuemode)
		{
			case(DATE):
				break;
			case(INT):
			case(NUMBER):

				value = (int) Math.round((getDouble(getValue()) - getDouble(getStart()))/getStepDouble());
				break;

			default:
			break;


		}
		return value;
	}

	/**
	 * Nothing happens in NONE mode.
	 */
	public void setNumericalValue(int newValue)
	{
		switch (valuemode)
		{

			case(NUMBER):

				// Inverse of getNumericalValue: position 3, step 2 and start 2 give 8.0, which is
				// written as "8.0".
				double d = newValue * getStepDouble() + getDouble(getStart());
				setValue(Double.toString(d));

				break;
			case(INT):

				d = newValue * getStepDouble() + getDouble(getStart());
				// The same value rounded to a whole number, so 8.0 is written as "8".
				setValue(Long.toString(Math.round(d)));

				break;

			case(DATE):

				// Moves currentdate by the difference from the last position, so going from 2 to
				// -1 applies stepbk three times; currentdate must be non-null, which needs a
				// parseable value at recalc time.
				int diff = newValue - value;


				if (diff>0)
				{
					for (int i =0; i<diff; i++)
						currentdate = currentdate.add(stepfw);
				}
				else
				{
					for (int i =diff; i<0; i++)
					{
						currentdate = currentdate.add(stepbk);
					}

				}

				// Stored only after stepping, so the next call measures its difference from this
				// position.
				value = newValue;


				setValue(toLexicalValue(currentdate));

				break;


		}
	}

	public void check()
	{
		super.check();
	}

    /**
     * Rethrows a missing class as NoClassDefFoundError, an unchecked error, so recalc needs no
     * checked-exception handling.
     */
    static Class classForName (String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError (e.getMessage());
        }
    }

}
