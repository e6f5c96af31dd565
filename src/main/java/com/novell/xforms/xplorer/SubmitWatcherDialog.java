/*
 * Records each form submission reported by the processors it is attached to, so the user can
 * inspect them. The submission callback builds a SubmitInfo on one event and finishes it on a
 * later one, appending a table row and the record to a parallel list. Selecting a row looks up the
 * record at the same index and shows the request, and then the response or error text, as indented
 * XML in two read-only panes.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.submit.SubmitInformation;
import com.novell.xforms.ui.UI;

import java.awt.BorderLayout;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;

/**
 * This dialog can monitor the submit activities
 */
public class SubmitWatcherDialog extends JDialog implements XFormsProcessorListener {
    /**
     * Starts with four columns and no rows; row i always matches element i of submissionList
     * because submission appends to both together.
     */
    DefaultTableModel submissionModel = new DefaultTableModel(new String[] {"URL","Method","Timestamp","Error"},0);
    JTable submissions = new JTable();
    JEditorPane request = new JEditorPane("xml/kit","");
    JEditorPane response = new JEditorPane("xml/kit","");
    /**
     * Finished SubmitInfo records in arrival order, indexed by table row.
     */
    List submissionList = new ArrayList();
    /**
     * The submission still in progress: created on a state 2 event and cleared once a state 3 or
     * state 1 event adds it to the table; a second state 2 event before then replaces it.
     */
    SubmitInfo info = null;

    /** Resolved XML editor-kit class instance. */
    static Class xmlEditorKitClass;

    /** Register an XML editor-kit for the text panels. */
    static {
        // Runs before any instance exists, so the "xml/kit" type used by the request and response
        // panes is already bound to the editor kit; the class is resolved once and cached in
        // xmlEditorKitClass.
        JEditorPane.registerEditorKitForContentType("xml/kit", xmlEditorKitClass != null ? xmlEditorKitClass.getName() : (xmlEditorKitClass = classForName("com.novell.xforms.ui.editor.xml.XMLEditorKit")).getName());
    }

    public SubmitWatcherDialog(JFrame frame) {
        super(frame,"Submission watcher");
        initializeComponents();
        pack();
    }

    private void initializeComponents() {
        JPanel jp = new JPanel(new BorderLayout());
        JPanel reqP = new JPanel(new BorderLayout());
        reqP.add(new JLabel("Request"),BorderLayout.NORTH);
        reqP.add(new JScrollPane(request),BorderLayout.CENTER);
        JPanel resP = new JPanel(new BorderLayout());
        resP.add(new JLabel("Response"),BorderLayout.NORTH);
        resP.add(new JScrollPane(response),BorderLayout.CENTER);
        // The table sits on top, with request and response side by side beneath it.
        jp.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT,new JScrollPane(submissions), new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,reqP,resP)),BorderLayout.CENTER);
        setContentPane(jp);
        request.setEditable(false);
        response.setEditable(false);
        submissions.setModel(submissionModel);
        // Single selection keeps the panes showing exactly one record.
        submissions.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        submissions.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // No row sorter is set, so the view row is also the index into submissionList.
                int row = submissions.getSelectedRow();
                if(row != -1) {
                    SubmitInfo info = (SubmitInfo)submissionList.get(row);
                    setDocument(request,info.request);
                    // A response document takes priority; a failed submission has only error text,
                    // and a record with neither clears the pane.
                    if(info.response != null) {
                        setDocument(response,info.response);
                    } else if(info.error != null) {
                        response.setText(info.error);
                    } else {
                        response.setText("");
                    }

                } else {
                    // A row of -1 means the selection was cleared, so both panes are emptied.
                    request.setText("");
                    response.setText("");
                }
            }

            // Pretty-prints a DOM with three-space indents and newline separators; if
            // serialization throws, the trace is printed and the pane keeps its previous text,
            // while a null document shows a placeholder.
            public void setDocument(JEditorPane panel,Document document) {
                if(document != null) {
                    OutputFormat format = new OutputFormat(document);
                    format.setIndenting(true);
                    format.setIndent(3);
                    format.setLineSeparator("\n");
                    StringWriter w = new StringWriter();
                    XMLSerializer serializer = new XMLSerializer(w,format);
                    try {
                        serializer.serialize(document);
                        panel.setText(w.toString());
                        panel.setCaretPosition(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    panel.setText("No document");
                    panel.setCaretPosition(0);
                }
                panel.setEditable(false);
            }
        });
    }

    /**
     * Connects processor to the watcher
     */
    public void addProcessor(XFormsProcessor processor) {
        processor.addXFormsProcessorListener(this);
    }

    /**
     * Disconnects processor from the watcher
     */
    public void removeProcessor(XFormsProcessor processor) {
        processor.removeXFormsProcessorListener(this);
    }

    /**
     * Called by watched processor
     */
    public void submission(XFormsSubmitEvent event) {
        // Only states 2, 3 and 1 are handled; any other state is ignored.
        if(event.getSubmitState() == 2) {
            info = new SubmitInfo();
            if(event.getRequestDocument() != null) {
                // Deep copy via cloneNode(true), so the stored request does not change if the
                // processor later edits its document.
                info.request = (Document)event.getRequestDocument().cloneNode(true);
            }
            info.info = event.getSubmissionOptions();
        } else if(event.getSubmitState() == 3) {
            // A closing event with no pending record is dropped.
            if(info != null) {
                if(event.getResponseDocument() != null) {
                    info.response = (Document)event.getResponseDocument().cloneNode(true);
                }
                // The timestamp is taken when the submission finishes, not when it started, and
                // the Error column shows NO on this path.
                String[] row = new String[] {
                    info.info.getAction(),
                    info.info.getMethod(),
                    DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())),
                    "NO"
                };
                submissionModel.addRow(row);
                submissionList.add(info);
                // Cleared so the next submission starts a fresh record.
                info = null;
            }
        } else if(event.getSubmitState() == 1 && info != null) {
            String[] row = new String[] {
                info.info.getAction(),
                info.info.getMethod(),
                DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())),
                "YES"
            };
            // The response stays null, so selecting this row shows the message instead.
            info.error = event.getMessage();
            submissionModel.addRow(row);
            submissionList.add(info);
            info = null;
        }
    }

    /**
     * The remaining listener callbacks are not used by this watcher and do nothing.
     */
    public void authenticate(XFormsAuthenticationEvent authentication) {}

    public void error(XFormsProcessorEvent event,String error) {}

    public void pageAUIBuilded(XFormsProcessorEvent event,UI aui) {}

    public void pageInNewWindow(XFormsProcessorEvent event) {}

    public void pageLoadBegin(XFormsProcessorEvent event) {}

    public void pageLoaded(XFormsProcessorEvent event) {}

    public void sslHandling(XFormsSSLEvent event) {}

    public void warning(XFormsProcessorEvent event,String warning) {}

    /**
     * Lets the static initializer resolve a class inline with no try block; a missing class then
     * fails class initialization.
     */
    static Class classForName(String className) {
        // The ClassNotFoundException is mapped to the NoClassDefFoundError.
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * One submission: the options from the starting event, deep copies of the request and
     * response, and the error message when the state 1 path closed it; fields left null are shown
     * as a placeholder or blank.
     */
    static class SubmitInfo {
        SubmitInformation info;
        Document request;
        Document response;
        String error;
    }
}
