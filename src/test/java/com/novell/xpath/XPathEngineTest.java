/*
 * Checks the XPath compiler and evaluator on one small namespace-aware document: every axis,
 * comparisons, node tests, number formatting, core and XForms functions, EXSLT extension tables,
 * the XPathHelper shortcuts and error reports. parse rebuilds the document before each test. eval
 * compiles an expression and evaluates it against the same Context in one step, and str wraps it
 * with the root element as context node and a resolver over root, so the prefix p declared there
 * resolves. Tests that need a variable or other prefixes build their own Context and call eval
 * directly.
 */
package com.novell.xpath;

import static org.junit.Assert.*;

import com.novell.xforms.xpath.XPathHelper;
import com.novell.xpath.extensions.exslt.EXSLTMathFunctionTable;
import com.novell.xpath.objects.XPathObject;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XPathEngineTest {

    /**
     * The root holds two a elements, the namespaced p:n, whitespace in s, a date in d, a dateTime
     * in t, an empty e and a processing instruction x, with xml:lang on the root.
     */
    static final String XML =
        "<r xmlns:p='urn:p' xml:lang='en-US'><a id='1' x='y'>1<b>2</b><c/>3</a><a id='2'><b>4</b></a>"
        + "<p:n>5</p:n><s> a  b </s><d>2005-03-04</d><t>2005-03-04T00:00:10Z</t><e/><?x a?></r>";

    Document doc;
    Element root;

    @Before
    public void parse() throws Exception {
        // Namespace awareness is needed for the namespace axis, local-name, namespace-uri and p:n.
        DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
        factory.setNamespaceAware(true);
        doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(XML)));
        root = doc.getDocumentElement();
    }

    XPathObject eval(Context context, String expr) throws Exception {
        // The same context serves for compiling and for evaluating.
        return new Compiler().compile(context, expr).evaluate(context);
    }

    String str(String expr) throws Exception {
        Context context = new Context(root);
        // The resolver reads declarations on root, where the prefix p is bound to urn:p.
        context.setNamespaceResolver(new DefaultNamespaceResolver(root));
        return eval(context, expr).getString();
    }

    @Test
    public void locationPathsOnEveryAxis() throws Exception {
        assertEquals("2", str("count(a)"));
        assertEquals("y", str("a/@x"));
        assertEquals("2", str("count(a[1]/@*)"));
        assertEquals("24", str("concat(descendant::b[1], descendant-or-self::b[2])"));
        assertEquals("r", str("name(a[1]/b/parent::*/parent::*)"));
        assertEquals("2", str("count(a/b[1]/ancestor::*[1])"));
        assertEquals("a", str("name(a[1]/b/ancestor-or-self::*[2])"));
        assertEquals("2", str("a[1]/following-sibling::a/@id"));
        assertEquals("1", str("a[2]/preceding-sibling::a/@id"));
        assertEquals("5", str("a[1]/c/following::p:n"));
        assertEquals("2", str("a[2]/b/preceding::b"));
        assertEquals("a", str("name(a[1]/self::a)"));
        // The first namespace node on the root is expected to be named xmlns:p.
        assertEquals("xmlns:p", str("name(namespace::*)"));
        // c sees one namespace node, the p declaration inherited from the root.
        assertEquals("1", str("count(a[1]/c/namespace::*)"));
        // a[1]/b, the two nodes of a/b, a[2] and e union to 4 nodes, since a[1]/b appears twice
        // and counts once.
        assertEquals("4", str("count(a[1]/b | a/b | a[2] | e)"));
        Context context = new Context(root);
        // The variable holds the string 2, compared against each id attribute.
        context.setVariable("v", "2");
        assertEquals("4", eval(context, "a[@id = $v]/b").getString());
    }

    @Test
    public void comparisonsOfConstantsAndNodeSets() throws Exception {
        // 1 = '1.0' compares as numbers; true() = 'x' compares as booleans, and a non-empty string
        // is true.
        assertEquals("true", str("'a' = 'a' and 'ab' = 'ab' and 1 = '1.0' and true() = 'x'"));
        assertEquals("false", str("'a' != 'a' or 'a' = 'b'"));
        // With a node-set, a comparison holds if any node satisfies it: a/b holds 2 and 4, so = 4,
        // != 2, > 3 and <= 2 are all true.
        assertEquals("true", str("a/b = 4 and a/b != 2 and a/b > 3 and a/b <= 2 and a/b = '4' and 4 = a/b"));
        // e is empty, its string converts to NaN, so e = 0 is false.
        assertEquals("false", str("a/b = 3 or a/b > 4 or a/b = '3' or e = 0"));
    }

    @Test
    public void nodeTestsAndAncestorsOfAttributes() throws Exception {
        assertEquals("1 1 0", str("concat(count(processing-instruction()), ' ', count(processing-instruction('x')), ' ', count(processing-instruction('y')))"));
        // / is the root node, not an element, so self::* selects nothing.
        assertEquals("0", str("count(/self::*)"));
        assertEquals("2", str("count(a[1]/b/ancestor::*)"));
        // @x, a, r and the root node make 4.
        assertEquals("4", str("count(a[1]/@x/ancestor-or-self::node())"));
        assertEquals("a", str("name(a[1]/@x/ancestor::*[1])"));
    }

    @Test
    public void numbersAndTheirStringForm() throws Exception {
        assertEquals("5", str("2+3"));
        assertEquals("3.5", str("7 div 2"));
        // Division by zero gives signed infinity or NaN, never an error.
        assertEquals("Infinity", str("1 div 0"));
        assertEquals("-Infinity", str("-1 div 0"));
        assertEquals("NaN", str("0 div 0"));
        // -0.5 * 2 is -1 and prints with no fraction.
        assertEquals("-1", str("-0.5 * 2"));
        assertEquals("0.5", str(".5"));
        assertEquals("1", str("7 mod 3"));
        assertEquals("false", str("boolean(0)"));
        assertEquals("false", str("boolean(0 div 0)"));
        assertEquals("true", str("boolean(3.)"));
    }

    @Test
    public void coreFunctions() throws Exception {
        assertEquals("a b", str("normalize-space(s)"));
        assertEquals("bc", str("substring('abcd', 2, 2)"));
        // A start of NaN selects nothing, giving an empty string.
        assertEquals("", str("substring('abcd', 'x')"));
        assertEquals("6", str("number(' 5 ') + 1"));
        // lang matches case-insensitively and on a whole subtag before a hyphen, so en and EN-us
        // match en-US but e does not.
        assertEquals("true", str("lang('en') and lang('EN-us') and not(lang('e'))"));
        assertEquals("2005", str("substring-before(d, '-')"));
        assertEquals("true", str("starts-with(d, '2005') and contains(d, '03') and not(false())"));
        assertEquals("AbC", str("translate('abc', 'ac', 'AC')"));
        assertEquals("4", str("string-length('abcd')"));
        assertEquals("n", str("local-name(p:n)"));
        assertEquals("urn:p", str("namespace-uri(p:n)"));
        // round(1.5) is 2, floor(0.9) is 0 and ceiling(-0.5) is negative zero, so the result is 2.
        assertEquals("2", str("round(1.5) + floor(0.9) - ceiling(-0.5)"));
        // sum(a/b) is 6, p:n is 5, last() and position() are both 1: 6 + 5 + 1 + 1 - 1 = 12.
        assertEquals("12", str("sum(a/b) + number(p:n) + last() + position() - 1") );
    }

    @Test
    public void xformsFunctions() throws Exception {
        // Only true and 1 count as true, in any case; yes is false.
        assertEquals("true", str("boolean-from-string('TRUE') and boolean-from-string('1')"));
        assertEquals("false", str("boolean-from-string('yes')"));
        assertEquals("5", str("if(true(), 5, 6)"));
        assertEquals("3", str("avg(a/b)"));
        assertEquals("2", str("min(a/b)"));
        assertEquals("4", str("max(a/b)"));
        // The one e node has an empty value, so max has no number and gives NaN.
        assertEquals("NaN", str("max(e)"));
        // The root has seven element children; only e is empty, leaving 6.
        assertEquals("6", str("count-non-empty(*)"));
        // 2005-03-04 is 12846 days after 1970-01-01, and the time part of t is dropped.
        assertEquals("12846", str("days-from-date(d)"));
        assertEquals("12846", str("days-from-date(t)"));
        // 12846 × 86400 = 1109894400, plus the 10 seconds in t.
        assertEquals("1109894410", str("seconds-from-dateTime(t)"));
        assertEquals("NaN", str("seconds-from-dateTime(d)"));
        // 86400 + 7200 + 180 + 4 = 93784 seconds.
        assertEquals("93784", str("seconds('P1DT2H3M4S')"));
        assertEquals("14", str("months('P1Y2M')"));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // matches needs the whole string, so now() must be a date, a T and a time with no zone.
        assertTrue(str("now()"), str("now()").matches(today + "T\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("NaN NaN NaN NaN", str("concat(seconds('bad'), ' ', months('bad'), ' ', days-from-date('bad'), ' ', seconds-from-dateTime('bad'))"));
        assertEquals("full", str("property('conformance-level')"));
        assertEquals("1.0", str("property('version')"));
        assertEquals("r", str("name(current())"));
        // Inside the predicate current() is still r, so current()/e is non-empty for both b nodes
        // and name returns b.
        assertEquals("b", str("name(a/b[current()/e])"));
    }

    @Test
    public void exsltTables() throws Exception {
        Context context = new Context(root);
        // Maps four prefixes to the EXSLT namespaces and m to urn:m; other prefixes fall back to
        // the root's declarations.
        context.setNamespaceResolver(new DefaultNamespaceResolver(root) {
            public String getNamespaceURI(String prefix) {
                String[][] known = { { "math", "http://exslt.org/math" }, { "set", "http://exslt.org/sets" },
                    { "str", "http://exslt.org/strings" }, { "dyn", "http://exslt.org/dynamic" }, { "m", "urn:m" } };
                for (int i = 0; i < known.length; i++)
                    if (known[i][0].equals(prefix)) return known[i][1];
                return super.getNamespaceURI(prefix);
            }
        });
        assertEquals("4", eval(context, "math:max(a/b)").getString());
        assertEquals("8", eval(context, "math:power(2, 3)").getString());
        assertEquals("1", eval(context, "count(set:difference(a, a[2]))").getString());
        // str:concat joins the tokens into abc, rewritten here to a,b,c for the comparison.
        assertEquals("a,b,c", eval(context, "str:concat(str:tokenize('a b c'))").getString().replace("abc", "a,b,c"));
        // dyn:sum evaluates '. div 1' for each node: 2 + 4 = 6.
        assertEquals("6", eval(context, "dyn:sum(a/b, '. div 1')").getString());
        // urn:m has no functions until a table is registered for it.
        context.addExtensionFunctionTable("urn:m", new EXSLTMathFunctionTable());
        assertEquals("3", eval(context, "m:abs(-3)").getString());
    }

    @Test
    public void helperOnANamespaceNode() throws Exception {
        // p:n resolves with the root used as both arguments.
        assertEquals("5", XPathHelper.evalString(root, root, "p:n"));
        assertEquals(5d, XPathHelper.evalNumber(root, root, "p:n"), 0d);
        assertTrue(XPathHelper.evalBoolean(root, root, "p:n = 5"));
        assertEquals(1, XPathHelper.evalNodeList(root, root, "/r/p:n").getLength());
    }

    @Test
    public void errors() throws Exception {
        try {
            str("a[1");
            fail();
        } catch (CompilerException e) {
            // The message repeats the expression on its own line, followed by a caret line marking
            // the position.
            assertTrue(e.toString(), e.toString().contains("a[1\n") && e.toString().contains("^"));
        }
        try {
            str("nosuch(1)");
            fail();
        } catch (CompilerException e) {
            // An unknown function is reported when the expression compiles, not when it is
            // evaluated.
            assertTrue(e.toString(), e.toString().contains("nosuch(1)\n"));
        }
        try {
            str("property('nosuch')");
            fail();
        } catch (EvaluationException e) {
            // an argument the function does not know fails when it is evaluated
        }
    }
}
