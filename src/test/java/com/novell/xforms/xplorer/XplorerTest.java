/*
 * Drives the Xplorer browser window through Swing's event thread and checks navigation, settings
 * files, tabs, extra windows, dialogs, HTTP login and certificate acceptance. Each test gets a
 * fresh window from open, and close disposes every window afterwards. Most tests go through load,
 * which starts a page load and polls the window's history until that URI is current. Static
 * helpers walk the live component tree to reach popups, file choosers, option panes and the
 * address box that the window builds itself. Static Xplorer fields such as home, realms,
 * initializers and store are never reset here, so they carry over from one test to the next.
 */
package com.novell.xforms.xplorer;

import static org.junit.Assert.*;

import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.ui.collapse.CollapseGameEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XplorerTest {

    /**
     * File.toURI ends the URI with a slash when the directory exists, so page names can be
     * appended directly, as in FORMS + "controls.xml".
     */
    static final String FORMS = new File("src/test/resources/forms").getAbsoluteFile().toURI().toString();

    /** Set by initialize, which settings files name as an extension. */
    static Xplorer initialized;

    /**
     * settingsAreReadAndWritten names this class as an extension and then asserts that the window
     * reading the settings is the one stored here.
     */
    public static void initialize(Xplorer xplorer) {
        initialized = xplorer;
    }

    Xplorer xplorer;

    /**
     * Runs before every test, so no test sees another test's window.
     */
    @Before
    public void open() throws Exception {
        // invokeAndWait builds the window on the event thread and returns only after the field is
        // assigned, so test bodies never see null.
        SwingUtilities.invokeAndWait(() -> xplorer = new Xplorer());
    }

    /**
     * Window.getWindows also returns dialogs and windows opened by newWindow or pageInNewWindow;
     * disposing all of them keeps helpers like otherWindow and showing from finding windows left
     * over from an earlier test.
     */
    @After
    public void close() {
        for (Window w : Window.getWindows())
            w.dispose();
    }

    /** Loads and waits until the page is shown. */
    void load(Xplorer x, String uri) throws Exception {
        // The load is started on the event thread; the wait below runs on the test thread so the
        // event thread stays free to finish the page.
        SwingUtilities.invokeAndWait(() -> x.load(uri));
        // Polls at most 200 times at 50 ms, about 10 seconds, while a load is running, while
        // history is empty (pointer below zero) or while the current entry is some other URI.
        for (int i = 0; i < 200 && (x.isloading || x.history_pointer < 0 || !uri.equals(x.history.get(x.history_pointer))); i++)
            Thread.sleep(50);
        // An empty invokeAndWait returns only after every event queued before it has run, so UI
        // updates from the load have landed.
        SwingUtilities.invokeAndWait(() -> { });
        // Fails here if the poll above ran out of time.
        assertEquals(uri, x.history.get(x.history_pointer));
    }


    /**
     * Depth-first search for the first showing JTextArea under root; returns null when there is
     * none.
     */
    static JTextArea errorPane(Container root) {
        for (Component c : root.getComponents()) {
            if (c instanceof JTextArea && c.isShowing())
                return (JTextArea) c;
            if (c instanceof Container && errorPane((Container) c) != null)
                return errorPane((Container) c);
        }
        return null;
    }

    @Test
    public void aPageLoadsAndRefreshIsOffered() throws Exception {
        load(xplorer, FORMS + "controls.xml");
        assertTrue(EditorsTest.item(xplorer.getJMenuBar(), "Refresh").isEnabled());
        // history_list, the address list, records the URI separately from the per-window history.
        assertEquals(FORMS + "controls.xml", xplorer.history_list.get(0));
    }

    @Test
    public void settingsAreReadAndWritten() throws Exception {
        File settings = new File("target/xplorer-settings.xml");
        // The settings give a home page, three address-list entries and this class as an
        // extension.
        Files.write(settings.toPath(), ("<xplorer><home>" + FORMS + "linked.xml</home><history><uri>" + FORMS
            + "controls.xml</uri><uri>b</uri><uri>c</uri></history><extension>" + getClass().getName() + "</extension></xplorer>").getBytes());
        xplorer.loadProperties(settings.getPath());
        assertSame(xplorer, initialized);
        // Address-list entries come back in file order, including the entries b and c, which are
        // not URIs.
        assertEquals(java.util.Arrays.asList(FORMS + "controls.xml", "b", "c"), xplorer.history_list);
        load(xplorer, FORMS + "linked.xml");
        File written = new File("target/xplorer-settings-out.xml");
        xplorer.saveProperties(written.getPath());
        String text = new String(Files.readAllBytes(written.toPath()));
        assertTrue(text, text.contains("<home>" + FORMS + "linked.xml</home>") && text.contains(getClass().getName()));
    }

    @Test
    public void backForwardAndHome() throws Exception {
        load(xplorer, FORMS + "controls.xml");
        load(xplorer, FORMS + "linked.xml");
        // back only moves the pointer; the following load waits for controls.xml to be current
        // again.
        SwingUtilities.invokeAndWait(xplorer::back);
        load(xplorer, FORMS + "controls.xml");
        // Two entries remain, so going back did not drop the forward entry; this also expects load
        // of the page already current not to add one.
        assertEquals(2, xplorer.history.size());
        // Forward is enabled because the pointer is below the last entry.
        assertTrue(EditorsTest.item(xplorer.getJMenuBar(), "Forward").isEnabled());
        SwingUtilities.invokeAndWait(xplorer::forward);
        load(xplorer, FORMS + "linked.xml");
        // home is static, so this value carries into later tests.
        Xplorer.home = FORMS + "actions.xml";
        SwingUtilities.invokeAndWait(xplorer::home);
        load(xplorer, FORMS + "actions.xml");
        // Going home from linked.xml at the end of the history appends actions.xml as the third
        // entry.
        assertEquals(3, xplorer.history.size());
    }

    @Test
    public void theAddressFieldCompletesFromTheAddressList() throws Exception {
        xplorer.history_list.add(FORMS + "controls.xml");
        // LookAhead is an inner class of this window, so completion draws on its history_list.
        NavigationTextField field = new NavigationTextField(0, xplorer.new LookAhead());
        // Typing the first 8 characters of FORMS completes to the whole entry and selects the part
        // not typed.
        SwingUtilities.invokeAndWait(() -> field.replaceSelection(FORMS.substring(0, 8)));
        assertEquals(FORMS + "controls.xml", field.getText());
        assertEquals(FORMS.substring(8) + "controls.xml", field.getSelectedText());
        // Typing x replaces the selected completion, and no entry begins with the new prefix, so
        // the text is only what was typed.
        SwingUtilities.invokeAndWait(() -> field.replaceSelection("x"));
        assertEquals(FORMS.substring(0, 8) + "x", field.getText());
        // setText does not offer a completion; the text stays the prefix.
        SwingUtilities.invokeAndWait(() -> field.setText(FORMS.substring(0, 8)));
        assertEquals(FORMS.substring(0, 8), field.getText());
    }

    @Test
    public void processorTabsComeAndGo() throws Exception {
        // The window must be visible so that components report isShowing, which popupOf relies on.
        xplorer.setVisible(true);
        load(xplorer, FORMS + "controls.xml");
        // Adds a second processor tab beside the first.
        SwingUtilities.invokeAndWait(() -> xplorer.createProcessorTab(new XFormsProcessor()));
        assertEquals(2, xplorer.tabpane.getTabCount());
        load(xplorer, FORMS + "linked.xml");
        // Selecting tab 0 again brings back that tab's current entry, controls.xml, even though
        // linked.xml loaded after it.
        SwingUtilities.invokeAndWait(() -> xplorer.tabpane.setSelectedIndex(0));
        assertEquals(FORMS + "controls.xml", xplorer.history.get(xplorer.history_pointer));
        // Removing through the tab popup leaves one entry in order.
        SwingUtilities.invokeAndWait(() -> EditorsTest.item(popupOf(xplorer), "Remove").doClick());
        assertEquals(1, xplorer.order.size());
    }

    /**
     * Builds a right-button press at (10, 10) with click count 1 and the popup-trigger flag set,
     * and hands it straight to the tab pane's mouse listeners instead of posting it to the event
     * queue.
     */
    static javax.swing.JPopupMenu popupOf(Xplorer x) {
        java.awt.event.MouseEvent press = new java.awt.event.MouseEvent(x.tabpane, java.awt.event.MouseEvent.MOUSE_PRESSED,
            0, 0, 10, 10, 1, true, java.awt.event.MouseEvent.BUTTON3);
        // The listeners are called on the current thread, so the popup is already up when the
        // search below runs.
        for (java.awt.event.MouseListener l : x.tabpane.getMouseListeners())
            l.mousePressed(press);
        // Returns the first showing JPopupMenu in any window; the test fails if none appeared.
        for (Window w : Window.getWindows())
            for (Component c : all(w))
                if (c instanceof javax.swing.JPopupMenu && c.isShowing())
                    return (javax.swing.JPopupMenu) c;
        fail("no popup on press");
        return null;
    }

    /**
     * Collects every descendant of c depth-first, each parent before its children, without c
     * itself.
     */
    static java.util.List<Component> all(Container c) {
        java.util.List<Component> list = new java.util.ArrayList<>();
        for (Component k : c.getComponents()) {
            list.add(k);
            if (k instanceof Container)
                list.addAll(all((Container) k));
        }
        return list;
    }

    @Test
    public void aPageThatFailsShowsTheReason() throws Exception {
        load(xplorer, FORMS + "controls.xml");
        xplorer.setVisible(true);
        // load is not used here because it asserts that the URI became current.
        SwingUtilities.invokeAndWait(() -> xplorer.load(FORMS + "malformed.xml"));
        // Waits at most 100 × 50 ms, about 5 seconds, for the load to end.
        for (int i = 0; i < 100 && xplorer.isloading; i++)
            Thread.sleep(50);
        // A further 200 ms and an event-queue flush pass before the error pane is read.
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
        // The shown message begins with the failed URI followed by "failed to load".
        assertTrue(errorPane(xplorer.getContentPane()).getText().startsWith(FORMS + "malformed.xml failed to load"));
    }

    @Test
    public void loadShowNewOpensAWindow() throws Exception {
        // Anonymous subclass whose instance initializer sets the URI on an event from the active
        // processor.
        XFormsProcessorEvent event = new XFormsProcessorEvent(xplorer.getActive()) {
            { setURI(FORMS + "linked.xml"); }
        };
        SwingUtilities.invokeAndWait(() -> xplorer.pageInNewWindow(event));
        Xplorer opened = null;
        // If several other Xplorer windows were showing, the last one found is kept.
        for (Window w : Window.getWindows())
            if (w instanceof Xplorer && w != xplorer && w.isShowing())
                opened = (Xplorer) w;
        assertNotNull(opened);
        load(opened, FORMS + "linked.xml");
    }

    @Test
    public void aNewWindowSharesTheAddressList() throws Exception {
        load(xplorer, FORMS + "linked.xml");
        SwingUtilities.invokeAndWait(xplorer::newWindow);
        Xplorer opened = null;
        for (Window w : Window.getWindows())
            if (w instanceof Xplorer && w != xplorer && w.isShowing())
                opened = (Xplorer) w;
        assertNotNull(opened);
        // assertSame checks that both windows hold the same list object, not equal copies.
        assertSame(xplorer.history_list, opened.history_list);
        load(opened, FORMS + "linked.xml");
    }

    /**
     * Returns the first showing Xplorer other than x; the test fails if there is none.
     */
    static Xplorer otherWindow(Xplorer x) {
        for (Window w : Window.getWindows())
            if (w instanceof Xplorer && w != x && w.isShowing())
                return (Xplorer) w;
        fail("no other window");
        return null;
    }

    /**
     * The editable combo box is the address box; its selected item is the address shown. Returns
     * null if no such box exists.
     */
    static Object address(Xplorer x) {
        for (Component c : all(x.getContentPane()))
            if (c instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) c).isEditable())
                return ((javax.swing.JComboBox) c).getSelectedItem();
        return null;
    }

    @Test
    public void aNewWindowKeepsItsTabsAndAddressApart() throws Exception {
        load(xplorer, FORMS + "controls.xml");
        SwingUtilities.invokeAndWait(xplorer::newWindow);
        Xplorer opened = otherWindow(xplorer);
        load(opened, FORMS + "controls.xml");
        SwingUtilities.invokeAndWait(() -> opened.createProcessorTab(new XFormsProcessor()));
        load(opened, FORMS + "linked.xml");
        SwingUtilities.invokeAndWait(() -> opened.tabpane.setSelectedIndex(0));
        assertEquals(FORMS + "controls.xml", opened.history.get(opened.history_pointer));
        // The address box of the new window follows its selected tab.
        assertEquals(FORMS + "controls.xml", address(opened));
        load(xplorer, FORMS + "actions.xml");
        // Loading in the first window does not change the address of the second one.
        assertEquals(FORMS + "controls.xml", address(opened));
    }

    @Test
    public void theLastWindowSavesTheSharedSettings() throws Exception {
        xplorer.setVisible(true);
        // initializers is static, so this name appears in settings saved by any window.
        Xplorer.initializers.add(getClass().getName());
        // invokeLater, not invokeAndWait, since Open... shows a modal file chooser that would
        // block; choose finds the chooser from the test thread.
        SwingUtilities.invokeLater(EditorsTest.item(xplorer.getJMenuBar(), "Open...")::doClick);
        choose(new File("src/test/resources/forms/linked.xml").getAbsoluteFile());
        load(xplorer, FORMS + "linked.xml");
        SwingUtilities.invokeAndWait(xplorer::newWindow);
        File written = new File("target/xplorer-settings-second.xml");
        // Saving from the second window still writes the file opened in the first, so lastOpened
        // is shared between windows.
        otherWindow(xplorer).saveProperties(written.getPath());
        String text = new String(Files.readAllBytes(written.toPath()));
        assertTrue(text, text.contains("linked.xml</lastOpened>") && text.contains(getClass().getName()));
    }

    /** Waits up to five seconds for a component of the type to show in some window. */
    static <T> T showing(Class<T> type) throws Exception {
        // Checks every window 100 times at 50 ms intervals, about 5 seconds in all.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                for (Component c : all(w))
                    if (type.isInstance(c) && c.isShowing())
                        return type.cast(c);
            Thread.sleep(50);
        }
        // On a timeout the caller gets null; choose then fails with a NullPointerException.
        return null;
    }

    /** Picks the file in the file chooser that the window shows. */
    static void choose(File file) throws Exception {
        javax.swing.JFileChooser found = showing(javax.swing.JFileChooser.class);
        // The selection is set and approved on the event thread, which closes the modal chooser
        // and lets the save or open go on.
        SwingUtilities.invokeAndWait(() -> {
            found.setSelectedFile(file);
            found.approveSelection();
        });
    }

    @Test
    public void saveAsWritesThePageAndAsksBeforeOverwriting() throws Exception {
        xplorer.setVisible(true);
        load(xplorer, FORMS + "linked.xml");
        File saved = new File("target/saved-page.xml");
        // Deleting first means the first Save As writes without the overwrite question.
        saved.delete();
        SwingUtilities.invokeLater(EditorsTest.item(xplorer.getJMenuBar(), "Save As...")::doClick);
        choose(saved);
        SwingUtilities.invokeAndWait(() -> { });
        // The saved page must match the source file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/forms/linked.xml").toPath()), Files.readAllBytes(saved.toPath()));
        // Makes the target exist with other content, so the second Save As has to ask.
        Files.write(saved.toPath(), "old".getBytes());
        SwingUtilities.invokeLater(EditorsTest.item(xplorer.getJMenuBar(), "Save As...")::doClick);
        choose(saved);
        javax.swing.JOptionPane answer = showing(javax.swing.JOptionPane.class);
        // setting NO_OPTION answers the overwrite question with No and closes the pane.
        SwingUtilities.invokeAndWait(() -> answer.setValue(javax.swing.JOptionPane.NO_OPTION));
        SwingUtilities.invokeAndWait(() -> { });
        // The file still holds "old", so No left it untouched.
        assertEquals("old", new String(Files.readAllBytes(saved.toPath())));
    }

    @Test
    public void aLoginDialogAsksOnceForEachSite() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
            new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        byte[] page = Files.readAllBytes(new File("src/test/resources/forms/actions.xml").toPath());
        server.createContext("/", exchange -> {
            // A request passes only when its Authorization header equals this fixed Basic value;
            // any other request gets a Basic challenge for the realm forms.
            boolean allowed = "Basic dXNlcjpwYXNz".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            if (!allowed)
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"forms\"");
            // A length of -1 sends the 401 with no body.
            exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? page.length : -1);
            if (allowed)
                exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String site = "http://127.0.0.1:" + server.getAddress().getPort();
            xplorer.setVisible(true);
            SwingUtilities.invokeAndWait(() -> xplorer.load(site + "/a.xml"));
            AuthenticationDialog login = xplorer.authenticationDialog;
            for (int i = 0; i < 100 && !login.isShowing(); i++)
                Thread.sleep(50);
            assertEquals("Connect to " + site.substring(0, site.lastIndexOf(':')), login.getTitle());
            // Fields are filled and Ok is clicked on the event thread; load below then waits for
            // the retried page.
            SwingUtilities.invokeAndWait(() -> {
                login.t_username.setText("user");
                login.t_password.setText("pass");
                for (Component c : all(login.getContentPane()))
                    if (c instanceof javax.swing.JButton && "Ok".equals(((javax.swing.JButton) c).getText()))
                        ((javax.swing.JButton) c).doClick();
            });
            load(xplorer, site + "/a.xml");
            // realms is keyed by site, a colon and the realm name, giving site + ":forms" mapped
            // to the entered user and password.
            assertEquals("user:pass", Xplorer.realms.get(site + ":forms"));
            load(xplorer, site + "/b.xml");
            // A second page on the same site loads without the dialog, since the stored
            // credentials are reused.
            assertFalse(login.isShowing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void modelErrorsShowInTheErrorPane() throws Exception {
        xplorer.setVisible(true);
        load(xplorer, FORMS + "badschema.xml");
        Thread.sleep(200);
        SwingUtilities.invokeAndWait(() -> { });
        String shown = errorPane(xplorer.getContentPane()).getText();
        // Both the error count and the schema message must appear in the pane.
        assertTrue(shown, shown.contains("had 1 errors") && shown.contains("The document is not an XML Schema"));
    }

    @Test
    public void aboutShowsReleaseAndBuild() throws Exception {
        AboutDialog about = new AboutDialog(xplorer);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Component c : all(about.getContentPane()))
            if (c instanceof javax.swing.JLabel)
                texts.add(((javax.swing.JLabel) c).getText());
        // Labels are read in tree order; the slice runs from "Release" to the label just after
        // "Build".
        assertEquals("[Release, 1.0, Build, 1]", texts.subList(texts.indexOf("Release"), texts.indexOf("Build") + 2).toString());
        // The 60 lines of the first three levels start level 3 with its own piece count.
        CollapseGameEvent ev = new CollapseGameEvent(about);
        about.gamePanel.gameStarted(ev);
        for (int i = 0; i < 60; i++)
            about.gamePanel.lineFilled(ev);
        assertEquals(4, ev.getRandomPieceCount());
    }

    @Test
    public void anOpaqueBackgroundPanelShowsItsImage() throws Exception {
        // A 4 × 4 all-red image is set on a 20 × 20 panel.
        BufferedImage red = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 4, 4);
        BackgroundPanel panel = new BackgroundPanel();
        panel.setBackgroundImage(red);
        panel.setOpaque(true);
        panel.setSize(20, 20);
        BufferedImage shot = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        panel.paint(shot.getGraphics());
        // Pixel (10, 10) lies outside the image's own 4 × 4 area, so a red pixel there shows the
        // image painted across the panel beyond its natural size.
        assertEquals(Color.red.getRGB(), shot.getRGB(10, 10));
    }

    @Test
    public void openLoadsTheChosenFileAndHomeCanBeSet() throws Exception {
        xplorer.setVisible(true);
        SwingUtilities.invokeLater(EditorsTest.item(xplorer.getJMenuBar(), "Open...")::doClick);
        choose(new File("src/test/resources/forms/linked.xml").getAbsoluteFile());
        load(xplorer, FORMS + "linked.xml");
        // Set current to Home copies the current URI into the static home.
        SwingUtilities.invokeAndWait(EditorsTest.item(xplorer.getJMenuBar(), "Set current to Home")::doClick);
        assertEquals(FORMS + "linked.xml", Xplorer.home);
    }

    @Test
    public void controlEnterOpensTheAddressInANewTab() throws Exception {
        xplorer.setVisible(true);
        load(xplorer, FORMS + "controls.xml");
        javax.swing.JComboBox box = null;
        for (Component c : all(xplorer.getContentPane()))
            if (c instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) c).isEditable())
                box = (javax.swing.JComboBox) c;
        // The combo box's editor component is the text field the key listener sits on.
        Component editor = box.getEditor().getEditorComponent();
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JTextField) editor).setText(FORMS + "linked.xml");
            // A Ctrl+Enter key press is passed straight to the editor's listeners.
            for (java.awt.event.KeyListener l : editor.getKeyListeners())
                l.keyPressed(new java.awt.event.KeyEvent(editor, java.awt.event.KeyEvent.KEY_PRESSED, 0,
                    java.awt.event.InputEvent.CTRL_MASK, java.awt.event.KeyEvent.VK_ENTER, '\n'));
        });
        load(xplorer, FORMS + "linked.xml");
        // The address opened in a new tab instead of replacing the current page.
        assertEquals(2, xplorer.tabpane.getTabCount());
    }

    @Test
    public void anUntrustedCertificateIsShownForAcceptance() throws Exception {
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(
            new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The server uses the SSL context from HttpTest.untrustedServerContext, so the load has to
        // stop and show the certificate dialog.
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(
            com.novell.xforms.xlink.HttpTest.untrustedServerContext()));
        byte[] page = Files.readAllBytes(new File("src/test/resources/forms/actions.xml").toPath());
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/a.xml";
            xplorer.setVisible(true);
            SwingUtilities.invokeAndWait(() -> xplorer.load(url));
            CertificateDialog dialog = xplorer.cdialog;
            for (int i = 0; i < 100 && !dialog.isShowing(); i++)
                Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Component c : all(dialog.getContentPane()))
                    if (c instanceof javax.swing.JButton && "Ok".equals(((javax.swing.JButton) c).getText()))
                        ((javax.swing.JButton) c).doClick();
            });
            load(xplorer, url);
            xplorer.saveProperties("target/xplorer-settings-out.xml");
            // a restart reads the keystore again in its static initializer
            java.util.List<java.net.URL> path = new java.util.ArrayList<>();
            // Builds the class path as URLs for a separate class loader.
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
                path.add(new File(entry).toURI().toURL());
            // The platform class loader as parent keeps the test's own Xplorer class out of the
            // lookup, so Xplorer loads afresh; passing true runs its static initializer now.
            Class restarted = Class.forName(Xplorer.class.getName(), true,
                new java.net.URLClassLoader(path.toArray(new java.net.URL[0]), ClassLoader.getPlatformClassLoader()));
            // Reflection is needed because the fresh class is a different Class from
            // Xplorer.class.
            java.lang.reflect.Field field = restarted.getDeclaredField("store");
            field.setAccessible(true);
            java.security.KeyStore store = (java.security.KeyStore) field.get(null);
            assertTrue(store.size() > 0);
            // Collections.list keeps enumeration order, so the aliases must match in the same
            // order.
            assertEquals(java.util.Collections.list(Xplorer.store.aliases()), java.util.Collections.list(store.aliases()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theHomePageLoadsItsBookmarks() throws Exception {
        XFormsProcessor processor = new XFormsProcessor();
        // The path is relative to the working directory.
        processor.process("samples/bookmarks.xml");
        processor.getUI().getComponentById("open").activate();
        // Activating the control with id open moves the processor's base to directory.xml.
        assertTrue(processor.getBase(), processor.getBase().endsWith("samples/directory.xml"));
    }
}
