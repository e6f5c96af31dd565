package com.novell.xforms.submit;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.Locator;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This handler can submit xforms data in two ways:
 *
 * - as query string with Content-type: application/x-www-form-urlencoded
 * - as query string appended to the URI with get
 *
 * The data is encoded with URLEncoder.<br>
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">
 *			http://www.w3.org/TR/xforms/#xform-submit</a><br>
 *
 */

public class  URLSubmitHandler implements SubmitHandler {


	public InputStream submit(SubmitInformation info, boolean inStream) 
				throws XFormsException, SubmitValidationException, SubmitRequiredException {

		Locator		loc	= info.getLocator();
		try {
			Document	dom	= SubmitUtil.getRelevantDocument(info.getProcessor(), 
															 info.getRefNode());
			// For get, keeps the URI's existing query and appends the fields after ";". For
			// example, "a=1" plus field x with "2" gives "a=1;x=2". With no non-blank fields, the
			// result ends in ";". urlencoded-post posts the fields alone.
			boolean		get = "get".equalsIgnoreCase(info.getMethod());
			String		queryString = buildQueryString(dom, get ? loc.getURI().getQueryString() : null, ";");

			// The method names are matched in any case.
			if (get) {
				// The query string is replaced only for generic URIs; otherwise the URI is left as
				// it is.
				if (loc.getURI().isGenericURI())
					loc.getURI().setQueryString(queryString);
				loc.setMethod("GET");

			} else if ("urlencoded-post".equalsIgnoreCase(info.getMethod())) {
				loc.setMethod("POST");
				loc.setContentType("application/x-www-form-urlencoded");
				loc.getOutputStream().write(queryString.getBytes());
			}

			// Fetched even when it is not returned, so the request is carried out before the
			// locator is closed.
			InputStream	in = loc.getInputStream();
			if (inStream) {
				return in;
			} else {
				loc.close();
				return null;
			}
		} catch (IOException io) {
			try { loc.close(); } catch (Exception ignored) { }
			throw new XFormsException("", io);
		}
	}

	private String  buildQueryString(Document dom, String initial, String sep) {
		StringBuffer	buffer = new StringBuffer();

		if (initial != null) {
			buffer.append(initial);
			buffer.append(sep);
		}
		if (dom.getDocumentElement() == null)
			return buffer.toString();
		NodeIterator	iter = ((DocumentTraversal)dom)
									.createNodeIterator(dom.getDocumentElement(), 
														NodeFilter.SHOW_ELEMENT,
														null, 
														true);
		Element			element;
		String			value;
		try {
			// first keeps the separator from being placed before the first field.
			for (boolean first = true; (element = (Element)iter.nextNode()) != null;) {
				value = DomUtil.getText(element);
				if (value != null && value.trim().length() > 0) {
					if (!first) {
						buffer.append(sep);
					} else {
						first = false;
					}
					// The one-argument encode uses the platform default charset, and spaces become
					// '+'.
					buffer.append(URLEncoder.encode(element.getLocalName()));
					buffer.append("=");
					buffer.append(URLEncoder.encode(value));
				}
			}
		} finally {
			iter.detach();
		}
		return buffer.toString();
	}
}
