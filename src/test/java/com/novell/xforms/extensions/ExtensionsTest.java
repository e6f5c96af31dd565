/*
 * Tests two sample forms from the samples directory. The directory form lists the working
 * directory, shows file sizes in a chosen unit and can enter a folder. The setstyle form restyles
 * a component at run time from several sources. Paths use local-name() so the checks do not depend
 * on the listing's namespace prefixes. The samples are loaded by relative path, so the tests
 * expect the project root as working directory.
 */
package com.novell.xforms.extensions;

import static org.junit.Assert.*;

import com.novell.xforms.controls.Control;
import com.novell.xforms.controls.UIComponent;
import com.novell.xforms.css.CSSHelper;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.UI;
import com.novell.xforms.xpath.XPathHelper;

import java.util.Map;

import org.junit.Test;
import org.w3c.dom.Document;

public class ExtensionsTest {

    static XFormsProcessor load(String uri) throws Exception {
        XFormsProcessor processor = new XFormsProcessor();
        processor.process(uri);
        return processor;
    }

    static String eval(Document instance, String xpath) {
        return XPathHelper.evalString(instance.getDocumentElement(), instance.getDocumentElement(), xpath);
    }

    @Test
    public void theDirectorySampleListsSizesAndEntersFolders() throws Exception {
        XFormsProcessor processor = load("samples/directory.xml");
        UI ui = processor.getUI();
        Document listing = processor.getModels()[0].getInstanceDocument();
        // pom.xml among files and samples among dirs tie this test to the project root being the
        // listed directory.
        assertEquals("1", eval(listing, "count(//*[local-name() = 'files']/*[*[local-name() = 'name'] = 'pom.xml'])"));
        assertEquals("1", eval(listing, "count(//*[local-name() = 'dirs']/*[*[local-name() = 'name'] = 'samples'])"));
        Control size = (Control) ui.getComponentById("size");
        assertTrue(size.getValue(), size.getValue().endsWith("Kb"));
        ((Control) ui.getComponentById("unit")).setValue("Mb");
        assertTrue(size.getValue(), size.getValue().endsWith("Mb"));

        // The number of siblings before the samples entry is its position, which is passed as the
        // repeat cursor before entering the folder.
        int samples = Integer.parseInt(eval(listing, "count(//*[local-name() = 'dirs']/*[*[local-name() = 'name'] = 'samples']/preceding-sibling::*)"));
        ((com.novell.xforms.controls.Repeat) ui.getComponentById("dirs")).setCursor(samples);
        UIComponent enter = ui.getComponentById("enter-dir");
        enter.activate();
        // The instance is read again after entering, so the checks see the document the model now
        // holds, whose path attribute is ./samples.
        listing = processor.getModels()[0].getInstanceDocument();
        assertEquals("./samples", eval(listing, "/*/@path"));
        assertEquals("1", eval(listing, "count(//*[*[local-name() = 'name'] = 'directory.xml'])"));
    }

    @Test
    public void anEmptySizeShowsNothing() throws Exception {
        XFormsProcessor processor = load("samples/directory.xml");
        Document listing = processor.getModels()[0].getInstanceDocument();
        org.w3c.dom.NodeList sizes = XPathHelper.evalNodeList(listing.getDocumentElement(), listing, "//*[local-name() = 'filesize']");
        for (int i = 0; i < sizes.getLength(); i++)
            sizes.item(i).setTextContent("");
        assertEquals("", ((Control) processor.getUI().getComponentById("size")).getValue());
    }

    @Test
    public void aSetStyleWithNothingToReadReportsItsMistake() throws Exception {
        String form = new String(java.nio.file.Files.readAllBytes(new java.io.File("samples/setstyle.xml").toPath()), "UTF-8");
        java.io.File copy = new java.io.File("target/setstyle-empty.xml");
        // The copy in target drops the src attribute of the style element, matched by its exact
        // text, so the sample file itself stays unchanged.
        java.nio.file.Files.write(copy.toPath(), form.replace(" src=\"setstyle.css\"/>", "/>").getBytes("UTF-8"));
        XFormsProcessor processor = load(copy.getPath());
        java.util.List<Object> reported = new java.util.ArrayList<>();
        ((org.w3c.dom.events.EventTarget) processor.getDocument()).addEventListener("xforms-exception",
            e -> reported.add(((com.novell.xforms.events.XFormsEvent) e).getContextInformation()), true);
        processor.getUI().getComponentById("from-src").activate();
        // Exactly one xforms-exception must be reported, and its context names the missing style
        // sheet.
        assertEquals(1, reported.size());
        assertTrue(reported.toString(), reported.get(0).toString().contains("has no style sheet to read"));
    }

    static Map style(XFormsProcessor processor) {
        UI ui = processor.getUI();
        // The declaration computed for the sample component's declaration element, keyed by
        // property name.
        return ui.getCSSStyleDeclaration(ui.getComponentById("sample").getDeclarationElement());
    }

    static String color(XFormsProcessor processor) {
        // The CSS text of the color property, such as rgb(0, 128, 0).
        return ((com.novell.xforms.css.CSSProperty) style(processor).get("color")).value.getCssText();
    }

    @Test
    public void theSetStyleSampleRestylesTheForm() throws Exception {
        XFormsProcessor processor = load("samples/setstyle.xml");
        UI ui = processor.getUI();
        assertEquals("rgb(0, 0, 0)", color(processor));
        ui.getComponentById("from-src").activate();
        assertEquals("rgb(0, 128, 0)", color(processor));
        ui.getComponentById("from-ref").activate();
        assertEquals("rgb(0, 0, 255)", color(processor));
        // After from-ref no text-align is set; the inline style below adds it together with bold
        // font-weight.
        assertNull(style(processor).get("text-align"));
        ui.getComponentById("from-url").activate();
        assertEquals("rgb(0, 128, 0)", color(processor));
        ui.getComponentById("inline").activate();
        assertEquals("rgb(255, 0, 0)", color(processor));
        assertEquals("right", CSSHelper.getString(style(processor), "text-align"));
        assertEquals("bold", CSSHelper.getString(style(processor), "font-weight"));
    }
}
