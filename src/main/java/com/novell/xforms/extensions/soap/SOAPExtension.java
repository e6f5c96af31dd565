package com.novell.xforms.extensions.soap;

import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.NCName;
import com.novell.xforms.common.Namespaces;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.schema.SchemaUtil;
import com.novell.xforms.xpath.XPathHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPHeaderFault;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.DocumentEvent;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * This class corresponds to the NOVELL soap element. It supports
 * the following attributes:
 * <ul>
 * <li><code>service</code> - Corresponds to the
 * 	{@link javax.wsdl.Service Service} that implements
 * 	the web services in the WSDL</li>
 * <li><code>binding</code> - Corresponds to the
 * 	{@link javax.wsdl.Binding Binding} that implements
 * 	the web services in the WSDL</li>
 * <li><code>input</code> - Corresponds to the
 * 	{@link javax.wsdl.Input Input Binding} that implements
 * 	the input for the web services in the WSDL</li>
 * <li><code>output</code> - Corresponds to the
 * 	{@link javax.wsdl.Output Output Binding} that implements
 * 	the output for the web services in the WSDL</li>
 * <li><code>port</code> - Corresponds to the
 * 	{@link javax.wsdl.Port Port} that implements
 * 	the web services in the WSDL</li>
 * </ul>
 * @see javax.wsdl.Definition
 * @see javax.wsdl.Binding
 * @see javax.wsdl.Port
 */
public class SOAPExtension
{
	/**
	 * Runs once at class load so that ServiceFactory.newInstance() picks the JAX-RPC
	 * implementation named by this system property.
	 */
	static
	{
		System.setProperty("javax.xml.rpc.ServiceFactory",
			"com.sssw.jbroker.web.xml.rpc.ServiceFactoryDelegate");
	}

	/**
	 * The WSDL definition loaded for this extension.
	 */
	protected Definition wsdl_definition = null;
	protected Service service = null;
	protected Port service_port = null;
	protected Operation operation = null;
	protected BindingOperation bindningOperation = null;

	/**
	 * The element we are bound to.
	 */
	protected Element soap_element = null;

	/**
	 * Qualified name of the WSDL service. It is set in the constructor and used by createCall both
	 * to create the JAX-RPC service and as the namespace of the operation name.
	 */
	QName serv;
	
	/**
	 * Creates a binding element from the supplied
	 * element (expects to be NOVELL:soap).
	 *
	 * @param soap_ext The element we are replacing.
	 * 
	 */
	public SOAPExtension(Element soap_ext)
	{
		// Any exception while resolving the WSDL is swallowed, so the constructor never throws.
		// Fields not reached before the failure stay null, and createCall reports the failure.
		this.soap_element = soap_ext;
		try
		{
			String serviceName = soap_ext.getAttribute(
				SOAPExtensionConstants.SOAP_ATT_SERVICE);
			String portName = soap_ext.getAttribute(
				SOAPExtensionConstants.SOAP_ATT_PORT);
			String bindingName = soap_ext.getAttribute(
				SOAPExtensionConstants.SOAP_ATT_BINDING);
			String inputName = DomUtil.getAttributeValue(soap_ext,
				SOAPExtensionConstants.SOAP_ATT_INPUT);
			String outputName = DomUtil.getAttributeValue(soap_ext,
				SOAPExtensionConstants.SOAP_ATT_OUTPUT);
			String operationName = soap_ext.getAttribute(
				SOAPExtensionConstants.SOAP_ATT_OPERATION);
	
			NodeList wsdls = soap_ext.getElementsByTagNameNS(
				SOAPExtensionConstants.SOAP_EXT_NAMESPACE,
				SOAPExtensionConstants.SOAP_TAG_WSDL);

			XFormsProcessor processor = 
				XPathHelper.getProcessor(soap_ext);

			// Let's load the WSDL definition for this soap
			// extension.
			wsdl_definition = getWSDL(processor, soap_element);
			List extensions = wsdl_definition.getTypes() != null
				? wsdl_definition.getTypes().getExtensibilityElements() : null;

			NCName name = DomUtil.buildNCName(soap_ext, serviceName);
			
			// The service attribute is resolved as a qualified name against the namespaces in
			// scope on the soap element.
			service = wsdl_definition.getService(serv = new QName(name.getURI(), name.getLocalName()));
			service_port = service.getPort(portName);
			Binding bind = service_port.getBinding();
			// The abstract operation and its binding counterpart are looked up with the same name,
			// input and output, so both describe one operation.
			operation = bind.getPortType().getOperation(operationName, inputName, outputName);
			bindningOperation = bind.getBindingOperation(operationName, inputName, outputName);
		}
		catch ( Exception ex )
		{
		
		}

		// Child elements accepted by the actions filter are built into actions, also when the
		// WSDL failed, so that they hear the failure event. The results are not kept here.
		NodeList childlist = soap_ext.getChildNodes();
		for ( int i = 0 ; i < childlist.getLength() ; i++ )
		{
			Node child = (Node) childlist.item(i);
			if ( Namespaces.ACTIONS_NODEFILTER.acceptNode(child) == NodeFilter.FILTER_ACCEPT )
			{
				ActionFactory.buildAction(null, (Element) child);
			}
		}
	}

	/**
	 * Reads the WSDL from the first wsdl descendant. With a ref attribute, the element with that
	 * id supplies the WSDL; otherwise the inline content does.
	 */
	public Definition getWSDL(XFormsProcessor processor, Element wsdlElement)
		throws XFormsException
	{
		// Make sure that they didn't forget the WSDL...
		NodeList list = wsdlElement.getElementsByTagNameNS(
			SOAPExtensionConstants.SOAP_EXT_NAMESPACE, 
			SOAPExtensionConstants.SOAP_TAG_WSDL);

		// Only the first wsdl descendant counts. If there is none, this is null and the next line
		// throws NullPointerException.
		wsdlElement = (Element) list.item(0);

		// Is this reference to a WSDL also?
		Attr ref;
		if ( (ref = wsdlElement.getAttributeNode(
			SOAPExtensionConstants.SOAP_TAG_WSDL_REF)) != null )
		{
			return SOAPHelper.getWSDLDefinitionByRef(
				processor, ref.getNodeValue());
		}
		else
		{
			return SOAPHelper.getWSDLDefinition(
				processor, wsdlElement);
		}
	}

	/**
	 * Create a call for the configured operation.
	 */
	public Call createCall()
		throws XFormsException
	{
		// A WSDL that could not be read, or that lacks the operation, leaves no operation.
		if ( operation == null )
			throw new XFormsException("The operation " + soap_element.getAttribute(
				SOAPExtensionConstants.SOAP_ATT_OPERATION) + " could not be found in the WSDL");
		try
		{
			// Set again just before newInstance, so the same implementation is chosen even if the
			// property changed after class load.
			System.getProperties().put("javax.xml.rpc.ServiceFactory",
				"com.sssw.jbroker.web.xml.rpc.ServiceFactoryDelegate");
			
			ServiceFactory factory = ServiceFactory.newInstance();

			// name of the service we want to call.
			javax.xml.rpc.Service soap_service = factory.createService(serv);

			// Get the arguments ready and convert them to the proper types.
			Input input = operation.getInput();
			Output output = operation.getOutput();

			Message inputMessage = input.getMessage();
			Message outputMessage = output.getMessage();

			Map inputParts = inputMessage.getParts();
			Map outputParts = outputMessage.getParts();
			
			// Preliminary step, get a call op for the service.
			Call call = soap_service.createCall();

			// Get the stranger service names.
			call.setPortTypeName(service_port.getBinding().getPortType().getQName());
			// The operation name takes the service's namespace, not the port type's.
			call.setOperationName(new QName(serv.getNamespaceURI(), operation.getName()));

			// Grab the extensibility elements.
			addExtensibilityParameter(call, this.service.getExtensibilityElements());

			// Add the parameters from the port.
			addExtensibilityParameter(call, this.service_port.getExtensibilityElements());
			
			// Add the parameters from the binding.
			addExtensibilityParameter(call, this.service_port.getBinding().getExtensibilityElements());

			// Add the parameters from the binding operation.
			if ( bindningOperation != null )
			{
				// Applied last, so a soapAction or style declared here overrides the same property
				// set from the service, port or binding.
				addExtensibilityParameter(call, this.bindningOperation.getExtensibilityElements());
			}
			
			// Input parts become IN parameters in the map's key order. execute() places the
			// argument values by parameterOrdering or element order, not by this loop.
			for ( Iterator i = inputParts.keySet().iterator() ; i.hasNext() ; )
			{
				final javax.wsdl.Part part = (javax.wsdl.Part) inputParts.get(i.next());
				call.addParameter(part.getName(), part.getTypeName(), ParameterMode.IN);
			} // for
			
			for ( Iterator i = outputParts.keySet().iterator() ; i.hasNext() ; )
			{
				final javax.wsdl.Part part = (javax.wsdl.Part) outputParts.get(i.next());
				
				// Parts typed in the XML Schema or schema-instance namespace keep their own type.
				// Any other part is registered as xsi:any mapped to Element, so execute() receives
				// it as a Node.
				if ( part.getTypeName().getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema-instance") || 
					part.getTypeName().getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema") )
				{
					call.addParameter(part.getName(), part.getTypeName(), ParameterMode.OUT);
				}
				else
				{
					call.addParameter(part.getName(), new QName("http://www.w3.org/2001/XMLSchema-instance", "any"), Element.class, ParameterMode.OUT);
				}
				
				// Only a part named exactly "result" sets the return type.
				if ( "result".equals(part.getName()) )
				{
					call.setReturnType(part.getTypeName());
				}
			} // for
			return call;
		}
		catch ( ServiceException service )
		{
			throw new XFormsException("Error creating soap call", service);
		}
	}

	/**
	 * Adds a parameter to the call based on the type of SOAP 
	 * extensibilty element. Only addresses and operations
	 * change the call.
	 *
	 * @param call The call we are adding to.
	 * @param soap_ext A row of extensibility.
	 */
	protected void addExtensibilityParameter(Call call, List soap_ext)
	{
		if ( soap_ext != null )
		{
			for ( int i = 0 ; i < soap_ext.size() ; i++ )
			{
				Object element = soap_ext.get(i);

				// When addresses appear in several lists, the last one applied sets the endpoint.
				if ( element instanceof SOAPAddress )
				{
					SOAPAddress address = (SOAPAddress) element;

					String adr = address.getLocationURI();
					call.setTargetEndpointAddress(adr);
				}
				else if ( element instanceof javax.wsdl.extensions.soap.SOAPBinding )
				{
					SOAPBinding binding = (SOAPBinding) element;
				}
				else if ( element instanceof javax.wsdl.extensions.soap.SOAPBody )
				{
					SOAPBody body = (SOAPBody) element;
				}
				else if ( element instanceof javax.wsdl.extensions.soap.SOAPFault )
				{
					SOAPFault fault = (SOAPFault) element;
				}
				else if ( element instanceof javax.wsdl.extensions.soap.SOAPHeader )
				{
					SOAPHeader header = (SOAPHeader) element;
				}
				else if ( element instanceof javax.wsdl.extensions.soap.SOAPHeaderFault )
				{
					SOAPHeaderFault headerFault = (SOAPHeaderFault) element;
				}
				else if ( element instanceof SOAPOperation )
				{
					SOAPOperation operation = (SOAPOperation) element;
					String style = operation.getStyle();
					String soapAction = operation.getSoapActionURI();
					// The soapAction header is set and enabled only when a URI is declared.
					// Otherwise any value set from an earlier list stays.
					if ( soapAction != null )
					{
						call.setProperty("javax.xml.rpc.soap.http.soapaction.uri", soapAction);
						call.setProperty("javax.xml.rpc.soap.http.soapaction.use", Boolean.TRUE);
					}
					
					if ( style != null )
					{
						// document or rpc.
						call.setProperty("javax.xml.rpc.soap.operation.style", style);
					}
				}
			}
		}
	}
	
	/**
	 * Execute the current soap operation.
	 *
	 */
	public Object execute()
	{
		// Only failures while building the call become the failure event here; execute(Call)
		// reports its own failures.
		try
		{
			Call call = createCall();
			return execute(call);
		}
		catch ( XFormsException ex )
		{
			dispatchEvent("novell-soap-failed");
			return null;
		}
	}

	/**
	 * Invokes the call with the values of the out elements as parameters
	 * and writes the output parameters into the nodes referenced by the
	 * in elements.
	 *
	 * @param call Call to do the operation for.
	 * @return Object From the operation call.
	 * @throws XFormsException on Exception.
	 */
	public Object execute(Call call)
		throws XFormsException
	{
		// Let's collect the arguments.
		NodeList inputs = soap_element.getElementsByTagNameNS(
			SOAPExtensionConstants.SOAP_EXT_NAMESPACE, 
			SOAPExtensionConstants.SOAP_TAG_OUT);

		// Out elements supply the call arguments and in elements receive the results. The array
		// has one slot per out element.
		Object[] parameters = new Object[inputs.getLength()];
		List parameterOrdering = operation.getParameterOrdering();
		
		XFormsProcessor processor = XPathHelper.getProcessor(soap_element);
		
		// Convert all of the arguments to proper types.
		for ( int i = 0 ; i < inputs.getLength() ; i++ )
		{
			Element in = (Element) inputs.item(i);

			// Get the model.
			Model model = processor.getModelWithID(DomUtil.getAttributeValue(in, 
				SOAPExtensionConstants.SOAP_ATT_MODEL));

			Attr ref = in.getAttributeNode(SOAPExtensionConstants.SOAP_TAG_WSDL_REF);

			String value;
			// Without ref, the element's own text is the value, and missing text counts as "".
			// With ref, the XPath is evaluated against the root of the named model's instance.
			if ( ref == null )
			{
				value = DomUtil.getText(in);
				if ( value == null )
				{
					value = "";
				}
			}
			else
			{
				value = XPathHelper.evalString(soap_element, 
					model.getInstanceDocument().getDocumentElement(), 
					ref.getNodeValue());
			}
			
			String name = DomUtil.getAttributeValue(in, 
				SOAPExtensionConstants.SOAP_ATT_NAME);
				
			QName typename = call.getParameterTypeByName(name);

			// Reorder parameters according to the operation's parameter order.
			int y = i;
			// With a parameter ordering, each value goes to the index of its name in that list.
			// For example, ordering [b, a] with out elements a then b gives [valueB, valueA]. A
			// name missing from the ordering gives -1 and an ArrayIndexOutOfBoundsException.
			if ( parameterOrdering != null )
			{
				y = parameterOrdering.indexOf(name);
			}

			// The first value that fails its schema type aborts the whole call with the failure
			// event, before anything is sent.
			if ( isValid(typename, value) == false )
			{
				dispatchEvent("novell-soap-failed");
				return null;
			}

			// Here, we convert the parameter to the appropriate java type.
			parameters[y] = convertXSDStringToObject(typename, value);
		} // for

		Object res = null;
		// Any exception from the invocation becomes the failure event and null, and no instance
		// node is touched.
		try
		{
			// Execute the method with the appropriate parameters.
			res = call.invoke(parameters);
		}
		catch ( Exception e )
		{
			dispatchEvent("novell-soap-failed");
			return null;
		}

		// Get and map output elements.
		NodeList outputs = soap_element.getElementsByTagNameNS(
			SOAPExtensionConstants.SOAP_EXT_NAMESPACE, 
			SOAPExtensionConstants.SOAP_TAG_IN);

		// Output values are looked up by each in element's name attribute.
		Map results = convertToUsableMap(call.getOutputParams());
		for ( int i = 0 ; i < outputs.getLength() ; i++ )
		{
			Element out = (Element) outputs.item(i);
			String ref = out.getAttribute(SOAPExtensionConstants.SOAP_TAG_WSDL_REF);
			String name = out.getAttribute(SOAPExtensionConstants.SOAP_ATT_NAME);
			String action = out.getAttribute(SOAPExtensionConstants.SOAP_ATT_ACTION);
			
			// Get the model.
			Model model = processor.getModelWithID(
				DomUtil.getAttributeValue(out, SOAPExtensionConstants.SOAP_ATT_MODEL));

			// Deal with an xforms reference.
			Object value = results.get(name);

			// In elements with no output value under their name, or without a ref, are skipped.
			// getAttribute gives "", not null, for a missing ref.
			if ( value != null && ref != null && ref.length() > 0 )
			{
				QName returntype = call.getParameterTypeByName(name);
				Node node = XPathHelper.evalSingleNode(out, 
					model.getInstanceDocument().getDocumentElement(), ref).item(0);

				if ( value instanceof Node )
				{
					// Instance change notification is switched off while the DOM is edited, and
					// instancesUpdated() is called once afterwards.
					model.setEventNotification(false);
					Node val = (Node) value;
					
					// An empty or "replace" action swaps the target for an imported copy of the
					// result, so the target must have a parent.
					if ( "".equals(action) || "replace".equals(action) )
					{
						node.getParentNode().replaceChild(node.getOwnerDocument().importNode(val, true), node);
					}
					else if ( "child-insert".equals(action) )
					{
						// grab the index and position.
						String index = out.getAttribute(SOAPExtensionConstants.SOAP_ATT_INDEX);
						String position = out.getAttribute(SOAPExtensionConstants.SOAP_ATT_POSITION);
						// The index is an XPath number evaluated with the target as context and
						// truncated toward zero. A missing index means 0.
						int indexInt = "".equals(index) ? 0 : (int) XPathHelper.evalNumber(out, node, index);

						NodeList children = node.getChildNodes();
						
						// "before" (the default) inserts before child[index], and any other
						// position inserts before child[index+1]. With 3 children and index 1,
						// before makes it second and after makes it third. Beyond the end it is
						// appended, and item() returning null makes insertBefore append too.
						if ( "".equals(position) || "before".equals(position) )
						{
							if ( children.getLength() < indexInt )
							{
								node.appendChild(node.getOwnerDocument().importNode(val, true));
							}
							else
							{
								node.insertBefore(node.getOwnerDocument().importNode(val, true), children.item(indexInt));
							}
						}
						else
						{
							if ( children.getLength() < indexInt + 1 )
							{
								node.appendChild(node.getOwnerDocument().importNode(val, true));
							}
							else
							{
								node.insertBefore(node.getOwnerDocument().importNode(val, true), children.item(indexInt + 1));
							}
						} // else
					}
					else if ( "child".equals(action) )
					{
						NodeList children = node.getChildNodes();

						// The list is live, so remove the first child until none are left.
						while ( children.getLength() > 0 )
						{
							node.removeChild(children.item(0));
						}
						
						node.appendChild(node.getOwnerDocument().importNode(val, true));
					}
					
					// An unrecognised action leaves the instance unchanged but still triggers the
					// update.
					model.instancesUpdated();
				}
				else
				{
					// Convert to string.
					String valueAsString = convertXSDObjectToString(returntype, value);

					DomUtil.setText(node, valueAsString);
				} // else
			} // if
		} // for
		
		// Success is dispatched even when no in element matched an output.
		dispatchEvent("novell-soap-success");
		
		return res;
	}

	private void copyContent(Node src, Node dest)
	{
		DomUtil.setText(dest, DomUtil.getText(src));
	}
	
	
	/**
	 * This method copies the values of an element.
	 */
	private void copyElement(Element src, Element dest)
	{
		// Walks both subtrees in document order in lockstep. Elements at the same position with
		// equal local names get attributes and text copied, and the walk stops when the
		// destination runs out.
		NodeIterator srcIter = ((DocumentTraversal) src.getOwnerDocument()).createNodeIterator(
			src, NodeFilter.SHOW_ELEMENT, null, true);
			
		NodeIterator destIter = ((DocumentTraversal) dest.getOwnerDocument()).createNodeIterator(
			dest, NodeFilter.SHOW_ELEMENT, null, true);
			
		Node node;
		while ( (node = srcIter.nextNode()) != null )
		{
			Node destNode = destIter.nextNode();
			if ( destNode == null )
			{
				return;
			}
					
			// making assumptions about the structure of the src and dest.
			if ( node.getLocalName().equals(destNode.getLocalName()) )
			{
				copyAttributes((Element) node, (Element) destNode);
				copyContent(node, destNode);
			}
		}
		srcIter.detach();
		destIter.detach();
	}

	/**
	 * Copy Attributes and values from the source to the destination.
	 * @param src Source Element
	 * @param dest Destination Element.
	 */
	private void copyAttributes(Element src, Element dest)
	{
		NamedNodeMap map = src.getAttributes();
		for ( int i = 0 ; i < map.getLength() ; i++ )
		{
			Attr val = (Attr) map.item(i);
			// Attributes are matched by local name only. Attributes absent on the destination are
			// not created.
			Attr node = dest.getAttributeNode(val.getLocalName());
			if ( node != null )
			{
				node.setNodeValue(val.getNodeValue());
			}
		}
	}

	/**
	 * Dispatch an event to the soap_element
	 */
	public void dispatchEvent(String eventName)
	{
		// The event bubbles and is cancelable. The owner document must implement DocumentEvent.
		Event event = ((DocumentEvent) soap_element.getOwnerDocument()).createEvent("Event");
		event.initEvent(eventName, true, true);
		((EventTarget) soap_element).dispatchEvent(event);
	}

	/**
	 * Copies the output parameters of the call into a sorted map
	 * keyed by the parameter names.
	 *
	 * @param strange The output from the call.
	 * @return Map The standard return.
	 */
	private Map convertToUsableMap(Map strange)
	{
		// A TreeMap orders entries by key, so all keys must be mutually comparable Strings.
		Map mymap = new TreeMap();

		// Get the iterator for the entries.
		Iterator itor = strange.values().iterator();

		// Keys and values are read from two iterators in step, which relies on keySet() and
		// values() of one map iterating in the same order.
		for ( Iterator i = strange.keySet().iterator() ; i.hasNext() ; )
		{
			// strings in this case.
			String key = (String) i.next();

			Object value = itor.next();

			mymap.put(key, value);
		}
		return mymap;
	}

	/**
	 * Get the string representing an object. See documentation in SchemaUtil.
	 *
	 * @param type The type the value represents.
	 * @param value The object to convert.
	 */
	private String convertXSDObjectToString(QName type, Object value)
	{
		return SchemaUtil.createFromJavaObject(type.getNamespaceURI(), 
			type.getLocalPart(), value);
	}

	/**
	 * Get an object representing the string. See documentation in SchemaUtil.
	 *
	 * @param type The type the value represents.
	 * @param value The string representation of the value.
	 */
	private Object convertXSDStringToObject(QName type, String value)
	{
		return SchemaUtil.convertToJavaObject(type.getNamespaceURI(), 
			type.getLocalPart(), value);
	}

	/**
	 * Is valid? Simple enough.
	 */
	private boolean isValid(QName type, String value)
	{
		return SchemaUtil.validate(type.getNamespaceURI(), 
			type.getLocalPart(), value);
	}

	/**
	 * Collects name attributes in document order. Elements whose name lookup yields null are left
	 * out.
	 */
	private List collect(NodeList list)
	{
		List inputs = new ArrayList(list.getLength());

		for ( int i = 0 ; i < list.getLength() ; i++ )
		{
			Element element = (Element) list.item(i);

			String atr = DomUtil.getAttributeValue(element, 
				SOAPExtensionConstants.SOAP_ATT_NAME);

			if ( atr != null )
			{
				inputs.add(atr);
			}
		}
		return inputs;
	}

	/**
	 * Get a Collection with all of the Input parameters.
	 *
	 * @return The input attributes.
	 */
	private List getInputParameters()
	{
		// Out elements are the call's inputs.
		NodeList inputElements = soap_element.getElementsByTagNameNS(
			SOAPExtensionConstants.SOAP_EXT_NAMESPACE, 
			SOAPExtensionConstants.SOAP_TAG_OUT);

		return collect(inputElements);
	}

	/**
	 * Get a Collection with all of the Output parameters.
	 *
	 * @return The output attributes.
	 */
	public List getOutputParameters()
	{
		// In elements are the call's outputs.
		NodeList outputElements = soap_element.getElementsByTagNameNS(
			SOAPExtensionConstants.SOAP_EXT_NAMESPACE, 
			SOAPExtensionConstants.SOAP_TAG_IN);

		return collect(outputElements);
	}
}
