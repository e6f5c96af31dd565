/*
 * Exercises the actions of the actions.xml test form by activating triggers by id and checking the
 * instance data through XPath, the state of controls, and a log of notifications. Before each test
 * the form is loaded afresh, and one Recorder is registered with the processor, with each
 * component the UI lists, with the UI, and as a capturing listener on the form document for a
 * fixed set of event types. JUnit builds a new test instance per test, so the log starts empty
 * each time.
 */
package com.novell.xforms.actions;

import static org.junit.Assert.*;

import com.novell.xforms.controls.Repeat;
import com.novell.xforms.controls.Switch;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.XFormsEventListener;
import com.novell.xforms.xpath.XPathHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class ActionsTest {

    XFormsProcessor processor;
    UI ui;
    /** What the form told its listeners, in order. */
    List heard = new ArrayList();

    /**
     * One object serves all three listener kinds and logs only messages, focus, page loads, new
     * windows, submissions and DOM event types, as strings such as "focus target" or "submission
     * 2"; the other callbacks do nothing.
     */
    class Recorder implements XFormsEventListener, XFormsProcessorListener, EventListener {
        public void refresh() { }
        public void showMessage(UIComponent uic, String level, String text) { heard.add("message " + level + " " + text); }
        public void focus(UIComponent uic) { heard.add("focus " + uic.getID()); }
        public void blur(UIComponent uic) { }
        public void styleUpdated(UIComponent uic) { }
        public void stylePropertyChanged(UIComponent uic) { }
        public void contextChanged(UIComponent uic, int newContextSize) { }
        public void destroy(UIComponent uic) { }
        public void pageLoaded(XFormsProcessorEvent e) { heard.add("loaded"); }
        public void pageInNewWindow(XFormsProcessorEvent e) { heard.add("new window " + e.getURI()); }
        public void pageLoadBegin(XFormsProcessorEvent e) { }
        public void pageAUIBuilded(XFormsProcessorEvent e, UI ui) { }
        public void error(XFormsProcessorEvent e, String msg) { }
        public void warning(XFormsProcessorEvent e, String msg) { }
        public void authenticate(XFormsAuthenticationEvent e) { }
        public void sslHandling(XFormsSSLEvent e) { }
        public void submission(XFormsSubmitEvent e) { heard.add("submission " + e.getSubmitState()); }
        /**
         * For my-event a second, suffixed entry follows the plain type; a bubbling, non-cancelable
         * my-event logs "my-event" and then "my-event bubbles".
         */
        public void handleEvent(Event e) {
            heard.add(e.getType());
            if (e.getType().equals("my-event"))
                heard.add(e.getType() + (e.getBubbles() ? " bubbles" : "") + (e.getCancelable() ? " cancelable" : ""));
        }
    }

    @Before
    public void load() throws Exception {
        processor = new XFormsProcessor();
        processor.process("src/test/resources/forms/actions.xml");
        ui = processor.getUI();
        Recorder recorder = new Recorder();
        processor.addXFormsProcessorListener(recorder);
        // Only the components the iterator yields at this moment get the recorder.
        for (java.util.Iterator i = ui.getComponentIterator(); i.hasNext();)
            ((UIComponent) i.next()).addXFormsEventListener(recorder);
        ui.addXFormsEventListener(recorder);
        String[] events = { "xforms-insert", "xforms-delete", "my-event", "xforms-rebuild", "xforms-recalculate",
            "xforms-revalidate", "xforms-refresh", "xforms-reset", "xforms-submit-done", "xforms-submit-error",
            "xforms-select", "xforms-deselect" };
        // Registered for the capture phase on the document, so the recorder sees these events on
        // any descendant target, whether or not they bubble.
        for (int i = 0; i < events.length; i++)
            ((EventTarget) processor.getDocument()).addEventListener(events[i], recorder, true);
    }

    /**
     * Asserting first makes a wrong id fail with the id as message instead of a null dereference.
     */
    void activate(String id) {
        UIComponent c = ui.getComponentById(id);
        assertNotNull(id, c);
        c.activate();
    }

    /**
     * Evaluates against the default instance of the first model with its document element as
     * context, returning the XPath string value, so count() gives text such as "3".
     */
    String value(String xpath) {
        Document instance = processor.getModels()[0].getInstanceDocument();
        return XPathHelper.evalString(instance.getDocumentElement(), instance.getDocumentElement(), xpath);
    }

    @Test
    public void setvalueByValueAndByText() {
        activate("setvalue");
        assertEquals("2", value("/data/v"));
        assertEquals("text", value("/data/t"));
    }

    @Test
    public void insertAndDeleteInARepeat() {
        activate("insert");
        assertEquals("3", value("count(/data/items/item)"));
        // After insert the three items read a, b, b, and the repeat reports three repetitions to
        // match.
        assertEquals("a b b", value("concat(/data/items/item[1], ' ', /data/items/item[2], ' ', /data/items/item[3])"));
        assertEquals(3, ((Repeat) ui.getComponentById("r")).getRepetitions());
        activate("delete");
        assertEquals("b b", value("concat(/data/items/item[1], ' ', /data/items/item[2])"));
        assertTrue(heard.toString(), heard.contains("xforms-insert") && heard.contains("xforms-delete"));
        // After deletenan the count stays at 2.
        activate("deletenan");
        assertEquals("2", value("count(/data/items/item)"));
    }

    @Test
    public void setindexTogglesAndFocus() {
        activate("setindex");
        assertEquals(1, ((Repeat) ui.getComponentById("r")).getIndex());
        activate("toggle");
        assertEquals("c2", ((Switch) ui.getComponentById("sw")).getSelected().getID());
        // The slice runs from the first deselect to the first select, so it equals this two-entry
        // list only if the deselect comes directly before the select.
        assertEquals("[xforms-deselect, xforms-select]", heard.subList(heard.indexOf("xforms-deselect"), heard.indexOf("xforms-select") + 1).toString());
        activate("setfocus");
        assertTrue(heard.toString(), heard.contains("focus target"));
        activate("message");
        assertTrue(heard.toString(), heard.contains("message modeless Hello"));
    }

    @Test
    public void dispatchHonoursBubbles() {
        activate("dispatch");
        // The plain entry comes from the type and the suffixed one shows bubbles set and
        // cancelable not set.
        assertTrue(heard.toString(), heard.contains("my-event bubbles") && heard.contains("my-event"));
        assertEquals("heard", value("/data/log"));
    }

    @Test
    public void loadShowNewNoneAndReplace() throws Exception {
        activate("loadnew");
        // The expected URI is built the same way the file URI is, from the absolute File of
        // linked.xml.
        assertTrue(heard.toString(), heard.contains("new window " + new File("src/test/resources/forms/linked.xml").getAbsoluteFile().toURI()));
        activate("loadnone");
        assertEquals("linked", value("/data/v"));
        activate("loadreplace");
        // loadreplace swaps the form, so the UI is fetched again from the processor rather than
        // through the field set before the test.
        assertTrue(processor.getBase().endsWith("linked.xml"));
        assertNotNull(processor.getUI().getComponentById("v"));
    }

    @Test
    public void resetRestoresEveryInstance() {
        activate("reset");
        assertEquals("0", value("/data/v"));
        Document second = processor.getModels()[0].getInstanceDocument("second");
        // The second instance is named, and evaluated with its document node as context.
        assertEquals("orig", XPathHelper.evalString(second.getDocumentElement(), second, "/other/w"));
        assertTrue(heard.toString(), heard.contains("xforms-reset"));
    }

    @Test
    public void rebuildRecalculateRevalidateRefresh() {
        Document instance = processor.getModels()[0].getInstanceDocument();
        // Both values are changed straight in the instance DOM; the actions that follow are what
        // bring calc, validity and the control value up to date, with count 4 giving a calc of 40.
        instance.getElementsByTagName("count").item(0).getFirstChild().setNodeValue("4");
        instance.getElementsByTagName("req").item(0).getFirstChild().setNodeValue("");
        activate("rebuild");
        activate("recalculate");
        assertEquals("40", value("/data/calc"));
        UIComponent required = ui.getComponentById("reqin");
        activate("revalidate");
        assertFalse(required.getValid());
        activate("refresh");
        // The control shows the emptied value only after refresh.
        assertEquals("", ((com.novell.xforms.controls.Control) required).getValue());
    }

    @Test
    public void handlersByIdAndListenerElements() {
        activate("handler");
        assertEquals("2", value("/data/count"));
    }

    @Test
    public void extensionAttributesIfForeachWhile() {
        activate("ext");
        assertEquals("skipped", value("/data/t"));
        assertEquals("each each", value("concat(/data/items/item[1], ' ', /data/items/item[2])"));
        assertEquals("5", value("/data/count"));
    }

    @Test
    public void submissionsToFileAndConsole() throws Exception {
        activate("send-put");
        // The file is read as UTF-8, and the check needs both v and req serialized from the whole
        // instance.
        String written = new String(Files.readAllBytes(new File("target/submitted.xml").toPath()), "UTF-8");
        assertTrue(written, written.contains("<v>0</v>") && written.contains("<req>x</req>"));
        activate("send-items");
        written = new String(Files.readAllBytes(new File("target/items.xml").toPath()), "UTF-8");
        // This submission sends only the items subtree: items and an item are present, v is not.
        assertTrue(written, written.contains("<items") && written.contains("<item>a</item>") && !written.contains("<v>"));
        activate("send-console");
        assertEquals("done done done", value("/data/log"));
        activate("send-broken");
        // The log at /data/log grows across this test's submissions, ending with error once the
        // broken one runs.
        assertEquals("done done done error", value("/data/log"));
        activate("send-get");
        assertEquals("linked", value("/data/v"));
        assertTrue(heard.toString(), heard.contains("submission 2") && heard.contains("submission 3") && heard.contains("submission 1"));
        activate("send-all");
        // Like loadreplace, send-all brings in a new form, so the UI is fetched afresh.
        assertNotNull(processor.getUI().getComponentById("v"));
        assertEquals("linked", value("/data/v"));
    }

    @Test
    public void replaceAllWithAModelLessAnswer() throws Exception {
        activate("send-echo");
        // The answer has no model, so the processor keeps no models and the answer's data element
        // becomes the document element.
        assertEquals(0, processor.getModels().length);
        assertEquals("data", processor.getDocument().getDocumentElement().getNodeName());
    }

    @Test
    public void emptyRequiredDataStopsTheSubmission() throws Exception {
        // The file is deleted first so the existence check cannot pass on a leftover from an
        // earlier test.
        new File("target/submitted.xml").delete();
        activate("setvalue");
        processor.getModels()[0].getInstanceDocument().getElementsByTagName("req").item(0).getFirstChild().setNodeValue("");
        activate("send-put");
        assertFalse(new File("target/submitted.xml").exists());
        assertTrue(heard.toString(), heard.contains("xforms-submit-error"));
        activate("fix-send");
        assertEquals("y", value("/data/req"));
        // Comparing last positions shows that a submit-done came after the last submit-error, so
        // fix-send succeeded after the failed attempt.
        assertTrue(heard.toString(), heard.lastIndexOf("xforms-submit-done") > heard.lastIndexOf("xforms-submit-error"));
    }
}
