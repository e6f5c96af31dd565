/*
 * Locator whose reads return an XML listing of a directory. The path comes from the URI, or from
 * the 'path' attribute on the root of a document written earlier into the buffer from
 * getOutputStream, so the expected order is getOutputStream, write, then getInputStream. The
 * result is a root with a path attribute and dirs and files children, each child holding entries
 * of name and filesize. The document is serialized to memory and returned as a byte stream.
 */
package com.novell.xforms.extensions.sample;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.xlink.ExtensionLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xml.utils.URI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DirectoryLocator extends ExtensionLocator
{	
	public DirectoryLocator(String href, URI uri)
	{
		super(href, uri);
	}

	public InputStream getInputStream() throws XFormsException
	{
		try
		{
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			String path = uri.getPath();

			// A buffer exists only after getOutputStream; closing a ByteArrayOutputStream leaves
			// its bytes readable.
			if (outputStream != null)
			{
				outputStream.close();

				// submitted data must not pull in external entities
				builder.setEntityResolver(new EntityResolver()
				{
					public InputSource resolveEntity(String publicId, String systemId)
					{
						return new InputSource(new StringReader(""));
					}
				});

				try
				{
					Document old = builder.parse(
						new ByteArrayInputStream(outputStream.toByteArray()));

					// getAttribute returns "" when the attribute is absent, so only a non-empty
					// value overrides the URI path.
					String npath = old.getDocumentElement().getAttribute(A_PATH);

					if (!"".equals(npath))
					{
						path = npath;
					}
				}
				catch (SAXException saxEx)
				{
					throw new XFormsException(ERR_PARSING_OLD, saxEx);
				}
			}
			
			Element root = document.createElementNS(SAMPLE_NAMESPACE, E_DIR);
			document.appendChild(root);
			// The explicit xmlns attribute declares SAMPLE_NAMESPACE as the root's default
			// namespace in the serialized output.
			Attr attribute = document.createAttribute(A_XMLNS);
			attribute.setNodeValue(SAMPLE_NAMESPACE);
			root.getAttributes().setNamedItem(attribute);
			Attr dir = document.createAttributeNS(SAMPLE_NAMESPACE, A_PATH);
			dir.setNodeValue(path);
			root.getAttributes().setNamedItem(dir);
			Element dirs = document.createElementNS(SAMPLE_NAMESPACE, E_DIRS);
			root.appendChild(dirs);
			Element files = document.createElementNS(SAMPLE_NAMESPACE, E_FILES);
			root.appendChild(files);
			File file = new File(path);

			// A missing path gives empty dirs and files; listFiles returns null for a
			// non-directory, and the loop condition stops on that too.
			if (file.exists())
			{
				File listfiles[] = file.listFiles();
				
				for (int i = 0; listfiles != null && i < listfiles.length; ++i)
				{
					Element entry = document.createElementNS(SAMPLE_NAMESPACE, E_ENTRY);
					Element name = document.createElementNS(SAMPLE_NAMESPACE, E_NAME);
					Element filesize = document.createElementNS(SAMPLE_NAMESPACE, E_FS);
					DomUtil.setText(name, listfiles[i].getName());
					// Size is File.length() as decimal text, which DirectoryFunc can rescale; for
					// directories the value is unspecified.
					DomUtil.setText(filesize, String.valueOf(listfiles[i].length()));
					entry.appendChild(name);
					entry.appendChild(filesize);

					if (listfiles[i].isDirectory())
						dirs.appendChild(entry);
					else
						files.appendChild(entry);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLSerializer ser = new XMLSerializer(out, new OutputFormat());
			ser.serialize(document);
			out.close();
			return new ByteArrayInputStream(out.toByteArray());
		}
		catch (ParserConfigurationException parserEx)
		{
			throw new XFormsException(ERR_GETTING_DB, parserEx);
		}
		catch (IOException IOEx)
		{
			throw new XFormsException(ERR_IO, IOEx);
		}
	}
	
	public OutputStream getOutputStream() throws XFormsException
	{
		// Each call replaces the buffer, so only the last written data picks the path. The buffer
		// is never cleared, so later reads reuse that path.
		return (outputStream = new ByteArrayOutputStream());
	}
	
	ByteArrayOutputStream outputStream;
	static final String SAMPLE_NAMESPACE = "http://www.company.example/samples/directory";
	static final String A_PATH = "path";
	static final String A_XMLNS = "xmlns";
	static final String E_DIR = "directory";
	static final String E_DIRS = "dirs";
	static final String E_FILES = "files";
	static final String E_FS = "filesize";
	static final String E_ENTRY = "entry";
	static final String E_NAME = "name";
	static final String ERR_PARSING_OLD = "Error parsing existing XML document";
	static final String ERR_GETTING_DB = "Error getting document builder";
	static final String ERR_IO = "I/O Error";
}
