/*
 * Shows a modal window that parses one file with schema validation turned on and lists what the
 * parser reports. Parsing runs on a separate thread started before the dialog is shown. The SAX
 * error callbacks of this class append each problem, with its line and column, to a read-only text
 * area.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.common.DomUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This dialog allows community to find various problems in XForms documents
 */
public class ValidationDialog extends JDialog implements ErrorHandler {

    JTextArea textC = new JTextArea();

    public ValidationDialog(JFrame frame,final File file) {
        super(frame,"Validating "+file.toString());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(textC));
        textC.setEditable(false);
        setModal(true);
        // The dialog covers the owner frame, 15 pixels shorter and moved 15 pixels down; for a
        // frame at y 100 with height 600, it sits at y 115 with height 585.
        Dimension d = frame.getSize();
        d.height -= 15;
        setSize(d);
        Point p = frame.getLocation();
        p.y += 15;
        setLocation(p);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                setVisible(false);
                dispose();
            }
        });
        // The thread is started before setVisible, because showing a modal dialog blocks this
        // constructor until the dialog is closed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(true);

                    // These are Apache parser attributes: the first enables XML Schema validation,
                    // and the second maps each namespace to a schema found on the classpath, so
                    // documents need no schemaLocation of their own.
                    factory.setAttribute(SCHEMA_VALIDATION_FEATURE, Boolean.TRUE);
                    factory.setAttribute(EXTERNAL_SCHEMA_LOCATION,
                                         "http://www.w3.org/1999/xhtml " +
                                         Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/xhtml1-transitional.xsd") +
                                         " http://www.w3.org/2002/xforms/cr " +
                                         Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/XFormsSchema.xsd") +
                                         " http://www.w3.org/2001/XMLSchema " +
                                         Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/XMLSchema.xsd")+
                                         " http://www.novell.com/xforms/cr "+
                                         Thread.currentThread().getContextClassLoader().getResource("com/novell/xforms/resources/NovellSchema.xml"));
                    DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                    // Routes errors and warnings to this dialog, so recoverable ones are listed
                    // and parsing goes on instead of stopping at the first.
                    documentBuilder.setErrorHandler(ValidationDialog.this);
                    textC.append("Start validation "+file+"\n");
                    documentBuilder.parse(file);
                    // Reached only if parse returned without throwing.
                    textC.append("Validation end\n");
                } catch(Exception ex) {
                    // Any setup or parse exception ends the run and is written out as text.
                    textC.append(DomUtil.getExceptionAsString(ex));
                }
            }
        }).start();
        setVisible(true);
    }

    public void error(SAXParseException exception) throws SAXException {
        // Each report is one line: the severity, then (line:column), then the parser message.
        textC.append("ERROR ("+exception.getLineNumber()+":"+exception.getColumnNumber()+") "+exception.getMessage()+"\n");
    }

    public void fatalError(SAXParseException exception) throws SAXException {
        textC.append("FATAL ("+exception.getLineNumber()+":"+exception.getColumnNumber()+") "+exception.getMessage()+"\n");
    }

    public void warning(SAXParseException exception) throws SAXException {
        textC.append("WARNING ("+exception.getLineNumber()+":"+exception.getColumnNumber()+") "+exception.getMessage()+"\n");
    }


    // Constants

    /** Schema validation feature. */
    private static final String SCHEMA_VALIDATION_FEATURE =
        "http://apache.org/xml/features/validation/schema";

    /** External schema location property. */
    private static final String EXTERNAL_SCHEMA_LOCATION =
        "http://apache.org/xml/properties/schema/external-schemaLocation";

}
