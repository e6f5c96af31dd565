package com.novell.xforms.processor;

import com.novell.xforms.actions.Action;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.events.Listener;
import com.novell.xforms.model.Model;
import com.novell.xforms.resources.ResourceHelper;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xlink.HttpLocator;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xlink.URINotFoundException;
import com.novell.xforms.xlink.XLink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.util.URI;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XFormsProcessor {

    public static final boolean specCompliant = false;

    protected Document xform_dom;
    protected DocumentBuilder documentBuilder;
    protected Model[] models;
    protected UI aui;
    protected boolean shouldCheckModels;
    protected Locator baseLocator;
    protected XLink baseLinker;
    protected EventListenerList listeners = null;
    protected Map idToElement = null;
    protected Map sessionMap = null;

    private XFormsProcessorEvent reusableevent =new XFormsProcessorEvent(this);
    boolean m_action_que_on = false;
    ArrayList m_action_stack = new ArrayList(30);
    

    // A list of supported extended elements
    static HashSet features = new HashSet();

    static
    {
        features.add("http://www.novell.com/xforms/extensions:action");
        features.add("http://www.novell.com/xforms/extensions:function");
        features.add("http://www.novell.com/xforms/extensions:locator");
        features.add("http://www.novell.com/xforms/extensions:initilization");
        features.add("http://www.novell.com/xforms/extensions:control");
        features.add("http://www.novell.com/xforms/extensions:render");
        features.add("http://www.novell.com/xforms/extensions/soap:in");
        features.add("http://www.novell.com/xforms/extensions/soap:out");
        features.add("http://www.novell.com/xforms/extensions/soap:soapextension");
        features.add("http://www.novell.com/xforms/extensions/soap:wsdl");
        features.add("http://www.novell.com/xforms/extensions/soap:ref");
    }

    /**
     * Constructs and XForms form processor.
     *
     */
    public XFormsProcessor()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required, because models, binds and mustUnderstand are all
            // matched by namespace URI and local name.
            factory.setNamespaceAware(true);
      
            // No DTD validation.
            factory.setValidating(false);

            // Do not resolve external entities in loaded documents.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      
            factory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.FALSE);
            // The value is a whitespace-separated list of namespace/location pairs, resolved from
            // resources on the context class loader.
            factory.setAttribute("http://apache.org/xml/properties/schema/external-schemaLocation",
                                     "http://www.w3.org/1999/xhtml "
                               + Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/xhtml1-transitional.xsd")
                               + " http://www.w3.org/2002/xforms/cr "
                               + Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/XFormsSchema.xsd")
                               + " http://www.w3.org/2001/XMLSchema " 
                               + Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/XMLSchema.xsd")
                               + " http://www.novell.com/xforms/cr "
                               + Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/NovellSchema.xml"));
            documentBuilder = factory.newDocumentBuilder();
            documentBuilder.setErrorHandler(new ConsoleErrorHandler());
        }
        catch (ParserConfigurationException parserError)
        {
            throw new XFormsRuntimeException(ResourceHelper.getMessage("PROCESSOR_DOCUMENT_BUILDER_FAILD"), parserError);
        }

        // We need to make sure needed DOM Level 2 Events functionality is present.
        // HTMLEvents and all other similar things does not seem to be used.
        DOMImplementation dom = documentBuilder.getDOMImplementation();
        boolean domEvents = dom.hasFeature("Events","2.0");
        boolean uIEvents = dom.hasFeature("UIEvents","2.0");
        boolean mouseEvents = dom.hasFeature("MouseEvents","2.0");
        boolean mutationEvents = dom.hasFeature("MutationEvents","2.0");
        boolean hTMLEvents = dom.hasFeature("HTMLEvents","2.0");

        // Only Events and MutationEvents are required.
        if (domEvents && mutationEvents)
            return;
        throw new XFormsRuntimeException(ResourceHelper.getMessage("PROCESSOR_DOCUMENT_IMPL_FAILURE"));
    }

    /**
       Returns the XForm document DOM. Warning: Do not take Document.normalize, we 
       need to know exactly what is declared.
    */
    public Document getDocument()
    {
        return xform_dom;
    }

    /**
     * Get document builder.
     */
    public DocumentBuilder getDocumentBuilder()
    {
        return documentBuilder;
    }

    /**
     Make sure that a model (also a default model) gets created and thus also available
     if formed does not have one define (it is possible to declare binds witout models).
    */
    private void checkModels()
    {
        // Check that we got a default model
        if (shouldCheckModels
                && (models == null || models.length == 0))
        {
            models = new Model[1];
            // We need an element which to bind things to
            Element  modelElement = xform_dom.getDocumentElement();
            // As default we use ourselves
            models[0] = new Model();
            models[0].setDefaultModel(true);
            models[0].initialize(baseLinker, modelElement, this);

            // Fire error message
            EventTable.dispatchEvent("xforms-binding-exception",
                                     models[0].getDeclarationElement(),
                                     "There is no model defined in the document");
        }
    }

    /**
     Gets the default model
    */
    public Model getDefaultModel()
    {
        // Check for problems (also stops looping if a model is missing !)
        checkModels();
        return models[0];
    }

    /**
     * Enhances extended element acknowledgement.
     *
     * XForms processor should understand all "core" and
     * see which extended are supported. Use this method to
     * add new capabilities.
     */
    public static void addUnderstandableElement(String namespaceURI, String localname)
    {
        // Adds to the shared static set, so the element becomes understood by every processor
        // instance.
        features.add(namespaceURI + ":" + localname);
    }

    /**
     This may be used for checking capabilities
     inorder to see which custom functionality
     XForms extensions use.
    */
    public boolean understandElement(String namespaceURI, String localname)
    {
        return features.contains(namespaceURI + ":" + localname);
    }

    public void setEventNotification(boolean on)
    {
        // Valid only after a form has been processed; models is null before that, and this loop
        // would throw a NullPointerException.
        for (int i = 0; i < models.length; i++)
        {
            models[i].setEventNotification(on);
        }
    }

    public Model getModelWithID(String modelID)
    {
        checkModels();
        // Try to find correct model

        // Special case : default model
        if (modelID == null || "".equals(modelID))
            return getDefaultModel();

        // Non null ID

        for (int i = 0; i < models.length; i++)
        {
            String ID = models[i].getModelID();
            if (ID != null && ID.equals(modelID))
                return models[i];
        }
        // Note, we can always have at least a default model here !

        // Fire error message
        EventTable.dispatchEvent("xforms-binding-exception",
                                 getDefaultModel().getDeclarationElement(),
                                 "A model with ID " + modelID + " could not be found");

        // Exception fired better protect so we can still continue
        return getDefaultModel();
    }

    /**
     Finds which model belongs to this control
     and returns the resolved binding path to
     the attached element/attribute node in the data node.
    */
    public String getBindingWithID(String id, Model[] modelref)
    {
        // Find the element
        Element find = getElementByID(id);
        // Check that it exists and is a bind
        String xpath = null;
        if (find != null
                && "http://www.w3.org/2002/xforms".equals(find.getNamespaceURI())
                && "bind".equals(find.getLocalName()))
        {
            // Find the model
            Model model = getModelFromElement(find);

            if (model != null)
            {
                modelref[0] = model;
                // Get bind path
                xpath = model.getBindingXPath(find);
            }
        }

        return xpath;
    }

    /**
     Finds which model belongs to a binding id
    */
    public Model getModelFromBindingID(String id)
    {
        // Find the element
        Element find = getElementByID(id);
        // Check that it exists and is a bind
        if (find != null
                && "http://www.w3.org/2002/xforms".equals(find.getNamespaceURI())
                && "bind".equals(find.getLocalName()))
            return getModelFromElement(find);

        return null;
    }

    /**
     * Walks from the element up through its ancestors and returns the nearest one carrying
     * "novell-model" user data. Returns null if none is found up to the document node.
     */
    private Model getModelFromElement(Element bindingElement)
    {
        Node temp = bindingElement;
        Model model = null;
        do
        {
            // Get model tag from data structure
            model = (Model)UserDataHelper.getObject(temp, "novell-model");

            // Since there is no direct link we need to go up the hierarchy
            temp = temp.getParentNode();
        }
        while (model == null && temp != null);

        return model;
    }

    public Model[]  getModels()
    {
        checkModels();
        return models;
    }
    /**
     * Gets an element from its id.
     */
    public Element getElementByID(String id)
    {
        // The cache is built lazily and is not refreshed on DOM changes until processInternal
        // clears it.
        if (idToElement == null)
        {
            buildIDCache();
        }
        return (Element)idToElement.get(id);
    }

    public Locator getBaseLocator()
    {
        return baseLocator;
    }

    public XLink getBaseLinker()
    {
        return baseLinker;
    }

    /**
     * Set base URI.
     *
     * URI is used as the base when creating a new document using some URI.
     * All relative URIs in a document will be based on this address.
     *
     * @param URI base URI. It can be on any scheme that we support.
     */
    public void setBase(String URI)
    throws XFormsException
    {
        // A null URI clears the base. Otherwise the new URI is resolved against the previous base
        // locator. The linker is recreated in both cases.
        if (URI != null)
        {
            baseLocator = getLocatorFromURI(URI);
        }
        else
        {
            baseLocator = null;
        }
        baseLinker = new XLink(baseLocator);
    }

    /**
     * The processor takes responsibility regarding the certificates for HTTPS protocol. Return a socket
     * factory whose certificate checks are handed to the listeners as SSL events.
     */
    SSLSocketFactory socketFactory;
    public SSLSocketFactory getProcessorSpecificSocketFactory()
    {
        // Built once and reused. Certificate decisions are handed to the listeners through SSL
        // events (0 server, 1 client, 2 accepted issuers). Requires the SunJSSE provider,
        // otherwise construction fails with a runtime exception.
        if (socketFactory == null)
        {
            TrustManager[] myTM = new TrustManager[] 
            {
                new ProcessorTrustManager()
            };

            
            SSLContext ctx = null;
            try
            {
                ctx = SSLContext.getInstance("TLS","SunJSSE");
                ctx.init(null,myTM,null);
            }
            catch (NoSuchProviderException e1)
            {
                throw new XFormsRuntimeException("Could not get SSL socket factory", e1);
            }
            catch (NoSuchAlgorithmException e2)
            {
                throw new XFormsRuntimeException("Could not get SSL socket factory", e2);
            }
            catch (KeyManagementException e3)
            {
                throw new XFormsRuntimeException("Could not get SSL socket factory", e3);
            }

            socketFactory = ctx.getSocketFactory();
        }
        
        return socketFactory;
    }
    
    /**
     * Get base URI.
     *
     * @see #setBase
     */
    public String getBase()
    {
        String baseURI = null;
        if (baseLocator != null)
        {
            baseURI = baseLocator.getURI().toString();
        }
    
        return baseURI;
    }

    /**
     * Get UI ontology for the current document.
     *
     * Make sure to check the UI ontology when the PageAUIBuilded
     * event is triggered for the processor.
     */
    public UI getUI()
    {
        return aui;
    }

    /**
     * Gets an InputSource for the specified URI.
     * The URI used for finding the document.
     * @param URI URI of the document. It can be on any scheme that we support.
     */
    public InputSource getInputSourceFromURI(String URI)
    throws XFormsException
    {
        return getLocatorFromURI(URI).getInputSource();
    }

    /**
     * The GET locator of a URI resolved against the current base. An unknown scheme is reported
     * as the URI not being found.
     */
    private Locator getLocatorFromURI(String URI)
    throws XFormsException
    {
        try
        {
            Locator locator = LocatorFactory.getLocator(this, URI, baseLocator);
            locator.setMethod("GET");
            return locator;
        }
        catch (LocatorFactory.UnknownSchemeException uriException)
        {
            throw new XFormsException(ResourceHelper.getMessage("PROCESSOR_URI_NOT_FOUND", new Object[] { URI}));
        }
    }

    /**
     * Process form using an URI as the source location for
     * the form.
     * The URI is also used for finding the document.
     * @param URI URI of the document. It can be on any scheme that we support.
     */
    public void process(String URI)
    throws XFormsException
    {
        process(URI, getInputSourceFromURI(URI));
    }

    /**
     * Process form using a document DOM pretended to be at some
     * location. The given URI is only used for resolving relative
     * URIs inside the document.
     * @param baseURI URI of the document. It can be on any scheme that we support.
     * @param containerDocument container document where the URI points to.
     */
    public void process(String baseURI, Document containerDocument)
    throws XFormsException
    {
        // The caller's DOM is serialized and reparsed, so the form gets its own document built
        // with this processor's parser settings. Any failure, including an XFormsException from
        // processing, surfaces here as an XFormsRuntimeException.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            XMLSerializer ser = new XMLSerializer(out, new OutputFormat());
            ser.serialize(containerDocument);
            out.close();
            ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray  ());
            process(baseURI, in);
        }
        catch (IOException ioException)
        {
            throw new XFormsRuntimeException(ResourceHelper.getMessage("PROCESSOR_DOCUMENT_PIPED_IO_ERROR "), ioException);
        }
        catch(Exception ex)
        {
            throw new XFormsRuntimeException(ResourceHelper.getMessage("PROCESSOR_DOCUMENT_WRITE_NODE_ERROR "), ex);
        }

    }

    /**
     * Process form using an input stream as the source for
     * the form. The URI is used for finding the document
     * from which the stream should be pretended to be from.
     * The URI is used for finding the document and for figuring
     * out the base URI.
     */
    public void process(String baseURI, InputStream inputStream)
    throws XFormsException
    {
        process(baseURI, new InputSource(inputStream));
    }

    /**
     * Process form using a not-transcoded reader as the source for
     * the form. Use <B>only</B> this function if you are sure that
     * the XForm does not contain any characters which cannot be
     * presented in the current locale charset.
     * The URI is also used for finding the document.
     * @param baseURI base URI for the document. Should point where the document is found.
     * @param reader reader to get the document
     */
    public void process(String baseURI, Reader reader)
    throws XFormsException
    {
        process(baseURI, new InputSource(reader));
    }

    /**
     * Process form using an input source as the source for
     * the form. Calls made while a form is loading are ignored.
     * @param baseURI base URI for the document. Should point to where the document is found.
     * @param inputSource source of the document
     */
    public synchronized void process(String baseURI, InputSource inputSource)
    throws XFormsException
    {
        // Reentry guard. The method is synchronized, so other threads wait here, but a call made
        // on the same thread while a form is loading (for example from a listener during the load
        // events) returns without doing anything. The finally block clears the flag even when
        // parsing fails.
        if (loading)
            // No reentrance allowed
            return;
        loading = true;
        try
        {
            destructCurrentPage();

            setBase(baseURI);

            firePageLoadBegin();

            // Load the document
            xform_dom = documentBuilder.parse(inputSource);

            // Let submission manager notify a new document
            XFormsSubmitEvent event = new XFormsSubmitEvent(this, (short) 3);
            event.setResponseDocument(xform_dom);
            fireSubmissionEvent(event);
            xform_dom = event.getResponseDocument();

            processInternal();

        } catch (SAXException  saxException)
        {
            throw new XFormsException(ResourceHelper.getMessage("PROCESSOR_SAX_ERROR", new Object[] { baseURI }), saxException);
        } catch (IOException  ioException)
        {
            throw new XFormsException(ResourceHelper.getMessage("PROCESSOR_IO_ERROR", new Object[] { baseURI }), ioException);
        }
        finally
        {
            loading = false;
        }
    }

    /**
     * process internal - don't call this
     * use this only for custom loading of documents
     * and after setting the document use this method
     * to tell the processor to continue with parsing
     */
    private void processInternal()
    throws XFormsException
    {
        
        // A new form cannot be processed while actions are being queued, because the queued
        // targets belong to the current document.
        if (isActionQueOn())
        {
            throw new XFormsException("Cannot process a new form when action queing is turned on.");
        }
        // Destruct current page
        destructCurrentPage();

        buildIDCache();
        UIBuilder ui_builder = new UIBuilder();

        // For GC
        idToElement = null;

        // Store current processor in document node
        UserDataHelper.setObject(xform_dom, "novell-processor", new WeakReference(this));

        aui = new UI();

        fireUIBuilded(aui);

        // Filter the document and figure out any unknown mustUnderstands
        checkMustUnderstand(xform_dom);

        // Get all models declarations
        NodeList list = xform_dom.getElementsByTagNameNS("http://www.w3.org/2002/xforms", "model");

        // Create one model component for each model
        models = new Model[list.getLength()];

        // checkModels may create a synthetic default model only while this flag is set. The flag
        // is raised just for the model initialization loop.
        shouldCheckModels = true;

        // Only need to initialize models
        for (int i = 0; i < list.getLength(); i++)
        {
            // Get local model
            Element modelElement = (Element)list.item(i);

            // Model setup (just ask it to initialize)
            models[i] = new Model();
            // Only the first declared model becomes the default and may omit an ID. Every later
            // model must have one, so that it can be picked by ID.
            models[i].setDefaultModel(i == 0);
            models[i].initialize(baseLinker, modelElement, this);

            // In case we have more than one model we must make sure that
            // they all have unique IDs, so they can't have undentified models.
            if (i > 0
                    && models[i].getModelID() == null)
                throw new XFormsException(ResourceHelper.getMessage("PROCESSOR_NON_DEFAULT_MODEL_NO_ID", new Object[] { new Integer(i) }));
        }

        shouldCheckModels = false;

        if (models.length > 0)
            Listener.registrate(this);

        // *** Send model-construct events.
        if (dispatchEventToAllModels("xforms-model-construct", false)
                    &&                                                     // If we have no models then stop here
                                                                           // If above contrition is false it means there was an error
                                                                           // so stop here as well
                  models.length != 0)
        {
            // Let UI builder read all local models into the UI
            // After this the UI is ready
            ui_builder.readUI(xform_dom, aui);

            // *** Send model-construct-done events (next) ***, stop after each one.
            if (dispatchEventToAllModels("xforms-model-construct-done", true))
            {
                // *** Performe the iteration in repeats ***
                postProcessRepeats();

                // *** Send ready events ***
                dispatchEventToAllModels("xforms-ready", false);
            }

            // Dependency graphs are built for every model, even when construct-done stopped on an
            // error.
            for (int i = 0; i < models.length; i++)
            {
                models[i].buildDynamicGraph();
            }
        }
            // Listeners are told the page changed even when the form has no models.
            firePageChanged();
    }

    /**
     Performes the micro step iteration order of all repeats. In this step
     all repeat controls has their iteration order decide and set. The
     IDs this producse is the names of the UI objects created (that
     need input out of the model)
    */
    public void postProcessRepeats()
    {
        UI ui = getUI();

        // Find all repeats and do processing of repeat
        Iterator components = ui.getComponentIterator();
        while (components.hasNext())
        {
            UIComponent uic = (UIComponent)components.next();
            // Components of type 1 are cast to Repeat, and each has its iteration cursor
            // initialized.
            if (uic.getComponentType() == 1)
            {
                ((Repeat)uic).initCursor();
            }
        }
    }

    
    /**
     * Checks all extension element in given document which must be
     * understood by the processor. If such item is found but not
     * currently supported by the processor exception is thrown.
     *
     */
    public void checkMustUnderstand(Document dom)
    throws XFormsException
    {
        // All unsupported elements are collected first and reported in a single exception, one per
        // line.
        StringBuffer errors = new StringBuffer();

        NodeIterator iter =
            ((DocumentTraversal)dom).createNodeIterator(
                dom,
                NodeFilter.SHOW_ELEMENT,
                null,
                true);

        Element element;
        while ((element = (Element)iter.nextNode()) != null)
        {
            // MustUnderstand must always be on xforms namespace
            Attr k =
                element.getAttributeNodeNS("http://www.w3.org/2002/xforms", "mustUnderstand"
            );

            // Only an xforms:mustUnderstand attribute whose value is exactly "true" counts. Any
            // other value is ignored.
            if (k != null
                && "true".equals(k.getNodeValue())
                && !understandElement(
                    element.getNamespaceURI(),
                    element.getLocalName()
                )
            )
            {
                errors.append(
                    element.getNodeName()
                        + " in namespace "
                        + element.getNamespaceURI()
                        + " is not supported\n"
                );
            }
        }
        iter.detach();

        if (errors.length() > 0)
            throw new XFormsException(errors.toString());
    }

    /**
     * The processor can also open new windows used inside the form for various
     * purpises (opening a form). This method signals the creation of the
     * new window and leaves it up to the application to handle it.
     */
    public void processInNewWindow(String uri)
    {
        try
        {
            // The target is resolved against the current base. A URI that cannot be resolved
            // simply opens no window.
            reusableevent.setURI((LocatorFactory.getLocator(this, uri, baseLocator)).getURI().toString());
            // The same event object is reused and overwritten for every notification, so listeners
            // must copy the URI if they need it later.
            if (listeners != null)
            {
                EventListener[] l =
                    listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass =
                                           classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
                for (int i=0; i<l.length; i++) 
                {
                    ((XFormsProcessorListener)l[i]).pageInNewWindow(reusableevent);
                }
            }
        }
        catch (URINotFoundException notFound)
        {
            // Simply do not open a new window
        }
    }

    /**
     * Returns true when there are no models. With stopWhenError set, dispatching stops after the
     * first model that reports errors, and the result is false.
     */
    private boolean dispatchEventToAllModels(String event, boolean stopWhenError)
    {
        boolean success = true;

        if (models != null)
        {
            for (int i = 0; success && i < models.length; i++)
            {
                // Dispatch model construct to each model
                EventTable.dispatchEvent(event, models[i].getDeclarationElement());
                success = !stopWhenError || !models[i].hadErrors();
            }
        }

        return success;
    }

    /**
     * Builds ID cache from the current Document.
     * ID cache is used for finding elements by their ID
     */
    private void buildIDCache()
    {
        if (idToElement == null)
            idToElement = new HashMap();
        else
            idToElement.clear();

        retrieveAllIDs(getDocument().getDocumentElement());
    }

    private void retrieveAllIDs(Node documentNode)
    {
        // Elements are visited in document order. A duplicate ID overwrites the earlier entry, so
        // the last element with that ID wins.
        NodeIterator iter =
            ((DocumentTraversal)DomUtil.getDocument(documentNode)).createNodeIterator(documentNode,
               NodeFilter.SHOW_ELEMENT,
               new IDNodeFilter(),
               true);

        Node node;

        // For every node
        while ((node = iter.nextNode()) != null)
        {
            // Visit index tree
            Attr at = ((Element)node).getAttributeNode("id");
            // When both are present, a plain id attribute takes precedence over xml:id.
            if (at != null)
            {
                // Add it to the global hash
                idToElement.put(at.getNodeValue(), node);
            }
            else
            {
                idToElement.put(((Element)node).getAttribute("xml:id"), node);
            }
        }
        iter.detach();
    }

    /**
     Destroys the current page, notifying (if there was any page loaded)
     all other components about this change and allowing them to cleanup
     (if needed).
    */
    private void destructCurrentPage()
    {
        // Models are destructed and the UI destroyed only if a page was loaded. The user data is
        // cleaned up on every call.
        if (models!=null)
        {
            dispatchEventToAllModels("xforms-model-destruct", true);

            if (aui != null)
                aui.destroy();
            models = null;
            aui = null;
        }
        
        // Clean up all userdata from the document.
        UserDataHelper.cleanUp(xform_dom);
    }

    // --- Listener functionality
    static Class xFormsProcessorListenerClass;
    
    public void addXFormsProcessorListener(XFormsProcessorListener listener)
    {
        if (listeners == null)
        {
            listeners = new EventListenerList();
        }
        listeners.add(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                      classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass,
                      listener);
    }

    public void removeXFormsProcessorListener(XFormsProcessorListener listener)
    {
        if (listeners != null)
        {
            listeners.remove(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                             classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass,
                             listener);
        }
    }

    /**
     Notifies the application that it needs to offer
     user authentication information.
    */
    public void fireAuthenticationEvent(XFormsAuthenticationEvent event)
    {
        event.setURI(getBase());
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
            for (int i=0; i<l.length; i++) 
            {
                ((XFormsProcessorListener)l[i]).authenticate(event);
            }
        }
    }

    /**
     Notifies the application that it has something interesting to
     for user "attention"
    */
    public void fireSubmissionEvent(XFormsSubmitEvent event)
    {

        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
            for (int i=0; i<l.length; i++)
            {
                ((XFormsProcessorListener)l[i]).submission(event);
            }
        }
    }

    private void firePageLoadBegin()
    {
        reusableevent.setURI(getBase());
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
        
            for (int i=0; i<l.length; i++) 
            {
                ((XFormsProcessorListener)l[i]).pageLoadBegin(reusableevent);
            }
        }
    }

    protected void fireSSLEvent(XFormsSSLEvent event)
    {
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);

            for (int i=0; i<l.length; i++)
            {
                ((XFormsProcessorListener)l[i]).sslHandling(event);
            }
        }
    }

    private void fireUIBuilded(UI aui)
    {
        reusableevent.setURI(getBase());
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
            for (int i=0; i<l.length; i++) 
            {
                ((XFormsProcessorListener)l[i]).pageAUIBuilded(reusableevent, aui);
            }
        }
    }

    private void firePageChanged()
    {
        reusableevent.setURI(getBase());
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
            for (int i=0; i<l.length; i++) 
            {
                ((XFormsProcessorListener)l[i]).pageLoaded(reusableevent);
            }
        }
    }

    public void fireError(String error)
    {
        reusableevent.setURI(getBase());
        if (listeners != null)
        {
            EventListener[] l =
                listeners.getListeners(xFormsProcessorListenerClass == null ? (xFormsProcessorListenerClass = 
                                       classForName("com.novell.xforms.processor.XFormsProcessorListener")) : xFormsProcessorListenerClass);
            for (int i=0; i<l.length; i++) 
            {
                ((XFormsProcessorListener)l[i]).error(reusableevent, error);
            }
        }
    }


    /** General data function for the host system to keep data that is
     *  valid until the (main) session ends (i.e. all sub-pages loaded
     *  under this main page).
     */
    public void setSessionData(Object key, Object value)
    {
        // Session data is kept across page loads, because destructing a page does not touch this
        // map.
        if (sessionMap==null)
            sessionMap = new HashMap();
        sessionMap.put(key,value);
    }


    public Object getSessionData(Object key)
    {
        return (sessionMap!=null)
              ? sessionMap.get(key)
              : null;
    }

    /**
     Activates the action que for all models
    */
    public void setActionQueOn(boolean on)
    {
        // Each toggle must change the state. Setting the flag to the value it already holds
        // throws, so calls must alternate on and off.
        if (m_action_que_on == on)
        {
            throw new RuntimeException("The action que was set to it's current value. This could be a "
                                     + "problem in the application flow.");
        }
        m_action_que_on = on;
    }
    

    public boolean isActionQueOn()
    {
        return m_action_que_on;
    }


    /**
     This cancels the action que from performing and just clears it out
    */
    public void clearAndDontPerformActionQue()
    {
        m_action_stack.clear();
    }


    public boolean performActionQue()
      throws XFormsException
    {
        // The que is executed as a stack so it flushes the last pushed action first.

        // Execute all actions in the que for this model
        while (m_action_stack.size() > 0)
        {
            Node currentTarget = (Node)m_action_stack.remove(m_action_stack.size()-1);
            Action action = (Action)m_action_stack.remove(m_action_stack.size()-1);

            action.handleEventExecution(action, currentTarget);
        }

        // Now we can return
        return true;
    }


    /**
     This adds a new action push to the action stack to be performed later
    */
    public void pushAction(Action action, Node currentTarget)
    {
        // The order action-then-target is what performActionQue relies on when it pops
        // target-then-action.
        m_action_stack.add(action);
        m_action_stack.add(currentTarget);
    }
    
    public void setCookie(String uri, String name, String value)
      throws XFormsException
    {
        try
        {
            URI puri = new URI(uri);

            // Only http and https URIs are accepted. Any other scheme throws an unchecked
            // exception, while a malformed URI throws XFormsException.
            if (!"http".equals(puri.getScheme())
                && !"https".equals(puri.getScheme()))
            {
                throw new XFormsRuntimeException("Scheme is not HTTP " + uri);
            }
            String domain = puri.getHost();
            // An empty path becomes "/", and a missing port becomes 80 for http or 443 for https.
            // For example, an http URI with no path and no port sets the cookie for path "/" on
            // port 80.
            String path = "".equals(puri.getPath())
                        ? "/"
                        : puri.getPath();
            int port = puri.getPort() == -1
                     ? ("https".equals(puri.getScheme()) ? 443 : 80)
                     : puri.getPort();
      
            HttpLocator.setCookie(this, domain, port, path, name, value);
        }
        catch (URI.MalformedURIException e)
        {
            throw new XFormsException("Malformed uri when setting cookie", e);
        }
    }
    
    public void terminate()
    {
        destructCurrentPage();
    }

    protected void finalize()
      throws Throwable
    {
        // Runs the same cleanup as terminate when the processor is collected.
        destructCurrentPage();
        super.finalize();
    }

    /**
     * Need special handling of exceptions.
     *
     */
    static Class classForName(String className)
    {
        try
        {
            // The class is looked up by name and cached in a static field by the callers. A
            // missing class becomes NoClassDefFoundError.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }


    // 
    // Helper class, exception callback for Xerces
    
    static class ConsoleErrorHandler implements ErrorHandler
    {
        /**
         * Parser errors and warnings are ignored. Only fatal errors abort parsing, with the line
         * and column in the message.
         */
        public void error(SAXParseException exception)
          throws SAXException
        {
        }
        
        /**
         * This is kind a fatal error. Fatal errors are usually related to XML
         * stream i.e. non well formed xml etc..
         */
        public void fatalError(SAXParseException exception)
          throws SAXException
        {
            throw new SAXException("Fatal error on line " + exception.getLineNumber()
                         + " column " + exception.getColumnNumber() + " " + exception.getMessage());
        }
        
        /**
         * Non fatal errors, are such as unsupported elements in xml stream.
         *
         */
        public void warning(SAXParseException exception)
          throws SAXException
        {
        }
    }


    // 
    // Helper class, accepts elements carrying an id or xml:id attribute
    
    static class IDNodeFilter implements NodeFilter
    {
        public short acceptNode(Node node)
        {
            short res = NodeFilter.FILTER_SKIP;

            // Elements without id or xml:id are skipped, not returned by the iterator.
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                Element element = (Element)node;
                if (element.getAttributeNode("id") != null
                        || element.getAttributeNode("xml:id") != null)
                    res = NodeFilter.FILTER_ACCEPT;
            }

            return res; 
        }
    }

    class ProcessorTrustManager implements X509TrustManager
    {
        public void checkClientTrusted( X509Certificate[] chain, String authType )
          throws CertificateException
        {
            // The certificate chain is refused unless a listener marks the event accepted.
            XFormsSSLEvent s = new XFormsSSLEvent(XFormsProcessor.this, (short) 1, chain);
            XFormsProcessor.this.fireSSLEvent(s);
            if (!s.isAccepted())
            {
                throw new CertificateException();
            }
        }

        public void checkServerTrusted( X509Certificate[] chain, String authType )
          throws CertificateException
        {
            XFormsSSLEvent s = new XFormsSSLEvent(XFormsProcessor.this, (short) 0, chain);
            XFormsProcessor.this.fireSSLEvent(s);
            if (!s.isAccepted())
            {
                throw new CertificateException();
            }
        }

        public X509Certificate[] getAcceptedIssuers()
        {
            // The accepted issuers are whatever certificate chain the listeners placed on the
            // event.
            XFormsSSLEvent s = new XFormsSSLEvent(XFormsProcessor.this, (short) 2, null);
            XFormsProcessor.this.fireSSLEvent(s);
            return (X509Certificate[]) s.getCertificateChain();
        }
    }

    boolean loading = false;
}
