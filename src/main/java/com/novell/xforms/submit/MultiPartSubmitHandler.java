/*
 * Posts the submittable copy of an XForms instance as a multipart body. submit first builds that
 * copy with SubmitUtil.getRelevantDocument, which can throw its validation or required exceptions
 * before anything is written. It then sets POST and picks the body by the exact method string:
 * form-data-post writes one text part per element, and multipart-post writes one XML part. Any
 * other method writes no body. Finally it returns the response stream or closes the locator.
 */
package com.novell.xforms.submit;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.Locator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.server.UID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This handler can submit xforms data in two ways:
 *
 * - as MIME multipart Content-type: multipart/related
 * - as form data with Content-type: multipart/form-data
 *
 * Specification:
 * <a href="http://www.w3.org/TR/xforms/#submit-options">
 *			http://www.w3.org/TR/xforms/#submit-options</a><br>
 */

public class  MultiPartSubmitHandler implements SubmitHandler {

	public InputStream submit(SubmitInformation info, boolean inStream) 
	  throws XFormsException, SubmitValidationException, SubmitRequiredException {

		try {
			Document	dom	= SubmitUtil.getRelevantDocument(info.getProcessor(), 
															 info.getRefNode());
			Locator		loc	= info.getLocator();
			String		boundary;
			
			boundary = createBoundaryID();
	
			loc.setMethod("POST");
			// Method names are matched case-sensitively here.
			if ("form-data-post".equals(info.getMethod())) {
				loc.setContentType("multipart/form-data; boundary=" + boundary);
				OutputStream out = loc.getOutputStream();
				// Each part starts with "--" plus the boundary; serializeFormData also writes the
				// closing delimiter.
				serializeFormData(out, dom, "--" + boundary);

			} else if ("multipart-post".equals(info.getMethod())) {
				// The same ID goes in the start parameter and in the part's Content-ID, so they
				// always match.
				String	startID = createMessaePart();
				
				loc.setContentType("multipart/related; "
								    + "type=application/xml; "
								    + "boundary=" + boundary + "; "
								    + "start=\"" + "<" + startID + ">\"");
				OutputStream out = loc.getOutputStream();
				out.write(("--" + boundary + "\r\n").getBytes());
		        out.write("Content-Type: application/xml; charset=UTF-8\r\n".getBytes());
		        out.write(("Content-ID: <" + startID + ">\r\n\r\n").getBytes());
	
		        SubmitUtil.serialize(dom, info, out);
		        out.write(("\r\n--" + boundary + "--\r\n").getBytes());
			}

			if (inStream) {
				return loc.getInputStream();
			} else {
				loc.close();
				return null;
			}
		} catch (IOException io) {
			throw new XFormsException("", io);
		}
	}

	private String  createMessaePart() {
		// Keeps the low 24 bits of the millisecond clock, so IDs repeat after 16777215 ms, about
		// 4.7 hours.
		return (System.currentTimeMillis() & 0xffffffl) + "@mime.example";
	}

	private String  createBoundaryID() {
		UID  uid = new UID();
		// Replacing ':' and '-' with 'p' keeps the UID text free of those characters inside the
		// boundary.
		return uid.toString().replace(':', 'p').replace('-', 'p');
	}

	private void  serializeFormData(OutputStream out, Document dom, String boundary) throws IOException {

		// Visits every element in document order, the root included; elements whose
		// DomUtil.getText value is null or blank get no part.
		NodeIterator	iter = ((DocumentTraversal)dom)
									.createNodeIterator(dom.getDocumentElement(), 
														NodeFilter.SHOW_ELEMENT,
														null, 
														true);
		Element	element;
		String	value;
		try {
			while ((element = (Element)iter.nextNode()) != null) {
				value = DomUtil.getText(element);
				if (value != null && value.trim().length() > 0) {
					out.write(boundary.getBytes());
					out.write(("\r\nContent-Disposition: form-data; name=\"").getBytes());
					// Only the local name is used, so prefixes are dropped and same-named elements
					// produce repeated fields.
					out.write(element.getLocalName().getBytes());
					out.write(("\"\r\nContent-Type: text/plain\r\n\r\n").getBytes());
					out.write(value.getBytes());
					out.write("\r\n".getBytes());
				}
			} 
		} finally {
			iter.detach();
		}
		// The closing delimiter is written even when no part was.
		out.write((boundary + "--\r\n").getBytes());
	}
}
