package com.novell.xforms.controls;

import com.novell.xforms.actions.Action;
import com.novell.xforms.actions.ActionFactory;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.NCName;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.XFormsRuntimeException;
import com.novell.xforms.events.EventTable;
import com.novell.xforms.model.Binding;
import com.novell.xforms.model.BindingListener;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.UIEventListener;
import com.novell.xforms.ui.ValueChangedEvent;
import com.novell.xforms.ui.XFormsEventListener;
import com.novell.xforms.ui.css.CSSElementState;
import com.novell.xforms.ui.css.CSSStateDependencies;
import com.novell.xforms.xlink.Locator;
import com.novell.xforms.xpath.XPathHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

/**
 * UIComponent is an abstract implementation of all XForms controls
 *
 */
public abstract class UIComponent implements 
											 CommonAttributes,
											 BindingListener,
											 EventListener {

    /* various XForms component types */
    public final static int REPEAT      = 1;
    public final static int GROUP       = 2;
    public final static int SWITCH      = 3;
    public final static int CASE        = 4;
    public final static int BUTTON      = 10;
    public final static int SUBMIT      = 11;
    public final static int INPUT       = 12;
    public final static int OUTPUT      = 13;
    public final static int RANGE       = 14;
    public final static int SECRET      = 15;
    public final static int SELECT      = 16;
    public final static int SELECTONE   = 17;
    public final static int TEXTAREA    = 18;
    public final static int LABEL       = 19;
    public final static int IMAGE   	= 20;
    public final static int UPLOAD      = 21;
    /**
     * 0x65 is 101, which keeps this type outside both the container range 1-4 and the control
     * range 10-21.
     */
    public final static int MESSAGE     = 0x65;

    /* the component type */
    protected int componentType = -1;

    /* has refresh been run once yet? (for building actions)*/
    protected boolean firstRun = true;
    /* parent ui component */
    protected UIComponent parent = null;
    /* set the element */
    protected Element declarationElement;
    /* set the XFormsProcessor */
    protected XFormsProcessor xformsProcessor;
    /* set the binding */
    protected Binding binding = null;
    /* does this component need binding? */
    protected boolean bindingRequired = false;
    /* set the model */
    protected Model model = null;
    /* does this component have a help child? */
    protected Message help = null;
    /* does this component have a hint child? */
    protected Message hint = null;
    /* does this component have an alert child? */
    protected Message alert = null;
    /* format patterns keyed by "localName;namespaceURI" of the schema type */
    protected Map formatpatterns = null;

    /* validity states */
    public static short UNDEFINED = 0;
    public static short VALID = 1;
    public static short INVALID = 2;
    protected short validstate = UIComponent.UNDEFINED;
    
    /**
     * Sets the declaration element
     *
     * @param declarationElement the declaration element for this UI Component
     */
    public void setDeclarationElement(Element declarationElement) {
        // Each call attaches a fresh ElementState under "ELEMENT-STATE", replacing any state
        // stored by an earlier call.
        this.declarationElement = declarationElement;
		ElementState es = new ElementState();
		UserDataHelper.setObject(declarationElement, "ELEMENT-STATE", es);
    }

    /**
     * Sets the binding.  All the bindings are created when the initialize
     * method is called.  This method insures that all the necessary bindings
     * are setup before components try to reference them
     */
    abstract public void bind();

    /**
     * Gets the binding
     *
     * @return is the binding assigned to this element
     */
    public Binding getBinding() {
        // Falls back to the nearest same-model ancestor's binding, so this returns null only when
        // no such ancestor has one.
        return binding == null ? getParentBinding() : binding;
    }

    /**
     * Gets the model for this element
     *
     * @return the model for this element
     */
    public Model getModel() {
    	// Recomputed on every call in this order: bind attribute, model attribute, parent's model,
    	// default model. The cached field is overwritten each time.
    	model = null;
    	if (getBindId() != null) {
    		model = xformsProcessor.getModelFromBindingID(getBindId());
		} else if (getModelId() != null) {
		    model = xformsProcessor.getModelWithID(getModelId());
		} else {
		    if (parent != null) {
		        model = parent.getModel();
		    } else {
		        model = xformsProcessor.getDefaultModel();
		    }
		}

		// A failed lookup dispatches xforms-binding-exception on the default model's element and
		// then continues with the default model.
		if (model == null) {
		    EventTable.dispatchEvent("xforms-binding-exception",
				 xformsProcessor.getDefaultModel().getDeclarationElement(),
				 "Could not find the model for element " +
				 DomUtil.nodeToString(getDeclarationElement()));
		    model = xformsProcessor.getDefaultModel();
		}

	    return model;
    }

    /**
     * Set the model to the passed in model.  This method is used by the Binding
     * in cases where a bind element is defining a new model for a given binding.
     *
     * @param model the model to associate with this UIComponent
     */
    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Registrates all the actions on this UIComponent's DOM node
     */
	protected void registrateActions() {
	    // Only element children become actions, and each is built against getBinding(), so bind()
	    // must have run first.
		ActionHelper.registrateAction(getBinding(), declarationElement);
	}

    /**
     * Initializes this component: binds it, registers its actions on the first run,
     * collects format patterns, sets up the CSS element state and event listeners,
     * and binds the help and alert messages.
     * 
     */
    public void initialize(XFormsProcessor xformsProcessor) {
		// The order matters. The processor must be stored before bind(), and the binding must
		// exist before actions, help and alert are built against it.
		check();
		this.xformsProcessor = xformsProcessor;
		bind();
		// Actions are built only once, so calling initialize again does not register duplicate
		// actions.
		boolean first = firstRun;
		if (firstRun) {
			registrateActions();
			firstRun = false;
		}

		/* get the format patterns */
		Element	cc;
		Element extensions = DomUtil.getChildElement(getDeclarationElement(), "extension");
		// Rebuilt on every initialize. With a repeated type, the later format element wins.
		formatpatterns = new HashMap();
		if (extensions != null) {
			List l = DomUtil.getElements(extensions);
			for (int i=0; i<l.size(); i++) {
				cc = (Element)l.get(i);
				if ("http://www.novell.com/xforms/extensions".equals(cc.getNamespaceURI()) && "format".equals(cc.getLocalName())) {
					String type = DomUtil.getAttributeValue(cc, "type");
					String format = DomUtil.getText(cc);
					if (type == null || type.length() == 0) {
						type = "anySimpleType" + ";" + "http://www.w3.org/2001/XMLSchema";
						formatpatterns.put(type, format);
					} else {
						NCName qname = DomUtil.buildNCName(getDeclarationElement(), type);
						if (qname.getPrefix() == null) {
							type = qname.getLocalName() + ";" + "http://www.w3.org/2001/XMLSchema";
						} else {
							type = qname.getLocalName() + ";" + qname.getURI();
						}
						formatpatterns.put(type, format);
					}
				}
			}
		}
		
		/* setup element state for css */
		CSSElementState es = new CSSElementState();
		// Both CSS objects are replaced on each initialize. The relevant, required and constraint
		// handlers below read this entry without a null check.
		UserDataHelper.setObject(declarationElement, "CSS_ELEMENT_STATE", es);
		CSSStateDependencies sd = new CSSStateDependencies();
		UserDataHelper.setObject(declarationElement, "CSS_STATE_DEPENDENCIES", sd);
		
		/* XForms Events */
		((EventTarget)declarationElement).addEventListener("xforms-invalid", this, false);
		((EventTarget)declarationElement).addEventListener("xforms-focus", this, false);
	    ((EventTarget)declarationElement).addEventListener ("xforms-blur", this, false);
		((EventTarget)declarationElement).addEventListener("xforms-next", this, false);
		((EventTarget)declarationElement).addEventListener("xforms-previous", this, false);
		((EventTarget)declarationElement).addEventListener("novell-style-changed", this, false);
		((EventTarget)declarationElement).addEventListener("novell-css-property-change", this, false);
		
		// getHelp() lazily builds and initializes a Message with the processor stored above. Help
		// is shown modeless on xforms-help.
		if (first && getHelp() != null) {
		    Action a = ActionFactory.buildAction(getBinding(), getHelp().getDeclarationElement(), "http://www.w3.org/2002/xforms", "message");
		    a.setProperty("level", "modeless");
		    ActionFactory.bindAction(a, getDeclarationElement(), "xforms-help");
		}

		// The alert message is bound modal to xforms-alert.
		if (first && getAlert() != null) {
		    Action a = ActionFactory.buildAction(getBinding(), getAlert().getDeclarationElement(), "http://www.w3.org/2002/xforms", "message");
		    a.setProperty("level", "modal");
		    ActionFactory.bindAction(a, getDeclarationElement(), "xforms-alert");
		}

		// The initial states come from the binding as it stands now. They use index -1, as the
		// focus, hover and active states do.
		es.setState("required", getRequired(), -1);
		es.setState("optional", !getRequired(), -1);
		es.setState("enabled", getRelevant(), -1);
		es.setState("disabled", !getRelevant(), -1);
    }

	/**
	 * <p>
	 * returns the language that this component is written in
	 * </p>
	 * 
	 * @return the language of this component
	 */
	public String getLang() {
	    return getAttributeValue("xml:lang");
	}

    /**
	 * <p>returns the navindex attribute valule for this control</p>
	 * @return the int value of the navindex attribute on this control with respect to it is parents
	 */
	public int getNavIndex() {
	    // A missing, empty or non-numeric navindex yields 0. For example, "3" gives 3 and "abc"
	    // gives 0.
	    String s = DomUtil.getAttributeValue(getDeclarationElement(), "navindex");
	    int navIndex=0;
	    if (s != null && s.length() > 0) {
	        try {
	            navIndex = Integer.parseInt(s);
			} catch (Exception e) {
			}
	    }
	    return navIndex;
	}

    /**
     * This method returns the first key given by the attribute access-key on this component.  More than one
     * key can be given for any component but in the case of Swing, there is only a possibility for one
     *
     * @return the access key to use for this component
     */
	public char getAccessKey() {
	    // Only the first character is used, so "ab" gives 'a'. A missing or empty attribute gives
	    // the char 0.
	    String s = getAttributeValue("accesskey");
	    char ak = 0;
	    if (s != null && s.length() >= 1) {
	        ak = s.charAt(0);
	    }
	    return ak;
	}

    /**
     * This method is used to determine if the UIComponent is bound.
     *
     * @return is the ui component bound to a xml element
     */
    public boolean isBound() {
        // Always true here, so getParentBinding takes its else branch only for subclasses that
        // override this.
        return true;
    }

    /**
     * This method is used by all sub-classes to retrieve attributes.  A missing attribute
     * is returned as null.
     *
     * @param attributeName is the name of the attribute that needs to be returned
     * @return the value of the given attribute
     */
    protected String getAttributeValue(String attributeName) {
        String attrvalue = declarationElement.getAttribute(attributeName);
        /* getAttribute returns an empty string for a missing attribute */
        if ("".equals(attrvalue) && !declarationElement.hasAttribute(attributeName))
			attrvalue=null;
			    
        // An attribute that is present but empty stays "", so callers can tell it apart from a
        // missing one.
        return attrvalue;
    }

    /**
     * Provides the ID of the model on which this control is bound
     * 
     * @return The model referenced by the "model" attribute
     */
    public String getModelId() {
        return getAttributeValue("model");
    }

    /**
     * Provides the id of the used bind
     *
     * @return the binding string assigned to this element
     */
    public String getBindId() {
        return getAttributeValue("bind");
    }

    /**
     * Provides the Ref string for this Element
     *
     * @return the ref string to this element
     */
    public String getRef() {
        return getAttributeValue("ref");
    }

    /**
     * Provides the Nodeset string for this Element
     *
     * @return the nodeset string of this Element
     */
    public String getNodeset() {
        return getAttributeValue("nodeset");
    }

    /**
     * Provides the Id for this element
     *
     * @return the value of the id attribute on this component
     */
    public String getID() {
        return getAttributeValue("id");
    }

    /**
     * Determine if this element is required.  If there is an associated binding then
     * use that.  Otherwise just fall back to false.
     */
    public boolean getRequired(){
        if (getBinding() != null) {
            // getBinding() may return the parent's binding, so a control without its own binding
            // reports its ancestor's state.
            return getBinding().isRequired();
        }
        return false;
    }

    /**
     * Determine if this element is relevant.  If there is an associated binding then
     * use that.  Otherwise just fall back to true.
     */
    public boolean getRelevant() {
        if (getBinding() != null) {
            return getBinding().isRelevant();
        }
        return true;
    }

    /**
     * Determine if this element is valid.  If there is an associated binding then
     * use that.  Otherwise just fall back to true.
     */
    public boolean getValid(){
        if (getBinding() != null) {
            return getBinding().isConstrainted();
        }
        return true;
    }

    /**
     * Determines if this element is read only.  If there is an associated binding
     * then use that.  Otherwise just fall back to false.
     */
    public boolean getReadOnly() {
        if (getBinding() != null) {
            return getBinding().isReadOnly();
        }
        return false;
    }

    /**
     * Returns the parent UIComponent
     *
     * @return the parent UIComponent
     */
    public UIComponent getParent() {
        return parent;
    }

    /**
     * Sets the parent for this component
     */
    public void setParent(UIComponent parent) {
        this.parent = parent;
    }

    /**
     * Returns the DOM Element key used to create this element
     *
     * @return the DOM element used to create this UIComponent
     */
    public Element getDeclarationElement() {
        return declarationElement;
    }

    /**
     * Helper method to determine whether a given component is using the same model as this 
     * component.  Needed for parent binding calculation
     *
     */
    protected boolean sameModel(UIComponent uic) {
        // Both sides recompute their model, and either may dispatch xforms-binding-exception.
        return getModel() == uic.getModel();
    }

    /**
     * Gets the binding from the parent of this element.  This method walks up the
     * parent chain, skipping components that use a different model, until it finds
     * the first ancestor using the same model.  That ancestor's binding is returned if
     * it is bound, otherwise its parent binding.  If none is found null is returned.
     *
     * @return the binding that is refed from the parent of this element
     */
    public Binding getParentBinding() {
        Binding b = null;
        UIComponent uic = getParent();
        while (uic != null) {
			// The walk stops at the first same-model ancestor, even when that ancestor yields no
			// binding.
			if (sameModel(uic)) {
				if (uic.isBound()) {
	        	    b = uic.getBinding();
                } else {
	        	    b = uic.getParentBinding();
                }
				uic = null;
			} else {
				uic = uic.getParent();
			}
        }
        return b;
    }

    /**
     * These listeners receive the binding-driven notifications: read-only, relevant, required,
     * valid and value changes.
     */
    protected List eventListeners = new ArrayList();
    
    public void addUIEventListener(UIEventListener uiEventListener) {
        eventListeners.add(uiEventListener);
    }
    
    public void removeEventListener(UIEventListener uiEventListener) {
        eventListeners.remove(uiEventListener);
    }
    
    /**
     * These listeners receive refresh, focus, blur, message, style and context notifications.
     */
    protected List xformsEventListeners = new ArrayList();
    public void addXFormsEventListener(XFormsEventListener xl) {
        xformsEventListeners.add(xl);
    }

    public void removeXFormsEventListener(XFormsEventListener xl) {
        xformsEventListeners.remove(xl);
    }
    
    public void fireRefreshEvent() {
        // The size is read on every pass. A listener added during the loop is also called, and one
        // removed during it can cause another to be skipped.
        for (int i=0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).refresh();
        }
    }

    public void fireFocusEvent() {
        for (int i=0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).focus(this);
        }
    }

	public void fireBlurEvent() {
        for (int i=0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).blur(this);
        }
	}

	public void fireMessageEvent(String level, String msg) {
        for (int i=0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).showMessage(this, level, msg);
        }
	}

	public void fireStyleUpdated() {
        for (int i=0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).styleUpdated(this);
        }
	}

    /**
     * getCSSStyle and getStyleDeclaration need initialize or setXFormsProcessor to have run first.
     */
    protected void checkProcessor() {
		if (xformsProcessor == null)
	       	throw new XFormsRuntimeException("XFormsProcessor not initialized");
    }
    
	public Map getCSSStyle() {
		checkProcessor();
	    return xformsProcessor.getUI().getCSSStyleDeclaration(declarationElement);
	}

	public void dispatchEvent(String eventName) {
		EventTable.dispatchEvent(eventName, declarationElement);
	}

	public void activate() {
		dispatchEvent("DOMActivate");
	}

    public String getAppearence() {
        return getAttributeValue("appearance");
    }

    /**
     * Helper method which recurses up the parent chain until it either reaches a Repeat or
     * the Form itself.  If it finds the repeat that Repeat is returned.  If not then null is
     * returned
     *
     * @return the parent repeat if one can be found, null otherwise
     */
    public Repeat getParentRepeat() {
    	UIComponent uic = getParent();
		// Returns the nearest Repeat ancestor, or null when none lies above this component.
		while ((uic != null) && (!(uic instanceof Repeat))) { uic = uic.getParent(); }
		return (Repeat)uic;
    }

    /**
     * This method returns the index of the nearest parent repeat of this component.
     * If the component is not nested in a repeat -1 is returned.
     *
     * @return the value of the parent repeat's index if it has one.  if it does not -1 is returned
     */
    public int getRepeatPosition() {
    	// Outside any repeat this gives -1.
    	UIComponent uic = getParentRepeat();
		if (uic == null)
		    return -1;
		return ((Repeat)uic).getIndex();
    }

    /**
     * Gets the component type of this UIComponent.
     *
     * @return the component type
     */
    public int getComponentType() {
        return componentType;
    }

	public String getName() {
		return toString();
	}

	public Map getStyleDeclaration() {
	    return getStyleDeclaration(null);
	}

	public Map getStyleDeclaration(String pseudo) {
	    checkProcessor();
	    return xformsProcessor.getUI().getCSSStyleDeclaration(declarationElement, pseudo);
	}

    /**
     * Listeners are told before the DOM event is dispatched. The index is not used here.
     */
    public void readOnlyChanged(Binding source, boolean readOnly, int index) {
        for (int i=0; i < eventListeners.size(); i++) {
            ((UIEventListener)eventListeners.get(i)).readonlyChanged(this);
        }
        if (readOnly) {
			dispatchEvent("xforms-readonly");
        } else {
			dispatchEvent("xforms-readwrite");
        }
	}

    public void relevantChanged(Binding source, boolean relevant, int index) {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
    	// The DOM event is dispatched before the CSS state changes and before listeners are told.
    	if (relevant) {
			dispatchEvent("xforms-enabled");
			es.setState("enabled", true, index);
			es.setState("disabled", false, index);
        } else {
			dispatchEvent("xforms-disabled");
			es.setState("enabled", false, index);
			es.setState("disabled", true, index);
	    }
        for (int i=0; i < eventListeners.size(); i++) {
            ((UIEventListener)eventListeners.get(i)).relevantChanged(this);
        }
    }

    public void requiredChanged(Binding source, boolean required, int index) {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
        // As in relevantChanged, the event runs ahead of the CSS state and listener updates.
        if (required) {
			dispatchEvent("xforms-required");
			es.setState("required", true, index);
			es.setState("optional", false, index);
        } else {
			dispatchEvent("xforms-optional");
			es.setState("required", false, index);
			es.setState("optional", true, index);
	    }
        for (int i=0; i < eventListeners.size(); i++) {
            ((UIEventListener)eventListeners.get(i)).requiredChanged(this);
        }
    }

    public void constraintChanged(Binding source, boolean valid, int index) {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
    	// The order here is the reverse of relevantChanged. CSS state and listeners update first,
    	// so handlers of xforms-valid or xforms-invalid see the new state.
    	if (valid) {
			es.setState("invalid", false, index);
			es.setState("valid", true, index);
    	} else {
			es.setState("invalid", true, index);
			es.setState("valid", false, index);
    	}
        for (int i=0; i < eventListeners.size(); i++) {
            ((UIEventListener)eventListeners.get(i)).validChanged(this);
        }
        if (valid) {
			dispatchEvent("xforms-valid");
        } else {
			dispatchEvent("xforms-invalid");
        }
    }

    public void valueChanged(Binding source, int index) {
        // Identity check against the effective binding, which may be the parent's. The index
        // argument is ignored.
        if (source == getBinding()) {
	    Repeat repeat = getParentRepeat();
            // Outside a repeat there is one notification. Inside a repeat of 3, the same event
            // object is sent with indices 0, 1 and 2, so listeners must not keep it.
            int c = 1;
            if (repeat != null) {
            	c = repeat.getRepetitions();
            }
			ValueChangedEvent vce = new ValueChangedEvent();
			for (int idx=0; idx < c; idx++) {
				vce.setIndex(idx);
				notifyValueChanged(vce);
			}
        }
    }

	protected void notifyValueChanged(ValueChangedEvent vce) {
		for (int i=0; i < eventListeners.size(); i++) {
		    ((UIEventListener)eventListeners.get(i)).valueChanged(this, vce);
		}
	}

    public void contextChange(Binding source, int index) {
        if (source == getBinding()) {
        	// Context changes reach listeners only for components outside any repeat.
        	if (getParentRepeat() == null) {
				for (int i=0; i < xformsEventListeners.size(); i++) {
				    ((XFormsEventListener)xformsEventListeners.get(i)).contextChanged(this, index);
				}
        	}
        }
    }

    public void structureDeleted(Binding source, int index) {
    }

    public void structureInserted(Binding source, int index) {
    }

	/**
	 * This method is called whenever a xforms-invalid event occurs on this control.  It gives Components the ability
	 * to handle invalid events.
	 */
	public void invalid() {
	}
	
	/**
	 * This method is called whenever a xforms-alert event occurs on this control.  It gives Components the ability
	 * to handle alert events.
	 */
	public void alert() {
	}

	/**
	 * Only the DOM event is dispatched. Unlike constraintChanged, this leaves CSS state and
	 * listeners untouched.
	 */
	public void revalidate() {
		// re-evaluate constraint and fire appropriate events...
		Binding bind = getBinding();
		if (bind != null) {
			boolean b = getBinding().isConstrainted();
            if (b) {
			    dispatchEvent("xforms-valid");
            } else {
			    dispatchEvent("xforms-invalid");
            }
		}
	}

	/**
	 * Unknown event types are ignored.
	 */
	public void handleEvent(Event e) {
	    String type = e.getType();
	    if (type.equals("xforms-invalid")) {
	        invalid();
	    } else if (type.equals("xforms-alert")) {
	        alert();
	    } else if (type.equals("xforms-revalidate")) {
	        revalidate();
	    } else if (type.equals("xforms-blur")) {
	        blur();
	    } else if (type.equals("xforms-focus")) {
	        focus();
	    } else if (type.equals("xforms-next")) {
	        next();
		} else if (type.equals("xforms-previous")) {
	        previous();
	    } else if (type.equals("novell-style-changed")) {
	        styleChanged();
	    } else if (type.equals("novell-css-property-change")) {
	        cssPropertyChanged();
	    }
	}

	public void message(String level, String msg) {
		fireMessageEvent(level, msg);
	}

	/**
	 * This method handles the retrieval of a message object associated with this UIComponent
	 *
	 * @param type this is generic as a help, hint or alert type of message
	 */
	protected Message getMessage(String type) {
		// Only direct child elements are searched in document order, and only the first
		// match is used.
		List l = DomUtil.getElements(declarationElement);
		Message message = null;
		for (int i=0; i<l.size() && message == null; i++) {
			Element e = (Element) l.get(i);
			if ("http://www.w3.org/2002/xforms".equals(e.getNamespaceURI()) && type.equals(e.getLocalName())) {
				message = new Message();
				message.setDeclarationElement(e);
				message.setParent(this);
				message.initialize(xformsProcessor);
			}
		}

	    return message;
	}

	/**
	 * Gets the DOM Message node for the help element, if one is available.
	 *
	 * @return the Message object containing the DOM node for this element
	 */
	public Message getHelp() {
		// A missing help element is not cached as absent, so each call repeats the search.
		if (help == null)
		    help = getMessage("help");
	    return help;
	}

	public Message getHint() {
		if (hint == null)
		    hint = getMessage("hint");
	    return hint;
	}

	public Message getAlert() {
		if (alert == null)
		    alert = getMessage("alert");
	    return alert;
	}

	public UI getUI() {
	    return xformsProcessor.getUI();
	}

	public void refresh() {
	    fireRefreshEvent();
	}

	public void focus() {
	    // Focus is offered only while the component is relevant.
	    if (getRelevant())
	        fireFocusEvent();
	}

	/**
	 * Focuses this component; by default the direction is ignored.
	 */
	public void focus(boolean backwards) {
	    focus();
	}

	public void blur() {
	}

	public void next() {
		getUI().focusNext(this);
	}

	public void previous() {
		getUI().focusPrevious(this);
	}


	public void focusGained() {
		// Before initialize there is no CSS state, and then nothing happens, not even the DOM
		// event.
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		if (es != null) {
	        getUI().setFocusedComponent(this);
			es.setState("focus", true, -1);
			EventTable.dispatchEvent("DOMFocusIn", getDeclarationElement());
		}
	}

	public void focusLost() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		if (es != null) {
	        getUI().setFocusedComponent(null);
			es.setState("focus", false, -1);
			EventTable.dispatchEvent("DOMFocusOut", getDeclarationElement());
		}
	}

	public void mouseEnter() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		if (es != null) {
			es.setState("hover", true, -1);
		}
		// Unlike focus, the mouse events are dispatched even without CSS state.
		EventTable.dispatchEvent("mouseover", getDeclarationElement());
	}

	public void mouseExit() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		if (es != null) {
			es.setState("hover", false, -1);
		}
		EventTable.dispatchEvent("mouseout", getDeclarationElement());
	}

	public void mousePressed() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		if (es != null) {
			es.setState("active", true, -1);
		}
		EventTable.dispatchEvent("mousedown", getDeclarationElement());
	}

	public void mouseReleased() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		// A click fires only when this component saw the matching press. The mouseup event always
		// fires.
		boolean fired = false;
		if (es != null) {
			if (es.getState("active"))
				fired = true;
			es.setState("active", false, -1);
		}
		EventTable.dispatchEvent("mouseup", getDeclarationElement());
		if (fired)
			EventTable.dispatchEvent("click", getDeclarationElement());
	}
	
	public Locator getBaseLocator() {
	    return xformsProcessor.getBaseLocator();
	}

	public boolean newStyleNeeded() {
		CSSElementState es = (CSSElementState)UserDataHelper.getObject(declarationElement, "CSS_ELEMENT_STATE");
		// Without CSS state, that is before initialize, no new style is reported.
		return es != null ? es.changeSinceLastCall() : false;
	}

    public void styleChanged() {
    }

    public void reportError(String text) {
    }

    public void check() {
    }

    public boolean getIncremental() {
        return false;
    }

    public boolean canHaveFocus() {
		return true;
    }
    
    public String getSrc() {
        return getAttributeValue("src");
    }

    public boolean hasBindAttributes() {
        // A nodeset attribute alone does not count.
        return getRef() != null || getBindId() != null;
    }

    public boolean hasLinkAttributes() {
        return getSrc() != null;
    }

    public void cssPropertyChanged() {
    }
    
    public void setXFormsProcessor(XFormsProcessor xformsProcessor) {
        this.xformsProcessor = xformsProcessor;
    }
    
    public XFormsProcessor getXFormsProcessor() {
    	// Resolves the processor from the element on first use and keeps it afterwards.
    	if (xformsProcessor == null)
    		xformsProcessor = XPathHelper.getProcessor( getDeclarationElement() );
    	return xformsProcessor;
    }

	public void helpActivated() {
		dispatchEvent("xforms-help");
	}
}
