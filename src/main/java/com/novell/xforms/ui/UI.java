/*
 * Holds every component of the abstract form interface in one flat list and works out parent,
 * child and sibling relations by scanning that list in insertion order. Computes an element's
 * style by matching the SAC selectors of the user-agent, user and author stylesheets against it,
 * merging matched properties by origin and specificity. Builds focus cycles ordered by navigation
 * index to move focus forwards and backwards, descending into Repeat repetitions along the way.
 * Looks components up by id, name, declaration element or access key, and forwards messages,
 * refreshes and destroy calls to registered XFormsEventListeners. Namespace prefixes read from
 * stylesheet namespace rules are kept in a map shared by all later selector matching.
 */
package com.novell.xforms.ui;

import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.UserDataHelper;
import com.novell.xforms.common.UserDataMap;
import com.novell.xforms.controls.Container;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CSSProperty;
import com.novell.xforms.css.CssDomParser;
import com.novell.xforms.css.Specificity;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.css.CSSElementState;
import com.novell.xforms.ui.css.CSSStateDependencies;
import com.novell.xforms.ui.voice.Engine;
import com.steadystate.css.dom.CSSStyleRuleImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.ElementSelector;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.dom.Element;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * The UI is the root class of the abstract user interface.
 */
public class UI
{
    /**
     * UNKNOWN
     */
    public final static int UNKNOWN = -1;
    /**
     * XHTML
     */
    public final static int XHTML = 0;
    /**
     * SVG
     */
    public final static int SVG = 1;

    /**
     * The list of UIComponent instances.
     */
    protected List uiComponents = null;

    /**
     * The current focused element
     */
    protected UIComponent focusedComponent = null;

    /**
     * The format of the UI.
     */
    protected int containerFormat = UNKNOWN;

    /**
     * The UI's container interaction interface
     */
    protected ContainerInteraction ci = null;

    /**
     * The user agent stylesheet.
     */
    protected CSSStyleSheet agentsheet = null;

    /**
     * The user stylesheet.
     */
    protected CSSStyleSheet usersheet = null;

    /**
     * The authors user stylesheets.
     */
    protected List authorsheets = new ArrayList();

    /**
     * UI suspended or not.
     */
    protected boolean suspended = false;

    /**
     * The XFormsProcessor
     */
    protected XFormsProcessor xformsProcessor = null;

    /**
     * Create a new UI instance.
     */
    public UI()
    {
        // The order of this list matters: sibling lookup, child iteration, cycle building and the
        // access-key search all follow insertion order.
        uiComponents = new ArrayList();
    }

    /**
     * Add a ui component to the UI
     */
    public void addUIComponent(UIComponent uiComponent)
    {
        // Appends without checking for duplicates, so a component added twice is iterated twice,
        // and indexOf only ever finds its first copy.
        uiComponents.add(uiComponent);
    }

    /**
     * Get the ui components at the top level
     * @return An iterator over the top level UI Components
     */
    public Iterator getTopLevelComponentsIterator()
    {
        // Top-level components are exactly those whose parent is null.
        return getChildComponentsIterator(null);
    }

    /**
     * Get the child UI Components of the supplied UI Component.
     */
    public Iterator getChildComponentsIterator(UIComponent parent)
    {
        List children = new ArrayList();

        // Scans the whole flat list and compares parents by reference, so children come back in
        // insertion order and the cost grows with the total component count.
        for (int i = 0; i < uiComponents.size(); i++) {
            UIComponent uiComponent = (UIComponent)uiComponents.get(i);

            if (uiComponent.getParent() == parent) {
                children.add(uiComponent);
            }
        }
        return children.iterator();
    }

    /**
     * Get an iterator for the ui components
     */
    public Iterator getComponentIterator()
    {
        return uiComponents.iterator();
    }

    /**
     * Get an iterator for the ui components
     */
    public Iterator getComponentIterator(String modelId)
    {
        List l = new ArrayList();
        for (int i = 0; i < uiComponents.size(); i++) {
            UIComponent uiComponent = (UIComponent)uiComponents.get(i);
            // Uses equals on each component's model id; the variant below also lets a null modelId
            // select components whose model has no id.
            if (uiComponent.getModel().getModelID().equals(modelId)) {
                l.add(uiComponent);
            }
        }
        return l.iterator();
    }

    /**
     * Get an iterator for the ui components
     */
    public Iterator getComponentIteratorDefault(String modelId)
    {
        List l = new ArrayList();
        for (int i = 0; i < uiComponents.size(); i++) {
            UIComponent uiComponent = (UIComponent)uiComponents.get(i);
            // A null modelId matches only a null model id, and a non-null one matches by equals;
            // for example, null selects the components of a model declared without an id.
            if ((modelId == null && uiComponent.getModel().getModelID() == null)
                || (modelId != null && modelId.equals(uiComponent.getModel().getModelID()))) {
                l.add(uiComponent);
            }
        }
        return l.iterator();
    }

    /**
     * Get a component by declaration
     */
    public UIComponent getComponentByDeclaration(Element e)
    {
        UIComponent uic = null;
        for (int i = 0; i < uiComponents.size(); i++) {
            // Compares by reference, so only the same Element instance that declared the component
            // matches; the first match in list order wins.
            if (((UIComponent)uiComponents.get(i)).getDeclarationElement() == e) {
                uic = (UIComponent)uiComponents.get(i);
                return uic;
            }
        }
        return null;
    }

    /**
     * Get a component by name
     */
    public UIComponent getComponentByName(String name)
    {
        UIComponent uic = null;
        for (int i = 0; i < uiComponents.size(); i++) {
            // The first component in list order whose name equals the argument wins; null if none
            // does.
            if (((UIComponent)uiComponents.get(i)).getName().equals(name)) {
                uic = (UIComponent)uiComponents.get(i);
                return uic;
            }
        }
        return null;
    }

    /**
     * Get the nextSibling.
     */
    public UIComponent getNextSibling(UIComponent uic)
    {
        // For example, with the list [A, B (child of A), C] and A and C top-level,
        // getNextSibling(A) skips B and returns C. If uic is not in the list, indexOf gives -1 and
        // the scan starts from index 0.
        int index = uiComponents.indexOf(uic);
        UIComponent nextSibling = null;
        Container parent = (Container)uic.getParent();
        // Stops at the first later component with the same parent reference, or returns null after
        // the last entry.
        while (nextSibling == null && index < uiComponents.size() - 1) {
            index++;
            nextSibling = (UIComponent)uiComponents.get(index);
            if (nextSibling.getParent() != parent) {
                nextSibling = null;
            }
        }

        return nextSibling;
    }

    /**
     * Get the previousSibling.
     */
    public UIComponent getPreviousSibling(UIComponent uic)
    {
        // Mirrors getNextSibling, scanning backwards; if uic is absent, index -1 stops the loop at
        // once and null is returned.
        int index = uiComponents.indexOf(uic);
        UIComponent previousSibling = null;
        Container parent = (Container)uic.getParent();
        while (previousSibling == null && index > 0) {
            index--;
            previousSibling = (UIComponent)uiComponents.get(index);
            if (previousSibling.getParent() != parent) {
                previousSibling = null;
            }
        }

        return previousSibling;
    }

    /**
     * Getorigin
     */
    protected int getOrigin(String s)
    {
        // Returns the numeric char value of the first character; an empty string throws
        // StringIndexOutOfBoundsException.
        return s.charAt(0);
    }

    /**
     * Stylesheet origins
     */
    public static final int ORIGIN_AUTHOR = 2;
    /**
     * These values are the literals getCSSStyleDeclaration passes as origin, and a higher origin
     * wins in compareSpecificity before any selector counts are looked at.
     */
    public static final int ORIGIN_USER = 1;
    public static final int ORIGIN_USERAGENT = 0;

    /**
     * Compare specificity of one part.
     */
    protected int compareSpecificity(int c1, int c2)
    {
        // Returns -1 when c1 is lower, a positive value when it is higher and 0 when equal;
        // callers only test the sign or zero.
        int result = 0;
        if (c1 < c2) {
            result = -1;
        } else if (c1 > c2) {
            result = 2;
        }
        return result;
    }

    /**
     * Compare specificity. (check the origin first)
     */
    protected int compareSpecificity(Specificity s1, Specificity s2)
    {
        int result = 0;

        // Origin decides first, then a1 (ids), a2 (classes and pseudo-classes), then a3 (element
        // names). For example, author "#x" (a1=1) against author "p.a" (a1=0, a2=1) gives a
        // positive result, whatever the later counts are.
        if (s1.origin < s2.origin) {
            result = -1;
        } else if (s1.origin > s2.origin) {
            result = 1;
        } else {
            result = compareSpecificity(s1.a1, s2.a1);
            if (result == 0) {
                result = compareSpecificity(s1.a2, s2.a2);
                if (result == 0) {
                    result = compareSpecificity(s1.a3, s2.a3);
                }
            }
        }
        return result;
    }

    /**
     * Merge property with existing value keeping highest priority.
     */

    public void mergeStyle(Map s1, CSSStyleDeclaration s2, Specificity specificity, Element element)
    {
        // Keeps the winning declaration per property name. For example, if "color" came from the
        // user sheet (origin 1) and an author rule (origin 2) now matches, the comparison gives -1
        // and the entry is replaced. Equal specificity gives 0, so on a tie the rule merged later
        // wins.
        int nitems = s2.getLength();
        for (int i = 0; i < nitems; i++) {
            String s = s2.item(i);
            if (!s1.containsKey(s) ||
                compareSpecificity(((CSSProperty)s1.get(s)).specificity, specificity) <= 0) {

                // The element and specificity are stored with the value so that later merges can
                // compare against this entry.
                CSSProperty prop = new CSSProperty();
                prop.element = element;
                prop.specificity = specificity;
                prop.value = s2.getPropertyCSSValue(s);

                s1.put(s, prop);
            }
        }
    }

    /**
     * TODO calculate specificity
     */
    protected String calcSpecificity()
    {
        String specificity = null;
        return specificity;
    }

    /** Current namespaces. */
    Map currentnamespaces = null;

    /**
     * Merge stylesheet
     */
    protected void mergeStyleSheet(Map m, CSSStyleSheet stylesheet, Element e, int origin, 
                                   int index, String pseudo)
    {
        CSSRuleList cssRules = stylesheet.getCssRules();
        CSSRule r;

        // TODO fix this to fully support css3
        CSSStateDependencies sd = new CSSStateDependencies();
        // Each call stores a new dependency object on the element under this key, replacing the
        // one left by the previous stylesheet merge for the same element.
        UserDataHelper.setObject(e, "CSS_STATE_DEPENDENCIES", sd);

        for (int i = 0; i < cssRules.getLength(); i++) {
            r = cssRules.item(i);
            if (r instanceof CSSStyleRule) {
                // The cast assumes every CSSStyleRule here comes from the steadystate parser.
                CSSStyleRuleImpl styleRule = (CSSStyleRuleImpl)r;
                try {
                    // TODO fix this hack
                    Field field = CSSStyleRuleImpl.class.getDeclaredField("_selectors");
                    field.setAccessible(true);
                    SelectorList slist = (SelectorList)field.get(styleRule);
                    for (int j = 0; j < slist.getLength(); j++) {
                        Selector s = slist.item(j);
                        // Each selector of a comma group gets its own Specificity seeded with the
                        // origin, so in "h1, #x" each selector is matched and weighted on its own.
                        Specificity sp = new Specificity(origin);
                        if (checkMatch(s, e, sp, sd, pseudo)) {
                            mergeStyle(m, styleRule.getStyle(), sp, e);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure, reflection included, is printed and skips only the current
                    // rule; the loop goes on with the next one.
                    ex.printStackTrace();
                }
            } else if (r instanceof CssDomParser.CSSNamespaceRuleImpl) {
                // Found namespace rule for this block of selectors.
                if (currentnamespaces == null) {
                    // The map is shared and never reset here, so a prefix declared in an earlier
                    // sheet or call stays resolvable later, and a later declaration of the same
                    // prefix overwrites it.
                    currentnamespaces = new HashMap();
                }
                CssDomParser.CSSNamespaceRuleImpl nr = (CssDomParser.CSSNamespaceRuleImpl)r;
                // Rules are handled in sheet order, so a namespace rule only affects the style
                // rules that come after it.
                currentnamespaces.put(nr.getPrefix(), nr.getNamespaceuri());
            }
        }
    }

    /**
     * Get the computed style for the specified element by rule matching.
     *
     * @return The HashMap with the properties
     */
    public Map getCSSStyleDeclaration(Element e, String pseudo)
    {
        // Delegates with index -1.
        return getCSSStyleDeclaration(e, -1, pseudo);
    }

    /**
     * Get the computed style for the specified element by rule matching.
     *
     * @return The HashMap with the properties
     */
    public Map getCSSStyleDeclaration(Element e)
    {
        return getCSSStyleDeclaration(e, -1, null);
    }

    /**
     * Get the computed style for the specified element by rule matching.
     *
     * @return The HashMap with the properties
     */
    public Map getCSSStyleDeclaration(Element e, int index, String pseudo)
    {
        // Merges agent, then user, then author sheets in list order. Since ties replace, a later
        // author sheet beats an earlier one at equal specificity, while across origins the higher
        // origin wins regardless of order.
        Map m = new UserDataMap();
        if (agentsheet != null) {
            mergeStyleSheet(m, agentsheet, e, 0, index, pseudo);
        }
        if (usersheet != null) {
            mergeStyleSheet(m, usersheet, e, 1, index, pseudo);
        }

        for (int i = 0; i < authorsheets.size(); i++) {
            mergeStyleSheet(m, (CSSStyleSheet)authorsheets.get(i), e, 2, index, pseudo);
        }

        // The computed map is also attached to the element under this key, so the last result can
        // be read back from the DOM node.
        UserDataHelper.setObject(e, "NOVELL-CSS-RULES", m);

        return m;
    }

    /**
     * Check for substring in list of substrings
     */
    protected boolean matchesInList(String value, String list)
    {
        boolean match = false;
        // Splits the list on single spaces. For example, value "b" in "a b c": the first token "a"
        // fails, last becomes 2, the next token "b" matches. A null or empty list never matches.
        if (list != null && list.length() > 0) {
            int last = 0;
            int i = list.indexOf(' ');
            while (i > 0 && !match) {
                if (value.equals(list.substring(last, i))) {
                    match = true;
                } else {
                    last = i + 1;
                    i = list.indexOf(' ', last);
                }
            }
            if (!match) {
                match = value.equals(list.substring(last));
            }
        }
        return match;
    }

    /**
     * Check a condition
     * @return true when matches, false if not
     */
    protected boolean checkCondition(Condition c, Element e, Specificity sp, CSSStateDependencies sd)
    {
        boolean ret = false;
        switch (c.getConditionType()) {
            case Condition.SAC_AND_CONDITION: {
                CombinatorCondition cc = (CombinatorCondition)c;
                // The && short-circuits: if the first condition fails, the second is not evaluated
                // and adds nothing to the specificity.
                ret = checkCondition(cc.getFirstCondition(), e, sp, sd) &&
                    checkCondition(cc.getSecondCondition(), e, sp, sd);
                break;
            }
            case Condition.SAC_ATTRIBUTE_CONDITION: {
                AttributeCondition ac = ((AttributeCondition)c);
                String v = DomUtil.getAttributeValue(e, ac.getLocalName());
                // Without a value this tests that the attribute is present; with a value it needs
                // an exact match. The attribute is looked up by local name.
                ret = (ac.getValue() == null && (v != null)) ||
                    (ac.getValue() != null && ac.getValue().equals(v));
                break;
            }
            case Condition.SAC_ID_CONDITION: {
                AttributeCondition ac = ((AttributeCondition)c);
                ret = ac.getValue().equals(DomUtil.getAttributeValue(e, "id"));
                // The id is counted whether or not it matches; the count only affects results when
                // the whole selector matches.
                sp.a1++;
                break;
            }
            case Condition.SAC_CLASS_CONDITION: {
                AttributeCondition ac = ((AttributeCondition)c);
                // The class attribute is treated as a space-separated token list.
                ret = matchesInList(ac.getValue(), DomUtil.getAttributeValue(e, "class"));
                sp.a2++;
                break;
            }
            case Condition.SAC_PSEUDO_CLASS_CONDITION: {
                AttributeCondition ac = ((AttributeCondition)c);
                sp.a2++;
                String v = ac.getValue();

                /**
                 * Check the state.
                 */
                CSSElementState es = (CSSElementState)UserDataHelper.getObject(e, "CSS_ELEMENT_STATE");
                if (es != null) {
                    // Records on the element's state object that state v was queried, then reads
                    // it; with no CSS_ELEMENT_STATE object the pseudo-class never matches.
                    es.setHas(v, Boolean.TRUE);
                    ret = es.getState(v);
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Check for matching anscestry
     * @return true when matches, false if not
     */
    protected boolean checkAnscestors(Selector s, Element e, Specificity sp, 
                                      CSSStateDependencies sd, String pseudo)
    {
        boolean ret = false;
        // Starts at the parent, so the element never counts as its own ancestor; returns true at
        // the nearest matching ancestor and false once past the root.
        e = (Element)DomUtil.getParentElement(e);
        while (!ret && e != null) {
            ret = checkMatch(s, e, sp, sd, pseudo);
            e = (Element)DomUtil.getParentElement(e);
        }
        return ret;
    }

    /**
     * Helper method to convert prefix|name string to QName taking into current namespace context.
     */
    protected QName createQName(String s)
    {
        // For example, "xf|input" with xf declared gives QName(uri, "input"); an undeclared prefix
        // leaves uri null, which QName treats as no namespace; with no '|' or a leading '|', the
        // whole string becomes the local name.
        int i = s.indexOf('|');
        String uri = null;
        String lname = null;
        QName qn = null;
        if (i > 0) {
            String prefix = s.substring(0, i);
            lname = s.substring(i + 1);
            if (currentnamespaces != null) {
                uri = (String)currentnamespaces.get(prefix);
            }
            qn = new QName(uri, lname);
        } else {
            qn = new QName(s);
        }

        return qn;
    }

    /**
     * Check for matching selector
     * @return true when matches, false if not
     */
    protected boolean checkMatch(Selector s, Element e, Specificity sp, 
                                 CSSStateDependencies sd, String pseudo)
    {
        boolean ret = false;
        switch (s.getSelectorType()) {
            case Selector.SAC_CONDITIONAL_SELECTOR: {
                ConditionalSelector cs = (ConditionalSelector)s;
                ret = checkMatch(cs.getSimpleSelector(), e, sp, sd, pseudo) &&
                    checkCondition(cs.getCondition(), e, sp, sd);
                break;
            }
            case Selector.SAC_ELEMENT_NODE_SELECTOR: {
                // A null local name is the universal selector and matches any element.
                ret = ((ElementSelector)s).getLocalName() == null;
                if (!ret) {
                    QName qn = createQName(((ElementSelector)s).getLocalName());
                    // TODO this is not exactly correct, when the prefix is not found in scope
                    //  the element will not have the namespace URI (or at least an incorrect
                    // one) and the rule should not match the element.
                    ret = (qn.getLocalPart() == null || ((qn.getNamespaceURI().length() == 0
                            || qn.getNamespaceURI().equals(e.getNamespaceURI())) &&
                            (qn.getLocalPart().equals("*") || 
                             qn.getLocalPart().equals(e.getLocalName()))));
                }
                // Counted for every element selector, the universal one included.
                sp.a3++;

                break;
            }
            case Selector.SAC_PSEUDO_ELEMENT_SELECTOR: {
                ElementSelector es = (ElementSelector)s;
                // Matches only when the caller asked for this pseudo-element by name; a call with
                // a null pseudo never applies pseudo-element rules.
                ret = pseudo != null && pseudo.equals(es.getLocalName());
                break;
            }
            case Selector.SAC_DESCENDANT_SELECTOR: {
                DescendantSelector ds = (DescendantSelector)s;
                // The element must match the rightmost simple selector, and some ancestor must
                // match the rest.
                ret = checkMatch(ds.getSimpleSelector(), e, sp, sd, pseudo) &&
                    checkAnscestors(ds.getAncestorSelector(), e, sp, sd, pseudo);
                break;
            }
            case Selector.SAC_CHILD_SELECTOR: {
                DescendantSelector ds = (DescendantSelector)s;
                // Handle pseudo elements as anscestor, not parent!
                if (ds.getSimpleSelector().getSelectorType() == Selector.SAC_PSEUDO_ELEMENT_SELECTOR) {
                    // Both sides are tested against the same element, so "x > ::p" applies when x
                    // itself matches and that pseudo-element was requested.
                    ret = checkMatch(ds.getSimpleSelector(), e, sp, sd, pseudo) &&
                        checkMatch(ds.getAncestorSelector(), e, sp, sd, pseudo);
                } else {
                    // Otherwise the ancestor side must match the immediate parent, not any
                    // ancestor.
                    ret = checkMatch(ds.getSimpleSelector(), e, sp, sd, pseudo) &&
                        checkMatch(ds.getAncestorSelector(), (Element)e.getParentNode(), 
                                   sp, sd, pseudo);
                }
                break;
            }
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR: {
                SiblingSelector ss = (SiblingSelector)s;
                // With no previous sibling element, the result is false and neither selector is
                // evaluated.
                Element ps = DomUtil.getPreviousSiblingElement(e);
                if (ps != null) {
                    ret = checkMatch(ss.getSelector(), ps, sp, sd, pseudo) &&
                        checkMatch(ss.getSiblingSelector(), e, sp, sd, pseudo);
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Get the containerFormat attribute of the Interaction object.
     */
    public int getContainerFormat()
    {
        return containerFormat;
    }

    /**
     * Set the containerFormat attribute of the Interaction object
     */
    public void setContainerFormat(int containerFormat)
    {
        this.containerFormat = containerFormat;
    }

    /**
     * Dump one level
     */
    protected void dumpLevel(Iterator i, String tabs)
    {
        while (i.hasNext()) {
            UIComponent uic = (UIComponent)i.next();
            if (uic instanceof Container) {
                // Walks containers depth-first, adding three spaces to tabs per level.
                dumpLevel(getChildComponentsIterator(uic), tabs + "   ");
            }
        }
    }

    /**
     * Get by id
     */
    public UIComponent getComponentById(String id)
    {
        UIComponent uic;
        Iterator i = getComponentIterator();
        while (i.hasNext()) {
            uic = (UIComponent)i.next();
            // Returns the first component in list order whose ID equals the argument; components
            // with a null ID never match.
            if (id.equals(uic.getID())) {
                return uic;
            }
        }
        return null;
    }

    /**
     * Dump the current tree.
     */
    public void dump()
    {
        Iterator i = getTopLevelComponentsIterator();
        dumpLevel(i, "");
    }

    /**
     * Set the current agentsheet.
     */
    public void setAgentsheet(CSSStyleSheet agentsheet)
    {
        this.agentsheet = agentsheet;
    }

    /**
     * Clear the current authorsheets.
     */
    public void clearAuthorsheets()
    {
        authorsheets.clear();
    }

    /**
     * Add an author's stylesheet.
     */
    public void addAuthorsheet(CSSStyleSheet authorsheet)
    {
        // Null sheets are dropped, so getCSSStyleDeclaration can cast every entry.
        if (authorsheet != null) {
            authorsheets.add(authorsheet);
        }
    }

    /**
     * Update all styles.
     */
    public void updateStyles()
    {
        // Notifies each component in list order, then lets the listeners refresh once.
        for (int i = 0; i < uiComponents.size(); i++) {
            ((UIComponent)uiComponents.get(i)).fireStyleUpdated();
        }

        refresh();
    }

    /**
     * The XFormsEventListeners
     */
    protected List xformsEventListeners = new ArrayList();

    /**
     * Add an XFormsEventListener
     */
    public void addXFormsEventListener(XFormsEventListener xl)
    {
        xformsEventListeners.add(xl);
    }

    /**
     * Remove an XFormsEventListener
     */
    public void removeXFormsEventListener(XFormsEventListener xl)
    {
        xformsEventListeners.remove(xl);
    }

    /**
     * Fire a message event
     */
    public void fireMessageEvent(String level, String msg)
    {
        // Each listener gets the message with a null component.
        for (int i = 0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).showMessage(null, level, msg);
        }
        if (xformsEventListeners.size() == 0) {
            // Falls back to the container interaction only when no listener is registered;
            // setContainerInteraction must have been called before that happens.
            ci.showMessage("message", msg, level);
        }
    }

    /**
     * Fire a message event
     */
    public void message(String level, String msg)
    {
        fireMessageEvent(level, msg);
    }

    /**
     * Suspend
     */
    public void suspend()
    {
        suspended = true;
    }

    /**
     * Resume
     */
    public void resume()
    {
        suspended = false;
    }

    /**
     * Each UI owns its own engine, and speak only delegates to it.
     */
    Engine engine = new Engine();

    /**
     * Announce.
     */
    public void speak(String input)
    {
        engine.speak(input);
    }

    /**
     * Fire a refresh event
     */
    public void fireRefreshEvent()
    {
        // Every listener is told to refresh, in registration order.
        for (int i = 0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).refresh();
        }
    }

    /**
     * Handle refresh
     */
    public void refresh()
    {
        fireRefreshEvent();
    }

    /**
     * Set the focused component
     */
    public void setFocusedComponent(UIComponent uic)
    {
        focusedComponent = uic;
    }

    /**
     * Get the currently focused component
     */
    public UIComponent getFocusedComponent()
    {
        return focusedComponent;
    }

    /**
     * find the cycleroot
     */
    protected Container findCycleRoot(UIComponent target)
    {
        // The cycle root is the immediate parent, which is null for top-level components.
        return (Container)target.getParent();
    }

    /**
     * Insert in list at the proper place.
     */
    protected void insertInList(List l, UIComponent target)
    {
        // Components that cannot take focus are left out. A positive navindex is placed before the
        // first entry with navindex 0 or a higher one; for example, inserting 4 into [3, 5, 0]
        // gives [3, 4, 5, 0]. Equal indices keep insertion order.
        if (target.canHaveFocus()) {
            int navindex = target.getNavIndex();
            boolean added = false;
            for (int i = 0; i < l.size(); i++) {
                UIComponent uic = (UIComponent)l.get(i);
                if (navindex > 0 && (uic.getNavIndex() == 0 || uic.getNavIndex() > navindex)) {
                    l.add(i, target);
                    added = true;
                    break;
                }
            }
            // A navindex of 0 or less, or no later-ordered entry, appends, so unindexed components
            // follow indexed ones in list order.
            if (!added) {
                l.add(target);
            }
        }
    }

    /**
     * Find the focus cycle for the supplied container
     * @return  A list of the UIComponents of the cycle
     */
    public List findCycle(Container container)
    {
        List l = new ArrayList();
        // A null container means the top-level cycle.
        if (container == null) {
            Iterator i = getTopLevelComponentsIterator();
            while (i.hasNext()) {
                insertInList(l, (UIComponent)i.next());
            }
            return l;
        } else {
            int nchilds = container.getChildComponentCount();
            for (int i = 0; i < nchilds; i++) {
                insertInList(l, container.getChildAt(i));
            }
            return l;
        }
    }

    /**
     * Set focus to the next component in the cycle
     */
    public void focusNext(UIComponent target)
    {
        // Inside a Repeat that is not at its last repetition, focus moves to the next repetition
        // instead of leaving the Repeat.
        if (target instanceof Repeat && 
            ((Repeat)target).getCursor() < ((Repeat)target).getRepetitions() - 1) {

            int index = ((Repeat)target).getCursor();
            index++;
            ((Repeat)target).focus(index, false);
        } else {
            List l = findCycle((Container)target.getParent());
            // If the target is not in the cycle, for example because it cannot take focus, indexOf
            // gives -1 and the first member of the cycle is focused.
            int i = l.indexOf(target);
            if (i < l.size() - 1) {
                i++;
                UIComponent uic = (UIComponent)l.get(i);
                if (uic instanceof Repeat) {
                    ((Repeat)uic).setCursor(0);
                }
                uic.focus();
            } else if (target.getParent() != null) {
                // At the end of the cycle this climbs to the parent and moves past it; at top
                // level, with nothing after, focus stays where it is.
                focusNext(target.getParent());
            }
        }
    }

    /**
     * Set focus to the previous component in the cycle
     */
    public void focusPrevious(UIComponent target)
    {
        if (target instanceof Repeat &&
            ((Repeat)target).getCursor() > 0) {

            int index = ((Repeat)target).getCursor();
            index--;
            ((Repeat)target).focus(index, true);
        } else {
            List l = findCycle((Container)target.getParent());
            // A target that is absent from the cycle gives -1, which climbs to the parent instead.
            int i = l.indexOf(target);
            if (i > 0) {
                i--;
                UIComponent uic = (UIComponent)l.get(i);
                // Entering a Repeat backwards starts at its last repetition.
                if (uic instanceof Repeat) {
                    ((Repeat)uic).setCursor(((Repeat)uic).getRepetitions() - 1);
                }
                uic.focus(true);
            } else if (target.getParent() != null) {
                focusPrevious(target.getParent());
            }
        }
    }

    /**
     * Set ContainerInteraction
     */
    public void setContainerInteraction(ContainerInteraction ci)
    {
        this.ci = ci;
    }

    /**
     * Get a component by access key
     */
    public UIComponent getComponent(char accesskey)
    {
        UIComponent uic = null;

        // Searches cyclically, starting after the focused component and never testing the focused
        // one itself. For example, with 5 components and focus at index 2, it checks 3, 4, 0, 1.
        // With no focus, x becomes size and the search runs from 0 to the end once.
        int x = uiComponents.indexOf(focusedComponent);
        int y = x + 1;

        if (x == -1) {
            x = uiComponents.size();
        }
        if (y == uiComponents.size()) {
            y = 0;
        }

        while (y != x && y < uiComponents.size() && uic == null) {
            UIComponent uu = (UIComponent)uiComponents.get(y);
            if (uu.getAccessKey() == accesskey) {
                uic = uu;
            }
            y++;
            // Wraps to the start only when a focused component exists; otherwise the loop ends at
            // the list end.
            if (y == uiComponents.size() && x != uiComponents.size()) {
                y = 0;
            }
        }

        return uic;
    }

    /**
     * Set the XFormsProcessor
     */
    public void setXFormsProcessor(XFormsProcessor xfmp)
    {
        xformsProcessor = xfmp;
    }

    /**
     * Get the xformsProcessor.
     */
    public XFormsProcessor getXFormsProcessor()
    {
        return xformsProcessor;
    }

    /**
     * Destroy UI
     */
    public void destroy()
    {
        // Each listener is told with a null component.
        for (int i = 0; i < xformsEventListeners.size(); i++) {
            ((XFormsEventListener)xformsEventListeners.get(i)).destroy(null);
        }
    }
}
