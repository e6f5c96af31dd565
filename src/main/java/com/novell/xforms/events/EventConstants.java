package com.novell.xforms.events;

/**
 * Event names and the table of descriptors for them. EventTable indexes this table by event name
 * when it is loaded, so only names listed in descriptors can be created or dispatched through
 * EventTable.
 */
public interface EventConstants
{

  /**
   * This is not an event name. It is the event interface name that EventDescriptor passes to
   * DocumentEvent.createEvent before initEvent sets the real name.
   */
  public static final String EVENT = "Event";

  /**
   * The DOM mutation event names have no entry in descriptors, so EventTable.contains returns
   * false for them and EventTable.createEvent returns null.
   */
  public static final String DOM_CHARACTER_DATA_MODIFIED = "DOMCharacterDataModified";
  
  public static final String DOM_ATTR_MODIFIED = "DOMAttrModified";

  public static final String DOM_NODE_INSERTED = "DOMNodeInserted";
  
  public static final String DOM_NODE_REMOVED  = "DOMNodeRemoved";
  
  public static final String DOM_SUBTREE_MODIFIED = "DOMSubtreeModified";
  
  
  /**
   * Initialization events are registered as bubbling and not cancelable.
   */
  public static final String MODEL_CONSTRUCT = "xforms-model-construct";

  public static final String MODEL_CONSTRUCT_DONE = "xforms-model-construct-done";
  
  public static final String FORM_READY = "xforms-ready";

  public static final String MODEL_DESTRUCT = "xforms-model-destruct";

  
  /**
   * DOMFocusIn and DOMFocusOut are registered as neither bubbling nor cancelable. DOMActivate is
   * registered under UI_EVENTS as bubbling and not cancelable.
   */
  public static final String DOMFOCUSIN = "DOMFocusIn";

  public static final String DOMFOCUSOUT = "DOMFocusOut";

  public static final String DOMACTIVATE = "DOMActivate";
  
  
  /**
   * Mouse events are registered as bubbling and not cancelable.
   */
  public static final String CLICK = "click";
  
  public static final String MOUSEDOWN = "mousedown";
  
  public static final String MOUSEUP = "mouseup";
  
  public static final String MOUSEOVER = "mouseover";
  
  public static final String MOUSEMOVE = "mousemove";
  
  public static final String MOUSEOUT = "mouseout";
  
  
  /**
   * NEXT through ALERT do not bubble and are cancelable. INVALID bubbles and cannot be cancelled.
   * The remaining interaction events both bubble and are cancelable.
   */
  public static final String NEXT = "xforms-next";

  public static final String PREVIOUS = "xforms-previous";

  public static final String FOCUS = "xforms-focus";
  
  public static final String BLUR = "xforms-blur";
  
  /**
   * The order of these constants does not matter, because the table is keyed by name and not by
   * position.
   */
  public static final String HELP = "xforms-help";

  public static final String HINT = "xforms-hint";
  
  public static final String ALERT = "xforms-alert";
  
  public static final String SUBMIT = "xforms-submit";

  public static final String RESET = "xforms-reset";

  public static final String INVALID = "xforms-invalid";
  
  public static final String REFRESH = "xforms-refresh";

  public static final String REBUILD = "xforms-rebuild";
  
  public static final String REVALIDATE = "xforms-revalidate";

  public static final String RECALCULATE = "xforms-recalculate";
  
  
  /**
   * INSERT and DELETE are registered with XFormsEventDescriptor, so only they among the
   * notification events can carry context information and a modified node.
   */
  public static final String ACTIVATE = "xforms-activate";

  public static final String VALUE_CHANGING = "xforms-value-changing";

  public static final String VALUE_CHANGED = "xforms-value-changed";

  public static final String SELECT = "xforms-select";
  
  public static final String DESELECT = "xforms-deselect";
  
  public static final String SCROLL_FIRST = "xforms-scroll-first";

  public static final String SCROLL_LAST = "xforms-scroll-last";
  
  public static final String INSERT = "xforms-insert";
  
  public static final String DELETE = "xforms-delete";
  
  public static final String VALID = "xforms-valid";
  
  public static final String READONLY = "xforms-readonly";
  
  public static final String READWRITE = "xforms-readwrite";
  
  public static final String REQUIRED = "xforms-required";

  public static final String OPTIONAL = "xforms-optional";
  
  public static final String ENABLED = "xforms-enabled";
  
  public static final String DISABLED = "xforms-disabled";

  /**
   * SUBMIT_ERROR is registered under ERROR_INDICATIONS and not NOTIFICATION_EVENTS, unlike
   * SUBMIT_DONE. It uses XFormsEventDescriptor so it can carry context information.
   */
  public static final String SUBMIT_DONE = "xforms-submit-done";
  
  public static final String SUBMIT_ERROR = "xforms-submit-error";

  public static final String BINDING_EXCEPTION = "xforms-binding-exception";
  
  public static final String LINK_EXCEPTION = "xforms-link-exception";

  public static final String LINK_ERROR = "xforms-link-error";

  public static final String EXCEPTION = "xforms-exception";
  
  public static final String COMPUTE_EXCEPTION = "xforms-compute-exception";

	
  /**
   * These category labels are stored as the descriptor type. They are never used as event names.
   */
  public static final String INITIALIZATION_EVENTS = "Initialization Events";
  
  public static final String INTERACTION_EVENTS = "Interaction Events";

  public static final String NOTIFICATION_EVENTS = "Notification Events";

  public static final String ERROR_INDICATIONS = "Error Indications";
  
  public static final String NOVELL_EVENTS = "Novell Events";
  
  public static final String UI_EVENTS = "UI Events";
  
  public static final String MOUSE_EVENTS = "Mouse Events";
  
  /**
   * Processor-specific names. Each novell-*-changed entry and each structure entry below bubbles
   * and is cancelable, and all of them create XFormsEvent objects.
   */
  public static final String NOVELL_VALUE_CHANGED = "novell-value-changed";
  
  public static final String NOVELL_RELEVANT_CHANGED = "novell-relevant-changed";
  
  public static final String NOVELL_REQUIRED_CHANGED = "novell-required-changed";
  
  public static final String NOVELL_CONSTRAINT_CHANGED = "novell-constraint-changed";
  
  public static final String NOVELL_READONLY_CHANGED = "novell-readonly-changed";
  
  public static final String NOVELL_PREDICATE_CHANGED = "novell-predicate-changed";
  
  public static final String NOVELL_STRUCTURE_DELETED = "novell-structure-deleted";
  
  public static final String NOVELL_STRUCTURE_INSERTED = "novell-structure-inserted";
  
  /**
   * The constant name and its string differ. Listeners must use the string "novell-style-changed".
   */
  public static final String NOVELL_CSS_STYLE_CHANGE = "novell-style-changed";
  
  /**
   * This is registered with a plain EventDescriptor, so dispatching it with context information
   * throws XFormsRuntimeException.
   */
  public static final String NOVELL_CSS_PROPERTY_CHANGE = "novell-css-property-change";


  /**
   * Constructor arguments are (category, event name, bubbles, cancelable). Each event name should
   * appear only once, because EventTable keeps the last entry for a repeated name. Only
   * XFormsEventDescriptor entries yield XFormsEvent objects. EventTable.dispatchEvent throws when
   * context information is passed for any other entry.
   */
  public static final EventDescriptor[] descriptors = new EventDescriptor[]
  {
      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_VALUE_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_RELEVANT_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_REQUIRED_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_CONSTRAINT_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_READONLY_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_PREDICATE_CHANGED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_STRUCTURE_DELETED,
        true,
        true
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_STRUCTURE_INSERTED,
        true,
        true
      ),

      new EventDescriptor(
        INITIALIZATION_EVENTS,
        MODEL_CONSTRUCT,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        INITIALIZATION_EVENTS,
        MODEL_CONSTRUCT_DONE,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        INITIALIZATION_EVENTS,
        FORM_READY,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        INITIALIZATION_EVENTS,
        MODEL_DESTRUCT,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        NEXT,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        PREVIOUS,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        FOCUS,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        BLUR,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        HINT,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        HELP,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        ALERT,
        false,  // does not bubble
        true    // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        INVALID,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        REFRESH,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        REBUILD,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        REVALIDATE,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        RECALCULATE,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        RESET,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        INTERACTION_EVENTS,
        SUBMIT,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        ACTIVATE,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        VALUE_CHANGING,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        VALUE_CHANGED,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        SELECT,
        true,  // bubbles
        true   // can be cancelled
      ),
      
      new EventDescriptor(
        NOTIFICATION_EVENTS,
        DESELECT,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        SCROLL_FIRST,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        SCROLL_LAST,
        true,  // bubbles
        true   // can be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        DOMFOCUSIN,
        false,  // does not bubble
        false   // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        DOMFOCUSOUT,
        false,  // does not bubble
        false   // cannot be cancelled
      ),
      
      new XFormsEventDescriptor(
        NOTIFICATION_EVENTS,
        INSERT,
        true,  // bubbles
        true   // can be cancelled
      ),
      
      new XFormsEventDescriptor(
        NOTIFICATION_EVENTS,
        DELETE,
        true,  // bubbles
        true   // can be cancelled
      ),
      
      new EventDescriptor(
        NOTIFICATION_EVENTS,
        VALID,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        READONLY,
        true,  // bubbles
        false  // cannot be cancelled
      ),
  
      new EventDescriptor(
        NOTIFICATION_EVENTS,
        READWRITE,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        REQUIRED,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        OPTIONAL,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        ENABLED,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        DISABLED,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new EventDescriptor(
        NOTIFICATION_EVENTS,
        SUBMIT_DONE,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        BINDING_EXCEPTION,
        true,  // bubbles
        false  // cannot be cancelled
      ),
      
      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        SUBMIT_ERROR,
        true,  // bubbles
        false  // cannot be cancelled
      ),
      
      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        LINK_EXCEPTION,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        LINK_ERROR,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        COMPUTE_EXCEPTION,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      // xforms-exception is created as an XFormsEvent so that
      // context information can easily be associated with it.
      new XFormsEventDescriptor(
        ERROR_INDICATIONS,
        EXCEPTION,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      new XFormsEventDescriptor(
        NOVELL_EVENTS,
        NOVELL_CSS_STYLE_CHANGE,
        true,  // bubbles
        false  // cannot be cancelled
      ),

      
      // In order to support UI actions such as the submit button the UI
      // needs to send out the control activate event which is defined by the
      // DOM2 spec
      new EventDescriptor(
        UI_EVENTS,
        DOMACTIVATE,
        true, // bubbles
        false // can not cancel
      ),
      
      // In order to support user interfaces
      // we support the normal mouse events.
      new EventDescriptor(
        MOUSE_EVENTS,
        CLICK,
        true, // bubbles
        false // can not cancel
      ),
      new EventDescriptor(
        MOUSE_EVENTS,
        MOUSEDOWN,
        true, // bubbles
        false // can not cancel
      ),
      new EventDescriptor(
        MOUSE_EVENTS,
        MOUSEUP,
        true, // bubbles
        false // can not cancel
      ),
      new EventDescriptor(
        MOUSE_EVENTS,
        MOUSEOVER,
        true, // bubbles
        false // can not cancel
      ),
      new EventDescriptor(
        MOUSE_EVENTS,
        MOUSEMOVE,
        true, // bubbles
        false // can not cancel
      ),
      new EventDescriptor(
        MOUSE_EVENTS,
        MOUSEOUT,
        true, // bubbles
        false // can not cancel
      ),
      
      new EventDescriptor(
      		NOVELL_EVENTS,
      		NOVELL_CSS_PROPERTY_CHANGE,
      		true, // bubbles
      		false // can not cancel
      )
  };
  
}
