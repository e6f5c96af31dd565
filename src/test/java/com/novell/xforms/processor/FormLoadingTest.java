/*
 * Tests loading forms from the test resources. It checks which component classes controls.xml
 * builds, bound values, model item properties and recalculation, select copies, XPath results
 * reaching outputs, typed dates and ranges, several URI spellings, an instance from a custom
 * scheme, style sheets, and loading errors. Each test loads its own processor, and component fails
 * with the id when a component is missing.
 */
package com.novell.xforms.processor;

import static org.junit.Assert.*;

import com.novell.xforms.common.XFormsException;
import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.Range;
import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.Select;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CSSHelper;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xlink.URINotFoundException;
import com.novell.xforms.xpath.XPathHelper;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;

public class FormLoadingTest {

    static final String FORMS = "src/test/resources/forms/";

    static XFormsProcessor load(String uri) throws XFormsException {
        XFormsProcessor processor = new XFormsProcessor();
        processor.process(uri);
        return processor;
    }

    static UIComponent component(UI ui, String id) {
        UIComponent c = ui.getComponentById(id);
        assertNotNull(id, c);
        return c;
    }

    @Test
    public void controlsCarryTheirBoundValuesAndStates() throws Exception {
        XFormsProcessor processor = load(FORMS + "controls.xml");
        UI ui = processor.getUI();
        // Pairs of component id and the simple class name expected for it, read two at a time.
        String[] kinds = { "a", "Input", "sum", "Output", "secret", "Secret", "textarea", "Textarea",
            "range", "Range", "select1", "SelectOne", "select", "Select", "upload", "Upload",
            "image", "Image", "group", "Group", "switch", "Switch", "c1", "Case", "go", "Button",
            "repeat", "Repeat", "submit", "Submit" };
        for (int i = 0; i < kinds.length; i += 2)
            assertEquals(kinds[i], kinds[i + 1], component(ui, kinds[i]).getClass().getSimpleName());

        Control a = (Control) component(ui, "a");
        Control sum = (Control) component(ui, "sum");
        assertEquals("2", a.getValue());
        assertEquals("5", sum.getValue());
        assertEquals("secret", ((Control) component(ui, "textarea")).getValue());
        assertTrue(sum.getReadOnly());
        // a is required, valid and writable, while sum is read-only and d is not relevant.
        assertTrue(a.getRequired() && a.getValid() && !a.getReadOnly());
        assertFalse(component(ui, "d").getRelevant());
        assertEquals("a hint", a.getHint().getValue());
        assertEquals(2, ((Select) component(ui, "select1")).getSelectItems().getSize());
        assertEquals("y", ((Select) component(ui, "select")).getSelectItems().getItemAt(1).getLabel());
        assertEquals(2, ((Repeat) component(ui, "repeat")).getRepetitions());

        a.setValue("10");
        // Setting a recalculates sum: 2 gave 5 and 10 gives 13.
        assertEquals("13", sum.getValue());
        a.setValue("-1");
        assertFalse(a.getValid());
        Document instance = processor.getModels()[0].getInstanceDocument();
        // The invalid value is still written to the instance, and only the control's validity
        // changes.
        assertEquals("-1", XPathHelper.evalString(instance.getDocumentElement(), instance, "/data/a"));
    }

    @Test
    public void copysetChoicesCopyTheirNodes() throws Exception {
        XFormsProcessor processor = load(FORMS + "copyset.xml");
        Select sel = (Select) component(processor.getUI(), "sel");
        // The selected copy is counted after the plain item ahead of the copyset.
        assertArrayEquals(new int[] { 1 }, sel.getSelectedIndices());
        // Choosing the third choice, index 2, writes the copy node whose n attribute is two under
        // /data/sel.
        sel.setSelectedIndices(new int[] { 2 });
        Document instance = processor.getModels()[0].getInstanceDocument();
        assertEquals("two", XPathHelper.evalString(instance.getDocumentElement(), instance, "/data/sel/c/@n"));
    }

    @Test
    public void xpathResultsReachTheOutputs() throws Exception {
        XFormsProcessor processor = load(FORMS + "xpath.xml");
        UI ui = processor.getUI();
        // Outputs without a label get a value component from the plain Swing renderer.
        new com.novell.xforms.ui.swingui.SwingRenderer().render(ui, processor.getDocument());
        // Pairs of output id and expected text, read two at a time.
        String[] expected = { "eq", "truefalse", "any", "truetruetruetrue", "pis", "110", "self", "02",
            "anc", "5", "sec", "NaN", "ver", "1.0", "count", "2" };
        for (int i = 0; i < expected.length; i += 2)
            assertEquals(expected[i], expected[i + 1], ((Control) component(ui, expected[i])).getValue());
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Only the local date part and the T separator of the now output are checked, not the
        // time.
        assertTrue(((Control) component(ui, "now")).getValue().startsWith(today + "T"));
    }

    @Test
    public void typedDatesAndTimesAreWrittenInTheirSchemaForm() throws Exception {
        UI ui = load(FORMS + "datetime.xml").getUI();
        String[] expected = { "when", "2026-12-17T10:30:00", "at", "10:30:00", "day", "2026-12-17" };
        for (int i = 0; i < expected.length; i += 2) {
            Control c = (Control) component(ui, expected[i]);
            // Formatting in the default locale and parsing back must succeed and give the schema
            // form, so the test does not depend on the locale.
            assertTrue(c.setFormattedValue(c.getFormattedValue(Locale.getDefault()), Locale.getDefault()));
            assertEquals(expected[i + 1], c.getValue());
            assertTrue(expected[i], c.getValid());
        }
        Range slot = (Range) component(ui, "slot");
        slot.setNumericalValue(slot.getNumericalValue() + 1);
        // One numeric step moves slot by one hour, to 11:30 on the same day.
        assertEquals("2026-12-17T11:30:00", slot.getValue());
        // Without a step a date range moves by one day.
        Range days = (Range) component(ui, "days");
        days.setNumericalValue(days.getNumericalValue() + 1);
        assertEquals("2026-12-18", days.getValue());
    }

    @Test
    public void formsAndInstancesLoadByEveryKindOfUri() throws Exception {
        String absolute = new File(FORMS + "linked.xml").getAbsoluteFile().toURI().toString();
        // An absolute file URI, a file: URI with a relative path, and a plain relative path must
        // all load and report the same absolute base.
        String[] uris = { absolute, "file:" + FORMS + "linked.xml", FORMS + "linked.xml" };
        for (int i = 0; i < uris.length; i++) {
            XFormsProcessor processor = load(uris[i]);
            assertEquals(uris[i], "linked", ((Control) component(processor.getUI(), "v")).getValue());
            assertEquals(absolute, processor.getBase());
        }
    }

    @Test
    public void aCustomSchemeOfTheModelServesAnInstance() throws Exception {
        XFormsProcessor processor = load(FORMS + "linked.xml");
        // The named dir instance comes from the model's own scheme, and the listing must contain
        // pom.xml.
        Document listing = processor.getModels()[0].getInstanceDocument("dir");
        assertTrue(XPathHelper.evalBoolean(listing.getDocumentElement(), listing,
            "//*[local-name() = 'name' and . = 'pom.xml']"));
    }

    @Test
    public void styleSheetsReachTheControls() throws Exception {
        XFormsProcessor processor = load(FORMS + "controls.xml");
        UI ui = processor.getUI();
        UIComponent a = component(ui, "a");
        Map style = ui.getCSSStyleDeclaration(a.getDeclarationElement());
        assertEquals("inline", CSSHelper.getString(style, "display"));
        assertTrue(style.containsKey("color"));
        assertFalse(style.containsKey("background-color"));
        // The second argument asks for the declaration of the value part of the control.
        assertTrue(ui.getCSSStyleDeclaration(a.getDeclarationElement(), "value").containsKey("font-weight"));
        assertEquals("right", CSSHelper.getString(ui.getCSSStyleDeclaration(component(ui, "sum").getDeclarationElement()), "text-align"));
        assertEquals("block", CSSHelper.getString(ui.getCSSStyleDeclaration(component(ui, "group").getDeclarationElement()), "display"));
        ((Control) a).setValue("-1");
        // background-color appears only once a holds the invalid value.
        assertTrue(ui.getCSSStyleDeclaration(a.getDeclarationElement()).containsKey("background-color"));
    }

    @Test
    public void loadingErrors() throws Exception {
        // A missing file raises URINotFoundException.
        try {
            load(FORMS + "missing.xml");
            fail();
        } catch (URINotFoundException e) {
        }
        try {
            load(FORMS + "malformed.xml");
            fail();
        } catch (XFormsException e) {
            // A malformed form names the file in the message and carries the parser error as the
            // nested exception.
            assertTrue(e.getMessage().contains("malformed.xml"));
            assertTrue(e.getNestedException().getMessage().contains("unclosed"));
        }
        try {
            load("nosuchscheme:x");
            fail();
        } catch (XFormsException e) {
            // An unknown scheme gives this exact message.
            assertEquals("The URI nosuchscheme:x could not be found", e.getMessage());
        }
    }
}
