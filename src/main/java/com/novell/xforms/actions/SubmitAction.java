/*
 * Runs a form submission. invoke resolves the action URI against the processor's base locator and
 * takes the first node selected by ref. It then hands itself to a SubmitHandler chosen by URI
 * scheme and method, and that handler reads the serialization settings back through the
 * SubmitInformation getters. Depending on replace, the response becomes a new page, reloads the
 * instance holding the submitted node, or is not requested. Failures are reported as submission
 * events to processor listeners plus xforms-submit-error or xforms-exception dispatches, never
 * thrown. checkValidity checks the action, method and scheme combination ahead of time, and it
 * also sets the locator field.
 */
package com.novell.xforms.actions;

import com.novell.xforms.common.DocumentConstants;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.NCName;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.submit.SubmitHandler;
import com.novell.xforms.submit.SubmitHandlerFactory;
import com.novell.xforms.submit.SubmitInformation;
import com.novell.xforms.submit.SubmitRequiredException;
import com.novell.xforms.submit.SubmitValidationException;
import com.novell.xforms.submit.UnknownMethod;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xlink.URINotFoundException;
import com.novell.xforms.xpath.XPathHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SubmitAction  extends ActionAction implements SubmitInformation
{
	/**
	 * First node selected by ref during the last invoke; it is null until invoke finds a node, and
	 * handlers read it through getRefNode.
	 */
	protected Node toSerialize;
	/**
	 * Resolved action URI. It is set by checkValidity and again by each invoke, and getLocator
	 * exposes it to the handler.
	 */
	protected Locator locator;

	public void invoke(Node invocationNode) throws XFormsException
	{
		String action = getProperty(DocumentConstants.SUBMIT_ACTION);
		// Method defaults to PUT and replace to all when the attributes are absent; getMethod uses
		// the same PUT default.
		String method = getProperty(DocumentConstants.SUBMIT_METHOD, DocumentConstants.SUBMIT_METHOD_PUT);
		String replace = getProperty(DocumentConstants.SUBMIT_REPLACE, DocumentConstants.SUBMIT_REPLACE_ALL);
		// This action's rebuild, recalculation and revalidation flags are pushed to the model and
		// doFlags runs before ref is evaluated, so the node list is read from the model after
		// doFlags.
		if (getModel()!= null)
		{
			getModel().setRebuildFlag(getRebuildFlag());
			getModel().setRecalculationFlag(getRecalculationFlag());
			getModel().setRevalidationFlag(getRevalidationFlag());
			getModel().doFlags();
		}
		
		try
		{
			locator = LocatorFactory.getLocator(getDeclarationElement(), action, getProcessor().getBaseLocator());
			// ref is evaluated against the context node and defaults to "/"; only the first node
			// of the result is submitted, and any further nodes are ignored.
			NodeList list = XPathHelper.evalNodeList(getDeclarationElement(), getContextNode(), getProperty(DocumentConstants.REF,"/"));
			if (list.getLength() > 0 )
			{
				toSerialize = list.item(0);
		
				// Get the handler to handle this scheme
				SubmitHandler submit = SubmitHandlerFactory.createSubmitHandler(getDeclarationElement(),locator.getURI().getScheme(),method);
				try
				{
					// Only all, instance and none lead to a submit call; any other replace value
					// skips both branches and still goes on to the isAlive check below.
					if ( DocumentConstants.SUBMIT_REPLACE_ALL.equals(replace) 
						|| DocumentConstants.SUBMIT_REPLACE_INSTANCE.equals(replace) )
					{
						// Passing true asks the handler for the response stream; a null stream
						// becomes an XFormsException, which the last inner catch reports as a
						// processing exception.
						InputStream result = submit.submit(this, true);
						if (result == null) throw new XFormsException("There was no result from the submission");
						// "all" processes the response as a new form whose base is the submission's
						// URI; "instance" loads the response into the instance holding the
						// submitted node.
						if (DocumentConstants.SUBMIT_REPLACE_ALL.equals(replace))
							getProcessor().process(locator.getURI().toString(),result);
						else
							getModel().loadInstanceDocument(toSerialize, result);
					}
					else
					if ( DocumentConstants.SUBMIT_REPLACE_NONE.equals(replace))
					{
						// With replace none the response is not requested, and listeners are told
						// through a submission event instead.
						submit.submit(this, false);
						// Notify submission listeners.
						XFormsSubmitEvent event= new XFormsSubmitEvent(getProcessor(), (short) 3);
						getProcessor().fireSubmissionEvent(event);
					}
					// A replaced page has no submission left to tell.
					if (isAlive())
						dispatchEvent(getDeclarationElement(), "xforms-submit-done");
				}
				catch (SubmitValidationException sve)
				{
					// Each failure path sends listeners a submission event carrying a reason text,
					// then dispatches xforms-submit-error on the submission element with the
					// action value as detail.
					XFormsSubmitEvent event= new XFormsSubmitEvent(getProcessor(), "Validation failed",(short) 1);
					getProcessor().fireSubmissionEvent(event);
					EventTable.dispatchEvent("xforms-submit-error",getDeclarationElement(),action);
				}
				catch (SubmitRequiredException req)
				{
					XFormsSubmitEvent event= new XFormsSubmitEvent(getProcessor(), "Required fields not filled",(short) 1);
					getProcessor().fireSubmissionEvent(event);
					EventTable.dispatchEvent("xforms-submit-error",getDeclarationElement(),action);
				}
				catch (XFormsException ex)
				{
					XFormsSubmitEvent event= new XFormsSubmitEvent(getProcessor(), "Processing exception",(short) 1);
					getProcessor().fireSubmissionEvent(event);
					EventTable.dispatchEvent("xforms-submit-error",getDeclarationElement(),action);
				}
			}
			else
			{
				// An empty ref result takes the same error path without creating a handler or
				// sending anything.
				XFormsSubmitEvent event= new XFormsSubmitEvent(getProcessor(), "Processing exception",(short) 1);
				getProcessor().fireSubmissionEvent(event);
				EventTable.dispatchEvent("xforms-submit-error",getDeclarationElement(),action);
			}
		}
		catch ( UnknownMethod m)
		{
			// Unknown method and unknown scheme are reported on the model element as
			// xforms-exception, with no submission event and no xforms-submit-error.
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), m.getMessage());
		}
		catch ( LocatorFactory.UnknownSchemeException u)
		{	
			EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), u.getMessage());
		}
	}

	/**
	 * Splits the cdata-section-elements value on whitespace and resolves each token against the
	 * declaration element's namespaces. Prefixed names become URI^local and plain names stay
	 * local: with p bound to U, "p:a b" gives {"U^a", "b"}. An absent attribute gives an empty
	 * array.
	 */
	public String[] getCDataSection()
	{
		String str = getProperty(DocumentConstants.SUBMIT_CDATA_SECTIOM_ELEMENT, "");
		ArrayList list = new ArrayList();
		StringTokenizer tokens = new StringTokenizer(str);
		while (tokens.hasMoreTokens())
		{
			String tok = tokens.nextToken();
			NCName name = DomUtil.buildNCName(getDeclarationElement(),tok);
			if (name.getPrefix() != null)
				list.add(name.getURI() + "^" + name.getLocalName());
			else
				list.add(name.getLocalName());
		}
		return (String[])list.toArray(new String[0]);
	}

	public boolean doIndention()
	{
		// Indents only when the value is exactly yes, true or 1. Each call uses a default that
		// fails its own test, so an absent attribute gives false, and "YES" is also false.
		return getProperty(DocumentConstants.SUBMIT_INDENT,"no").equals("yes")
				|| getProperty(DocumentConstants.SUBMIT_INDENT,"false").equals("true")
				|| getProperty(DocumentConstants.SUBMIT_INDENT,"0").equals("1");
	}

	public boolean doOmitXMLdecl()
	{
		// An absent attribute means omit. The value is compared case-insensitively, so "TRUE"
		// omits and "no" or any other text keeps the declaration.
		return getProperty(DocumentConstants.SUBMIT_OMIT_XML_DECLARATION,"true").equalsIgnoreCase("true");
	}

	public String getAction()
	{
		return getProperty(DocumentConstants.SUBMIT_ACTION); 
	}

	public String getEncoding()
	{
		return getProperty(DocumentConstants.SUBMIT_ENCODING);
	}

	public String getMethod()
	{
		return getProperty(DocumentConstants.SUBMIT_METHOD,DocumentConstants.SUBMIT_METHOD_PUT);
	}

	public Node getRefNode()
	{
		return toSerialize;
	}

	public String getStandalone()
	{
		return getProperty(DocumentConstants.SUBMIT_STANDALONE);
	}

	public String getVersion()
	{
		// Version falls back to "1.0", while encoding and standalone have no default here.
		return getProperty(DocumentConstants.SUBMIT_VERSION,"1.0");
	}

	public Locator getLocator()
	{
		return locator;
	}

	protected void checkValidity()
	{
		// Here method must be present; only invoke supplies the PUT default.
		String action = getProperty(DocumentConstants.SUBMIT_ACTION);
		String method = getProperty(DocumentConstants.SUBMIT_METHOD);
		// A missing attribute gives a message naming both attributes or only the one missing.
		// Problems are dispatched as xforms-exception on the model element rather than thrown, and
		// super.checkValidity runs in every case.
		if (action == null && method == null)
		{
			EventTable.dispatchEvent("xforms-exception",getModel().getDeclarationElement(),DomUtil.nodeToString(getDeclarationElement()) + " requires attributes 'action' and 'method'");
		}	
		else  if (action == null)
		{
			EventTable.dispatchEvent("xforms-exception",getModel().getDeclarationElement(),DomUtil.nodeToString(getDeclarationElement()) + " requires attribute 'action'");
		}	
		else if (method == null)
		{
			EventTable.dispatchEvent("xforms-exception",getModel().getDeclarationElement(),DomUtil.nodeToString(getDeclarationElement()) + " requires attribute 'method'");
		}
		else 
		{
			try
			{
				// Resolving here also stores the locator, and the scheme and method pair must have
				// a registered handler; an unregistered pair yields the "not a valid combination"
				// message.
				locator = LocatorFactory.getLocator(getDeclarationElement(), action, getProcessor().getBaseLocator());
				if (!SubmitHandlerFactory.hasSubmitHandler(locator.getURI().getScheme(),method))
				{
					EventTable.dispatchEvent("xforms-exception",getModel().getDeclarationElement(),"scheme='" + locator.getURI().getScheme() +"' with method='" + method + "' on " + DomUtil.nodeToString(getDeclarationElement()) + " is not a valid combination");
				}
			}
			catch (LocatorFactory.UnknownSchemeException u)
			{
				EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), u.getMessage());
			}
			catch ( URINotFoundException u)
			{	
				EventTable.dispatchEvent("xforms-exception", getModel().getDeclarationElement(), u.getMessage());
			}
		}
		super.checkValidity();
	}

	public String getMediaType()
	{
		return getProperty(DocumentConstants.SUBMIT_MEDIATYPE,null);
	}

	public Model getModel()
	{
		// A model stored as user data under "novell-model" on the parent element takes precedence,
		// so a submission placed inside such an element uses that model; otherwise the inherited
		// lookup decides.
		Node parent = getDeclarationElement().getParentNode();
		if (parent != null)
		{
			Model m = (Model)UserDataHelper.getObject(parent, "novell-model");
			if (m != null)
				return m;
		}
		return super.getModel();
	}

	public String[] getIncludePrefixes()
	{
		// Returns null when the attribute is absent, unlike getCDataSection, and otherwise returns
		// the whitespace-separated prefixes unchanged; a blank value gives an empty array.
		String prefixes = getProperty(DocumentConstants.INCLUDE_PREFIXES, null);
		if (prefixes != null)
		{
			ArrayList list = new ArrayList();
			StringTokenizer t = new StringTokenizer(prefixes);
			while (t.hasMoreTokens())
				list.add(t.nextToken());	
			return (String[])list.toArray(new String[0]);
		}
		return null;
	}
}
