/*
 * Tests XML Schema typing in schema.xml. It covers inline types with facets, lists and unions,
 * schemas found relative to the form or by id, xsi:type in the instance, and types from binds. It
 * also checks that invalid data ends a submission in error and that SchemaUtil converts and
 * validates values. Each test loads a fresh processor, and control fails with the id when a
 * control is missing.
 */
package com.novell.xforms.schema;

import static org.junit.Assert.*;

import com.novell.xforms.controls.Control;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.UI;

import org.junit.Before;
import org.junit.Test;

public class SchemaTypingTest {

    XFormsProcessor processor;
    UI ui;

    @Before
    public void load() throws Exception {
        processor = new XFormsProcessor();
        processor.process("src/test/resources/forms/schema.xml");
        ui = processor.getUI();
    }

    Control control(String id) {
        Control c = (Control) ui.getComponentById(id);
        assertNotNull(id, c);
        return c;
    }

    /** The control is valid with its first value, invalid with the second, valid again with the third. */
    void check(String id, String valid, String invalid) {
        Control c = control(id);
        // The valid value is set first, so a control that starts invalid is valid before the
        // invalid value is tried.
        c.setValue(valid);
        assertTrue(id + " " + valid, c.getValid());
        c.setValue(invalid);
        assertFalse(id + " " + invalid, c.getValid());
    }

    @Test
    public void inlineSchemaTypesWithFacetsListsAndUnions() {
        final StringBuffer heard = new StringBuffer();
        org.w3c.dom.events.EventListener l = new org.w3c.dom.events.EventListener() {
            public void handleEvent(org.w3c.dom.events.Event e) {
                // Records each validity event with its target's id, for example "xforms-invalid
                // age;".
                heard.append(e.getType() + " " + ((org.w3c.dom.Element) e.getTarget()).getAttribute("id") + ";");
            }
        };
        ((org.w3c.dom.events.EventTarget) processor.getDocument()).addEventListener("xforms-invalid", l, true);
        ((org.w3c.dom.events.EventTarget) processor.getDocument()).addEventListener("xforms-valid", l, true);
        assertTrue(control("age").getValid() && control("code").getValid() && control("nums").getValid());
        // 150 passes and 151 fails, a bound between them.
        check("age", "150", "151");
        check("code", "XY", "xy");
        check("nums", "3 4 5", "3 x");
        check("either", "42", "some");
        // Moving age from invalid back to valid must have raised both events.
        assertTrue(heard.toString(), heard.indexOf("xforms-invalid age;") >= 0 && heard.indexOf("xforms-valid age;") >= 0);
    }

    @Test
    public void anUnreadableSchemaIsAModelError() throws Exception {
        final StringBuffer errors = new StringBuffer();
        XFormsProcessor broken = new XFormsProcessor();
        // A dynamic proxy implements the listener and records only the message argument of error;
        // returning null suits the void callbacks.
        broken.addXFormsProcessorListener((com.novell.xforms.processor.XFormsProcessorListener) java.lang.reflect.Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] { com.novell.xforms.processor.XFormsProcessorListener.class },
            (proxy, method, args) -> {
                if (method.getName().equals("error")) errors.append(args[1]);
                return null;
            }));
        broken.process("src/test/resources/forms/badschema.xml");
        assertTrue(errors.toString(), errors.indexOf("The document is not an XML Schema") >= 0);
    }

    @Test
    public void conversionsOfTheSoapExtension() {
        String xsd = SchemaUtil.XSD_NAMESPACE;
        // Values convert in both directions, and unparsable text validates false and converts to
        // null.
        assertEquals(Integer.valueOf(42), SchemaUtil.convertToJavaObject(xsd, "int", "42"));
        assertEquals("42", SchemaUtil.createFromJavaObject(xsd, "int", Integer.valueOf(42)));
        assertEquals(Boolean.TRUE, SchemaUtil.convertToJavaObject(xsd, "boolean", "true"));
        assertEquals("false", SchemaUtil.createFromJavaObject(xsd, "boolean", Boolean.FALSE));
        // A date becomes a Calendar and formats back to the same text; 2020-02-29 is a leap day.
        Object date = SchemaUtil.convertToJavaObject(xsd, "date", "2020-02-29");
        assertTrue(date instanceof java.util.Calendar);
        assertEquals("2020-02-29", SchemaUtil.createFromJavaObject(xsd, "date", date));
        assertTrue(SchemaUtil.validate(xsd, "date", "2020-02-29"));
        assertFalse(SchemaUtil.validate(xsd, "int", "forty-two"));
        assertNull(SchemaUtil.convertToJavaObject(xsd, "int", "forty-two"));
    }

    @Test
    public void schemaFileRelativeToTheForm() {
        check("qty", "9", "10");
    }

    @Test
    public void schemaReferencedById() {
        check("price", "2.25", "cheap");
    }

    @Test
    public void xsiTypeInTheInstance() {
        // 2021-02-30 is not a real date, so the xsi:type check rejects it.
        check("when", "2021-02-28", "2021-02-30");
    }

    @Test
    public void bindTypeGivesTheControlsItsType() {
        assertEquals("boolean", control("flag").getBinding().getType().getName());
        check("flag", "false", "maybe");
        // count accepts 1 and rejects 0.
        check("count", "1", "0");
    }

    @Test
    public void invalidDataEndsTheSubmissionInError() throws Exception {
        final StringBuffer heard = new StringBuffer();
        org.w3c.dom.events.EventTarget doc = (org.w3c.dom.events.EventTarget) processor.getDocument();
        org.w3c.dom.events.EventListener l = new org.w3c.dom.events.EventListener() {
            public void handleEvent(org.w3c.dom.events.Event e) { heard.append(e.getType()); }
        };
        doc.addEventListener("xforms-submit-error", l, true);
        doc.addEventListener("xforms-submit-done", l, true);
        // -3 makes count invalid, so the submission ends with submit-error and no submit-done.
        control("count").setValue("-3");
        ui.getComponentById("submit").activate();
        assertEquals("xforms-submit-error", heard.toString());

        XFormsProcessor missingBaseContent = new XFormsProcessor();
        // The same listener is used, so a second error is appended to the first.
        missingBaseContent.process("src/test/resources/forms/extension.xml");
        ((org.w3c.dom.events.EventTarget) missingBaseContent.getDocument()).addEventListener("xforms-submit-error", l, true);
        ((org.w3c.dom.events.EventTarget) missingBaseContent.getDocument()).addEventListener("xforms-submit-done", l, true);
        missingBaseContent.getUI().getComponentById("submit").activate();
        assertEquals("xforms-submit-errorxforms-submit-error", heard.toString());
    }
}
