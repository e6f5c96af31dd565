/*
 * Accessors for a control's language, navigation index and access key.
 */
package com.novell.xforms.controls;

public interface CommonAttributes {
  public String getLang();
  
  public int getNavIndex();
  
  public char getAccessKey();
  
}
