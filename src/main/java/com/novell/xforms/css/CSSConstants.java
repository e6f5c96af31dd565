/*
 * Collects CSS property names and keyword values as string constants. Code reading a declaration
 * map uses them to look up a property by key and to compare a value's identifier text with equals.
 * Several constants share the same text, such as BS_NONE and NONE or BS_HIDDEN and HIDDEN; they
 * differ only in which property they belong to, so a comparison cannot tell them apart. CSSHelper
 * uses them both as map keys and as the keyword text it turns into its own integer codes.
 */
package com.novell.xforms.css;

public interface CSSConstants 
{
	/**
	 * Property names in lowercase CSS spelling double as keys of the declaration map that
	 * CSSHelper.getValue reads, so a key spelled any other way is simply not found.
	 */
	public static final String FONT_WEIGHT = "font-weight";
	public static final String FONT_SIZE = "font-size";	
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";	
	public static final String COLOR = "color";
	public static final String BACKGROUND_COLOR = "background-color";
	public static final String TEXT_ALIGN = "text-align";
	public static final String TEXT_DECORATION = "text-decoration";
	/**
	 * LEFT, RIGHT, TOP and BOTTOM serve two roles: text-align keywords in getTextAlign, and the
	 * property names that getLeft, getRight, getTop and getBottom read.
	 */
	public static final String LEFT = "left";
	public static final String RIGHT = "right";
	public static final String CENTER = "center";
	public static final String JUSTIFY = "justify";
	public static final String INHERIT = "inherit";
	public static final String BOLD = "bold";
    public static final String NORMAL = "normal";
    public static final String BOLDER = "bolder";
    public static final String LIGHTER = "lighter";
    public static final String NONE = "none";
    public static final String UNDERLINE = "underline";
    public static final String OVERLINE = "overline";
    public static final String LINE_THROUGH = "line-through";
    public static final String BLINK = "blink";
    public static final String DISPLAY = "display";
    public static final String POSITION = "position";
    public static final String STATIC = "static";
    public static final String RELATIVE = "relative";
    public static final String ABSOLUTE = "absolute";
    public static final String FIXED = "fixed";
    /**
     * Border-width keywords; getBorderWidth maps thin, medium and thick to 1, 2 and 3 pixels.
     * MEDIUM is also the medium key in CSSHelper.FONT_SIZES.
     */
    public static final String THIN = "thin";
    public static final String MEDIUM = "medium";
    public static final String THICK = "thick";
    public static final String BORDER = "border";
    public static final String BORDER_STYLE = "border-style";
    public static final String BORDER_WIDTH = "border-width";
    public static final String BORDER_COLOR = "border-color";
    /**
     * Not a standard CSS property; getAlphablend resolves a percentage of it against 255, so 50%
     * gives 127.
     */
    public static final String ALPHABLEND = "alphablend";
    public static final String Z_INDEX = "z-index";
    /**
     * Border-style keywords matched by CSSHelper.getBorderStyle; a value text matching none of
     * them counts as no style.
     */
    public static final String BS_NONE = "none";
    public static final String BS_HIDDEN = "hidden";
    public static final String BS_DOTTED = "dotted";
    public static final String BS_DASHED = "dashed";
    public static final String BS_SOLID = "solid";
    public static final String BS_DOUBLE = "double";
    public static final String BS_GROOVE = "groove";
    public static final String BS_RIDGE = "ridge";
    public static final String BS_INSET = "inset";
    public static final String BS_OUTSET = "outset";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String INLINE = "inline";
    public static final String BLOCK = "block";
    public static final String TABLE = "table";
    public static final String PADDING_TOP = "padding-top";
    public static final String PADDING_LEFT = "padding-left";
    public static final String PADDING_BOTTOM = "padding-bottom";
    public static final String PADDING_RIGHT = "padding-right";
    public static final String PADDING = "padding";
    public static final String MARGIN = "margin";
    /**
     * Font-size keywords. CSSHelper.FONT_SIZES maps each of them except LARGER and SMALLER, so
     * those two fall through getLength to AUTO and end at the medium size in getFontSize.
     */
    public static final String XXSMALL = "xx-small";
    public static final String XSMALL = "x-small";
    public static final String SMALL = "small";
    public static final String LARGE = "large";
    public static final String XLARGE = "x-large";
    public static final String XXLARGE = "xx-large";
    public static final String LARGER = "larger";
    public static final String SMALLER = "smaller";	
    public static final String ACTIVE = "active";
    public static final String FOCUS = "focus";
    public static final String HOVER = "hover";
    public static final String ENABLED = "enabled";
    public static final String DISABLED = "disabled";
    public static final String REQUIRED = "required";
    public static final String OPTIONAL = "optional";
    public static final String VALID = "valid";
    public static final String INVALID = "invalid";
    public static final String CONTROL = "control";
    public static final String REPEAT_ITEM = "repeat-item";
    public static final String REPEAT_INDEX = "repeat-index";
    public static final String CURSOR = "cursor";
    public static final String CURSOR_CROSSHAIR = "crosshair";
    public static final String CURSOR_DEFAULT = "default";
    public static final String CURSOR_POINTER = "pointer";
    public static final String CURSOR_MOVE = "move";
    public static final String CURSOR_TEXT = "text";
    public static final String CURSOR_WAIT = "wait";
    public static final String CURSOR_HELP = "help";
    public static final String CURSOR_HAND = "hand";
    /**
     * getVisibility returns false only when this property's value text equals HIDDEN; any other
     * value, or no value at all, counts as visible.
     */
    public static final String VISIBILITY = "visibility";
    public static final String VISIBLE = "visible";
    public static final String HIDDEN = "hidden";
    //  not a real CSS property
    public static final String PARENT_VISIBLE = "parentVisible";

}
