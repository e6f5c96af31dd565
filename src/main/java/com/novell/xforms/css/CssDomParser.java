/*
 * Reads a whole style sheet into memory, rewrites its CSS3 selector syntax into escaped
 * identifiers that the CSS2 grammar accepts, and feeds the result to a SAC parser whose events go
 * to the inner handler. The handler turns each selector back into structure, moving an escaped
 * pseudo-element into a child selector. It appends style rules and @namespace rules to one rule
 * list in source order. That list belongs to the sheet for the parser's whole life, so repeated
 * parses accumulate and a fresh sheet needs a new parser.
 */
package com.novell.xforms.css;

import com.novell.xforms.common.XFormsException;
import com.steadystate.css.dom.CSSRuleListImpl;
import com.steadystate.css.dom.CSSStyleDeclarationImpl;
import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.dom.CSSStyleSheetImpl;
import com.steadystate.css.dom.CSSValueImpl;
import com.steadystate.css.dom.Property;
import com.steadystate.css.parser.HandlerBase;
import com.steadystate.css.parser.SACParser;
import com.steadystate.css.parser.SelectorListImpl;
import com.steadystate.css.parser.selectors.ConditionFactoryImpl;
import com.steadystate.css.parser.selectors.SelectorFactoryImpl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.css.sac.AttributeCondition;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CombinatorCondition;
import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.DescendantSelector;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.Selector;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SiblingSelector;
import org.w3c.css.sac.SimpleSelector;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleSheet;

/**
 * Parses CSS into one style sheet over the CSS2 SAC parser, with the parts of CSS3 that the UI
 * matches: @namespace rules, namespace-prefixed type selectors (xf|input, whose local name stays
 * "xf|input") and pseudo-elements (::value, as the simple part of a child selector).
 * Every call of parse adds its rules to the same sheet.
 */
public class CssDomParser
{
    /** A prefix and its separator in a type selector, as in xf|input. */
    private static final Pattern PREFIXED_NAME = Pattern.compile("([A-Za-z_][\\w-]*)\\|(?=[A-Za-z_*])");
    /** A pseudo-element, as in ::value. */
    private static final Pattern PSEUDO_ELEMENT = Pattern.compile("::(?=[A-Za-z_])");

    private final CSSStyleSheetImpl sheet = new CSSStyleSheetImpl();
    /**
     * The handler of every parse call appends to this list, so namespace rules stay ordered before
     * the style rules that follow them.
     */
    private final CSSRuleListImpl rules = new CSSRuleListImpl();
    /**
     * Used only to rebuild selectors and conditions when a pseudo-element is moved out.
     */
    private final SelectorFactoryImpl selectors = new SelectorFactoryImpl();
    private final ConditionFactoryImpl conditions = new ConditionFactoryImpl();

    public CssDomParser()
    {
        // Attaching the list here means rules the handler adds later show through the sheet
        // without further wiring.
        sheet.setRuleList(rules);
    }

    /**
     * Reads a style sheet and adds its rules to this parser's sheet.
     */
    public void parse(InputSource source) throws XFormsException
    {
        try
        {
            Reader reader = source.getCharacterStream();
            StringBuffer text = new StringBuffer();
            char[] buffer = new char[4096];
            // The whole text is gathered first because the escaping pass has to track brace depth
            // over the complete sheet.
            for (int n; (n = reader.read(buffer)) != -1;)
                text.append(buffer, 0, n);
            SACParser parser = new SACParser();
            parser.setDocumentHandler(new Handler());
            // A new SAC parser and handler are made on each call; only the shared rule list
            // carries state between calls.
            parser.parseStyleSheet(new InputSource(new StringReader(escapeSelectors(text.toString()))));
        }
        catch (IOException e)
        {
            throw new XFormsException("Error reading style sheet", e);
        }
        catch (CSSException e)
        {
            throw new XFormsException("Error parsing style sheet: " + e.getMessage(), e);
        }
    }

    public CSSStyleSheet getStyleSheet()
    {
        return sheet;
    }

    /**
     * Writes, outside declaration blocks, xf|input as the identifier xf\|input and ::value as
     * the pseudo-class :\:value, which the CSS2 grammar reads.
     */
    static String escapeSelectors(String css)
    {
        StringBuffer out = new StringBuffer();
        int depth = 0;
        int start = 0;
        // Cuts the text at each brace. A virtual '{' one past the end makes the trailing text
        // still get processed, and the substring is clamped so that brace adds no character.
        for (int i = 0; i <= css.length(); i++)
        {
            char c = i < css.length() ? css.charAt(i) : '{';
            if (c != '{' && c != '}')
                continue;
            String part = css.substring(start, Math.min(i + 1, css.length()));
            // A part ending at depth 0, or ending with '{' at depth 1 (a selector nested in an
            // at-rule block), is selector text; declaration text is copied unchanged. Example:
            // 'xf|input::value {' at depth 0 becomes 'xf\|input:\:value {', while ' color: red }'
            // at depth 1 stays as it is.
            if (depth == 0 || (depth == 1 && c == '{'))
            {
                part = PREFIXED_NAME.matcher(part).replaceAll("$1\\\\|");
                part = PSEUDO_ELEMENT.matcher(part).replaceAll(":\\\\:");
            }
            out.append(part);
            // Clamped at zero so a stray '}' cannot make later selector text look like a
            // declaration block.
            depth = Math.max(0, depth + (c == '{' ? 1 : -1));
            start = i + 1;
        }
        return out.toString();
    }

    /**
     * Moves a pseudo-element, read as a pseudo-class whose name starts with ':', out of the
     * selector into a child selector.
     */
    private Selector convert(Selector selector)
    {
        // One-element array used as an out parameter: strip stores the pseudo-element name there
        // without its leading colon, and leaves it null when none is found.
        String[] pseudo = new String[1];
        Selector stripped = strip(selector, pseudo);
        if (pseudo[0] == null)
            return selector;
        // Example: xf|input:\:value parses as xf|input with pseudo-class ':value'; strip returns
        // xf|input and 'value', giving the child selector xf|input > ::value.
        return selectors.createChildSelector(stripped, selectors.createPseudoElementSelector(null, pseudo[0]));
    }

    private Selector strip(Selector s, String[] pseudo)
    {
        switch (s.getSelectorType())
        {
            case Selector.SAC_CONDITIONAL_SELECTOR:
            {
                ConditionalSelector cs = (ConditionalSelector) s;
                Condition c = strip(cs.getCondition(), pseudo);
                // Nothing removed, so the original selector is returned untouched.
                if (pseudo[0] == null)
                    return s;
                // When the pseudo-class was the only condition the bare simple selector remains;
                // otherwise the selector is rebuilt with the conditions left.
                return c == null ? cs.getSimpleSelector() : selectors.createConditionalSelector(cs.getSimpleSelector(), c);
            }
            case Selector.SAC_DESCENDANT_SELECTOR:
            case Selector.SAC_CHILD_SELECTOR:
            {
                DescendantSelector ds = (DescendantSelector) s;
                // Only the rightmost simple part is searched; the ancestor part is kept as is and
                // the same combinator is rebuilt.
                SimpleSelector simple = (SimpleSelector) strip(ds.getSimpleSelector(), pseudo);
                if (pseudo[0] == null)
                    return s;
                return s.getSelectorType() == Selector.SAC_CHILD_SELECTOR
                    ? selectors.createChildSelector(ds.getAncestorSelector(), simple)
                    : selectors.createDescendantSelector(ds.getAncestorSelector(), simple);
            }
            case Selector.SAC_DIRECT_ADJACENT_SELECTOR:
            {
                SiblingSelector ss = (SiblingSelector) s;
                // Same for an adjacent-sibling selector: the right-hand part is stripped, and the
                // node type and left part are carried over.
                SimpleSelector simple = (SimpleSelector) strip(ss.getSiblingSelector(), pseudo);
                if (pseudo[0] == null)
                    return s;
                return selectors.createDirectAdjacentSelector(ss.getNodeType(), ss.getSelector(), simple);
            }
            // Other selector kinds, such as a bare type selector, carry no conditions and so no
            // pseudo-element.
            default:
                return s;
        }
    }

    private Condition strip(Condition c, String[] pseudo)
    {
        // The escaped ::name arrives as a pseudo-class whose value is ':name'. Returning null
        // tells the caller the condition was removed entirely.
        if (c.getConditionType() == Condition.SAC_PSEUDO_CLASS_CONDITION
            && ((AttributeCondition) c).getValue().startsWith(":"))
        {
            pseudo[0] = ((AttributeCondition) c).getValue().substring(1);
            return null;
        }
        if (c.getConditionType() == Condition.SAC_AND_CONDITION)
        {
            CombinatorCondition cc = (CombinatorCondition) c;
            Condition first = strip(cc.getFirstCondition(), pseudo);
            Condition second = strip(cc.getSecondCondition(), pseudo);
            // When one side was the pseudo-element, the other side stands alone: .a:\:value leaves
            // just the class condition. If both sides were removed the result is null. With two
            // pseudo-elements, the later name overwrites the earlier.
            if (first == null || second == null)
                return first == null ? second : first;
            // Rebuilt only when a nested side changed, so untouched conditions keep their
            // identity.
            if (first != cc.getFirstCondition() || second != cc.getSecondCondition())
                return conditions.createAndCondition(first, second);
        }
        return c;
    }

    /**
     * Builds the rules of the sheet from the parser's events.
     */
    private class Handler extends HandlerBase
    {
        /**
         * The open rule and its declaration between startSelector and endSelector; both are null
         * outside a style rule.
         */
        private CSSStyleRuleImpl rule;
        private CSSStyleDeclarationImpl declaration;

        public void ignorableAtRule(String atRule)
        {
            // The CSS2 grammar does not know @namespace, so it arrives here as raw text. Group 1
            // is the optional prefix and group 2 the URI, with or without url( and quotes:
            // '@namespace xf url(u);' gives 'xf' and 'u'. A missing prefix becomes the empty
            // string, and any other at-rule fails the match and is dropped.
            Matcher m = Pattern.compile("@namespace\\s+(?:([\\w-]+)\\s+)?(?:url\\()?[\"']?([^\"')\\s;]*)").matcher(atRule);
            if (m.lookingAt())
                rules.add(new CSSNamespaceRuleImpl(sheet, m.group(1) == null ? "" : m.group(1), m.group(2)));
        }

        public void startSelector(SelectorList list)
        {
            SelectorListImpl converted = new SelectorListImpl();
            for (int i = 0; i < list.getLength(); i++)
                converted.add(convert(list.item(i)));
            // Created with no parent rule, so each style rule is stored as top level.
            rule = new CSSStyleRuleImpl(sheet, null, converted);
            declaration = new CSSStyleDeclarationImpl(rule);
            rule.setStyle(declaration);
        }

        public void property(String name, LexicalUnit value, boolean important)
        {
            // Properties reported while no style rule is open are dropped.
            if (declaration != null)
                declaration.addProperty(new Property(name, new CSSValueImpl(value), important));
        }

        public void endSelector(SelectorList list)
        {
            // Reset so that later properties cannot attach to this rule.
            rules.add(rule);
            rule = null;
            declaration = null;
        }
    }

    /**
     * An @namespace rule: the prefix that type selectors after it use for a namespace URI.
     */
    public static class CSSNamespaceRuleImpl implements CSSRule
    {
        private final CSSStyleSheet parent;
        private final String prefix;
        private final String namespaceuri;

        public CSSNamespaceRuleImpl(CSSStyleSheet parent, String prefix, String namespaceuri)
        {
            this.parent = parent;
            this.prefix = prefix;
            this.namespaceuri = namespaceuri;
        }

        public String getPrefix()
        {
            return prefix;
        }

        public String getNamespaceuri()
        {
            return namespaceuri;
        }

        public short getType()
        {
            // DOM Level 2 CSS defines no rule type for namespaces, so the generic unknown type is
            // reported.
            return UNKNOWN_RULE;
        }

        public String getCssText()
        {
            return "@namespace " + prefix + " url(" + namespaceuri + ");";
        }

        public void setCssText(String cssText) throws DOMException
        {
            // Namespace rules are built only from parsed text and cannot be changed afterwards.
            throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Namespace rules are read-only");
        }

        public CSSStyleSheet getParentStyleSheet()
        {
            return parent;
        }

        public CSSRule getParentRule()
        {
            // Always top level, with no enclosing rule.
            return null;
        }
    }
}
