package com.novell.xforms.ui.editor.xml;

import com.novell.xforms.ui.editor.AbstractLexer;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The XMLLexer implements a lexer for XML documents. Its state tells whether the scan is inside
 * a tag or in content.
 */
public class XMLLexer extends AbstractLexer
{
	/** In character content. */
	public final static int STATE_CONTENT = 0x0;
	/** Inside a start or end tag, after its name. */
	public final static int STATE_TAG = 0x1;

	/** Character data. */
	public final static int TEXT = 0;
	/** A start or end tag name with its "&lt;" or "&lt;/". */
	public final static int TAG = 1;
	/** An attribute name. */
	public final static int ATTRIBUTE = 2;
	/** A quoted attribute value. */
	public final static int VALUE = 3;
	/** A comment. */
	public final static int COMMENT = 4;
	/** A processing instruction, XML declaration or DOCTYPE. */
	public final static int PI = 5;
	/** The "&gt;" or "/&gt;" that closes a tag. */
	public final static int TAG_END = 6;
	/** White space inside a tag. */
	public final static int S = 7;
	/** A CDATA section. */
	public final static int CDATA = 8;
	/** An entity or character reference. */
	public final static int ENTITY = 9;

	private boolean isDone(char ch)
	{
		return ch == Character.MAX_VALUE;
	}

	private boolean isWhitespace(char ch)
	{
		return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t';
	}

	private boolean nmchar(char ch)
	{
		return !isDone(ch) && (Character.isLetterOrDigit(ch) || ch == '-' || ch == '_' || ch == '.' || ch == ':');
	}

	private boolean startsWith(String s)
	{
		for (int i = 0; i < s.length(); i++)
			if (peekChar(i) != s.charAt(i))
				return false;
		return true;
	}

	/**
	 * Consumes up to and including the end marker, or to the end of input.
	 */
	private void scanTo(String end)
	{
		while (!isDone(peekChar()) && !startsWith(end))
			popChar();
		popChar(isDone(peekChar()) ? 0 : end.length());
	}

	protected int nextToken()
	{
		char ch = peekChar();
		if (getState() == STATE_TAG)
		{
			if (isWhitespace(ch))
			{
				while (isWhitespace(peekChar()))
					popChar();
				return S;
			}
			if (ch == '>' || (ch == '/' && peekChar(1) == '>') || (ch == '?' && peekChar(1) == '>'))
			{
				popChar(ch == '>' ? 1 : 2);
				setState(STATE_CONTENT);
				return TAG_END;
			}
			if (ch == '"' || ch == '\'')
			{
				popChar();
				while (!isDone(peekChar()) && peekChar() != ch && peekChar() != '<')
					popChar();
				if (peekChar() == ch)
					popChar();
				return VALUE;
			}
			if (nmchar(ch))
			{
				while (nmchar(peekChar()))
					popChar();
				return ATTRIBUTE;
			}
			popChar();
			return TEXT;
		}
		if (ch == '<')
		{
			if (startsWith("<!--"))
			{
				popChar(4);
				scanTo("-->");
				return COMMENT;
			}
			if (startsWith("<![CDATA["))
			{
				scanTo("]]>");
				return CDATA;
			}
			if (startsWith("<?") || startsWith("<!"))
			{
				scanTo(">");
				return PI;
			}
			popChar();
			if (peekChar() == '/')
				popChar();
			while (nmchar(peekChar()))
				popChar();
			setState(STATE_TAG);
			return TAG;
		}
		if (ch == '&')
		{
			popChar();
			while (nmchar(peekChar()) || peekChar() == '#')
				popChar();
			if (peekChar() == ';')
				popChar();
			return ENTITY;
		}
		popChar();
		while (!isDone(ch = peekChar()) && ch != '<' && ch != '&')
			popChar();
		return TEXT;
	}

	/**
	 * get the attributes for a certain token
	 */
	public MutableAttributeSet getAttributeSet(int tokenCode)
	{
		MutableAttributeSet set = new SimpleAttributeSet();
		switch (tokenCode)
		{
			case TAG:
			case TAG_END:
				set.addAttribute(StyleConstants.Foreground, new Color(0, 0, 130));
				set.addAttribute(StyleConstants.Bold, true);
				break;
			case ATTRIBUTE:
				set.addAttribute(StyleConstants.Foreground, new Color(130, 0, 0));
				break;
			case VALUE:
				set.addAttribute(StyleConstants.Foreground, new Color(0, 130, 0));
				break;
			case COMMENT:
				set.addAttribute(StyleConstants.Foreground, new Color(130, 130, 130));
				set.addAttribute(StyleConstants.Italic, true);
				break;
			case PI:
			case CDATA:
			case ENTITY:
				set.addAttribute(StyleConstants.Foreground, new Color(130, 0, 130));
				break;
			default:
				set.addAttribute(StyleConstants.Foreground, Color.black);
		}
		return set;
	}

	public int getInitialState()
	{
		return STATE_CONTENT;
	}
}
