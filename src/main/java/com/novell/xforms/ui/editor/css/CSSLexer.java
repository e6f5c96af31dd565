package com.novell.xforms.ui.editor.css;

import com.novell.xforms.ui.editor.AbstractLexer;
import com.novell.xforms.ui.editor.Token;

import java.awt.Color;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/** 
 * The CSSLexer implements a lexer for CSS files.
 * 
 */
public class CSSLexer extends AbstractLexer
{
	/*************************************************
	 *                state constants
	 *************************************************/
	/**
	 * Initial State
	 */
	public final static int STATE_INIT 		= 0x0;

	/**
	 * In a @media { block
	 */	
	public final static int STATE_MEDIA 	= 0x1;

	/**
	 * In a ruleset { block
	 */		
	public final static int STATE_RULESET 	= 0x2;

	/**
	 * In a parenthesis ( block
	 */		
	public final static int STATE_PARAN		= 0x4;

	/*************************************************
	 *                token constants
	 *************************************************/	
	/**
	 * A space character.
	 */
	public final static int S 						= 0;
	/**
	 * Misc. text (no op)
	 */	
	public final static int TEXT					= 1;
	/**
	 * A comment
	 */	
	public final static int COMMENT 				= 2;
	/**
	 * A CDC -->
	 */	
	public final static int CDC						= 3;
	/**
	 * A CDO <!--
	 */	
	public final static int CDO 					= 4;
	/**
	 * A ~= token
	 */	
	public final static int INCLUDES 				= 5;
	/**
	 * A |= token
	 */	
	public final static int DASHMATCH 				= 6;
	/**
	 * A single or double quoted string
	 */	
	public final static int STRING 					= 7;
	/**
	 * An identifier
	 */	
	public final static int IDENT 					= 8;
	/**
	 * A hash # type field.
	 */	
	public final static int HASH					= 9;
	/**
	 * A css/style @import keyword.
	 */		
	public final static int IMPORT_SYM				= 10;
	/**
	 * A css/style @page keyword.
	 */		
	public final static int PAGE_SYM				= 11;
	/**
	 * A css/style @media keyword.
	 */		
	public final static int MEDIA_SYM 				= 12;
	/**
	 * A css/style @font-face keyword.
	 */		
	public final static int FONT_FACE_SYM 			= 13;
	/**
	 * A css/style @charset keyword.
	 */		
	public final static int CHARSET_SYM 			= 14;
	/**
	 * A css/style @ following keyword.
	 */		
	public final static int ATKEYWORD_SYM 			= 15;	
	/**
	 * A css/style !important keyword.
	 */		
	public final static int IMPORTANT_SYM 			= 16;		

//dimensions

	/**
	 * A css/style length in 'em'
	 */		
	public final static int EMS	 			= 17;	
	/**
	 * A css/style length in 'ex'
	 */		
	public final static int EXS 			= 18;
	/**
	 * A css/style length in px, cm, mm, in, pt, or pc
	 */		
	public final static int LENGTH 			= 19;
	/**
	 * A css/style angle in deg, rad, or grad
	 */		
	public final static int ANGLE 			= 20;
	/**
	 * A css/style time in ms or s
	 */		
	public final static int TIME 			= 21;
	/**
	 * A css/style frequency in hz, kHz
	 */		
	public final static int FREQ 			= 22;
	/**
	 * A css/style dimensionalized value
	 */		
	public final static int DIMEN 			= 23;
	/**
	 * A css/style value expressed in %
	 */		
	public final static int PERCENTAGE		= 24;
	/**
	 * A css/style naked number
	 */		
	public final static int NUMBER 			= 25;
	/**
	 * A css function and keyword (or tag), without any space between the name and the first parenthesis.
	 */		
	public final static int FUNCTION 		= 26;
	/**
	 * A '*' universal selector.
	 */		
	public final static int UNI_SELECTOR 	= 27;
	/**
	 * A { brace.
	 */		
	public final static int LBRACK 			= 28;
	/**
	 * A } brace.
	 */		
	public final static int RBRACK 			= 29;
	/**
	 * A ) paranthesis
	 */		
	public final static int RPARAN 			= 30;
	/**
	 * A css property
	 */		
	public final static int PROPERTY 		= 31;
	/**
	 * A css pseudo class
	 */		
	public final static int PSEUDO_CLASS 	= 32;		
	/**
	 * A css pseudo element
	 */		
	public final static int PSEUDO_ELEMENT 	= 33;		

	/**
	 * Check if the argument is a whitespace character or not.
	 */
	private boolean isWhitespace(char ch) 
	{
		return ch == ' ' || ch == '\n' || ch == '\r' || ch == '\f' || ch == '\t';
	}

	/**
	 * check if EOF char is being processed
	 */
	private boolean isDone(char ch) 
	{
		return ch == (char) -1;
	}	  

	/**
	 * Emptied at the start of every nextToken call; it collects the word after '!' or '@', or a
	 * number's unit suffix, for keyword matching.
	 */
	StringBuffer buf = new StringBuffer();
	
  /**
   * get the next token
   */		
  protected int nextToken() {
    char ch;
    buf.setLength(0);

	ch = peekChar();
	switch(ch)
	{
		case '\t':
		case '\n':
		case '\f':
		case '\r':
		case ' ':
			// Each whitespace character is its own S token; runs are not merged.
			popChar();
			return S;

		case '!':
			{
				popChar();
				while (isWhitespace(ch = peekChar()) && !isDone(ch)) {
				  popChar();
				}
				ch = peekChar();
				if (!isDone(ch) && 'a' <= ch && ch <= 'z' ||
					'A' <= ch && ch <= 'Z' ||
					'\u0200' <= ch && ch <= '\uFFFE' ||
					ch == '-')
				{
					buf.append(popChar());
					while (nmchar(ch = peekChar()))
					{
						buf.append(popChar());
					}
				}
				// Matched case-sensitively, unlike the @-words; anything else after '!', including
				// a bare '!', is TEXT.
				if (buf.toString().equals("important"))
					return IMPORTANT_SYM;
				else
					return TEXT;
			}

		case ')':
			popChar();
			// One flag, not a depth count: the first ')' after a FUNCTION clears it, and any
			// further ')' comes out as TEXT.
			if ((getState()&STATE_PARAN) != 0)
			{
				setState(getState()&~STATE_PARAN);
				return RPARAN;
			}
			else
				return TEXT;

		case '*':
			popChar();
			// The state is compared exactly, so inside any block, even an @media block, '*' is
			// TEXT.
			if (getState() == STATE_INIT)
				return UNI_SELECTOR;
			else 
				return TEXT;
			
		case '#':
			{
				popChar();
				// The hash runs to the next whitespace, brace, ';' or the end of input.
				while (!isWhitespace(ch = peekChar()) && !isDone(ch) &&
					   ch != '{' && ch != '}' && ch != ';') {
				  popChar();
				}
				return HASH;
			}

		case '-':
			// A '-' that does not start '-->' goes to defaultPro, which handles names and negative
			// numbers such as '-2px'.
			if (peekChar(1) == '-' && peekChar(2) == '>')
			{
				popChar(3);
				return CDC;
			}
			else
				return defaultPro(ch);
		case '<':
			if (peekChar(1) == '!' && peekChar(2) == '-' && peekChar(3) == '-')
			{
				popChar(4);
				return CDO;
			}
			else
				return defaultPro(ch);
		case '|':
			if (peekChar(1) =='=')
			{
				popChar(2);
				return DASHMATCH;
			}
			else
			{
				popChar();
				return TEXT;
			}
		case '~':
			if (peekChar(1) =='=')
			{
				popChar(2);
				return INCLUDES;
			}
			else
			{
				popChar();
				return TEXT;
			}
		case '"': //string handling
		case '\'':
		 	{
				char delim = popChar();
				// A string ends at its delimiter, at end of input, or before any whitespace other
				// than a plain space, so an unclosed quote stops at the line break. The closing
				// quote is consumed only if found.
				while (
					((ch = peekChar()) != delim && 
					 (ch == ' ' || !isWhitespace(ch)) 
						&& !isDone(ch))) 
				{
				  popChar();
				}
				if (ch == delim)
					popChar();
				return STRING;
			}
		case '@'://at words
			popChar();
			ch = peekChar();
			// A bare '@' leaves buf empty and yields ATKEYWORD_SYM. Names are lowercased, so
			// '@MEDIA' is MEDIA_SYM.
			if (nmstart(ch))
			{
				buf.append(popChar());
				while (nmchar(ch = peekChar()))
				{
					buf.append( popChar() );
				}
			}
			String sym = buf.toString().toLowerCase();
			if ("import".equals(sym))
				return IMPORT_SYM;
			else if ("page".equals(sym))
				return PAGE_SYM;
			else if ("media".equals(sym))
				return MEDIA_SYM;
			else if ("font-face".equals(sym))
				return FONT_FACE_SYM;
			else if ("charset".equals(sym))
				return CHARSET_SYM;
			else
				return ATKEYWORD_SYM;
		case '/':
			if (peekChar(1) == '*') 
			{
				return scanComment();
			}
			// A lone '/' falls through to defaultPro, which returns it as one TEXT character.
			break;
		case '{':
			// Walk back to the nearest MEDIA_SYM or '}'. If MEDIA_SYM is nearer and no @media
			// block is open, this brace opens the media block; otherwise it opens a ruleset. E.g.
			// '@media print {' gives STATE_MEDIA, and a following 'p {' gives
			// STATE_MEDIA|STATE_RULESET = 3.
			if ((getState()&STATE_RULESET) == 0)
			{
				//find out where we are in the language
				Token temp = previous;
				while (temp != null)
				{
					int type = temp.getToken();
					if (type == MEDIA_SYM || type == RBRACK)
						break;
					else 
						temp = temp.getPreviousToken();
				}
				if (temp != null && (getState()&STATE_MEDIA) == 0 &&
					 temp.getToken() == MEDIA_SYM)
				{
					setState(getState()|STATE_MEDIA);
				}
				else
				{
					setState(getState()|STATE_RULESET);
				}
			}
			else
			{
				// Inside a ruleset the flag stays as it is; nested braces are not counted.
				setState(getState()|STATE_RULESET);
			}
			popChar();
			return LBRACK;
		case '}':
			// The inner block closes first: in state 3 the first '}' clears the ruleset flag and
			// the next clears the media flag. A '}' with neither flag set leaves the state alone.
			if ((getState()&STATE_RULESET) != 0)
				setState((getState()&~STATE_RULESET));
			else if ((getState()&STATE_MEDIA) != 0)
				setState((getState()&~STATE_MEDIA));
			popChar();
			return RBRACK;
	}
	return defaultPro(ch);
  }
  
  private boolean nmstart(char ch)
  { 
	return 'a' <= ch && ch <= 'z' ||
		   'A' <= ch && ch <= 'Z' ||
		   '\u0200' <=ch && ch <= '\uFFFE' ||
		   ch == '-';
  }	
	
  private boolean nmchar(char ch)
  {
	return 'a' <= ch && ch <= 'z' ||
		   'A' <= ch && ch <= 'Z' ||
		   '\u0200' <=ch && ch <= '\uFFFE' ||
		   ch == '-' ||
		   '0' <= ch && ch <= '9';  
  }
  
  /**
   * the default processor as the states change
   */
  private int defaultPro(char ch)
  {
	// Past the first character, a name continues on anything Character.isLetter or isDigit
	// accepts, which is wider than nmchar.
	if (nmstart(ch) && !(ch == '-' && Character.isDigit(peekChar(1))))
	{
		popChar();
		while (
				Character.isLetter((ch = peekChar())) || 
	 			Character.isDigit(ch) ||
	 			ch == '-' ||
	 			'\u0200' <=ch && ch <= '\uFFFE'
	 			)
		{	
	  		popChar();
		}
		
		// The '(' must follow the name directly, as in 'url(', to make a FUNCTION; it is consumed
		// and sets STATE_PARAN.
		if (ch == '(')
		{ //function
			popChar();
			setState(getState()|STATE_PARAN);
			return FUNCTION;
		}
		else
		{
			if ((getState()&STATE_RULESET) != 0)
			{
				// Lookahead only: the whitespace and ':' stay unread and come out later as S and
				// TEXT tokens.
				int la = 0;
				while (isWhitespace((ch = peekChar(la)))) 
				{
					la++;
				}
					
				if (peekChar(la) == ':')
					return PROPERTY;
				else 
					return IDENT;
			}
			else
			{
				// Here the ':' must follow the name directly. It, an optional second ':', and the
				// name after them join this token, e.g. 'x::y' is one PSEUDO_ELEMENT.
				if (ch == ':')
				{	//pseudo class or pseudo element
					popChar();
					int ret = PSEUDO_CLASS;
					if (peekChar() == ':')
					{
						popChar();
						ret = PSEUDO_ELEMENT;
					}
					while (nmchar(peekChar()))
					{
						popChar();
					}					
					return ret;
				}
				else
				{
					return IDENT;
				}
			}
		}
	}
	else if (Character.isDigit(ch) || ch == '-' && Character.isDigit(peekChar(1)))
	{
		// Entered on a digit, or on a '-' directly before a digit. This consumes that first
		// character, then the integer part and an optional '.' with its fraction.
		popChar(); //throw away number character
		while (Character.isDigit(ch = peekChar())) 
		{	
			popChar();
		}
		
		if (ch == '.')
		{
			popChar(); //throw away number character
			while (Character.isDigit(ch = peekChar())) 
			{	
				popChar();
			}			
		}
		int i =0;
		//look ahead at a possible unit suffix without consuming it
		while (nmchar(ch = peekChar(i)))
		{
			buf.append(ch);
			i++;
		}
		if (i == 0 && ch == '%')
		{
			buf.append(ch);
			i++;
		}
		int ret = NUMBER;
		String s = buf.toString().toLowerCase();
		if ("em".equals(s))
			ret = EMS;
		else if ("ex".equals(s)) 
			ret = EXS;
		else if ("px".equals(s))
			ret = LENGTH;
		else if ("cm".equals(s))
			ret = LENGTH;
		else if ("mm".equals(s))
			ret = LENGTH;
		else if ("in".equals(s))
			ret = LENGTH;
		else if ("pt".equals(s))
			ret = LENGTH;
		else if ("pc".equals(s))
			ret = LENGTH;			
		else if ("deg".equals(s))
			ret = ANGLE;
		else if ("rad".equals(s))
			ret = ANGLE;						
		else if ("grad".equals(s))
			ret = ANGLE;
		else if ("ms".equals(s))
			ret = TIME;
		else if ("s".equals(s))
			ret = TIME;
		else if ("hz".equals(s))
			ret = FREQ;
		else if ("khz".equals(s))
			ret = FREQ;
		else if ("%".equals(s))
			ret = PERCENTAGE;
		else if (s.length() > 0 && nmstart(s.charAt(0)))
			ret = DIMEN;
		// Digits are already consumed, so any non-empty suffix is '%' or starts with a name character
		// and gets a unit type. NUMBER therefore means no suffix, and nothing more is popped. E.g. for
		// '12.5px', '12.5' is consumed and 'px' is peeked with i = 2, giving LENGTH and
		// popChar(2); '10PX' is also LENGTH.
		if (ret != NUMBER)
			popChar(i);
		return ret;
				
	}
	else
	{
  		popChar();
  		return TEXT;
	}
  }

  /**
   * scan for a comment.
   */
  public int scanComment() 
  {
    popChar();
    popChar();
    char c1 = peekChar();
    char c2 = peekChar(1);
    while (true) 
    {
      if (c1 == '*' && c2 == '/') 
      {
        popChar();
        popChar();
        return COMMENT;
      }
      // An unclosed comment runs to the end of input and is still a COMMENT.
      if (isDone(c1))
	    return COMMENT;
      if (isDone(c2))
        break;
      popChar();
      c1 = peekChar();
      c2 = peekChar(1);
    }
    popChar();
    return COMMENT;
  }

	/**
	 * get the attributes for a certain token
	 */	  
  	public MutableAttributeSet getAttributeSet(int tokenCode) {
	    // A new set is made on every call. Tokens not listed, such as S, TEXT, braces, CDO, CDC,
	    // INCLUDES and DASHMATCH, are drawn black.
	    MutableAttributeSet set = new SimpleAttributeSet();
	    switch (tokenCode) {
	      case COMMENT:
			  set.addAttribute(StyleConstants.Foreground, new Color(0,0,130));
			  set.addAttribute(StyleConstants.Bold, true);
  			  break;
	      case STRING:
			  set.addAttribute(StyleConstants.Foreground, new Color(0,130,0));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;
	      case PROPERTY:
			  set.addAttribute(StyleConstants.Foreground, new Color(0,130,0));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;			  
	      case IDENT:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,0,0));
			  break;

	      case UNI_SELECTOR:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,130,130));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;
		  //pseudo class pseudo element
			  
	      case PSEUDO_CLASS:
			  set.addAttribute(StyleConstants.Foreground, new Color(30,30,30));
			  set.addAttribute(StyleConstants.Bold, false);
			  break;

	      case PSEUDO_ELEMENT:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,130,130));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;
			  
	      case HASH:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,0,0));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;
	      case IMPORT_SYM:
	      case CHARSET_SYM:
	      case PAGE_SYM:
	      case FONT_FACE_SYM:
	      case IMPORTANT_SYM:
	      case MEDIA_SYM:
	      case ATKEYWORD_SYM:
			  set.addAttribute(StyleConstants.Foreground, new Color(0,0,130));
			  set.addAttribute(StyleConstants.Bold, false);
			  break;
			  
	      case LENGTH:
	      case EMS:
	      case EXS:
	      case ANGLE:
	      case TIME:
  			  //no break - should get treated like a number and dimension as well
	      case FREQ:
	      case PERCENTAGE:
		  	  set.addAttribute(StyleConstants.Bold, true);
	   	  // DIMEN and NUMBER get the colour only, without bold.
	   	  case DIMEN:
	      case NUMBER:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,0,130));
			  break;
	      case FUNCTION:
	      case RPARAN:
			  set.addAttribute(StyleConstants.Foreground, new Color(130,0,0));
			  set.addAttribute(StyleConstants.Bold, true);
			  break;
			   
	      default:			  
			  set.addAttribute(StyleConstants.Foreground, Color.black);
	    }
	    return set;
  
	}

  	public int getInitialState() {
		return STATE_INIT;
	}	

}
