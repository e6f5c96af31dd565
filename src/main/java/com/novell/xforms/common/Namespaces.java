/*
 * Namespace URIs the processor recognizes, with shared node filters built on them for finding
 * XForms, schema, bind, action and extension elements during DOM traversal. The filters are static
 * singletons, so any filter chained onto one through addNamespaceElementNodeFilter affects every
 * user of that constant.
 */
package com.novell.xforms.common;

import com.novell.xforms.actions.ActionNodeFilter;

/**
*
* This interface contains all the relevant namespaces
*
*/

public interface Namespaces
{
         /**
          * These URIs are compared exactly with Node.getNamespaceURI by the filters below, so a
          * trailing slash or a case difference stops a match.
          */
         public static final String XML_NS = "http://www.w3.org/XML/1998/namespace";
         public static final String XLINK = "http://www.w3.org/1999/xlink";
         public static final String XFORMS = "http://www.w3.org/2002/xforms";
         public static final String XMLSCHEMA  = "http://www.w3.org/2001/XMLSchema";
         public static final String XMLSCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";
	 public static final String XMLEVENTS = "http://www.w3.org/2001/xml-events";
	 public static final String XHTML = "http://www.w3.org/1999/xhtml";
	 public static final String NOVELL_EXTENSION = "http://www.novell.com/xforms/extensions";
	 
	 // Node filters
	 public static final NamespaceNodeFilter XFORMS_NODEFILTER = new NamespaceNodeFilter(XFORMS);
	 public static final NamespaceNodeFilter XLINK_NODEFILTER = new NamespaceNodeFilter(XLINK);
	 public static final NamespaceNodeFilter XMLSCHEMA_NODEFILTER = new NamespaceNodeFilter(XMLSCHEMA);
	 public static final NamespaceNodeFilter XMLSCHEMA_INSTANCE_NODEFILTER = new NamespaceNodeFilter(XMLSCHEMA_INSTANCE);
	 public static final NamespaceNodeFilter XMLEVENT_NODEFILTER = new NamespaceNodeFilter(XMLEVENTS);
	 public static final NamespaceNodeFilter XHTML_NODEFILTER = new NamespaceNodeFilter(XHTML);

	 /**
	  * Local names that ACTIONS_NODEFILTER is built with, all in the XForms namespace; EXT_ACTION
	  * supplies the "action" entry.
	  */
	 public static final String[] actions = {
		DocumentConstants.EXT_ACTION,
		DocumentConstants.ACTION_INSERT,
		DocumentConstants.ACTION_DELETE,

		DocumentConstants.ACTION_DISPATCH,
		DocumentConstants.ACTION_LOAD,
		DocumentConstants.ACTION_RECALCULATE,
		DocumentConstants.ACTION_REFRESH,
		DocumentConstants.ACTION_REVALIDATE,
		DocumentConstants.ACTION_RESET,
		DocumentConstants.ACTION_SEND,

		DocumentConstants.ACTION_MESSAGE,
		DocumentConstants.ACTION_SETFOCUS,
		DocumentConstants.ACTION_SETINDEX,
		DocumentConstants.ACTION_SETVALUE
			 };

	 public static final NamespaceElementNodeFilter ACTIONS_NODEFILTER = new ActionNodeFilter(XFORMS, actions);
	 /**
	  * Each element filter accepts only its listed local names within one namespace; for example,
	  * a bind element outside the XForms namespace is skipped by BIND_NODEFILTER.
	  */
	 public static final NamespaceElementNodeFilter SCHEMA_ELEMENT_NODEFILTER = new NamespaceElementNodeFilter(XMLSCHEMA, new String[] {DocumentConstants.SCHEMA});
	 public static final NamespaceElementNodeFilter BIND_NODEFILTER = new NamespaceElementNodeFilter(XFORMS, new String[] {DocumentConstants.BIND });
	 /**
	  * The extension elements function, action, locator and the EXT_INITIALIZATION name are
	  * matched only in the extension namespace.
	  */
	 public static final NamespaceElementNodeFilter EXT_NODEFILTER = new NamespaceElementNodeFilter(NOVELL_EXTENSION, new String[] {DocumentConstants.EXT_FUNCTION,DocumentConstants.EXT_ACTION,DocumentConstants.EXT_LOCATOR, DocumentConstants.EXT_INITIALIZATION} );
}
