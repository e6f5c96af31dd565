package com.novell.xforms.xplorer;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

/**
 * Address field that completes what is typed: after a character is typed at the end, the
 * look-ahead's longer answer is filled in and its added tail selected, so that typing on
 * replaces it.
 */
public class NavigationTextField extends JTextField {

  /**
   * Gives the completion of a typed key, or null.
   */
  public interface TextLookAhead {
    String doLookAhead( String key );
  }

  protected TextLookAhead lookAhead;

  public NavigationTextField( int columns, TextLookAhead lookAhead ) {
    super( columns );
    this.lookAhead = lookAhead;
  }

  public void replaceSelection( String content ) {
    super.replaceSelection( content );
    String key = getText();
    if ( lookAhead == null || content == null || content.length() == 0 || key.length() == 0
         || getCaretPosition() != key.length() ) {
      return;
    }
    String match = lookAhead.doLookAhead( key );
    if ( match != null && match.length() > key.length() && match.startsWith( key ) ) {
      try {
        getDocument().insertString( key.length(), match.substring( key.length() ), null );
        select( key.length(), match.length() );
      } catch ( BadLocationException e ) {
        // the text changed under us; leave it as typed
      }
    }
  }
}
