package com.novell.xforms.resources;

/**
 * Provides constants that aid in identifying Resources
 * 
 * @see com.novell.xforms.resources.ResourceHelper
 * 
 */
public interface ResourceConstants
{
	/**
	 * Base path or package for the location of a resource bundle
	 */
	public final static String BUNDLE_BASE = "com/novell/xforms/resources/messages";

	/**
	 * Message identifier for building an instance of an action builder
	 */
	public final static String ACTION_FACTORY_BUILD_INSTANCE = "ACTION_FACTORY_BUILD_INSTANCE";

	/**
	 * Message identifier for building access to an action builder
	 */
	public final static String ACTION_FACTORY_BUILD_ACCESS = "ACTION_FACTORY_BUILD_ACCESS";

	/**
	 * Message identifier for building a new constructor for an action builder
	 */
	public final static String ACTION_FACTORY_BUILD_CONSTRUCTOR = "ACTION_FACTORY_BUILD_CONSTRUCTOR";

	/**
	 * Message identifier for registering a new action builder
	 */
	public final static String ACTION_FACTORY_REGISTRATION_FAILED = "ACTION_FACTORY_REGISTRATION_FAILED";

	/**
	 * Message identifier for exceptions that occur when trying to register
	 * standard XForms actions with the action factory
	 */
	public final static String ACTION_FACTORY_EXT_REGISTRATION_FAILED = "ACTION_FACTORY_EXT_REGISTRATION_FAILED";

	/**
	 * Message identifier when an uri cannot be resolved
	 */
	public final static String PROCESSOR_URI_NOT_FOUND = "PROCESSOR_URI_NOT_FOUND";

	/**
	 * Message identifier when a sax error has occured
	 */
	public final static String PROCESSOR_SAX_ERROR = "PROCESSOR_SAX_ERROR";

	/**
	 * Message identifier when an io error has occured
	 */
	public final static String PROCESSOR_IO_ERROR = "PROCESSOR_IO_ERROR";

	/**
	 * Message identifier when a non-default model has no id associated with it.
	 */
	public final static String PROCESSOR_NON_DEFAULT_MODEL_NO_ID = "PROCESSOR_NON_DEFAULT_MODEL_NO_ID";

	/**
	 * Message identifier when a document builder can not be created.
	 */
	public final static String PROCESSOR_DOCUMENT_BUILDER_FAILD = "PROCESSOR_DOCUMENT_BUILDER_FAILD";

	/**
	 * Message identifier when a document builder is not of the type supported
	 */
	public final static String PROCESSOR_DOCUMENT_IMPL_FAILURE = "PROCESSOR_DOCUMENT_IMPL_FAILURE";

	/**
	 * Message identifier when a fragment fails serialization.
	 */
	public final static String PROCESSOR_DOCUMENT_PIPED_IO_ERROR = "PROCESSOR_DOCUMENT_PIPED_IO_ERROR ";

	/**
	 * Message identifier when a fragment fails serialization.
	 */
	public final static String PROCESSOR_DOCUMENT_WRITE_NODE_ERROR = "PROCESSOR_DOCUMENT_WRITE_NODE_ERROR ";

	/**
	 * Message identifier when an uri cannot be resolved
	 */
	public final static String XLINK_URI_NOT_FOUND = "XLINK_URI_NOT_FOUND";

	/**
	 * Message identifier when a sax error has occured
	 */
	public final static String XLINK_URI_SAX_ERROR = "XLINK_URI_SAX_ERROR";

	/**
	 * Message identifier when an io error has occured
	 */
	public final static String XLINK_URI_IO_ERROR = "XLINK_URI_IO_ERROR";

	/**
	 * Message identifier for the agent style sheet
	 */
	public final static String CSS_AGENTSTYLESHEET = "AGENT_STYLE_SHEET";
}
