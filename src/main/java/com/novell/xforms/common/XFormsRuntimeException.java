/*
 * Unchecked exception with a nested cause kept only in causedException. Both printStackTrace
 * overloads print this trace, then "Caused by:" and the cause's own trace, while holding the
 * stream's lock.
 */
package com.novell.xforms.common;

import java.io.PrintStream;
import java.io.PrintWriter;

public class XFormsRuntimeException extends RuntimeException {
 protected Throwable causedException;

  public XFormsRuntimeException() {
    super();    
  }

  public XFormsRuntimeException(String message) {
    super(message);
  }

  /**
   * Leaves the message null.
   */
  public XFormsRuntimeException(Throwable ex) {
    this.causedException = ex;    
  }

  public XFormsRuntimeException(String message, Throwable ex) {
    super(message);
    this.causedException = ex;    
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
