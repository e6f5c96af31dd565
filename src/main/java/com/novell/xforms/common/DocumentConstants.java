/*
 * Names of elements, attributes, attribute values and media types that the processor matches in
 * form documents, gathered in one interface so classes can refer to them by constant. Several
 * constants share a value in different roles. For example, "action" serves as the extension
 * element, the submission URI attribute and the action element, so changing a value must be
 * checked against each of its uses.
 */
package com.novell.xforms.common;

/**
*
* This interface contains all the relevant element/attribute names
*
*/

public interface DocumentConstants {

	// Extension element and attributes
	public final static String EXT_ACTION = "action";
	public final static String EXT_PREFIX = "prefix";
	public final static String EXT_LOCALNAME = "name";
	public final static String EXT_CLASSNAME = "classname";
	/**
	 * Extension element names; Namespaces.EXT_NODEFILTER accepts function, action, locator and the
	 * initialization name, and only in the extension namespace.
	 */
	public final static String EXT_FUNCTION = "function";
	public final static String EXT_LOCATOR = "locator";
	/**
	 * This value is matched exactly as written by EXT_NODEFILTER, so documents must spell the
	 * element the same way.
	 */
	public final static String EXT_INITIALIZATION = "initilization";
	public final static String EXT_FORMSUI = "formsui";
	public final static String EXT_COMPONENT = "component";

	// Attributes
	public final static String ID = "xml:id";
	/**
	 * ID and LANG include the xml prefix in their values, while XFORMS_ID and XMLEVENTS_ID are the
	 * bare "id".
	 */
	public final static String LANG = "xml:lang";
	
	public final static String XMLNS = "xmlns";

	// XML Event attributes
	public final static String XMLEVENTS_EVENT = "event";
	public final static String XMLEVENTS_OBSERVER = "observer";
	public final static String XMLEVENTS_TARGET = "target";
	public final static String XMLEVENTS_HANDLER = "handler";
	/**
	 * capture and default are the values for the phase attribute named just above.
	 */
	public final static String XMLEVENTS_PHASE = "phase";
	public final static String XMLEVENTS_PHASE_CAPTURE = "capture";
	public final static String XMLEVENTS_PHASE_DEFAULT = "default";

	public final static String XMLEVENTS_PROPAGATE = "propagate";
	/**
	 * stop and continue are the values for the propagate attribute.
	 */
	public final static String XMLEVENTS_PROPAGATE_CAPTURE_STOP = "stop";
	public final static String XMLEVENTS_PROPAGATE_CAPTURE_CONTINUE= "continue";

	public final static String XMLEVENTS_DEFAULT_ACTION = "defaultAction";
	/**
	 * cancel and perform are the values for the defaultAction attribute.
	 */
	public final static String XMLEVENTS_DEFAULT_ACTION_CANCEL = "cancel";
	public final static String XMLEVENTS_DEFAULT_ACTION_PERFORM = "perform";

	public final static String XMLEVENTS_ID = "id";


	// Element
	public final static String MODEL = "model";
	public final static String EXTENSION = "extension";
	public final static String XFORMS_ID = "id";

	// Bind Attributes
	public static final String REF = "ref";
	/**
	 * SubmitAction reads ref with "/" as its default.
	 */
	public static final String NODESET = "nodeset";

	public static final String READONLY = "readonly";
	public static final String CONSTRAINT = "constraint";
	public static final String REQUIRED = "required";

	public static final String RELEVANT = "relevant";
	public static final String CALCULATE = "calculate";

	public static final String MINOCCURS = "minOccurs";
	public static final String MAXOCCURS = "maxOccurs";
	
	public static final String TYPE = "type";

	// Elements
	public static final String BIND = "bind";
	public static final String SUBMISSION = "submission";
	public static final String INSTANCE = "instance";
	/**
	 * SCHEMA is matched only in the XML Schema namespace by SCHEMA_ELEMENT_NODEFILTER, and BIND
	 * only in the XForms namespace by BIND_NODEFILTER.
	 */
	public static final String SCHEMA = "schema";

	// Basic Controls
	public static final String LABEL = "label";

	public static final String BUTTON = "button";
	public static final String TRIGGER = "trigger";
	public static final String SUBMIT = "submit";

	public static final String RANGE = "range";
	public static final String INPUT = "input";
	public static final String SECRET = "secret";
	public static final String OUTPUT = "output";
	public static final String UPLOAD = "upload";

	// Grouping Controls
	public static final String REPEAT = "repeat";
	public static final String GROUP = "group";
	public static final String SWITCH = "switch";
	/**
	 * CASE is both the grouping element name and the attribute that ToggleAction reads to find the
	 * case id to toggle.
	 */
	public static final String CASE = "case";

	// Selection Controls
	public static final String VALUE = "value";
	public static final String ITEM = "item";
	public static final String CHOICES = "choices";
	public static final String ITEMSET = "itemset";
	public static final String COPY = "copy";

	public static final String SELECT = "select";
	/**
	 * The single-selection control's local name is select1, not select.
	 */
	public static final String SELECTONE = "select1";
	public static final String TEXTAREA = "textarea";

	// Common Control Attributes
	public static final String SHOW = "show";
	public static final String APPEARENCE = "appearence";
	
	public static final String CLASS = "class";
	public static final String SRC = "src";
	public static final String FUNCTIONS = "functions";

	public static final String MUST_UNDERSTAND = "mustUnderstand";
	public static final String NEW = "new";
	/**
	 * NONE holds the same text as SUBMIT_REPLACE_NONE.
	 */
	public static final String NONE = "none";
	public static final String IMAGE = "image";

	// UI Resources
	public static final String HELP = "help";
	public static final String HINT = "hint";
	public static final String ALERT = "alert";

	public static final String LISTBOX = "listbox";
	public static final String CHECKBOX = "checkbox";
	public static final String MENU = "menu";
	public static final String RADIO = "radio";
	public static final String XHTML_DIV = "div";

	public static final String START = "start";
	public static final String END = "end";

	public static final String STEPSIZE = "step";

	public static final String NAVINDEX = "navindex";

	public static final String IDREF = "idref";
	public static final String LEVEL = "level";
	public static final String AT = "at";
	public static final String POSITION = "position";
	public static final String AFTER = "after";
	public static final String INDEX = "index";
	/**
	 * ephemeral, modeless and modal are the values of the level attribute named just above.
	 */
	public static final String MESSAGE_EPHEMERAL = "ephemeral";
	public static final String MESSAGE_MODELESS = "modeless";
	public static final String MESSAGE_MODAL = "modal";
	public static final String BEFORE = "before";


	/**
	 * Whitespace-separated prefix list; SubmitAction.getIncludePrefixes returns null when it is
	 * absent.
	 */
	public static final String INCLUDE_PREFIXES = "includenamespaceprefixes";

     // Media Type attributes
	public static final String MEDIA_TYPE = "mediatype";
        public static final String FILENAME = "filename";
	
	public static final String MEDIA_TEXT_XML = "text/xml";
	public static final String MEDIA_MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String MEDIA_APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	// Submit Parameters
	
	public static final String SUBMIT_ACTION = "action";
	/**
	 * Submission attributes read by SubmitAction. action and method are required by checkValidity,
	 * and the rest tune serialization through the SubmitInformation getters.
	 */
	public static final String SUBMIT_METHOD = "method";
	public static final String SUBMIT_VERSION = "version";
	/**
	 * indent counts as on only for exactly yes, true or 1.
	 */
	public static final String SUBMIT_INDENT = "indent";
	public static final String SUBMIT_ENCODING = "encoding";
	/**
	 * An absent omit-xml-declaration means omit; its value is compared case-insensitively with
	 * true.
	 */
	public static final String SUBMIT_OMIT_XML_DECLARATION = "omit-xml-declaration";
	public static final String SUBMIT_STANDALONE = "standalone";
	/**
	 * Whitespace-separated qualified names, turned into URI^local or plain local strings by
	 * getCDataSection.
	 */
	public static final String SUBMIT_CDATA_SECTIOM_ELEMENT = "cdata-section-elements";
	/**
	 * SubmitAction defaults replace to all and acts on the three SUBMIT_REPLACE_* values below.
	 */
	public static final String SUBMIT_REPLACE = "replace";
	/**
	 * Same text as MEDIA_TYPE; getMediaType returns null when the attribute is absent.
	 */
	public static final String SUBMIT_MEDIATYPE = "mediatype";

	/**
	 * PUT is the method that invoke and getMethod fall back to when method is absent.
	 */
	public static final String SUBMIT_METHOD_PUT = "PUT";
	public static final String SUBMIT_METHOD_POST = "POST";
	public static final String SUBMIT_METHOD_GET = "GET";

	/**
	 * all processes the response as a new page, instance loads it into the instance holding the
	 * submitted node, and none does not request it.
	 */
	public static final String SUBMIT_REPLACE_ALL = "all";
	public static final String SUBMIT_REPLACE_INSTANCE = "instance";
	public static final String SUBMIT_REPLACE_NONE = "none";

	public static final String CONTROL = "control";
	public static final String FORMAT = "format";
	
	// Actions

	public static final String ACTION_DISPATCH = "dispatch";
	/**
	 * Action element names; Namespaces.actions lists the ones that ACTIONS_NODEFILTER is built
	 * with.
	 */
	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_REBUILD = "rebuild";
	public static final String ACTION_RECALCULATE = "recalculate";
	public static final String ACTION_REVALIDATE = "revalidate";
	public static final String ACTION_SETFOCUS = "setfocus";
	public static final String ACTION_LOAD = "load";
	public static final String ACTION_SETVALUE = "setvalue";
	public static final String ACTION_SEND = "send";
	public static final String ACTION_RESET = "reset";
	public static final String ACTION_SCRIPT = "script";
	public static final String ACTION_MESSAGE = "message";
	/**
	 * Same value as EXT_ACTION and SUBMIT_ACTION.
	 */
	public static final String ACTION_ACTION = "action";
	public static final String ACTION_INSERT = "insert";
	public static final String ACTION_DELETE = "delete";
	public static final String ACTION_SETINDEX = "setindex";
	public static final String ACTION_TOGGLE = "toggle";

        /**
         * REPLACE equals SUBMIT_REPLACE and ALL equals SUBMIT_REPLACE_ALL, so a change to one of
         * these must be made to its twin as well.
         */
        public static final String REPLACE = "replace";
        public static final String FALSE = "false";
        public static final String ALL = "all";

	public static final String RULE = "rule";
	public static final String ISURL = "isurl";


	// XML-Style attributes
	public static final String XML_STYLESHEET = "xml-stylesheet";
	
	public static final String LIST_ITEM = "listItem";
	public static final String LIST_ITEMS = "listItems";

	/**
	 * Local names of the two XML Schema duration subtypes.
	 */
	public final static String DURATION_DAY_TIME = "dayTimeDuration";
	public final static String DURATION_YEAR_MONTH = "yearMonthDuration";


	// elements	
	public final static String RESOURCE_LINK = "resource";

	// Linkbase elements & attributes
	public final static String HREF = "href";

	/**
	 * XLINK_HREF and HREF share the value href, and XLINK_TARGET shares target with
	 * XMLEVENTS_TARGET.
	 */
	public final static String XLINK_TARGET = "target";
	public final static String XLINK_HREF = "href";
	public final static String XLINK_EVENT = "event";
}
