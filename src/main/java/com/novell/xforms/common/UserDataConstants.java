/*
 * Key names under which per-node objects are stored and looked up through UserDataHelper. Each
 * node's data is held in one map, so every key must stay distinct. Keys match by exact,
 * case-sensitive string equality, so the upper-case CSS and element-state keys never collide with
 * the lower-case hyphenated ones.
 */
package com.novell.xforms.common;

public interface UserDataConstants {
  public static final String DOM3_PROCESSOR = "novell-processor";

  public static final String DOM3_CURSOR = "novell-cursor";


  public static final String DOM3_MODEL = "novell-model";

  // Datatype for control and binding
  public static final String DOM3_DATATYPE = "novell-datatype";


  public static final String DOM3_READONLY = "novell-state-readonly";

  public static final String DOM3_CONSTRAINT = "novell-state-constraint";

  public static final String DOM3_RELEVANT = "novell-state-relevant";

  public static final String DOM3_REQUIRED = "novell-state-required";


  public static final String DOM3_BIND_PARENT = "novell-bind-parent";

  public static final String DOM3_VALID = "novell-valid";

  public static final String DOM3_BIND_CHILDREN = "novell-bind-children";

  public static final String DOM3_VERTIX_NODE = "novell-vertix-node";

  public static final String DOM3_SCHEMA_HANDLER = "novell-schema-handler";

  public static final String EVENT_DEFAULT_MAP = "novell-default-map";

  public static final String EVENT_TYPE_MAP = "novell-event-map";

  public static final String DOM3_LOCALE_BUNDLE = "novell-local-bundle";
  public static final String DOM3_CUSTOM_DEFINED_ACTIONS = "novell-custom-actions";
  public static final String DOM3_CUSTOM_DEFINED_FUNCTIONS = "novell-custom-functions";
  
  public static final String DOM3_CUSTOM_DEFINED_LOCATOR = "novell-custom-locator";
  public static final String CSS_RULES= "NOVELL-CSS-RULES";
  public static final String CSS_ELEMENT_STATE = "CSS_ELEMENT_STATE";
  public static final String CSS_STATE_DEPENDENCIES = "CSS_STATE_DEPENDENCIES";
  /**
   * Container reads the ElementState object of itself and of each added child under this key.
   */
  public static final String ELEMENT_STATE ="ELEMENT-STATE";
}
