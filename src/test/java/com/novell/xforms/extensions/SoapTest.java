/*
 * Tests the SOAP extension against a local CalculatorService that is started before each test and
 * stopped after it. Each load rewrites samples/soap.xml so localhost:8089 points at the service's
 * real port, applies one more text replacement, and processes the copy written to target. Tests
 * then activate triggers and read the first model's default instance.
 */
package com.novell.xforms.extensions;

import static org.junit.Assert.*;

import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.stubs.CalculatorService;
import com.novell.xforms.xpath.XPathHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class SoapTest {

    CalculatorService service;
    XFormsProcessor processor;

    @Before
    public void start() throws Exception {
        // The port the form uses is read back through getPort when the sample is rewritten.
        service = new CalculatorService(0);
        // Replacing empty text by empty text leaves the form unchanged apart from the port.
        load("", "");
    }

    /** Loads the sample on the service's port, with one change of its text. */
    void load(String from, String to) throws Exception {
        String form = new String(Files.readAllBytes(new File("samples/soap.xml").toPath()), "UTF-8");
        File copy = new File("target/soap-sample.xml");
        Files.write(copy.toPath(), form.replace("localhost:8089", "localhost:" + service.getPort()).replace(from, to).getBytes("UTF-8"));
        processor = new XFormsProcessor();
        processor.process(copy.getPath());
    }

    @After
    public void stop() {
        service.stop();
    }

    String value(String xpath) {
        Document instance = processor.getModels()[0].getInstanceDocument();
        return XPathHelper.evalString(instance.getDocumentElement(), instance, xpath);
    }

    void call(String trigger) {
        processor.getUI().getComponentById(trigger).activate();
    }

    @Test
    public void theSoapFunctionFeedsACalculate() {
        // The total is already 5 right after loading, before any trigger runs.
        assertEquals("5", value("/data/total"));
    }

    @Test
    public void theSoapActionWritesItsOutputParts() {
        call("call-src");
        assertEquals("4", value("/data/sum"));
        assertEquals("first addends", value("concat(name(/data/list/*[1]), ' ', name(/data/list/*[2]))"));
        call("call-ref");
        assertEquals("6", value("/data/sum"));
        assertEquals("3 3", value("concat(/data/addends/a, ' ', /data/addends/b)"));
        // call-ref leaves no replaced element, and the status becomes success.
        assertEquals("0", value("count(/data/replaced)"));
        assertEquals("success", value("/data/status"));
    }

    @Test
    public void aFailedCallChangesNothingAndTellsTheForm() {
        call("call-invalid");
        assertEquals("failed", value("/data/status"));
        // The failed call reports failed while the old detail content stays in place.
        assertEquals("1", value("count(/data/detail/old)"));
        service.stop();
        // Status is reset to none first, so the failed status read next can come only from this
        // call against the stopped service.
        processor.getModels()[0].getInstanceDocument().getElementsByTagName("status").item(0).getFirstChild().setNodeValue("none");
        call("call-ref");
        assertEquals("failed", value("/data/status"));
        assertEquals("", value("/data/sum"));
    }

    @Test
    public void anUnknownOperationOrAnUnreadableWsdlFails() throws Exception {
        // With the operation renamed to subtract, the load-time total stays empty and the call
        // fails.
        load("operation=\"add\"", "operation=\"subtract\"");
        assertEquals("", value("/data/total"));
        call("call-ref");
        assertEquals("failed", value("/data/status"));
        // A WSDL loaded from a missing file makes the call fail and leaves sum empty.
        load("<soap:wsdl ref=\"shared\"/>", "<soap:wsdl src=\"missing.wsdl\"/>");
        call("call-ref");
        assertEquals("failed", value("/data/status"));
        assertEquals("", value("/data/sum"));
    }
}
