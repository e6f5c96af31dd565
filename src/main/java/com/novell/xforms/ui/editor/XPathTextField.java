/*
 * A test frame that shows a one line text field and an editor pane for XPath. The field uses a
 * SyntaxDocument fed by the XPathEditorKit highlighter, and Ctrl+Space on it runs completion.
 * Alt+Space on the pane prints every token with its offset and length. The static block registers
 * kits for three content types by class name before any pane is built. Closing the window ends the
 * JVM.
 */
package com.novell.xforms.ui.editor;

import com.novell.xforms.ui.editor.xpath.XPathEditorKit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledDocument;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Test frame for XPath editor. <br>
 * 
 */
public class XPathTextField extends JFrame {

    /**
     * Class objects are looked up lazily and kept here; the static block runs once, so each name
     * is resolved once.
     */
    static Class xpathEditorKitClass;
    static Class xmlEditorKitClass;
    static Class cssEditorKitClass;

    static {
        // The class is loaded before its name is passed, so a missing kit fails at class
        // initialisation with NoClassDefFoundError instead of later, when a pane asks for the
        // type.
        JEditorPane.registerEditorKitForContentType("script/xpath",
                ((xpathEditorKitClass == null) ? 
                         (xpathEditorKitClass = 
                       classForName("com.novell.xforms.ui.editor.xpath.XPathEditorKit"))
                         : xpathEditorKitClass)
                                 .getName());
        JEditorPane.registerEditorKitForContentType("text/xml",
                ((xmlEditorKitClass == null) ? 
                         (xmlEditorKitClass = 
                       classForName("com.novell.xforms.ui.editor.xml.XMLEditorKit"))
                         : xmlEditorKitClass)
                                 .getName());
        JEditorPane.registerEditorKitForContentType("text/css",
                ((cssEditorKitClass == null) ? 
                         (cssEditorKitClass = 
                       classForName("com.novell.xforms.ui.editor.css.CSSEditorKit"))
                         : cssEditorKitClass)
                                 .getName());
    }
    
    public XPathTextField(){
        super("XPath text field");

        final XPathEditorKit kit = new XPathEditorKit();
        
        JTextField field = new JTextField();
        field.setDocument(new SyntaxDocument(kit.createSyntaxHighlighter()));
        // The UI is replaced so the field reports the XPath kit as its editor kit, instead of the
        // plain kit a text field UI would give.
        field.setUI(new BasicTextFieldUI(){
           
            public EditorKit getEditorKit(JTextComponent t){
                return kit;
            }
        });
        
        JEditorPane area;
        
        // The JEditorPane constructor with a content type picks up the kit registered above for
        // "script/xpath".
        getContentPane().add(new JScrollPane(area = new JEditorPane("script/xpath", "")), BorderLayout.CENTER);
        getContentPane().add(field, BorderLayout.NORTH);
        pack();
        
        field.getActionMap().put("completion", new SyntaxEditorKit.CompletionAction());
        
        area.getActionMap().put("show elements", new ShowElementsAction());
        
        field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK), "completion");
        area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.ALT_MASK), "show elements");
        
        try{
            // A DOM parsed from a classpath resource is stored on the field's document under
            // "CONTEXT-NODE". A missing resource or a parse failure is only printed, and the frame
            // still opens.
            field.getDocument().putProperty("CONTEXT-NODE", 
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                    Thread.currentThread().getContextClassLoader().getResourceAsStream("com/novell/xforms/tests/resources/xpathtestdocument.xml")));
        }catch (Exception sh){
            sh.printStackTrace();
        }
        
        addWindowListener(new WindowAdapter(){
         
            public void windowClosing(WindowEvent windowEvent){
                System.exit(0);
            }
        });
    }
    
    public static void main(String[] args){
        new XPathTextField().show();
    }
    
    /**
     * Turns the checked ClassNotFoundException into an Error, which can be thrown from the static
     * initializer without a throws clause.
     */
    static Class classForName(String className){
        
        try{
           return Class.forName(className);
        }catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    static class ShowElementsAction extends AbstractAction{
        
        public ShowElementsAction(){
            super("ShowElement");
        }
        
        /**
         * Acts only when the event comes from a JEditorPane whose document is a StyledDocument.
         */
        public void actionPerformed(ActionEvent actionEvent){
            Object obj = actionEvent.getSource();
            
            if (obj instanceof JEditorPane){
                
                JEditorPane pane = (JEditorPane)obj;
                
                Document doc = pane.getDocument();
                
                if (doc instanceof StyledDocument){
                    
                    TokenIterator iter = new TokenIterator((StyledDocument)doc, 0);
                    
                    // The first next returns the token at offset 0, and the loop ends once next
                    // returns null. An empty document gives null at once and prints nothing.
                    while (iter.next() != null){
                        
                        System.out.println(iter.getImage()+" "+iter.getOffset()+"-"+iter.current().getLength());
                    }
                }
            }
        }
    }
}
