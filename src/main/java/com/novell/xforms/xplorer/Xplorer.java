/*
 * A browser-style Swing window that loads XForms documents into one or more processors and shows
 * each processor's rendered page or error text in its own panel. A window with several processors
 * puts their panels in tabs. The address combo box and the navigation buttons call load(), which
 * runs the active processor's process() on a daemon thread. The processor then calls back through
 * the listener methods: pageLoaded, error, authenticate and sslHandling. Those callbacks record
 * history, render the page or an error into the processor's panel, and clear the loading state in
 * doneLoading. Some state is static and shared by every window in the process: home, the extension
 * list, the file chooser, the certificate keystore, the cached credentials and the window counter.
 * Settings are read by loadProperties after construction and written by saveProperties when the
 * last window exits.
 */
package com.novell.xforms.xplorer;

import com.novell.xforms.common.BrowserControl;
import com.novell.xforms.common.DomUtil;
import com.novell.xforms.common.XFormsException;
import com.novell.xforms.model.Model;
import com.novell.xforms.processor.XFormsAuthenticationEvent;
import com.novell.xforms.processor.XFormsProcessor;
import com.novell.xforms.processor.XFormsProcessorEvent;
import com.novell.xforms.processor.XFormsProcessorListener;
import com.novell.xforms.processor.XFormsSSLEvent;
import com.novell.xforms.processor.XFormsSubmitEvent;
import com.novell.xforms.ui.ContainerInteraction;
import com.novell.xforms.ui.UI;
import com.novell.xforms.ui.rcgui.SwingRenderer;
import com.novell.xforms.xlink.LocatorFactory;
import com.novell.xforms.xlink.URINotFoundException;
import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Xplorer extends JFrame
implements XFormsProcessorListener, ContainerInteraction {
  /**
   * Non-modal dialog that is told about the active processor on every setActive and page load. It
   * is created last in the constructor, and cleanup disposes it and sets it to null, which is why
   * setActive checks it for null.
   */
  protected InstanceDialog instanceDialog ;
  /**
   * Static, so one listener counts every window in the process; its windows field decides in
   * jMenuItem3ActionPerformed whether Exit ends the VM or only disposes this window.
   */
  protected static WindowListener windowListener = new WindowListener();
  /**
   * Animates jButton4: startup() is called when a load begins, and done() when the page is
   * rendered or error text is shown.
   */
  protected ImageRunner imagerunner ;

  /**
   * Relative to the working directory; main reads it and Exit or Exit All writes it back.
   */
  public static String PROP_FILE = "xplorer_settings.xml";
  public static String RELEASE = "1.0 RC";
  public static String BUILD = "25";

  AboutDialog dialog;
  SourceDialog source_dialog;
  SubmitWatcherDialog submit_watcher;

  /**
   * Loads whatever item the combo box shows. Selecting an item from code also fires action
   * listeners, so each programmatic selection below removes this listener first and adds it back
   * afterwards. Removing before adding keeps it registered only once.
   */
  ActionListener listener = new ActionListener() {
    public synchronized void actionPerformed(ActionEvent evt) {
      load((String) jComboBox1.getSelectedItem());
    }
  };

  /**
   * Holds the active tab's history list, taken over by reference in setHistory. Entries after
   * history_pointer are the forward entries, and the pointer is -1 while nothing has been visited.
   */
  ArrayList history = new ArrayList();;
  int history_pointer = -1; 
  
  /**
   * Address list behind the combo box and the look-ahead. newWindow passes it to child windows
   * through setNavigationList, and saveProperties writes it out as uri elements.
   */
  LiveList history_list = new LiveList();

  /**
   * Static, so only the first window shown in the process starts the splash window.
   */
  static boolean first = true;
  /**
   * Static and therefore shared by every window. It is changed by "Set current to Home" and by
   * loadProperties, and saved on exit.
   */
  static String home =  "file:samples/bookmarks.xml";

  public SplashWindow3 sw = new SplashWindow3(this, 3000);
  
  /**
   * Shared by all windows, like the file chooser below, so the last window saves them.
   */
  static ArrayList initializers = new ArrayList();

  /**
   * Maps each processor to its ProcessorTab; getTabForProcessor returns null for any processor not
   * in it.
   */
  HashMap map = new HashMap();
  /**
   * Maps a tab index, boxed as Integer, to the processor shown in that tab. changeListener reads
   * it, so it must be kept in step with order whenever tabs are added or removed.
   */
  HashMap tabToProcessor = new HashMap();
  /**
   * Processors in tab order; order.get(i) belongs to tab i.
   */
  ArrayList order = new ArrayList();
  JTabbedPane tabpane = null;
  /**
   * Makes the processor of the newly selected tab active. The tab code detaches it while adding,
   * removing or reselecting tabs, so that intermediate selections do not switch histories.
   */
  ChangeListener changeListener = new ChangeListener() {
    public synchronized void stateChanged(ChangeEvent e) {
      setActive((XFormsProcessor) 
        tabToProcessor.get(new Integer(tabpane.getSelectedIndex())));
    }
  };

  /**
   * Only ever grows, so tab titles are not reused. Example: two tabs get "Processor 1" and
   * "Processor 2"; after one is removed and another added, both are re-added as "Processor 3" and
   * "Processor 4".
   */
  int tabcount = 0;

  /**
   * Every load, history step, source view and error display goes to this processor.
   */
  XFormsProcessor active_processor;

  protected UI ui =null;

  /**
   * Set by load and cleared by doneLoading on the event thread; while it is true, further load
   * calls are ignored.
   */
  boolean isloading = false;

  private BackgroundPanel backgroundPanel2;
  private JMenuItem jMenuItem11;
  private static JFileChooser jFileChooser1;
  private BackgroundPanel backgroundPanel1;
  private JMenuItem jMenuItem10;
  private JSeparator jSeparator4;
  private JButton jButton4;
  private JSeparator jSeparator3;
  private JButton jButton3;
  private JPanel jPanel1;
  private JButton jButton2;
  private JSeparator jSeparator1;
  private JButton jButton1;
  JCheckBoxMenuItem jCheckBoxMenuItem1;
  private JMenu jMenu4;
  private JComboBox jComboBox1;
  private JMenu jMenu3;
  private JMenu jMenu2;
  private JMenu jMenu1;
  private ButtonGroup buttonGroup1;
  private JRadioButtonMenuItem jRadioButtonMenuItem3;
  private JMenuItem jMenuItem9;
  private JRadioButtonMenuItem jRadioButtonMenuItem2;
  private JMenuItem jMenuItem8;
  private JRadioButtonMenuItem jRadioButtonMenuItem1;
  private JMenuItem jMenuItem7;
  private JButton jButton31;
  private JMenuItem jMenuItem6;
  private JMenuItem jMenuItem5;
  private JMenuItem jMenuItem4;
  private JMenuItem jMenuItem3;
  private JMenuItem jMenuItem2;
  private JMenuItem jMenuItem1;
  private JMenuBar jMenuBar1;

  public Xplorer() {
    addWindowListener( windowListener );
    // Must run before anything below, which uses the menus, buttons and combo box it creates.
    initComponents();

    dialog = new AboutDialog( this );
    source_dialog = new SourceDialog( this );
    submit_watcher = new SubmitWatcherDialog( this );

    dialog.setModal( true );
    dialog.setResizable( false );
    dialog.pack();

    // Added after initComponents has installed its menus, so Help ends up last in the menu bar.
    JMenu helpMenu = new JMenu("Help");
    helpMenu.setBackground(Color.white);

    JMenuItem aboutItem = new JMenuItem("About...");
    aboutItem.setBackground(Color.white);

    helpMenu.add(aboutItem);

    // The check item and the submission watcher dialog are kept in step: closing the dialog
    // through its window unchecks the item.
    final JCheckBoxMenuItem submissionwatcher = 
      new JCheckBoxMenuItem("Submission watcher");
    submit_watcher.addWindowListener(new WindowAdapter() {
      public void windowClosing( WindowEvent arg0 ) {
        submissionwatcher.setSelected( false );
      }
    });
    submissionwatcher.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
          if (submissionwatcher.isSelected()) {
            submit_watcher.show();
          } else {
            submit_watcher.hide();
          }
        }
    });

    // Shows the source of the processor active at the moment it is checked. If no processor is
    // active the dialog stays hidden, although the item remains checked.
    final JCheckBoxMenuItem source = new JCheckBoxMenuItem( "View source" );
    source_dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing( WindowEvent arg0 ) {
        source.setSelected( false );
      }
    });
    source.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent evt ) { 
        if (source.isSelected()) {
          XFormsProcessor p = getActive();
          if (p != null) {
            source_dialog.setProcessor( p );
            source_dialog.show();
          }
        } else {
          source_dialog.hide();
        }
      }
    });
    // Inserted at positions 1 and 2 of the View menu, after Instances and before "Open source
    // external...".
    jMenu2.add( source, 1 );

    jMenu2.add( submissionwatcher, 2 );

    aboutItem.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dialog.show();
      }
    });

    getJMenuBar().add( helpMenu );
    // Blocks until the background image has fully loaded, so backgroundPanel2 can paint it
    // straight away; an interrupt only ends the wait early.
    MediaTracker tracker = new MediaTracker( this );
    Image img =
      getToolkit().getImage(Thread.currentThread().getContextClassLoader().
          getResource("com/novell/xforms/xplorer/resources/background_fade.gif"));
    tracker.addImage( img, 1 );
    try { 
      tracker.waitForID(1); 
    } catch ( InterruptedException e ) {
    }


    // initComponents left this panel non-opaque; it is made opaque here so its grey background
    // shows behind the buttons.
    backgroundPanel1.setOpaque( true );
    backgroundPanel2.setBackgroundImage( img );
    backgroundPanel2.setOpaque( false );

    setIconImage(
      new ImageIcon(Thread.currentThread().getContextClassLoader().
      getResource("com/novell/xforms/resources/icon.gif")).getImage());

    imagerunner = new ImageRunner( jButton4 );

    // The model is installed before the action listener is attached, so setting it does not
    // trigger a load.
    jComboBox1.setModel( new NavigationHistory(history_list) );
    jComboBox1.addActionListener( listener );
    // Every window starts with one processor. Its panel goes straight into jPanel1 and it becomes
    // active. instanceDialog is still null at this point, so setActive skips updating it.
    XFormsProcessor initial = new XFormsProcessor();
    
    createProcessorTab(initial);

    // Replaces the default editor with one that completes typed text from history_list and opens a
    // new processor tab on Ctrl+Enter.
    jComboBox1.setEditor( new Editor(this, new LookAhead()) );

    instanceDialog = new InstanceDialog( this, false ) ;
    setSize( 800, 600 );
    setLocation( 250, 0 );
    // Places the dialog 250 pixels wide at the left edge, beside the main window at x = 250. main
    // later re-centres the main window.
    instanceDialog.setSize( 250, 600 );
    instanceDialog.setLocation( 0, 0 );
    // Closing the dialog through its window unchecks the Instances item, so the next toggle opens
    // it again.
    instanceDialog.addWindowListener( new WindowAdapter() {
      public void windowClosing( WindowEvent event ) {
        jCheckBoxMenuItem1.setState( false );
      }
    });
  }

  /**
   * Drops every processor-to-tab entry, disposes the instance dialog and detaches this window's
   * model from the shared address list. Afterwards getTabForProcessor returns null for every
   * processor.
   */
  public synchronized void cleanup() { 
    map.clear();
    instanceDialog.setVisible( false );
    instanceDialog.dispose();
    instanceDialog = null;
    history_list.removeList((NavigationHistory) jComboBox1.getModel() );
  }

  /**
   * Lays out the content pane as a grid: jPanel1 at gridy 2 takes all spare space, the combo box
   * at gridy 1 stretches horizontally, and the button strip is placed relative to them. It also
   * builds the File, View and Go menus.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    buttonGroup1 = new ButtonGroup();
    // Static and created only once, so every window shares it; its selected file is what
    // saveProperties writes as lastOpened.
    if (jFileChooser1 == null) jFileChooser1 = new javax.swing.JFileChooser();
    jPanel1 = new JPanel();
    jComboBox1 = new javax.swing.JComboBox();
    backgroundPanel1 = new BackgroundPanel();
    jButton1 = new JButton();
    jButton2 = new JButton();
    jButton3 = new JButton();
    jButton31 = new JButton();
    backgroundPanel2 = new BackgroundPanel();
    jButton4 = new JButton();
    jMenuBar1 = new JMenuBar();
    jMenu1 = new JMenu();
    jMenuItem6 = new javax.swing.JMenuItem();
    jMenuItem1 = new javax.swing.JMenuItem();
    jMenuItem2 = new javax.swing.JMenuItem();
    jSeparator3 = new JSeparator();
    jMenuItem3 = new javax.swing.JMenuItem();
    jMenuItem5 = new javax.swing.JMenuItem();
    jMenu2 = new JMenu();
    jCheckBoxMenuItem1 = new javax.swing.JCheckBoxMenuItem();
    jMenuItem4 = new javax.swing.JMenuItem();
    jSeparator1 = new JSeparator();
    jMenu3 = new JMenu();
    jRadioButtonMenuItem1 = new javax.swing.JRadioButtonMenuItem();
    jRadioButtonMenuItem2 = new javax.swing.JRadioButtonMenuItem();
    jRadioButtonMenuItem3 = new javax.swing.JRadioButtonMenuItem();
    jMenu4 = new JMenu();
    jMenuItem8 = new javax.swing.JMenuItem();
    jMenuItem9 = new javax.swing.JMenuItem();
    jMenuItem10 = new javax.swing.JMenuItem();
    jMenuItem11 = new javax.swing.JMenuItem();
    jSeparator4 = new JSeparator();
    jMenuItem7 = new javax.swing.JMenuItem();

    jFileChooser1.setDialogTitle("Open an XForm");

    getContentPane().setLayout(new GridBagLayout());

    // Swing does not close the frame on its own. Closing is left to the registered window
    // listeners, and exitForm below has an empty body.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Novell XForms Technology Preview");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    jPanel1.setLayout(new BorderLayout());

    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 2;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.weighty = 1.0;
    getContentPane().add(jPanel1, gridBagConstraints1);

    jComboBox1.setEditable(true);
    jComboBox1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jComboBox1ActionPerformed(evt);
      }
    });

    jComboBox1.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        jComboBox1KeyReleased(evt);
      }
    });

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints1.weightx = 1.0;
    getContentPane().add(jComboBox1, gridBagConstraints1);

    backgroundPanel1.setLayout(new GridBagLayout());

    backgroundPanel1.setBackground(new Color(156, 161, 164));
    backgroundPanel1.setOpaque(false);
    // The navigation buttons show only their icons: no border, no filled content area and no
    // margin. updateTheLook reapplies these settings after a look-and-feel change.
    jButton1.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_back.gif")));
    jButton1.setBorder(null);
    jButton1.setBorderPainted(false);
    jButton1.setContentAreaFilled(false);
    jButton1.setDisabledIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_back_disabled.gif")));
    jButton1.setFocusPainted(false);
    jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton1.setMargin(new Insets(0, 0, 0, 0));
    jButton1.setPressedIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_back_down.gif")));
    jButton1.setRolloverIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_back_hover.gif")));
    jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
    // Back, forward and reload start disabled; updateHistoryButtons and handlePageLoaded enable
    // them once there is something to act on.
    jButton1.setEnabled(false);
    jButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jButton1.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseReleased(MouseEvent evt) {
        jButton1MouseReleased(evt);
      }
    });

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
    backgroundPanel1.add(jButton1, gridBagConstraints3);

    jButton2.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_forward.gif")));
    jButton2.setBorder(null);
    jButton2.setBorderPainted(false);
    jButton2.setContentAreaFilled(false);
    jButton2.setDisabledIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_forward_disabled.gif")));
    jButton2.setFocusPainted(false);
    jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton2.setMargin(new Insets(0, 0, 0, 0));
    jButton2.setPressedIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_forward_down.gif")));
    jButton2.setRolloverEnabled(true);
    jButton2.setRolloverIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_forward_hover.gif")));
    jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
    jButton2.setEnabled(false);
    jButton2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton2ActionPerformed(evt);
      }
    });

    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 1;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
    backgroundPanel1.add(jButton2, gridBagConstraints3);

    jButton3.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_reload.gif")));
    jButton3.setBorder(null);
    jButton3.setBorderPainted(false);
    jButton3.setContentAreaFilled(false);
    jButton3.setDisabledIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_reload_disabled.gif")));
    jButton3.setFocusPainted(false);
    jButton3.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton3.setMargin(new Insets(0, 0, 0, 0));
    jButton3.setPressedIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_reload_down.gif")));
    jButton3.setRolloverIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_reload_hover.gif")));
    jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
    jButton3.setEnabled(false);
    jButton3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton3ActionPerformed(evt);
      }
    });

    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 2;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
    backgroundPanel1.add(jButton3, gridBagConstraints3);

    jButton31.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_home.gif")));
    jButton31.setBorder(null);
    jButton31.setBorderPainted(false);
    jButton31.setContentAreaFilled(false);
    jButton31.setDisabledIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_home_disabled.gif")));
    jButton31.setFocusPainted(false);
    jButton31.setHorizontalTextPosition(SwingConstants.CENTER);
    jButton31.setMargin(new Insets(0, 0, 0, 0));
    jButton31.setPressedIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_home_down.gif")));
    jButton31.setRolloverEnabled(true);
    jButton31.setRolloverIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/btn_home_hover.gif")));
    jButton31.setVerticalTextPosition(SwingConstants.BOTTOM);
    jButton31.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton31ActionPerformed(evt);
      }
    });

    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 3;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
    backgroundPanel1.add(jButton31, gridBagConstraints3);

    backgroundPanel2.setBackground(new Color(176, 180, 182));
    backgroundPanel2.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/background.gif")));
    backgroundPanel2.setOpaque(false);
    // Fills both directions with weightx 1.0, so this panel takes up all spare width and pushes
    // jButton4, at gridx 5, to the right end of the strip.
    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints3.weightx = 1.0;
    backgroundPanel1.add(backgroundPanel2, gridBagConstraints3);

    jButton4.setBackground(new Color(255, 255, 255));
    jButton4.setIcon(new ImageIcon(getClass().getResource("/com/novell/xforms/xplorer/resources/animated_n_f01.gif")));
    jButton4.setBorder(null);
    jButton4.setBorderPainted(false);
    jButton4.setFocusPainted(false);
    jButton4.setMargin(new Insets(0, 0, 0, 0));
    jButton4.setOpaque(false);
    jButton4.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton4ActionPerformed(evt);
      }
    });

    gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 5;
    gridBagConstraints3.gridy = 0;
    gridBagConstraints3.fill = GridBagConstraints.BOTH;
    gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
    backgroundPanel1.add(jButton4, gridBagConstraints3);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    getContentPane().add(backgroundPanel1, gridBagConstraints);

    jMenuBar1.setBackground(new Color(255, 255, 255));
    jMenu1.setBackground(new Color(255, 255, 255));
    jMenu1.setMnemonic('F');
    jMenu1.setText("File");
    jMenu1.setToolTipText("");
    jMenuItem6.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
    jMenuItem6.setMnemonic('N');
    jMenuItem6.setText("New Window");
    jMenuItem6.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem6ActionPerformed(evt);
      }
    });

    jMenu1.add(jMenuItem6);

    jMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
    jMenuItem1.setMnemonic('O');
    jMenuItem1.setText("Open...");
    jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem1ActionPerformed(evt);
      }
    });

    jMenu1.add(jMenuItem1);

    jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
    jMenuItem2.setMnemonic('A');
    jMenuItem2.setText("Save As...");
    jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem2ActionPerformed(evt);
      }
    });

    jMenu1.add(jMenuItem2);

    jMenu1.add(jSeparator3);

    // Exit (Ctrl+F4) closes only this window unless it is the last one; Exit All (Alt+F4) always
    // ends the process.
    jMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.CTRL_MASK));
    jMenuItem3.setMnemonic('x');
    jMenuItem3.setText("Exit");
    jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem3ActionPerformed(evt);
      }
    });

    jMenu1.add(jMenuItem3);

    jMenuItem5.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.ALT_MASK));
    jMenuItem5.setText("Exit All");
    jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem5ActionPerformed(evt);
      }
    });

    jMenu1.add(jMenuItem5);

    jMenuBar1.add(jMenu1);

    jMenu2.setBackground(new Color(255, 255, 255));
    jMenu2.setMnemonic('V');
    jMenu2.setText("View");
    jMenu2.setToolTipText("");
    jCheckBoxMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Event.CTRL_MASK));
    jCheckBoxMenuItem1.setText("Instances");
    jCheckBoxMenuItem1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jCheckBoxMenuItem1ActionPerformed(evt);
      }
    });

    jMenu2.add(jCheckBoxMenuItem1);

    jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK));
    jMenuItem4.setMnemonic('S');
    jMenuItem4.setText("Open source external...");
    jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem4ActionPerformed(evt);
      }
    });

    jMenu2.add(jMenuItem4);

    jMenu2.add(jSeparator1);

    jMenu3.setText("Look and Feel");
    jRadioButtonMenuItem1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, Event.CTRL_MASK));
    jRadioButtonMenuItem1.setSelected(true);
    jRadioButtonMenuItem1.setText("Windows Look'n'Feel");
    buttonGroup1.add(jRadioButtonMenuItem1);
    jRadioButtonMenuItem1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonMenuItem1ActionPerformed(evt);
      }
    });

    jMenu3.add(jRadioButtonMenuItem1);

    jRadioButtonMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, Event.CTRL_MASK));
    jRadioButtonMenuItem2.setText("Metal Look'n'Feel");
    buttonGroup1.add(jRadioButtonMenuItem2);
    jRadioButtonMenuItem2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonMenuItem2ActionPerformed(evt);
      }
    });

    jMenu3.add(jRadioButtonMenuItem2);

    jRadioButtonMenuItem3.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, Event.CTRL_MASK));
    jRadioButtonMenuItem3.setText("Motif Look'n'Feel");
    buttonGroup1.add(jRadioButtonMenuItem3);
    jRadioButtonMenuItem3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jRadioButtonMenuItem3ActionPerformed(evt);
      }
    });

    jMenu3.add(jRadioButtonMenuItem3);

    jMenu2.add(jMenu3);

    jMenuBar1.add(jMenu2);

    jMenu4.setBackground(new Color(255, 255, 255));
    jMenu4.setMnemonic('G');
    jMenu4.setText("Go");
    jMenuItem8.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, Event.ALT_MASK));
    jMenuItem8.setMnemonic('B');
    jMenuItem8.setText("Back");
    jMenuItem8.setEnabled(false);
    jMenuItem8.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem8ActionPerformed(evt);
      }
    });

    jMenu4.add(jMenuItem8);

    jMenuItem9.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, Event.ALT_MASK));
    jMenuItem9.setMnemonic('F');
    jMenuItem9.setText("Forward");
    jMenuItem9.setEnabled(false);
    jMenuItem9.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem9ActionPerformed(evt);
      }
    });

    jMenu4.add(jMenuItem9);

    // F5 with no modifier, matching jButton3.
    jMenuItem10.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    jMenuItem10.setMnemonic('R');
    jMenuItem10.setText("Refresh");
    jMenuItem10.setEnabled(false);
    jMenuItem10.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem10ActionPerformed(evt);
      }
    });

    jMenu4.add(jMenuItem10);

    jMenuItem11.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK));
    jMenuItem11.setMnemonic('H');
    jMenuItem11.setText("Home");
    jMenuItem11.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem11ActionPerformed(evt);
      }
    });

    jMenu4.add(jMenuItem11);

    jMenu4.add(jSeparator4);

    jMenuItem7.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK));
    jMenuItem7.setMnemonic('H');
    jMenuItem7.setText("Set current to Home");
    jMenuItem7.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jMenuItem7ActionPerformed(evt);
      }
    });

    jMenu4.add(jMenuItem7);

    jMenuBar1.add(jMenu4);

    setJMenuBar(jMenuBar1);

    pack();
  }//GEN-END:initComponents

  final void jComboBox1KeyReleased( KeyEvent evt ) {//GEN-FIRST:event_jComboBox1KeyReleased
  }//GEN-LAST:event_jComboBox1KeyReleased

  private void jButton4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
    BrowserControl.displayURL("http://www.novell.com");
  }//GEN-LAST:event_jButton4ActionPerformed

  private void jMenuItem11ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem11ActionPerformed
    home();
  }//GEN-LAST:event_jMenuItem11ActionPerformed

  private void jMenuItem10ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem10ActionPerformed
    refresh();
  }//GEN-LAST:event_jMenuItem10ActionPerformed

  private void jMenuItem9ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem9ActionPerformed
    forward();
  }//GEN-LAST:event_jMenuItem9ActionPerformed

  private void jMenuItem8ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem8ActionPerformed
    back();
  }//GEN-LAST:event_jMenuItem8ActionPerformed

  final void jButton1MouseReleased( MouseEvent event ) {//GEN-FIRST:event_jButton1MouseReleased
  }//GEN-LAST:event_jButton1MouseReleased

  private void jMenuItem7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem7ActionPerformed
    // home is static, so this changes the home address of every open window, and it is saved on
    // exit.
    home = (String) jComboBox1.getSelectedItem();
  }//GEN-LAST:event_jMenuItem7ActionPerformed

  private void jMenuItem6ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem6ActionPerformed
    newWindow();
  }//GEN-LAST:event_jMenuItem6ActionPerformed

  private void jButton31ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton31ActionPerformed
    home();
  }//GEN-LAST:event_jButton31ActionPerformed

  /**
   * Saves the bytes of the active processor's base document, fetched again through a locator, to
   * the chosen file; the rendered form is not what gets saved. Choosing No in the overwrite prompt
   * cancels the save.
   */
  private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
    int result = jFileChooser1.showSaveDialog(this);
    if ( result == jFileChooser1.APPROVE_OPTION ) {
      try {
        File file = jFileChooser1.getSelectedFile();
        if (file.exists()) {
          if (JOptionPane.showConfirmDialog( this, 
            "Override existing "+file+"?", 
            "Override", JOptionPane.YES_NO_OPTION ) == JOptionPane.NO_OPTION) {
              return;
          }
        }
        // The output file is opened before the input. The nested finally closes the input first
        // and still closes the output if closing the input throws.
        FileOutputStream out = new FileOutputStream(file);
        InputStream in = null;
        try {
          in = 
            LocatorFactory.getLocator(getActive(), 
              getActive().getBase(), getActive().getBaseLocator()).getInputStream();
          byte[] buffer = new byte[1028];
          int length = 0;
          while ((length=in.read( buffer ))!= -1) {
            out.write( buffer, 0, length );
          }
        } finally {
          try {
            if (in != null) in.close();
          } finally {
            out.close();
          }
        }
      } catch ( IOException ex ) {
        // Both failure kinds end up as error text in the active tab.
        exception(ex);
      } catch ( Exception e ) {
        exception(e);
      }
    }
  }//GEN-LAST:event_jMenuItem2ActionPerformed

  private void jMenuItem5ActionPerformed(ActionEvent evt) {
    // Settings are saved from this window's state only, and then every window ends with the VM.
    saveProperties( PROP_FILE );
    System.exit(0);
  }

  private void jMenuItem3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem3ActionPerformed
    // Example: with 3 windows open, Exit disposes this one and the count drops to 2; only when the
    // count is 1 are settings saved and the VM stopped.
    if (windowListener.windows == 1) {
      saveProperties( PROP_FILE );
      System.exit(0);
    } else {
      dispose();
      windowListener.windows--;
    }
  }//GEN-LAST:event_jMenuItem3ActionPerformed

  /**
   * Turns a file: base into a local path. Example: "file:/C:/f.xml" becomes "C:/f.xml",
   * "file:/home/f.xml" becomes "/home/f.xml" and "file:f.xml" becomes "f.xml". Other schemes are
   * ignored.
   */
  private void jMenuItem4ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem4ActionPerformed
    String base = getActive().getBase();
    if (base != null && base.startsWith("file:")) {
      // A colon after index 6 marks a drive letter, so one more character (the slash) is dropped;
      // without a drive letter the path keeps its leading slash.
      if (base.charAt(5) != '/' || base.indexOf(':', 6) == -1)
        base = base.substring(5);
      else
        base = base.substring(6);
      BrowserControl.displayURL(base);
    }
  }//GEN-LAST:event_jMenuItem4ActionPerformed

  private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
    // The chosen file is turned into a file URL string and loaded into the active processor
    // exactly as if it had been typed.
    int result = jFileChooser1.showOpenDialog(this);
    if ( result == jFileChooser1.APPROVE_OPTION ) {
      try {
        load(jFileChooser1.getSelectedFile().toURL().toString());
      } catch ( Exception ex ) {
        exception(ex);
      }
    }
  }//GEN-LAST:event_jMenuItem1ActionPerformed

  private void jCheckBoxMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jCheckBoxMenuItem1ActionPerformed
    if (jCheckBoxMenuItem1.getState()) {
      // Docks the dialog against the left of the main window at its full height, clamped to the
      // screen edge. Example: a window at x = 400 puts the dialog at x = 150; a window at x = 100
      // puts it at 0.
      instanceDialog.setSize( 250, getHeight() );
      instanceDialog.setLocation( Math.max( 0, getLocation().x - 250 ), getLocation().y );
    }
    instanceDialog.setVisible( jCheckBoxMenuItem1.getState() );
  }//GEN-LAST:event_jCheckBoxMenuItem1ActionPerformed

  /**
   * updateComponentTreeUI reinstalls borders, margins and fills from the new look and feel, so the
   * flat icon-only button style has to be applied again afterwards.
   */
  public void updateTheLook() { 
    jButton1.setBorder( null );
    jButton1.setContentAreaFilled( false );
    jButton1.setMargin( new Insets(0,0,0,0) );
    jButton2.setBorder( null );
    jButton2.setContentAreaFilled( false );
    jButton2.setMargin( new Insets(0,0,0,0) );
    jButton3.setBorder( null );
    jButton3.setContentAreaFilled( false );
    jButton3.setMargin( new Insets(0,0,0,0) );
    jButton31.setBorder( null );
    jButton31.setContentAreaFilled( false );
    jButton31.setMargin( new Insets(0,0,0,0) );
    jButton4.setBorder( null );
    jButton4.setContentAreaFilled( false );
    jButton4.setMargin( new Insets(0,0,0,0) );
  }

  private void jRadioButtonMenuItem3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItem3ActionPerformed
    try {
      // If the look and feel cannot be set, for instance because the platform does not support it,
      // its menu item is disabled and the exception is shown in the active tab.
      UIManager.setLookAndFeel( new MotifLookAndFeel() );
      SwingUtilities.updateComponentTreeUI( this );
      SwingUtilities.updateComponentTreeUI( instanceDialog );
      updateTheLook();
    } catch ( Exception ex ) {
      jRadioButtonMenuItem3.setEnabled( false );
      exception(ex);
    }
  }//GEN-LAST:event_jRadioButtonMenuItem3ActionPerformed

  private void jRadioButtonMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItem2ActionPerformed
    try {
      UIManager.setLookAndFeel( new MetalLookAndFeel() );
      SwingUtilities.updateComponentTreeUI( this );
      SwingUtilities.updateComponentTreeUI( instanceDialog );
      updateTheLook();
    } catch ( Exception ex ) {
      jRadioButtonMenuItem2.setEnabled( false );
      exception(ex);
    }
  }//GEN-LAST:event_jRadioButtonMenuItem2ActionPerformed

  private void jRadioButtonMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jRadioButtonMenuItem1ActionPerformed
    try {
      UIManager.setLookAndFeel( new WindowsLookAndFeel() );
      SwingUtilities.updateComponentTreeUI( this );
      SwingUtilities.updateComponentTreeUI( instanceDialog );
      updateTheLook();
    } catch ( Exception ex ) {
      jRadioButtonMenuItem1.setEnabled( false );
      exception(ex);
    }
  }//GEN-LAST:event_jRadioButtonMenuItem1ActionPerformed

  private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
    refresh();
  }//GEN-LAST:event_jButton3ActionPerformed

  private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
    forward();
  }//GEN-LAST:event_jButton2ActionPerformed

  private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
    back();
  }//GEN-LAST:event_jButton1ActionPerformed

  private void jComboBox1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jComboBox1ActionPerformed
  }//GEN-LAST:event_jComboBox1ActionPerformed

  final void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
  }//GEN-LAST:event_exitForm

  /**
  * @param args the command line arguments
  */
  public static void main(String args[]) {
    // The order matters. loadProperties must run after construction, so the combo box exists, and
    // before home(), so the saved home address and history are used. Loading starts on a
    // background thread before the window is shown.
    try {
      UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
      Xplorer xplorer = new Xplorer();
      xplorer.loadProperties( PROP_FILE );
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension windowSize = xplorer.getSize();
      // Centres the window. Example: a 1024x768 screen and an 800x600 window give a location of
      // (112, 84).
      xplorer.setLocation(screenSize.width/2 - windowSize.width/2, 
      screenSize.height/2 - windowSize.height/2);
      // With no arguments the home page is loaded; otherwise the first argument is loaded as an
      // address.
      if (args.length == 0) {
        xplorer.home();
      } else {
        xplorer.load(args[0]);
      }
      xplorer.show();
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Lets several windows share one address list. Each window gets its own model over that list.
   */
  public synchronized void setNavigationList( LiveList list ) {
    history_list = list;
    jComboBox1.setModel( new NavigationHistory(history_list) );
  }

  /**
   * The caller must already have an active processor with a tab, since that tab is looked up and
   * written to. newWindow and pageInNewWindow meet this because the new window's constructor
   * creates its first tab.
   */
  public synchronized void setHistory( ArrayList list, int pointer ) {
    history = list;
    history_pointer = pointer;
    // The active tab keeps the list as its own, so switching tabs finds it again.
    getTabForProcessor(active_processor).history = list;
    updateHistoryButtons();
  }

  public void show() {
    // Only the first window shown in the process starts the splash.
    super.show();
    if (first) {
      sw.startup();
    }
    first = false;
  }

  /**
   * Back is enabled when the pointer is above 0, and Forward when entries follow the pointer;
   * their tooltips show the target addresses. Example: history [a, b, c] with pointer 1 gives a
   * Back tooltip of a and a Forward tooltip of c.
   */
  public synchronized void updateHistoryButtons() {
    jButton1.setEnabled( history_pointer > 0 );
    jMenuItem8.setEnabled( jButton1.isEnabled() );
    if (jButton1.isEnabled()) {
      jButton1.setToolTipText( (String) history.get( history_pointer - 1 ) );
    } else {
      jButton1.setToolTipText( "" );
    }
    jButton2.setEnabled( history_pointer + 1 < history.size() );
    jMenuItem9.setEnabled( jButton2.isEnabled() );
    if (jButton2.isEnabled()) {
      jButton2.setToolTipText( (String) history.get( history_pointer + 1 ) );
    } else {
      jButton2.setToolTipText( "" );
    }
  }

  /**
   * For an inactive processor, entries after that tab's saved pointer are removed, uri is
   * appended and the tab's pointer moves to it.
   */
  public synchronized void addToHistory(XFormsProcessor pros, String uri) {
    // The inactive branch adds the address without a duplicate check and leaves the buttons alone,
    // since the buttons show the active tab.
    if (getActive() != pros) {
      ProcessorTab t = getTabForProcessor(pros);
      while (t.history_pointer + 1 < t.history.size()) {
        t.history.remove(t.history_pointer + 1);
      }
      t.history.add(uri);
      t.history_pointer++;
    } else 
    addToHistory( uri );
  }

  /**
   * A repeat of the current entry is ignored, which is how back, forward and refresh reload a page
   * without growing the history. Otherwise the address is inserted after the pointer and all
   * forward entries are dropped. Example: [a, b, c] with pointer 0, then loading d, gives pointer
   * 1 and the list [a, d, b, c], which is trimmed to [a, d].
   */
  public synchronized void addToHistory( String uri ) {
    if (history_pointer == -1 || !uri.equals( history.get( history_pointer ) ) ) {
      history_pointer ++;
      history.add( history_pointer, uri );
      while( history_pointer + 1 < history.size() ) 
        history.remove( history_pointer + 1 );
    } else {
      return;
    }
    updateHistoryButtons();
  }

  public synchronized void newWindow() {
    Xplorer xp = new Xplorer();
    // The history list is copied, so the new window's back and forward steps are independent; the
    // address list is passed as is and stays shared.
    xp.setHistory( new ArrayList( history ), history_pointer );
    xp.setNavigationList( history_list );
    xp.show();
    // The new window then loads the address this window currently shows, if there is one.
    if (jComboBox1.getSelectedItem() != null)
      xp.load( (String) jComboBox1.getSelectedItem() );
  }

  /**
   * Only the pointer moves here. Selecting the entry fires the combo listener, which loads it, and
   * when the page arrives addToHistory finds the address equal to the current entry and adds
   * nothing.
   */
  public void back() {
    if (history_pointer > 0) {
      history_pointer--;
      jComboBox1.setSelectedItem( history.get( history_pointer ) );
      updateHistoryButtons();
    }
  }

  public void forward() {
    if (history_pointer + 1 < history.size()) {
      history_pointer++;
      jComboBox1.setSelectedItem( history.get( history_pointer ) );
      updateHistoryButtons();
    }
  }

  /**
   * Reloads the shown address; because it matches the current history entry, the history is left
   * unchanged.
   */
  public void refresh() {
    load( (String) jComboBox1.getSelectedItem() );
  }

  public void home() {
    load(home);
  }

  public synchronized void loadProperties( String location ) {
    // Detached for the whole method, so that swapping the model and setting selections do not
    // start loads; the finally block attaches it again exactly once.
    jComboBox1.removeActionListener(listener);
    try {
      File file = new File( location );
      if (file.exists()) {
        DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
        // the settings file needs no DTD; refuse one to keep external entities out
        try {
          fact.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch ( ParserConfigurationException unsupported ) { }
        DocumentBuilder build = fact.newDocumentBuilder(); 
        Document dom = build.parse( file );
        // Expects the first home element to contain text. If it is missing, the resulting
        // exception goes to exception(), and none of the settings after it are applied.
        home = dom.getElementsByTagName( "home" ).item(0).getFirstChild().getNodeValue();
        NodeList uris = dom.getElementsByTagName( "uri" );
        history_list = new LiveList();
        for (int i = 0; i < uris.getLength(); i++) {
          // Addresses keep their document order, and a fresh list replaces the current one.
          history_list.add( i, uris.item(i).getFirstChild().getNodeValue() );
        }

        NodeList lastOpened = dom.getElementsByTagName( "lastOpened" );
        if (lastOpened.getLength() > 0 && 
           lastOpened.item(0).getFirstChild() != null) {
          try {
            // The last opened file only pre-selects the chooser; a null pointer exception while
            // setting it is ignored, so the remaining settings still load.
            jFileChooser1.setSelectedFile( new File( lastOpened.item(0).getFirstChild().getNodeValue() ) );
          } catch ( NullPointerException hack ) { }
        }

        setNavigationList( history_list ); 
        NodeList extensions = dom.getElementsByTagName( "extension" );
        if (extensions.getLength() > 0) {
          for (int i = 0; i < extensions.getLength(); i++) {
            // Extension class names are appended to the static list, which saveProperties writes
            // back unchanged.
            initializers.add( DomUtil.getText( extensions.item(i) ) );
          }
        }
        // Runs each listed extension against this window once the list has been read.
        initializeExtensions();
      }
    } catch ( Exception ex ) {
      exception(ex);
    } finally {
      jComboBox1.removeActionListener(listener);
      jComboBox1.addActionListener(listener);
    }
  }

  /**
   * Server certificates accepted in sslHandling. The keystore is static, so one store serves every
   * window.
   */
  static KeyStore store;
   
  /**
   * Kept in the working directory and written by saveProperties before the settings file.
   */
  static File store_file = new File( ".xkeystore" );

  static {
    // Loaded once per process. When the file is missing, or loading it fails, the store starts
    // empty so sslHandling can still add certificates.
    try { 
      store = KeyStore.getInstance( "JKS" );
      if (store_file.exists()) {
        FileInputStream in = new FileInputStream( store_file );
        try {
          store.load( in, "changeit".toCharArray() );
        } finally {
          try {
            in.close();
          } catch ( IOException ignored ) { }
        }
      } else
        store.load( null, "changeit".toCharArray() );
    } catch ( Exception ex ) {
      ex.printStackTrace();
      try {
        store.load( null, "changeit".toCharArray() );
      } catch ( Exception none ) { }
    }
  }
  
  /**
   * Writes the keystore first and the settings XML second. Any failure stops at that point and is
   * reported, so a keystore write error also leaves the settings file unwritten.
   */
  public synchronized void saveProperties( String location ) {
    try {
   
      FileOutputStream storeOut = new FileOutputStream( store_file );
      try {
        store.store( storeOut, 
         "changeit".toCharArray() );
      } finally {
        storeOut.close();
      }

      DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
      DocumentBuilder build = fact.newDocumentBuilder(); 
      Document document = build.newDocument();
      // Document layout: a root holding home, a history element with one uri per address, an
      // optional lastOpened file path, then one extension element per class name. loadProperties
      // reads these elements by tag name.
      Element root = document.createElement("xplorer");
      document.appendChild( root );
      Element element = document.createElement( "home" );
      element.appendChild( document.createTextNode( home ) );
      root.appendChild(element);
      element = document.createElement( "history" );
      root.appendChild(element);
      for (int i = 0; i < history_list.size(); i++) {
        Element uriElement = document.createElement( "uri" );
        uriElement.appendChild( document.createTextNode( (String) history_list.get(i) ) );
        element.appendChild( uriElement );
      }

      if (jFileChooser1.getSelectedFile() != null) {
        element = document.createElement( "lastOpened" );
        element.appendChild( document.createTextNode(
        jFileChooser1.getSelectedFile().getAbsolutePath() ) );
        root.appendChild( element );
      }

      for (int i = 0; i < initializers.size(); i++) {
        element = document.createElement( "extension" );
        element.appendChild( document.createTextNode( 
        (String) initializers.get(i) ) );
        root.appendChild( element );
      }
      FileOutputStream out = new FileOutputStream(location);
      OutputFormat format = 
          new OutputFormat();
      format.setIndenting( true );
      XMLSerializer serializer =
       new XMLSerializer( out, format );
      serializer.serialize( document );
      out.flush();
      out.close();
    } catch ( Exception ex ) {
      exception(ex);
    }
  }

  /**
   * Each listed class is loaded through the context class loader, and its public static initialize
   * method taking an Xplorer is called with this window. A failing extension is printed and the
   * loop goes on to the next.
   */
  public void initializeExtensions() {
    for (int i = 0; i < initializers.size(); i++) {
      try {
        Class clazz = 
          Thread.currentThread().getContextClassLoader().
            loadClass((String) initializers.get(i));
        // invoke is called with a null target, so initialize must be static. The Xplorer class is
        // looked up once and cached in xplorerClass.
        Method method = 
          clazz.getMethod( "initialize", 
            new Class[] { xplorerClass==null?(xplorerClass = 
          classForName("com.novell.xforms.xplorer.Xplorer")):xplorerClass } );
        method.invoke(null, new Object[] { this } );
     } catch ( Exception error ) {
       error.printStackTrace();
     }
    }
  }

  /**
   * Gives callers the button that imagerunner animates.
   */
  public synchronized  JButton getRunningButton() {
    return jButton4;
  }
  
  private ProcessorTab getTabForProcessor(XFormsProcessor processor) {
    return (ProcessorTab) map.get(processor);
  }

  /**
   * Shifts the tab-index mapping down past the removed tab. Example: with tabs 0, 1 and 2,
   * removing 1 moves the processor for key 2 to key 1 and deletes key 2. The key removed is
   * order.size()-1, read before order shrinks, so it is the old last index.
   */
  private synchronized void removeTab( int tab ) {
    map.remove(order.get(tab));
    for (int i = tab + 1; i < order.size(); i++) {
      tabToProcessor.put(new Integer(i-1), tabToProcessor.get(new Integer(i)));
    }
    tabToProcessor.remove(new Integer(order.size()-1));
    map.remove( order.remove( tab ) );
    // The change listener is detached while tabs disappear and selection changes; setActive at the
    // end picks the new active processor explicitly.
    tabpane.removeChangeListener(changeListener);
    tabpane.removeTabAt(tab);
    // When one processor is left, the tab pane is dropped. Its remaining tab is taken out, and
    // that panel goes back into jPanel1 directly.
    if (order.size() == 1) {
      jPanel1.removeAll();
      tabpane.removeTabAt(0);
      jPanel1.add("Center", getTabForProcessor(
        (XFormsProcessor) order.get(0)).panel);
    } else {
      tabpane.setSelectedIndex(Math.max(0,tab-1));
    }
    tabpane.addChangeListener(changeListener);
    // The processor of the tab before the removed one becomes active, or the first one when tab 0
    // was removed.
    setActive((XFormsProcessor) order.get(Math.max(0,tab-1)));
  }

  /**
   * Registers this window as the processor's listener and with the submission watcher. It then
   * lays out by processor count: one goes straight into jPanel1, the second switches to a tab pane
   * holding both, and later ones are appended as tabs. The new processor becomes active.
   */
  final synchronized ProcessorTab createProcessorTab(XFormsProcessor processor) {
    ProcessorTab tab = new ProcessorTab(processor);
    processor.addXFormsProcessorListener( this );
    order.add( processor );
    map.put( processor, tab );

    submit_watcher.addProcessor(processor);
    
    if (map.size() == 1) {
      jPanel1.add( "Center", tab.panel );
    } else if (map.size() == 2) {
      jPanel1.removeAll();
      // The tab pane and its right-click Remove menu are created only once; when a second
      // processor comes back later, the pane is reused.
      if (tabpane == null) {
        tabpane = new JTabbedPane();
        final JPopupMenu menu = new JPopupMenu();
        JMenuItem remove = new JMenuItem("Remove");
        menu.add(remove);
        remove.addActionListener(
          new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
              removeTab(tabpane.getSelectedIndex());
            }
          });
       
        tabpane.addMouseListener(
          new MouseAdapter() {
            // Some systems raise the popup trigger on press, others on release.
            public void mousePressed( MouseEvent event ) {
              mouseReleased( event );
            }

            public void mouseReleased( MouseEvent event ) { 
              if (event.isPopupTrigger()) {
                menu.show( (Component) event.getSource(), event.getX(), event.getY() );
              }
            }
          });
      }

      tabpane.removeChangeListener(changeListener);
      jPanel1.add( "Center", tabpane );
      // Going from one processor to two, every existing processor is added again as a tab, so each
      // gets a new title number and a fresh index entry.
      for (int i = 0; i < order.size(); i++) {
        ProcessorTab t = getTabForProcessor((XFormsProcessor) order.get(i));
        tabpane.addTab( "Processor "+ 
         (++tabcount), t.panel );
        tabToProcessor.put(new Integer(i), (XFormsProcessor) order.get(i));
      }
      // Selection happens while the change listener is detached; setActive at 1270 then activates
      // the new processor explicitly.
      tabpane.setSelectedIndex(order.size()-1);
      tabpane.addChangeListener(changeListener);
    } else {
      tabpane.removeChangeListener(changeListener);
      tabpane.addTab( "Processor "+ 
        (++tabcount), tab.panel );
      tabToProcessor.put(new Integer(order.size() - 1), (XFormsProcessor) 
        order.get(order.size() - 1));
      tabpane.setSelectedIndex(order.size()-1);
      tabpane.addChangeListener(changeListener);
    } 
    setActive( tab.processor );
    return tab;
  }

  public XFormsProcessor getActive() {
    return active_processor;
  }

  private synchronized void setActive( XFormsProcessor pro ) {
    // The outgoing tab keeps its history list by reference already, so only its pointer needs
    // saving.
    if (active_processor != null) {
      ProcessorTab oldTab = getTabForProcessor(active_processor);
      if (oldTab != null)
      oldTab.history_pointer = history_pointer;
    }
    active_processor = pro;
    ProcessorTab tab = getTabForProcessor(active_processor);
    // The incoming tab's history and pointer become the window's, which also refreshes the back
    // and forward buttons.
    setHistory( tab.history, tab.history_pointer );
    jComboBox1.removeActionListener( listener );
    // Shows the tab's current address, or an empty field when it has none, with the load listener
    // detached so nothing is reloaded.
    if (tab.history_pointer == -1) 
      jComboBox1.setSelectedItem( "" );
    else
      jComboBox1.setSelectedItem( tab.history.get(tab.history_pointer) );
    // Removing before adding leaves the listener registered exactly once, however it stood before.
    jComboBox1.removeActionListener( listener );
    jComboBox1.addActionListener( listener );
    if (instanceDialog != null) {
      instanceDialog.update( pro );
    }
  }

  /**
   * Works like newWindow, except that the new window loads the address carried by the event.
   */
  public synchronized void pageInNewWindow( XFormsProcessorEvent event ) {
    Xplorer xp = new Xplorer();
    xp.setHistory( new ArrayList( history ), history_pointer );
    xp.setNavigationList( history_list );
    xp.show();
    xp.load( event.getURI().toString() );
  }

  /**
   * Turns the stack trace into text and shows it through exception(String).
   */
  public synchronized void exception( Exception ex ) {
    StringWriter out = new StringWriter();
    ex.printStackTrace( new PrintWriter(out) );
    try {
      out.close();
      exception(out.toString());
    } catch (Exception e) {
    }
  }

  /**
   * Runs later on the event thread. The text goes to the tab of whichever processor is active at
   * that moment, replacing its page with a read-only, scrolled text area. It also resets the
   * cursor and stops the animation.
   */
  public synchronized void exception( final String ex ) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        ProcessorTab tab = getTabForProcessor(getActive());
        tab.exceptionArea.setOpaque(true);
        tab.exceptionArea.setEditable( false );
        tab.exceptionArea.setText( ex );
        tab.exceptionArea.setCaretPosition( 0 );
        // last is the component currently in the panel's centre; it is removed first so that only
        // one view is shown.
        if (tab.last != null) { tab.panel.remove( tab.last ); }
        tab.last = tab.scrollPane;
        tab.panel.add( tab.last, "Center" );
        getContentPane().setCursor(
          Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        imagerunner.done();
        validate(); 
        repaint();
      }
    });
  }
  
  /**
   * Ignored while another load is running in this window, so a second request made during a load
   * does nothing. The combo box stays disabled until doneLoading runs. On success, doneLoading
   * comes through pageLoaded; each failure branch below calls it directly.
   */
  public synchronized void load( final String uri ) { 
    if (!isloading) {
      jComboBox1.setEnabled( false );
      isloading = true; 
      Runnable loader = new Runnable() {
        public void run() {
          try { 
            imagerunner.startup();
            // Detached so that showing the address does not call load again; doneLoading attaches
            // it again.
            jComboBox1.removeActionListener( listener );
            jComboBox1.setSelectedItem( uri );
            getActive().process( uri );
          } catch ( URINotFoundException e ) {
            exception( uri + " failed to load." );
            doneLoading();
          } catch ( XFormsException xe ) {
            // The message comes from the nested cause when there is one. A parser error shows the
            // parser's message. Any other cause adds a Reason line only when its message is not
            // empty, for example "x.xml failed to load.\nReason: ...".
            Throwable cause = xe.getNestedException();
            if (cause == null) {
              cause = xe; 
            }
            if (cause instanceof SAXException) {
              SAXException sax = (SAXException) cause;  
              exception( uri + " failed to load: \n  " + sax.getMessage() );
            } else {
              String error = uri + " failed to load.";
              if (cause.getMessage() != null && 
                !"".equals(cause.getMessage())) {
                error += ("\nReason: " + cause.getMessage());
              }
              exception( error );
            }
            doneLoading();
          } catch ( Exception ex ) {
            Xplorer.this.getContentPane().setCursor(
             Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            exception( ex );
            doneLoading();
          }
        }
      };
      // A daemon thread keeps the window responsive during processing and does not keep the VM
      // alive after the windows are gone.
      Thread thread = new Thread( loader );
      thread.setDaemon( true );
      thread.start();
    }
  }

  private synchronized void doneLoading() {
    // Re-posts itself to the event thread, so the flag and the combo box are only changed there.
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          doneLoading();
        }
      });
      return;
    }
    isloading = false;
    jComboBox1.removeActionListener( listener );
    jComboBox1.addActionListener( listener );
    jComboBox1.setEnabled( true );
  }

  /**
   * The handler runs on the event thread, and doneLoading runs after it even if rendering throws.
   */
  public synchronized void pageLoaded( final XFormsProcessorEvent event ) {
    if (SwingUtilities.isEventDispatchThread()) {
      try {
       handlePageLoaded(event);
      } finally {
        doneLoading();
      }
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          try {
            handlePageLoaded(event);
          } finally {
            doneLoading();
          }
        }
      });
    }
  }
  
  private void handlePageLoaded( XFormsProcessorEvent event ) {
    jComboBox1.removeActionListener( listener );
    getContentPane().setCursor(
     Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    XFormsProcessor processor = (XFormsProcessor) event.getSource();
    // Records the address in the loading processor's own history, which may belong to an inactive
    // tab.
    addToHistory( processor, event.getURI().toString() );
    if ( getActive() == processor) {
    jComboBox1.setSelectedItem( event.getURI().toString() );
    // An index of -1 means the address is not yet in the combo list. It is then added and
    // selected, and the text selection is cleared.
    if (jComboBox1.getSelectedIndex() == -1) { 
      jComboBox1.addItem( event.getURI().toString() );
      jComboBox1.setSelectedItem( event.getURI().toString() );
      ((JTextField) jComboBox1.getEditor().getEditorComponent()).setSelectionEnd(-1);
      ((JTextField) jComboBox1.getEditor().getEditorComponent()).setSelectionStart(-1);
    }
    }

    instanceDialog.update( (XFormsProcessor) event.getSource() );
    if (source_dialog != null) { 
      source_dialog.setProcessor( (XFormsProcessor) event.getSource() );
    }

    // Open source external is only enabled for file: addresses, which jMenuItem4ActionPerformed
    // can turn into local paths.
    jMenuItem4.setEnabled( event.getURI().toString().startsWith("file:") );
    jButton3.setEnabled( true );
    jMenuItem10.setEnabled( jButton3.isEnabled() );
    // Rendering happens only when no model reported errors; otherwise doError has already shown
    // the errors. If render throws, exception posts its text to run after this method, so it then
    // replaces the panel added here when this processor is active.
    if ( doError(processor) ) {
      SwingRenderer renderer = new SwingRenderer();
      try {
        renderer.render( processor.getUI(), processor.getDocument() );
      } catch ( Exception ex ) {
        exception(ex);
      }

      ProcessorTab tab = getTabForProcessor(processor);
      ui = processor.getUI();
      if (tab.last != null) {
        tab.panel.remove( tab.last );
      }
      // The rendered panel replaces whatever was shown before: a previous page or error text.
      tab.panel.add ( tab.last = renderer.getPanel(), "Center" );
      jComboBox1.removeActionListener( listener );    
      jComboBox1.addActionListener( listener );

      validate(); repaint();
      imagerunner.done();
      getContentPane().setCursor(
        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
  }

  /**
   * Load start, warnings and submissions need no action in this window.
   */
  public void pageLoadBegin(XFormsProcessorEvent event) {
  }

  /**
   * Collects the errors of every non-null model into one text block. Example: a model with 2
   * errors adds a line "Model m had 2 errors", a dashed line, one line per error and a closing
   * dashed line. The text is shown and false returned; with no errors, or no models, it returns
   * true.
   */
  private synchronized boolean doError( XFormsProcessor processor ) {
    StringBuffer xpathErrors = new StringBuffer();
    Model[] models = processor.getModels();
    for (int i = 0; i < models.length; i++) {
      if (models[i] != null && models[i].hadErrors()) {
        String[] errors = models[i].getErrors();
        xpathErrors.append( MessageFormat.format( "Model {0} had {1} errors\n------------",
          new Object[] { models[i].toString(), new Integer(errors.length) } ) );
        for (int j = 0; j < errors.length; j++) {
          xpathErrors.append("\n");
          xpathErrors.append(errors[j]);
        }
        xpathErrors.append("\n------------\n\n");
      }
    }
    if (xpathErrors.length() > 0) {
      exception( xpathErrors.toString() );
      return false;
    }
    return true;
  }

  public synchronized void error( XFormsProcessorEvent event, String error ) {
    // Shows the collected errors of the event's processor.
    doError( (XFormsProcessor) event.getSource() );
  }

  public synchronized void warning( XFormsProcessorEvent event, String warning ) {
  }

  /**
   * Lets the built UI call back into this window, for example through showMessage.
   */
  public void pageAUIBuilded( XFormsProcessorEvent event, UI aui ) {
    aui.setContainerInteraction(this);
  }

  public void showMessage( String caption, String message, String level ) {
    // Only the level "modal" blocks. Any other level, including null, gets a non-modal information
    // dialog with an empty title.
    if ("modal".equals(level)) {
      JOptionPane.showMessageDialog(this, message );
    } else {
      JOptionPane jo = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE);
      JDialog d = jo.createDialog(this, "");
      d.setModal( false );
      d.show();
    }
  }

  AuthenticationDialog authenticationDialog = new AuthenticationDialog( this );

  /**
   * Static and shared by every window. Keys are "url:realm" and values are "user:password".
   * saveProperties does not write them out.
   */
  static TreeMap realms = new TreeMap();

  /**
   * The response depends on the failed-attempt count. At 0, cached credentials are sent if there
   * are any. At 1, cached ones are sent, or the user is asked and the answer cached when a name
   * was given. At 2 and 3 the user is always asked, and a cancel is reported. At 4 or more the
   * request is cancelled.
   */
  public void authenticate( XFormsAuthenticationEvent authentication ) {
    String key = authentication.getURL()+":"+authentication.getRealm();
    if (authentication.getFailedAttemps() == 0) {
      if (realms.containsKey(key)) {
        String credentials = (String) realms.get( key );
        // Split at the first colon, so the password keeps any colons of its own: "ann:pa:ss" gives
        // the user "ann" and the password "pa:ss".
        authentication.setAuthentication(
          credentials.substring(0, credentials.indexOf( ':' )),
          credentials.substring(credentials.indexOf( ':' ) + 1, credentials.length()));
      }
    } else if (authentication.getFailedAttemps() == 1) {
      if (realms.containsKey(key)) {
        String credentials = (String) realms.get( key );
        authentication.setAuthentication(
          credentials.substring(0, credentials.indexOf( ':' )),
          credentials.substring(credentials.indexOf( ':' ) + 1, credentials.length()));
      } else {
        authenticationDialog.authenticate( authentication );
        if (authentication.getUserName() != null) {
          realms.put( key, authentication.getUserName()+":"+authentication.getPassword() ); 
        }
      }
    } else if (authentication.getFailedAttemps() > 1 && 
               authentication.getFailedAttemps() < 4) {
      authenticationDialog.authenticate( authentication );
      if (!authentication.isCancel()) {
        realms.put( key, authentication.getUserName()+":"+authentication.getPassword() );
      } else {
        exception("401 Authentication failed");
      }
    } else {
      authentication.doCancel();
      exception("401 Authentication failed");
    }
  }

  CertificateDialog cdialog = new CertificateDialog( this ); 

  public void sslHandling( XFormsSSLEvent event ) {
    switch( event.getAction() ) {
      // Only action code 0 is handled; any other code returns without accepting.
      case 0: {
        Certificate[] certs = event.getCertificateChain();
        boolean all = true;
        try {
          // Certificates already in the store are passed over. Each unknown one is shown to the
          // user, and accepted ones are stored under their issuer name. The first rejection ends
          // the loop, and the chain is accepted only if nothing was rejected and no keystore error
          // occurred.
          for (int i = 0; all && i < certs.length; i++) {
            if (store.getCertificateAlias(certs[i]) == null) {
              if (cdialog.showCertificate( (X509Certificate) certs[i] )) { 
                store.setCertificateEntry(((X509Certificate)certs[i]).getIssuerDN().getName(), certs[i]);
              } else all = false;
            }
          }
        } catch ( KeyStoreException keyEx ) {
          all = false;
        }
        if (all) {
          event.doAccept();
        }
      }
    }
  }
  public void submission( XFormsSubmitEvent event ) {
  }

  /**
   * Combo box editor whose text field completes addresses through a LookAhead.
   */
  static class Editor extends BasicComboBoxEditor {
    final Xplorer xplorer;

    public Editor( Xplorer xplorer, LookAhead head ) { 
      this.xplorer = xplorer;
      // editor is the field inherited from BasicComboBoxEditor; replacing it makes the combo box
      // use this text field.
      editor = new NavigationTextField(0, head);
      editor.setBorder( null ); 
      editor.addKeyListener( new KeyAdapter() {       
        public synchronized void keyPressed( KeyEvent evt ) {
          // Ctrl+Enter opens the typed address in a new processor tab
          if ( evt.getKeyCode() == KeyEvent.VK_ENTER 
           && evt.getModifiers() == KeyEvent.CTRL_MASK) {
            String val = editor.getText();
            XFormsProcessor pros = new XFormsProcessor();
            // The new processor becomes active, so the following load goes into it. If a load is
            // already running, the tab is still created but the load is ignored.
            Editor.this.xplorer.createProcessorTab(pros);
            Editor.this.xplorer.load( val );
          }
        }
      });
    }
  }

  class LookAhead implements NavigationTextField.TextLookAhead {
    /**
     * Returns the first address in the window's current history_list that starts with the typed
     * text, or null when none does. An empty key matches the first entry.
     */
    public String doLookAhead( String key ) {
      for (int i = 0; i < history_list.size(); i++) {
        if (((String) history_list.get(i)).startsWith(key)) {
          return (String) history_list.get(i);
        }
      }
      return null;
    }
  }

  /**
   * Per-processor state: its history and pointer, kept while the tab is inactive, and the panel it
   * shows. last is the component now in that panel's centre, a rendered page or the error scroll
   * pane, removed before anything replaces it.
   */
  static class ProcessorTab {
    public ProcessorTab( XFormsProcessor processor ) { 
      this.processor = processor;
      panel = new JPanel( new BorderLayout() );
    }

    public ArrayList history = new ArrayList();
    public int history_pointer = -1; 
    public JComponent last;
    public JPanel panel;
    /**
     * One text area and scroll pane per tab, reused for every error message.
     */
    public JTextArea exceptionArea = new JTextArea();
    public JScrollPane scrollPane = 
      new JScrollPane( exceptionArea, 
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
    public XFormsProcessor processor;
  }

  static Class xplorerClass;
  
  /**
   * Turns a missing class into an error rather than a checked exception, so initializeExtensions
   * can use it inline.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
