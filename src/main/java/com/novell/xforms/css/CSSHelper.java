/*
 * Turns the CSSValue objects of a declaration map into the Java values a renderer needs: integer
 * codes for keywords, pixel lengths, AWT Colors and Insets, font sizes and weights, and visibility
 * flags. The map holds CSSProperty entries keyed by property name. getValue unwraps an entry to
 * its CSSValue, getString reduces an identifier or string value to its text, and getLength
 * converts a primitive length to pixels at 96 per inch. Most getters fall back to a fixed default
 * when a property is absent or has an unexpected type, and border width and style also scan the
 * border shorthand list. Static tables built when the class loads hold the font-size keywords, the
 * named colors and the display codes.
 */
package com.novell.xforms.css;

import java.awt.Color;
import java.awt.Insets;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;

public class CSSHelper
{
	/**
	 * Maps font-size keywords to sizes in the same units getLength returns. medium is 12 and each
	 * step scales by about 1.2, e.g. large 14.4 = 12 × 1.2 and small 10 = 12 / 1.2.
	 */
	public static final Map FONT_SIZES = new HashMap();
	/**
	 * Named colors that getColor looks up for identifier values, filled with the sixteen basic CSS
	 * color names.
	 */
	private static final Map colorMap;  
	
	static
	{
		FONT_SIZES.put(CSSConstants.XXSMALL, new Float(6.94));
		FONT_SIZES.put(CSSConstants.XSMALL, new Float(8.33));
		FONT_SIZES.put(CSSConstants.SMALL, new Float(10));
		FONT_SIZES.put(CSSConstants.LARGE, new Float(14.4));
		FONT_SIZES.put(CSSConstants.MEDIUM, new Float(12));
		FONT_SIZES.put(CSSConstants.XLARGE, new Float(17.28));
		FONT_SIZES.put(CSSConstants.XXLARGE, new Float(20.74));

		colorMap = new HashMap();
		colorMap.put("black", CSSHelper.getColorFromRGB("#000000"));
		colorMap.put("silver", CSSHelper.getColorFromRGB("#C0C0C0"));
		colorMap.put("gray", CSSHelper.getColorFromRGB("#808080"));
		colorMap.put("white", CSSHelper.getColorFromRGB("#FFFFFF"));
		colorMap.put("maroon", CSSHelper.getColorFromRGB("#800000"));
		colorMap.put("red", CSSHelper.getColorFromRGB("#FF0000"));
		colorMap.put("purple", CSSHelper.getColorFromRGB("#800080"));
		colorMap.put("fuchsia", CSSHelper.getColorFromRGB("#FF00FF"));
		colorMap.put("green", CSSHelper.getColorFromRGB("#008000"));
		colorMap.put("lime", CSSHelper.getColorFromRGB("#00FF00"));
		colorMap.put("olive", CSSHelper.getColorFromRGB("#808000"));
		colorMap.put("yellow", CSSHelper.getColorFromRGB("#FFFF00"));
		colorMap.put("navy", CSSHelper.getColorFromRGB("#000080"));
		colorMap.put("blue", CSSHelper.getColorFromRGB("#0000FF"));
		colorMap.put("teal", CSSHelper.getColorFromRGB("#008080"));
		colorMap.put("aqua", CSSHelper.getColorFromRGB("#00FFFF"));
		// for now color transparent corresponds to null, instead of Color(0, 0, 0, 0) 
		colorMap.put("transparent", null);
	}
	
	//***************************************
	// here are CSS properties that affect layout  
	public static String [] LayoutProperties = {
		CSSConstants.BORDER_WIDTH,
		CSSConstants.BORDER_STYLE,
		CSSConstants.BORDER_COLOR,
		CSSConstants.BORDER,
		CSSConstants.PADDING,
		CSSConstants.PADDING_LEFT,
		CSSConstants.PADDING_RIGHT,
		CSSConstants.PADDING_TOP,
		CSSConstants.PADDING_BOTTOM,
		CSSConstants.MARGIN,
		CSSConstants.MARGIN+"-left",
		CSSConstants.MARGIN+"-right",
		CSSConstants.MARGIN+"-top",
		CSSConstants.MARGIN+"-bottom", 
		CSSConstants.DISPLAY,
		CSSConstants.WIDTH,
		CSSConstants.HEIGHT,
		CSSConstants.LEFT,
		CSSConstants.RIGHT,
		CSSConstants.TOP,
		CSSConstants.BOTTOM};
	
	/**
	 * Expects exactly "#RRGGBB". Characters 1–2, 3–4 and 5 onward are each decoded as a hex byte,
	 * so "#C0C0C0" gives red 192, green 192 and blue 192.
	 */
	static Color getColorFromRGB(String rgb)
	{
		int red = Integer.decode ("#" + rgb.substring(1, 3)).intValue();
		int green = Integer.decode ("#" + rgb.substring(3, 5)).intValue();
		int blue = Integer.decode  ("#" + rgb.substring(5)).intValue();
		
		return new Color(red, green, blue);	
	}
	
	/**
	 * Pixels per inch used by getLength for absolute units, so 1in becomes 96 and 1pt becomes
	 * 96/72 ≈ 1.33.
	 */
	public final static int INCH_X = 96;
	public final static int INCH_Y = 96; 
	public final static int INCH = 96;
	
	/**
	 * Sentinel far outside any real length. getLength returns AUTO when a value has no usable
	 * unit, and getFontSize and getZIndex test for it.
	 */
	public final static int AUTO = -999999;
	public final static int INHERIT = -999998;
	
	public final static int LEFT = 2;
	public final static int CENTER = 0;	
	public final static int RIGHT = 4;
	public final static int JUSTIFY = 0;
	
	public final static int NONE = 0;
	public final static int UNDERLINE = 1;
	public final static int OVERLINE = 2;	
	public final static int LINETHROUGH = 3;
	public final static int BLINK = 4;
	
	public final static int STATIC = 0;
	public final static int RELATIVE = 1;
	public final static int ABSOLUTE = 2;
	public final static int FIXED = 3;
	
	public final static int INLINE = 1;
	public final static int BLOCK = 2;

	/**
	 * Border-style codes from getBorderStyle, with NONE (0) as the none code and the final
	 * default. The String and CSSValue overloads also return -1 when no style is recognised.
	 */
	public final static int HIDDEN = 1;	
	public final static int DOTTED = 2;
	public final static int DASHED = 3;
	public final static int SOLID = 4;
	public final static int DOUBLE = 5;
	public final static int GROOVE = 6;
	public final static int RIDGE  = 7;
	public final static int INSET = 8;
	public final static int OUTSET = 9;
	
	/**
	 * Pixel widths for thin, medium and thick; MEDIUM_WIDTH is also the default border width.
	 */
	public final static int THIN_WIDTH = 1;
	public final static int MEDIUM_WIDTH = 2;
	public final static int THICK_WIDTH = 3;
	
	/**
	 * getTextAlign and getTextDecoration return these when the property is absent or holds an
	 * unknown keyword.
	 */
	static int defaultTextAlign = LEFT;
	static int defaultTextDecoration = NONE;
	static int defaultPosition = STATIC;
	
	/**
	 * Maps display keywords to codes. table and any other keyword are missing, so getDisplay
	 * treats them as inline.
	 */
	private final static Map displayMap;	
	static {			
		displayMap = new HashMap();
		displayMap.put(CSSConstants.NONE, new Integer(0));
		displayMap.put(CSSConstants.INLINE, new Integer(1));
		displayMap.put(CSSConstants.BLOCK, new Integer(2));
	}
	
	// loaded by name on first use in getColorValue
	static Class cssValueImplClass = null;
		
	/**
	 * A value that is not an identifier makes getString return null, which matches no keyword and
	 * keeps the default LEFT.
	 */
	public static int getTextAlign(Map declaration)
	{
		String tav = CSSHelper.getString(declaration, CSSConstants.TEXT_ALIGN);
		int textAlign = defaultTextAlign;
		
		if (CSSConstants.LEFT.equals(tav))
			textAlign = CSSHelper.LEFT;
		else if (CSSConstants.RIGHT.equals(tav))
			textAlign = CSSHelper.RIGHT;
		else if (CSSConstants.CENTER.equals(tav))
			textAlign = CSSHelper.CENTER;
		else if (CSSConstants.JUSTIFY.equals(tav))
			textAlign = CSSHelper.JUSTIFY;

		return textAlign;
	}
	
	public static int getTextDecoration(Map declaration)
	{
		String td = CSSHelper.getString(declaration, CSSConstants.TEXT_DECORATION);
		int textDecoration = defaultTextDecoration;
		
		if (CSSConstants.NONE.equals(td))
			textDecoration = CSSHelper.NONE;
		else if (CSSConstants.UNDERLINE.equals(td))
			textDecoration = CSSHelper.UNDERLINE;
		else if (CSSConstants.OVERLINE.equals(td))
			textDecoration = CSSHelper.OVERLINE;
		else if (CSSConstants.LINE_THROUGH.equals(td))
			textDecoration = CSSHelper.LINETHROUGH;
		else if (CSSConstants.BLINK.equals(td))
			textDecoration = CSSHelper.BLINK;

		return textDecoration;
	}
	
	/**
	 * An absent or unknown value gives STATIC, e.g. position: sticky yields 0.
	 */
	public static int getPosition(Map declaration)
	{
		int position = CSSHelper.STATIC;
		String td = CSSHelper.getString(declaration, CSSConstants.POSITION);
		
		if (CSSConstants.STATIC.equals(td))
			position = CSSHelper.STATIC;
		else if (CSSConstants.RELATIVE.equals(td))
			position = CSSHelper.RELATIVE;
		else if (CSSConstants.ABSOLUTE.equals(td))
			position = CSSHelper.ABSOLUTE;
		else if (CSSConstants.FIXED.equals(td))
			position = CSSHelper.FIXED;

		return position;
	}	
	
	/**
	 * A percentage resolves against parentWidth, so 50% of 300 gives 150. auto or an absent width
	 * gives AUTO, -999999, after the int cast.
	 */
	public static int getWidth(Map declaration, int parentWidth)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.WIDTH, parentWidth);
	}
	
	public static int getHeight(Map declaration, int parentHeight)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.HEIGHT, parentHeight);		
	}

	/**
	 * Percentages resolve against 0 here, so a percentage offset yields 0; an absent offset yields
	 * AUTO.
	 */
	public static int getTop(Map declaration)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.TOP, 0);
	}

	public static int getLeft(Map declaration)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.LEFT, 0);
	}

	public static int getRight(Map declaration)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.RIGHT, 0);
	}

	public static int getBottom(Map declaration)
	{
		return (int)CSSHelper.getLength(declaration, CSSConstants.BOTTOM, 0);
	}

	public static String getString(Map declaration, String property)
	{
		CSSValue value = getValue(declaration, property);
		return getString(value);
	}

	/**
	 * Returns text only for identifier or string primitives. Numbers, lengths, colors, lists and
	 * null all give null, which lets the keyword comparisons in this class fall through to their
	 * defaults.
	 */
	public static String getString(CSSValue value)
	{
		String s = null;
		if(value != null && value.getCssValueType() == 
				CSSValue.CSS_PRIMITIVE_VALUE &&
				(((CSSPrimitiveValue)value).getPrimitiveType()==CSSPrimitiveValue.CSS_IDENT ||
				((CSSPrimitiveValue)value).getPrimitiveType()==CSSPrimitiveValue.CSS_STRING)) 
		{
			CSSPrimitiveValue v = (CSSPrimitiveValue)value;
			s = v.getStringValue();
		}
		return s;
	}
	
	public static int getDisplay(Map declaration)
	{		
		int display = CSSHelper.INLINE;
		String s = CSSHelper.getString(declaration, CSSConstants.DISPLAY);
		Integer i = (Integer)displayMap.get(s);
		if (s != null && i != null)
			display = i.intValue();
		return display;
	}

	/**
	 * Checks only the value type, so 50% is true while 50px or a keyword is false.
	 */
	public static boolean isPercentage(Map decl, String property)
	{
		CSSValue value = getValue(decl, property);
		return (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE) && 
			(((CSSPrimitiveValue)value).getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE);
	}
	
	/**
	 * Tries the keywords first, then a bare number 0, then a length. Any other value yields -1,
	 * because -1 is passed to getLength as the fallback and tells callers to keep looking. For
	 * example 3px gives 3, thick gives 3 and solid gives -1.
	 */
	protected static int getBorderWidth(CSSValue value)
	{
		int val = -1;
		String s = CSSHelper.getString(value);
		if (CSSConstants.THIN.equals(s))
			val = CSSHelper.THIN_WIDTH;
		else if (CSSConstants.MEDIUM.equals(s))
			val = CSSHelper.MEDIUM_WIDTH;
		else if (CSSConstants.THICK.equals(s))
			val = CSSHelper.THICK_WIDTH;
		else if (value != null && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
				&& ((CSSPrimitiveValue)value).getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER
				&& ((CSSPrimitiveValue)value).getFloatValue(CSSPrimitiveValue.CSS_NUMBER) == 0)
			val = 0;
		else
			val = (int)CSSHelper.getLength(value, -1, 0);
		return val;
	}

	/**
	 * Returns -1 when the property is absent. A percentage resolves against 255 (50% gives 127)
	 * and a pixel length keeps its number. Any other type, including a bare number, falls back to
	 * 0.
	 */
	public static int getAlphablend(Map decl)
	{
		CSSValue value = CSSHelper.getValue(decl, CSSConstants.ALPHABLEND);
		int ab = -1;
		if(value != null)
		{
		ab = (int)CSSHelper.getLength(value, 0, 255);
		}
		return ab;
	}

	/**
	 * border-width wins whenever it is present, even if it yields -1. Only when it is absent is
	 * the border shorthand list scanned, item by item, until one item yields a width, e.g. border:
	 * solid 4px red stops at 4px. A single-value border is not a list and is not scanned. A result
	 * still at -1 becomes MEDIUM_WIDTH.
	 */
	public static int getBorderWidth(Map decl)
	{
		CSSValue value = CSSHelper.getValue(decl, CSSConstants.BORDER_WIDTH);
		int bw = -1;
		if (value != null)
			bw = getBorderWidth(value);
		else
		{
			value = CSSHelper.getValue(decl, CSSConstants.BORDER);
			if (value != null && value.getCssValueType() == CSSValue.CSS_VALUE_LIST)
			{				
				CSSValueList vl = (CSSValueList)value;
				for (int x = 0; x < vl.getLength() && bw == -1; x++)
				{
					value = vl.item(x);
					bw = getBorderWidth(value);
				}
			}
		}
		if (bw == -1)
			bw = CSSHelper.MEDIUM_WIDTH;

		return bw;
	}
		
	/**
	 * null and unknown text give -1, which the Map overload takes as a signal to keep searching.
	 */
	protected static int getBorderStyle(String s)
	{
		int val = -1;
		if (s == null)
			val = -1;
		else if (CSSConstants.BS_NONE.equals(s)) // none
			val = CSSHelper.NONE;
		else if (CSSConstants.BS_HIDDEN.equals(s)) // hidden
			val = CSSHelper.HIDDEN;
		else if (CSSConstants.BS_DOTTED.equals(s)) // dotted
			val = CSSHelper.DOTTED;
		else if (CSSConstants.BS_DASHED.equals(s)) // dashed
			val = CSSHelper.DASHED;
		else if (CSSConstants.BS_SOLID.equals(s)) // solid
			val = CSSHelper.SOLID;
		else if (CSSConstants.BS_DOUBLE.equals(s)) // double
			val = CSSHelper.DOUBLE;
		else if (CSSConstants.BS_GROOVE.equals(s)) // groove
			val = CSSHelper.GROOVE;
		else if (CSSConstants.BS_RIDGE.equals(s)) // ridge
			val = CSSHelper.RIDGE;
		else if (CSSConstants.BS_INSET.equals(s)) // inset
			val = CSSHelper.INSET;
		else if (CSSConstants.BS_OUTSET.equals(s)) // outset
			val = CSSHelper.OUTSET;
		else
			val = -1;
		return val;
	}
	
	public static int getBorderStyle(CSSValue value)
	{
		int val = CSSHelper.NONE;
		String s = CSSHelper.getString(value);
		val = getBorderStyle(s);
		return val;
	}
	
	/**
	 * An absent border-style and an unrecognised one both give -1, and either case falls through
	 * to the border shorthand scan, where the first list item naming a style wins. For example
	 * border: 1px dashed gives DASHED, 3. With nothing found the result is NONE.
	 */
	public static int getBorderStyle(Map declaration)
	{
		int val = -1;
		CSSValue value = CSSHelper.getValue(declaration, CSSConstants.BORDER_STYLE);
		val = getBorderStyle(value);
		if(val == -1)
		{
			value = CSSHelper.getValue(declaration, CSSConstants.BORDER);
			if (value != null && value.getCssValueType() == CSSValue.CSS_VALUE_LIST)
			{
				CSSValueList vl = (CSSValueList)value;
				for (int x = 0; x < vl.getLength() && val == -1; x++)
				{
					value = vl.item(x);
					val = getBorderStyle(value);
				}
			}
		}
		if (val == -1)
			val = CSSHelper.NONE;
		return val;
	}
	
	/**
	 * Converts one rgb() channel to 0–255. A bare number is read as an integer from the parser's
	 * LexicalUnit, reached by reflection on the declared _value field of the parser's value class,
	 * which is looked up once and cached. A percentage is scaled, so 50% gives 127. Any other
	 * type, or any exception along the way, leaves 0.
	 */
	public static int getColorValue(CSSPrimitiveValue v)
	{
		int ret = 0;
		
		try	{
			switch (v.getPrimitiveType())	{

			case CSSPrimitiveValue.CSS_NUMBER:
				// classForName throws NoClassDefFoundError, an Error, which the catch of Exception
				// below does not absorb.
				if (cssValueImplClass == null)
					cssValueImplClass = CSSHelper.classForName("com.steadystate.css.dom.CSSValueImpl");
				Field f = cssValueImplClass.getDeclaredField("_value");
				f.setAccessible(true);
				LexicalUnit lu = (LexicalUnit)f.get(v);
				ret = lu.getIntegerValue();
				break;

			case CSSPrimitiveValue.CSS_PERCENTAGE:
				ret = (int) (v.getFloatValue((short)2) * 0xFF / 100);
				break;
			}
		} catch (Exception e) {
			// ignored, the value stays 0
		}
		
		return ret;
	}

	/**
	 * rgb() values are built channel by channel, e.g. rgb(100%, 0, 50%) gives Color(255, 0, 127).
	 * Identifiers go through colorMap, so unknown names, transparent, other value types and an
	 * absent property all give null.
	 */
	public static Color getColor(Map declaration, String property)
	{
		Color c = null;
		CSSValue color = CSSHelper.getValue(declaration, property);
		if (color != null)
		{
			if (color.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE && 
					((CSSPrimitiveValue) color).getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR){
				
				int blue = CSSHelper.getColorValue(((CSSPrimitiveValue) color).getRGBColorValue().getBlue());
				int red = CSSHelper.getColorValue(((CSSPrimitiveValue) color).getRGBColorValue().getRed());
				int green = CSSHelper.getColorValue(((CSSPrimitiveValue) color).getRGBColorValue().getGreen());
								c = new Color(red, green, blue);
			}
			else
			{
				c = (Color)colorMap.get(CSSHelper.getString(color));
			}
		}
		return c;   
	}
	
	public static Color getBorderColor(Map declaration)
	{
		return CSSHelper.getColor(declaration, CSSConstants.BORDER_COLOR);
	}
	
	public static Insets getPadding(Map declaration)
	{
		return CSSHelper.getInsets(declaration, CSSConstants.PADDING);
	}
	
	public static Insets getMargin(Map declaration)
	{
		return CSSHelper.getInsets(declaration, CSSConstants.MARGIN);
	}
	
	/**
	 * Unwraps the CSSProperty stored under the property name; a null map or a missing key gives
	 * null. Keys holding anything other than a CSSProperty, such as the PARENT_VISIBLE Boolean,
	 * must not be read through here, because the cast would fail.
	 */
	public static CSSValue getValue(Map declaration, String property)
	{
		CSSValue value = null;
		if(declaration != null && declaration.containsKey(property))
		{
			value = ((CSSProperty)declaration.get(property)).value;
		}
		
		return value;
	}
	
	protected static float getLength(Map declaration, String property, float pvalue)
	{
		return getLength(declaration, property, CSSHelper.AUTO, pvalue);
	}
	
	protected static float getLength(Map declaration, String property, float computedValue, float pvalue)
	{
		CSSValue value = CSSHelper.getValue(declaration, property);
		return getLength(value,  computedValue, pvalue);	
	}
	
	protected static float getLength(CSSValue value, float pvalue)
	{
		return getLength(value, CSSHelper.AUTO, pvalue);
	}
	
	//todo: need to set proper values for ems/exs and other type of measures
	protected static float getLength(CSSValue value, float computedValue, float pvalue)
	{
		// Converts a primitive length to pixels. pvalue is the base for percentages, and
		// computedValue is returned for null, for lists and for types outside the switch, such as
		// bare numbers or identifiers. Examples: 2em = 24, 12pt = 16, 1pc = 16, 2.54cm = 96, 25%
		// of 400 = 100.
		float l = computedValue;
		float ems = 12.0f;
		float exs = 8.0f;
		float pc = 0;
		CSSPrimitiveValue pv;
		
		if(value != null && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE)
		{
			pv = (CSSPrimitiveValue)value;
			// Each getFloatValue call asks for the same unit as its case label (3 is CSS_EMS, 5 is
			// CSS_PX and so on), so the DOM does no unit conversion.
			switch(((CSSPrimitiveValue)value).getPrimitiveType())
			{
			case CSSPrimitiveValue.CSS_EMS:
				l = ems*pv.getFloatValue((short)3);
				break;
			case CSSPrimitiveValue.CSS_EXS:
				l = exs*pv.getFloatValue((short)4);
				break;
			case CSSPrimitiveValue.CSS_PX:
				l = pv.getFloatValue((short)5);
				break;
			case CSSPrimitiveValue.CSS_CM:
				l = pv.getFloatValue((short)6) * CSSHelper.INCH_X/2.54f;
				break;
			case CSSPrimitiveValue.CSS_MM:
				l = pv.getFloatValue((short)7) * CSSHelper.INCH_X/25.4f;
				break;
			case CSSPrimitiveValue.CSS_IN:
				l = pv.getFloatValue((short)8) * CSSHelper.INCH_X;
				break;
			case CSSPrimitiveValue.CSS_PT:
				l = pv.getFloatValue((short)9) * CSSHelper.INCH_Y/72f;
				break;
			case CSSPrimitiveValue.CSS_PC:
				l = pv.getFloatValue((short)10) * CSSHelper.INCH_Y/6f;
				break;
			case CSSPrimitiveValue.CSS_PERCENTAGE:
				pc = pv.getFloatValue((short)2);
				l = pc*pvalue/100f;
				break;
			}
		}
				
		return l;
	}
	
	/**
	 * A list follows CSS shorthand order: two values give top/bottom then left/right, three give
	 * top, left/right, bottom, and four go clockwise from top. A single primitive fills all four
	 * sides, and a list of any other length leaves all zeros. The -left, -right, -top and -bottom
	 * properties are read only when the shorthand is absent. Non-length values and percentages
	 * become 0, since 0 is both the fallback and the percentage base.
	 */
	protected static Insets getInsets(Map declaration, String property)
	{
		Insets i = new Insets(0, 0, 0, 0);
		CSSValue value = CSSHelper.getValue(declaration, property);
		if(value != null)
		{
			int v = 0;
			switch(value.getCssValueType())
			{
			case CSSValue.CSS_VALUE_LIST:
				CSSValueList values = (CSSValueList)value;
				switch (values.getLength())
				{
				case 2:
					i.bottom = i.top = (int)CSSHelper.getLength(values.item(0), 0, 0);
					i.left = i.right = (int)CSSHelper.getLength(values.item(1), 0, 0);
					break;
				case 3:
					i.top = (int)CSSHelper.getLength(values.item(0), 0, 0);
					i.left =  i.right = (int)CSSHelper.getLength(values.item(1), 0, 0);
					i.bottom = (int)CSSHelper.getLength(values.item(2), 0, 0);
					break;
				case 4:
					i.top = (int)CSSHelper.getLength(values.item(0), 0, 0);
					i.right = (int)CSSHelper.getLength(values.item(1), 0, 0);
					i.bottom = (int)CSSHelper.getLength(values.item(2), 0, 0);
					i.left = (int)CSSHelper.getLength(values.item(3), 0, 0);
					break;
				}
				break;
			case CSSValue.CSS_PRIMITIVE_VALUE:
				int val = (int)CSSHelper.getLength(value, 0, 0);
				i.left = i.right = i.top = i.bottom = val;
				break;
			}
		}
		else
		{
			i.left = (int)CSSHelper.getLength(declaration, property+"-left", 0, 0); 
			i.right = (int)CSSHelper.getLength(declaration,property+"-right", 0, 0); 
			i.top = (int)CSSHelper.getLength(declaration,property+"-top", 0, 0); 
			i.bottom = (int)CSSHelper.getLength(declaration,property+"-bottom", 0, 0);
		}
		
		return i;
	}

	/**
	 * Starts at 400. bold gives 700, bolder and lighter keep 400, and a bare number is truncated,
	 * e.g. 650.5 gives 650.
	 */
	public static int getFontWeight(Map declaration)
	{
		int ret = 400;
		String s = CSSHelper.getString(declaration, CSSConstants.FONT_WEIGHT);
		if (CSSConstants.BOLD.equals(s))
			ret = 700;
		else if (CSSConstants.NORMAL.equals(s))
			ret = 400;
		else if (CSSConstants.BOLDER.equals(s) || CSSConstants.LIGHTER.equals(s)) 
			;
		else {
			CSSValue value = CSSHelper.getValue(declaration, CSSConstants.FONT_WEIGHT);

			if (value != null && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
					&& ((CSSPrimitiveValue) value).getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {
				ret = (int) (((CSSPrimitiveValue) value).getFloatValue((short) 1));
			}
		}
		return ret;
	}
	
	/**
	 * Keyword sizes come from FONT_SIZES. Anything else goes through getLength with pFontSize as
	 * the percentage base, so 150% of 12 gives 18. A result of AUTO, as for larger, smaller or an
	 * absent property, falls back to medium, 12.
	 */
	public static float getFontSize(Map declaration, int pFontSize)
	{
		float ret = 0;
		CSSValue value = CSSHelper.getValue(declaration, CSSConstants.FONT_SIZE);
		//first check predefined values
		Float i = (Float)FONT_SIZES.get(CSSHelper.getString(value));
		if(i != null)
			ret = i.floatValue();
		else
		{
			//check lengths
			ret = CSSHelper.getLength(value, pFontSize);
			if(ret == CSSHelper.AUTO)
			{
				ret = ((Float)FONT_SIZES.get(CSSConstants.MEDIUM)).floatValue();
			}
		}
		return ret;
	}
	
	/**
	 * Test whether the given CSS block declaration contains any property that
	 * affects element layout.
	 * @param declaration -  css declaration block
	 * @return true if the block contains layout properties, false otherwise.
	 */
	public static boolean hasLayoutProperty(Map declaration)
	{
		// Only the presence of a key counts, whatever its value, so a declaration holding just
		// margin-top returns true.
		for (int i = 0; i < LayoutProperties.length; i++)
		{
			if (declaration.containsKey(LayoutProperties[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns AUTO when absent or not a number.
	 */
	public static int getZIndex(Map declaration)
	{
		CSSValue v  = getValue(declaration, CSSConstants.Z_INDEX);
		int zindex = CSSHelper.AUTO;
		if(v != null && v.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
				&& ((CSSPrimitiveValue)v).getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER)
		{
			CSSPrimitiveValue pv = (CSSPrimitiveValue)v;
			// A fractional number is truncated, e.g. 2.9 gives 2.
			zindex = (int)pv.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
		}
		return zindex;	
	}
	
	public static boolean getParentVisisble(Map declaration)
	{
		// PARENT_VISIBLE is stored as a raw Boolean rather than a CSSProperty, so it is read
		// straight from the map; when it is absent the result is visible.
		Boolean b = (Boolean)declaration.get(CSSConstants.PARENT_VISIBLE);
		return b != null ? b.booleanValue() : true;
	}

	/**
	 * Only the exact text hidden hides; collapse, visible or an absent property all return true.
	 */
	public static boolean getVisibility(Map declaration)
	{
		CSSValue v  = getValue(declaration, CSSConstants.VISIBILITY);
		if(v != null && v.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE)
		{
			CSSPrimitiveValue pv = (CSSPrimitiveValue)v;
			if(CSSConstants.HIDDEN.equals(pv.getStringValue()))
				return false;
			
		}
		return true;
	}
	
	
	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError and keeps its message.
	 */
	static Class classForName(String className) 
	{
		Class cls;
		
        try {
	                cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
		
	}
 
}
