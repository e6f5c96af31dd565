/*
 * Exercises the explorer tool's dialogs and the syntax editors without a user: the source view,
 * XML and XPath completion, CSS and XPath highlighting, the instance tree dialog and the
 * submission watcher. Token kinds are read back with SyntaxHighlighter.getToken at the offset of a
 * chosen piece of text, and completion popups are found by scanning every window for a showing
 * JList. Actions are called through the components' action maps and key events go straight to key
 * listeners, so no real keyboard focus is needed. close disposes every window, so a popup from one
 * test cannot leak into the next.
 */
package com.novell.xforms.xplorer;

import static org.junit.Assert.*;

import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.ui.editor.SyntaxEditor;
import com.novell.xforms.ui.editor.SyntaxHighlighter;
import com.novell.xforms.ui.editor.XPathTextField;
import com.novell.xforms.ui.editor.css.CSSLexer;
import com.novell.xforms.ui.editor.xml.XMLLexer;
import com.novell.xforms.ui.editor.xpath.XPathLexer;
import com.novell.xforms.ui.xmltree.XMLModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class EditorsTest {

    @After
    public void close() {
        // Disposes every window, including completion popups and file choosers.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    static void idle() throws Exception {
        // One round trip on the event thread, which lets events queued by the previous step run.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Looks at the first occurrence of text, so the probe must be specific enough to land on the
     * intended token.
     */
    static int token(JTextComponent editor, String text) {
        int at = editor.getText().indexOf(text);
        return SyntaxHighlighter.getToken((StyledDocument) editor.getDocument(), at).getToken();
    }

    static XFormsProcessor load(String form) throws Exception {
        XFormsProcessor processor = new XFormsProcessor();
        processor.process("src/test/resources/forms/" + form);
        return processor;
    }

    /**
     * Searches the menu tree depth-first and returns the first item with that text, at any depth,
     * or null.
     */
    static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
                return (JMenuItem) e;
            JMenuItem found = item(e, text);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void theSourceViewHighlightsSwitchesAndSaves() throws Exception {
        XFormsProcessor processor = load("actions.xml");
        SourceDialog dialog = new SourceDialog(null);
        // setProcessor runs on the event thread; afterwards the panel holds the containing
        // document's source.
        SwingUtilities.invokeAndWait(() -> dialog.setProcessor(processor));
        String source = dialog.panel.getText();
        assertTrue(source.contains("<xf:model"));
        // Three probes into one tag: the tag name, the id attribute and its quoted value each map
        // to their own lexer token.
        assertEquals(XMLLexer.TAG, token(dialog.panel, "<xf:model"));
        assertEquals(XMLLexer.ATTRIBUTE, token(dialog.panel, "id=\"m\"") );
        assertEquals(XMLLexer.VALUE, token(dialog.panel, "\"m\""));
        // Checks the foreground colour actually applied at the start of the tag, not just the
        // token kind.
        assertEquals(new Color(0, 0, 130), StyleConstants.getForeground(
            ((StyledDocument) dialog.panel.getDocument()).getCharacterElement(source.indexOf("<xf:model")).getAttributes()));
        // The instances menu switches the panel between a single instance, here the one named
        // second, and the containing document.
        SwingUtilities.invokeAndWait(item(dialog.instances, "second")::doClick);
        assertTrue(dialog.panel.getText().contains("<w>orig</w>"));
        assertFalse(dialog.panel.getText().contains("<xf:model"));
        SwingUtilities.invokeAndWait(item(dialog.instances, "Containing document")::doClick);
        assertTrue(dialog.panel.getText().contains("<xf:model"));

        File saved = new File("target/source-view.xml");
        saved.delete();
        // invokeLater keeps the test thread free, so it can poll until the chooser shows and then
        // approve a file on the event thread.
        SwingUtilities.invokeLater(item(dialog.getJMenuBar(), "Save")::doClick);
        while (!dialog.chooser.isShowing())
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
            dialog.chooser.setSelectedFile(saved);
            dialog.chooser.approveSelection();
        });
        idle();
        // The saved file must hold exactly the panel's text.
        assertEquals(dialog.panel.getText(), new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void completionInTheXmlEditorInsertsTheChoice() throws Exception {
        SyntaxEditor[] editor = new SyntaxEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            // Registers the XML editor kit under its own content type, so SyntaxEditor can create
            // it by that name.
            JEditorPane.registerEditorKitForContentType("xml/kit", "com.novell.xforms.ui.editor.xml.XMLEditorKit");
            editor[0] = new SyntaxEditor("xml/kit", "<root>\n<rel");
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.getContentPane().add(editor[0]);
            frame.setSize(300, 200);
            frame.setVisible(true);
            // Puts the caret at the end, after "<rel", so completion works on that partial name.
            editor[0].setCaretPosition(editor[0].getDocument().getLength());
            editor[0].getActionMap().get("completion").actionPerformed(new ActionEvent(editor[0], 0, "completion"));
        });
        idle();
        SwingUtilities.invokeAndWait(() -> {
            // Enter goes straight to the key listeners, and the selected offer must complete rel
            // to release.
            for (java.awt.event.KeyListener l : editor[0].getKeyListeners())
                l.keyPressed(new KeyEvent(editor[0], KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals("<root>\n<release", editor[0].getText());
    }

    /**
     * Returns the first showing JList in any window, or null; XplorerTest.all supplies each
     * window's components.
     */
    static javax.swing.JList showingList() {
        for (Window w : Window.getWindows())
            for (Component c : XplorerTest.all(w))
                if (c instanceof javax.swing.JList && c.isShowing())
                    return (javax.swing.JList) c;
        return null;
    }

    /** Types the text into the field and asks for completion at its end. */
    static void complete(JTextField field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            field.setCaretPosition(text.length());
            // The caret is placed at the end, so completion applies to the last typed characters.
            field.getActionMap().get("completion").actionPerformed(new ActionEvent(field, 0, "completion"));
        });
        idle();
    }

    @Test
    public void theXPathFieldHighlightsAndCompletesNames() throws Exception {
        XPathTextField[] frame = new XPathTextField[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new XPathTextField();
            frame[0].setVisible(true);
        });
        // Typing goes to the first JTextField found inside the XPathTextField.
        JTextField field = find(frame[0], JTextField.class);
        complete(field, "/library/bo");
        assertEquals(XPathLexer.NCNAME, token(field, "library"));
        SwingUtilities.invokeAndWait(() -> {
            // Three Down presses and then Enter pick an entry from the popup. The expected pick
            // completes bo to book and closes the popup.
            for (int key : new int[] { KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_ENTER })
                for (java.awt.event.KeyListener l : field.getKeyListeners())
                    l.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
        });
        idle();
        assertEquals("/library/book", field.getText());
        assertNull(showingList());
        // After the predicate, the offers for ti are names under book: title must be among them,
        // and book must not.
        complete(field, "/library/book[1]/ti");
        javax.swing.ListModel offered = showingList().getModel();
        java.util.List<Object> names = new java.util.ArrayList<>();
        for (int i = 0; i < offered.getSize(); i++)
            names.add(offered.getElementAt(i));
        assertTrue(names.toString(), names.contains("title") && !names.contains("book"));

        // No frame is needed here, because the tokens are read from the pane's document.
        JEditorPane css = new JEditorPane("text/css", "a:hover { color: red }");
        assertEquals(CSSLexer.PROPERTY, token(css, "color"));
        assertEquals(CSSLexer.PSEUDO_CLASS, token(css, "a:hover"));
    }

    @Test
    public void completionAtTheVeryStartOfTheText() throws Exception {
        // With the caret at offset 0 there is no text before it, and completion must open no list.
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane.registerEditorKitForContentType("xml/kit", "com.novell.xforms.ui.editor.xml.XMLEditorKit");
            SyntaxEditor editor = new SyntaxEditor("xml/kit", "<root/>");
            editor.setCaretPosition(0);
            editor.getActionMap().get("completion").actionPerformed(new ActionEvent(editor, 0, "completion"));
        });
        idle();
        assertNull(showingList());
    }

    /**
     * Depth-first search for the first component of the type. A subtree that holds a match is
     * searched twice: once to test and once to return.
     */
    static <T> T find(Container root, Class<T> type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container && find((Container) c, type) != null)
                return find((Container) c, type);
        }
        return null;
    }

    @Test
    public void theInstanceDialogShowsEditsAndMarksInstances() throws Exception {
        XFormsProcessor processor = load("actions.xml");
        InstanceDialog dialog = new InstanceDialog(null, false);
        SwingUtilities.invokeAndWait(() -> dialog.show(processor));
        // The box lists two entries, and index 1 shows the main model's instance, whose document
        // must be the first node of the tree root.
        assertEquals(2, dialog.box.getItemCount());
        SwingUtilities.invokeAndWait(() -> dialog.box.setSelectedIndex(1));
        XMLModel model = (XMLModel) dialog.tree.getModel();
        Document main = processor.getModels()[0].getInstanceDocument();
        assertSame(main, ((Node[]) model.getRoot())[0]);

        Node v = main.getElementsByTagName("v").item(0).getFirstChild();
        // Editing through the tree model writes 42 straight into the text node. The change is then
        // expected to add rows to the event table and mark the node.
        SwingUtilities.invokeAndWait(() -> model.valueForPathChanged(model.getPath(v), "42"));
        assertEquals("42", v.getNodeValue());
        idle();
        assertTrue(dialog.model.getRowCount() > 0);
        assertTrue(dialog.tree.isMarked(v));
        // clear-event-markers removes the mark; the action is called with a null event.
        dialog.tree.getActionMap().get("clear-event-markers").actionPerformed(null);
        assertFalse(dialog.tree.isMarked(v));
        TreePath path = model.getPath(main.getDocumentElement());
        // An element is rendered in the tree as its tag name in angle brackets.
        assertEquals("<data>", dialog.tree.convertValueToText(path.getLastPathComponent(), false, false, false, 0, false));
    }

    @Test
    public void treeCompletionOffersWhatTheSchemaAllows() throws Exception {
        XFormsProcessor processor = load("schema.xml");
        InstanceDialog dialog = new InstanceDialog(null, false);
        SwingUtilities.invokeAndWait(() -> {
            dialog.show(processor);
            dialog.box.setSelectedIndex(1);
        });
        XMLModel model = (XMLModel) dialog.tree.getModel();
        Document instance = processor.getModels()[0].getInstanceDocument();
        SwingUtilities.invokeAndWait(() -> {
            // Completion on the document element must offer only what the schema allows there:
            // exactly one entry, whose title ends with age.
            dialog.tree.setSelectionPath(model.getPath(instance.getDocumentElement()));
            dialog.tree.getActionMap().get("completion").actionPerformed(new ActionEvent(dialog.tree, 0, "completion"));
        });
        idle();
        javax.swing.JList list = null;
        // Keeps the list from the last showing window that holds a JList.
        for (Window w : Window.getWindows())
            if (w.isShowing() && find(w, javax.swing.JList.class) != null)
                list = find(w, javax.swing.JList.class);
        assertNotNull(list);
        java.util.List titles = new java.util.ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++)
            titles.add(((com.novell.xforms.ui.xmltree.CompletionQuery.CompletionResult) list.getModel().getElementAt(i)).getTitle());
        assertTrue(titles.toString(), titles.size() == 1 && titles.get(0).toString().endsWith("age"));
    }

    @Test
    public void theSubmissionWatcherListsRequestsAndResponses() throws Exception {
        XFormsProcessor processor = load("actions.xml");
        SubmitWatcherDialog watcher = new SubmitWatcherDialog(null);
        // The watcher is attached before the triggers run, so it records both submissions.
        watcher.addProcessor(processor);
        processor.getUI().getComponentById("send-put").activate();
        processor.getUI().getComponentById("send-broken").activate();
        assertEquals(2, watcher.submissionModel.getRowCount());
        // Column 3 reads NO for the first submission and YES for the second, the one from the
        // send-broken trigger.
        assertEquals("NO", watcher.submissionModel.getValueAt(0, 3));
        assertEquals("YES", watcher.submissionModel.getValueAt(1, 3));
        SwingUtilities.invokeAndWait(() -> watcher.submissions.getSelectionModel().setSelectionInterval(0, 0));
        // Selecting the first row fills the request pane with that submission's body, highlighted
        // as XML.
        assertTrue(watcher.request.getText(), watcher.request.getText().contains("<req>x</req>"));
        assertEquals(XMLLexer.TAG, token(watcher.request, "<req>"));
    }
}
