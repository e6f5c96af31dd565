/*
 * Builds a UI control tree from an XForms document and attaches CSS stylesheets to it. A static
 * registry maps element local names to control classes, and is filled when the class loads. readUI
 * walks the document element with traverseElement. That method creates a component for each
 * recognised element, links it to its processor, the UI and its enclosing container, and recurses
 * into containers. After the tree is built, readUI adds an agent stylesheet from a class-loader
 * resource, then sheets named by xml-stylesheet processing instructions, then the sheet built from
 * embedded style elements. The registry is static, so every builder shares it.
 */
package com.novell.xforms.processor;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.controls.Container;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CssDomParser;
import com.novell.xforms.resources.ResourceHelper;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xpath.XPathHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.css.CSSStyleSheet;

public class UIBuilder  {
	protected boolean includeDivTags = false;

  	/**
  	 * Keyed by local name only. A later put with the same name replaces the earlier class.
  	 */
  	static Map uiComponentClasses = new TreeMap();

  	/**
  	 * This and the class fields below are filled lazily by the null-check-and-assign expressions,
  	 * then reused.
  	 */
  	static Class uiComponentType;
	static Class TEXTAREA_CLASS;

	static Class REPEAT_CLASS;

	static Class SWITCH_CLASS;

	static Class CASE_CLASS;

	static Class GROUP_CLASS;

	static Class INPUT_CLASS;

	static Class SECRET_CLASS;

	static Class BUTTON_CLASS;

	static Class SUBMIT_CLASS;

	static Class OUTPUT_CLASS;

	static Class SELECT_CLASS;

	static Class SELECTONE_CLASS;

	static Class RANGE_CLASS;

	static Class UPLOAD_CLASS;

	static Class IMAGE_CLASS;

	static Class uiBuilderType;

  	static {	//Mapping between the UIComponent name and UIComponent implementation class... 

		// A class missing from the classpath makes classForName throw NoClassDefFoundError, which
		// fails loading of UIBuilder itself. Both "button" and "trigger" map to Button.
		registerComponent("textarea", TEXTAREA_CLASS == null ? (TEXTAREA_CLASS = classForName("com.novell.xforms.controls.Textarea")) : TEXTAREA_CLASS);
		registerComponent("repeat", REPEAT_CLASS == null ? (REPEAT_CLASS = classForName("com.novell.xforms.controls.Repeat")) : REPEAT_CLASS);
		registerComponent("switch", SWITCH_CLASS == null ? (SWITCH_CLASS = classForName("com.novell.xforms.controls.Switch")) : SWITCH_CLASS);
		registerComponent("case", CASE_CLASS == null ? (CASE_CLASS = classForName("com.novell.xforms.controls.Case")) : CASE_CLASS);
		registerComponent("group", GROUP_CLASS == null ? (GROUP_CLASS = classForName("com.novell.xforms.controls.Group")) : GROUP_CLASS);
		registerComponent("input", INPUT_CLASS == null ? (INPUT_CLASS = classForName("com.novell.xforms.controls.Input")) : INPUT_CLASS);
		registerComponent("secret", SECRET_CLASS == null ? (SECRET_CLASS = classForName("com.novell.xforms.controls.Secret")) : SECRET_CLASS);
		registerComponent("button", BUTTON_CLASS == null ? (BUTTON_CLASS = classForName("com.novell.xforms.controls.Button")) : BUTTON_CLASS);
		registerComponent("trigger", BUTTON_CLASS == null ? (BUTTON_CLASS = classForName("com.novell.xforms.controls.Button")) : BUTTON_CLASS);
		registerComponent("submit", SUBMIT_CLASS == null ? (SUBMIT_CLASS = classForName("com.novell.xforms.controls.Submit")) : SUBMIT_CLASS);
		registerComponent("output",	OUTPUT_CLASS == null ? (OUTPUT_CLASS = classForName("com.novell.xforms.controls.Output")) : OUTPUT_CLASS);
		registerComponent("select", SELECT_CLASS == null ? (SELECT_CLASS = classForName("com.novell.xforms.controls.Select")) : SELECT_CLASS);
		registerComponent("select1", SELECTONE_CLASS == null ? (SELECTONE_CLASS = classForName("com.novell.xforms.controls.SelectOne")) : SELECTONE_CLASS);
		registerComponent("range", RANGE_CLASS == null ? (RANGE_CLASS = classForName("com.novell.xforms.controls.Range")) : RANGE_CLASS);
		registerComponent("upload", UPLOAD_CLASS == null ? (UPLOAD_CLASS = classForName("com.novell.xforms.controls.Upload")) : UPLOAD_CLASS);
		registerComponent("image", IMAGE_CLASS == null ? (IMAGE_CLASS = classForName("com.novell.xforms.controls.Image")) : IMAGE_CLASS);
		
		// the HTML div element is handled as a Group
		registerComponent("div", GROUP_CLASS == null ? (GROUP_CLASS = classForName("com.novell.xforms.controls.Group")) : GROUP_CLASS);
  	}

	/* 
	 * register the component to this UIBuilder; classes that are not
	 * UIComponents are ignored
	 */
	public static void registerComponent(String compName, Class compCls) {
		// Only classes assignable to UIComponent are stored; any other class is dropped without
		// notice, so createUIComponent later returns null for that name.
		if ((uiComponentType == null ? (uiComponentType = classForName("com.novell.xforms.controls.UIComponent")) : uiComponentType).isAssignableFrom(compCls))
			uiComponentClasses.put(compName, compCls);
	}

	/**
	 * Creates a new UIBuilder object
	 */
	public UIBuilder() {
		// Only the exact string "true" enables div handling; "TRUE" or any other value leaves it
		// off.
		String divtags = System.getProperty("NXTP_INCLUDE_DIV_TAGS", "false");
		if ("true".equals(divtags))
			includeDivTags = true;
	}

	
	/**
	 * Namespace is not checked here; traverseElement does that filtering. Returns null for an
	 * unregistered name, or when the class cannot be instantiated, since both reflection
	 * exceptions are swallowed.
	 */
	public static UIComponent createUIComponent(Element e) { 
		UIComponent compnt = null;
		String compName = e.getLocalName();
		Class cls = (Class) uiComponentClasses.get(compName);
		if (cls != null) {
			try {
				compnt = (UIComponent) cls.newInstance();
				compnt.setDeclarationElement(e);
			} catch (InstantiationException ex) {
				
			} catch (IllegalAccessException ex) {
				
			}
		}
		return compnt;
	}

	/**
	 * Enables or disables the generation of associated div tags within the AUI
	 *
	 * @param divtags whether to include the div AUI nodes in the ui
	 */
	public void setIncludeDivTags(boolean divtags) {
		this.includeDivTags = divtags;
	}

	/**
	 * Recurses through the DOM. Elements outside the XForms namespace (and not an included xhtml
	 * div) are transparent: their children are searched with the same parent. A matching element
	 * with no registered class is skipped together with its whole subtree.
	 */
	public void traverseElement(Element e, UI ui, Container parent) {
		XFormsProcessor xfmp = XPathHelper.getProcessor(e);
	
		NodeList nl = e.getChildNodes();
		for (int x = 0; x < nl.getLength(); x++) {
			Node n = nl.item(x); 
			if ( n instanceof Element) {
				if ("http://www.w3.org/2002/xforms".equals(n.getNamespaceURI()) ||
						(includeDivTags &&
								"http://www.w3.org/1999/xhtml".equals(n.getNamespaceURI())
								&& "div".equals(n.getLocalName())) ) {
					Element declarationElement = (Element)n;
					UIComponent uiComponent = createUIComponent(declarationElement);

					if (uiComponent != null) {

						// The component is added to the UI before its children, so the UI receives
						// components in document pre-order.
						uiComponent.setXFormsProcessor(xfmp);
						uiComponent.setParent(parent);
				        ui.addUIComponent(uiComponent);
						if (parent != null)
				        	parent.addChildComponent(uiComponent);
						// Only containers are descended into; the child elements of a
						// non-container control are not turned into components.
						if (uiComponent instanceof Container)
							traverseElement(declarationElement, ui, (Container)uiComponent);

					}
				} else {
					traverseElement((Element)n, ui, parent);
				}
			}
		}
	}

	protected int getContainerFormat(Element rootElement) {
		// Returns 0 for an xhtml html root and -1 for any other root.
		int containerFormat = -1;
		if (rootElement.getNamespaceURI().equals("http://www.w3.org/1999/xhtml")
			&& rootElement.getLocalName().equals("html")) {
			// we're in xhtml
			containerFormat = 0;
		}
		return containerFormat;
	}

	/**
	 * reads in the XForms document and creates a UI from it
	 *
	 * @return the created UI object from processing the XForms document
	 * @throws XFormsException This function can fail as a result of improper xforms document
	 */
	public UI readUI(Document xfdoc) throws XFormsException {
		return readUI(xfdoc, null);
	}

	/**
	 * reads in the XForms document; the UI passed in is filled with the result
	 *
	 * @param ui the UI object to use as the basis, or null to create a new one
	 * @return the created UI object from processing the XForms document
	 * @throws XFormsException This function can fail as a result of improper xforms document
	 */
	public UI readUI(Document xfdoc, UI ui) throws XFormsException {
		// A null ui makes a fresh UI; otherwise components and sheets are added to the one passed
		// in.
		if (ui == null) {
			ui = new UI();
		}
		Element declarationElement = xfdoc.getDocumentElement();
		
		traverseElement(declarationElement, ui, null);

		if (ResourceHelper.getMessage(xfdoc, "AGENT_STYLE_SHEET") != null) {
			// The resource is read with the platform default charset, and the reader is closed in
			// finally even if parsing throws.
			InputStreamReader agentReader =
					new InputStreamReader(
			(uiBuilderType == null ? (uiBuilderType = classForName("com.novell.xforms.processor.UIBuilder")) : uiBuilderType).getClassLoader()
							.getResourceAsStream(
								ResourceHelper.getMessage(xfdoc, "AGENT_STYLE_SHEET")));
			try {
				InputSource agentStylesheet = new InputSource(agentReader);
				ui.setAgentsheet(parseStyleSheet(agentStylesheet));
			} finally {
				closeQuietly(agentReader);
			}
		}

		// Only direct children of the document node are checked, so only processing instructions
		// in the prolog or epilog count.
		NodeList nl = xfdoc.getChildNodes();
		XFormsProcessor xfmp = XPathHelper.getProcessor(xfdoc);
		ui.setXFormsProcessor(xfmp);
		for (int x=0; x<nl.getLength(); x++) {
			Node n = nl.item(x);
			if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				ProcessingInstruction pi = (ProcessingInstruction)n;
				if ("xml-stylesheet".equals(pi.getNodeName())) {
					String data = pi.getData();
					StringBuffer hrefBuilder = new StringBuffer();
					// Takes the first "href" anywhere in the instruction data.
					int pos = data.indexOf("href");
					if (pos < 0)
						continue;
					// extract the quoted value of the href pseudo-attribute
					int state = 0;
					for (int j=pos; j<data.length() && state<4; j++) {
						char ch = data.charAt(j);
						switch (state) {
							case 0:
								if (ch == '=')
									state = 1;
								break;
							case 1:
								if (ch == '\'')
									state = 2;
								if (ch == '\"')
									state = 3;
								break;
							case 2:
								if (ch == '\'')
									state = 4;
								else
									hrefBuilder.append(ch);
								break;
							case 3:
								if (ch == '\"')
									state = 4;
								else
									hrefBuilder.append(ch);
								break;
						}

					}
					String href = hrefBuilder.toString();
					// A fragment reference such as "#s1" names an element in the same document;
					// its text is parsed as CSS, and an unknown id is skipped.
					if (href.startsWith("#")) {
						Element element = xfmp.getElementByID(href.substring(1));
						if (element != null) {
							ui.addAuthorsheet(readStyleSheet(DomUtil.getText(element)));
						}
					} else {
						try {
							// Other hrefs are resolved against the processor's base locator and
							// fetched with GET. Any exception drops just this sheet and building
							// continues.
							Locator locator = LocatorFactory.getLocator(xfmp, href, xfmp.getBaseLocator());
							locator.setMethod("GET");
							InputStreamReader sheetReader = new InputStreamReader(locator.getInputStream());
							try {
								ui.addAuthorsheet(parseStyleSheet(new InputSource(sheetReader)));
							} finally {
								closeQuietly(sheetReader);
							}
						} catch (Exception e) {
							// ignored
						}
					}
				}
			}
		}

		// Embedded style sheets are added after all processing-instruction sheets, so the author
		// sheets keep that order.
		ui.addAuthorsheet(readStyleSheet(xfdoc));
		
		ui.dump();
		return ui;
	}

	protected CSSStyleSheet parseStyleSheet(InputSource source)
		throws XFormsException {
		CssDomParser cssparser = new CssDomParser();
		cssparser.parse(source);
		return cssparser.getStyleSheet();
	}

	/**
	 * Every style element whose type is exactly "text/css" is fed to one parser, so several style
	 * elements give one combined sheet. Any exception is wrapped in XFormsException.
	 */
	protected CSSStyleSheet readStyleSheet(Document doc) throws XFormsException {
		try {
			CssDomParser cssparser = new CssDomParser();
			NodeList nl = doc.getElementsByTagName("style");
			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				if (e.getAttribute("type").equals("text/css")) {
					StringBuffer stylesheet = new StringBuffer();
					NodeList styles = e.getChildNodes();
					for (int j = 0; j < styles.getLength(); j++) {
						stylesheet.append(styles.item(j).getNodeValue());
					}
					cssparser.parse(
						new InputSource(
							new StringReader(stylesheet.toString())));
				}
			}
			return cssparser.getStyleSheet();
		} catch (Exception e) {
			throw new XFormsException(e);
		}
	}

	private static void closeQuietly(Reader reader) {
		try {
			reader.close();
		} catch (IOException ex) {
			// ignored
		}
	}

	protected CSSStyleSheet readStyleSheet(String stylesheet) throws XFormsException {
			CssDomParser cssparser = new CssDomParser();
			cssparser.parse(new InputSource(new StringReader(stylesheet)));
			return cssparser.getStyleSheet();
	}
	/**
	 * Turns the checked ClassNotFoundException into an error, so it can be called inside the
	 * static initializer and inline expressions.
	 */
	static Class classForName(String x) {
		try {
			return Class.forName(x);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

 

}
