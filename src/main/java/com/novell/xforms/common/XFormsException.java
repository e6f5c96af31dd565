/*
 * Checked exception carrying an optional nested cause and an optional user data object. The cause
 * is kept only in causedException and is not passed to Exception, so it is read through
 * getNestedException. Both printStackTrace overloads print this trace, then "Caused by:" and the
 * cause's trace, holding the stream's lock so no other writer interleaves.
 */
package com.novell.xforms.common;

import java.io.PrintStream;
import java.io.PrintWriter;

public class XFormsException extends Exception {
 protected Throwable causedException;
 protected Object userData;

  public XFormsException() {
    super();
  }

  public XFormsException(String message) {
    super(message);
  }
  
  public XFormsException(String message, Object userData ) {
    super(message);
    this.userData = userData;
  }

  /**
   * No message is set here, so getMessage returns null.
   */
  public XFormsException(Throwable ex) {
    this.causedException = ex;    
  }

  public Throwable getNestedException() {
      return causedException;
  }

  public XFormsException(String message, Throwable ex) {
    super(message);
    this.causedException = ex;    
  }

  public Object getUserObject() {
    return userData;
  }
  
  public void printStackTrace(PrintStream s)
  {
      synchronized (s)
      {
          super.printStackTrace(s);
          if (causedException!= null)
          {
              s.print("Caused by:");
              causedException.printStackTrace(s);
          }
      }
  }
  
  public void printStackTrace(PrintWriter s)
  {
      synchronized (s)
      {
          super.printStackTrace(s);
          if (causedException!= null)
          {
              s.print("Caused by:");
              causedException.printStackTrace(s);
          }
      }
  }

}
