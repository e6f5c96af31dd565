/*
 * A class with a single no-argument method, getRulelist, whose body is empty.
 */
package com.novell.xforms.controls;

public class Clazz {

  public void getRulelist() {
  }

}
