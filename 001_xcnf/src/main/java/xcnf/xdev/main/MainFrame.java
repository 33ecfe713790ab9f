/*
 * Builds the developer tool's main window. A left column holds one button per row of a button
 * model, and a desktop pane beside it hosts the view frames those buttons open. The constructor
 * first builds the components, then in admin mode syncs the application from the combo box, then
 * fills the buttons with doUpdate, and only then adds the menu bar. doUpdate reads the model of
 * myCnfButtonFrame, which buildCnfButtonFrame creates on demand and doComboChange clears whenever
 * the application changes. The Extras menu starts export, import and RMI actions, all against the
 * shared context.
 */
package xcnf.xdev.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.dacPackage.DacComboBox;
import xcnf.rmi.XcnfRmi;
import xcnf.swing.SwingWorkers;
import xcnf.swing.XJButton;
import xcnf.utilsPackage.CtrlButton;
import xcnf.utilsPackage.Utilities;
import xcnf.utilsPackage.VerticalFlowLayout;
import xcnf.xdev.view.XcnfExport;
import xcnf.xdev.view.XcnfImport;
import xcnf.xdev.view.XmlViewImport;

import alriren.swing.WindowsListManager;

class MainFrame extends AbstractMainFrame {

  private static final long serialVersionUID = 1L;
  /**
   * File name offered to the export when all views are written out.
   */
  private static final String XVIEW_ALL_EXPORT_DEFAULT_NAME = "xcnf-views.txt";
  /**
   * Shared view context passed to every generator, import, export and RMI call made from this
   * window.
   */
  protected final ViewContext context;
  /**
   * Current application name. It is used as the window title, as the combo's first selection and
   * as the APP_NAME filter when the button frame is built; doComboChange replaces it.
   */
  private String myName;
  /**
   * Fixed at construction. Outside admin mode, the button labelled "Buttons" is left out of the
   * column.
   */
  private final boolean myAdmin;
  private JPanel leftPanel;
  private final JPanel selectPanel = new JPanel();
  private final JPanel viewButtonPanel = new JPanel();
  private final JPanel cmdButtonPanel = new JPanel();
  private final JButton updateButton = new XJButton();
  private JComboBox<String> myCombo;
  private final Color color = new Color(180, 255, 255);
  private final Color bColor = new Color(100, 255, 255);
  /**
   * Frame whose model supplies the view buttons. Null means the next doUpdate must build it again.
   */
  private ViewFrame myCnfButtonFrame = null;
  /**
   * Created in initComponents and added in makeMenuBar, so initComponents must run before the menu
   * bar is made.
   */
  private JMenu windowMenu;

  MainFrame(final String name, final boolean admin, final ViewContext ctx) {
    myName = name;
    context = ctx;
    myAdmin = admin;
    initComponents(admin);
    if (admin) {
      // Reads the combo's actual selection into myName and Global.appName. The selection can
      // differ from name when name was not among the combo's items.
      doComboChange();
    }
    // myCnfButtonFrame is still null here, so this first call builds the button frame before
    // filling the column.
    doUpdate();
    // Comes after initComponents because makeMenuBar adds windowMenu, which is created there; pack
    // then sizes the window around the desktop's preferred size.
    setJMenuBar(makeMenuBar());
    pack();
  }

  private JMenuBar makeMenuBar() {
    final JMenuBar menuBar = new JMenuBar();
    menuBar.add(createExtrasMenu());
    menuBar.add(createJavaHelpMenu());
    // The glue pushes the window menu to the right end of the bar.
    menuBar.add(Box.createHorizontalGlue());
    menuBar.add(windowMenu);
    return menuBar;
  }

  /**
   * Each item hands its work to one of the do methods or to XcnfRmi. The two import items treat
   * cancellation and interruption as a silent abort and report only an ExecutionException through
   * Global.err.
   */
  private JMenu createExtrasMenu() {
    final JMenu menu = new JMenu("Extras");
    menu.setMnemonic('E');
    JMenuItem menuItem = new JMenuItem("XView-All-Export");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        MainFrame.this.doXViewAllExport();
      }
    });
    menu.add(menuItem);

    menuItem = new JMenuItem("XView-All-Import");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          MainFrame.this.doXViewAllImport();
        } catch (final CancellationException | InterruptedException e1) {
          // do nothing
        } catch (final ExecutionException ex) {
          Global.err("XView-All-Import", ex);
        }
      }
    });
    menu.add(menuItem);

    menuItem = new JMenuItem("XML-Import");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          // The import is wrapped as a cancellable task that returns null, so its failures arrive
          // here as an ExecutionException.
          SwingWorkers.doInBackgroundCancellable(input -> {
            MainFrame.this.doViewImport();
            return null;
          });
        } catch (final CancellationException | InterruptedException e1) {
          // do nothing
        } catch (final ExecutionException ex) {
          Global.err("XML-Import", ex);
        }
      }
    });
    menu.add(menuItem);

    menuItem = new JMenuItem("Publish rmi");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        XcnfRmi.publish();
      }
    });
    menu.add(menuItem);

    menuItem = new JMenuItem("Connect rmi");
    menuItem.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        XcnfRmi.reconnect(context, true);
      }
    });
    menu.add(menuItem);

    return menu;
  }

  /**
   * The help set is loaded from javahelp/xdev.hs relative to this class's package. If HelpSet
   * throws HelpSetException, the menu holds only the Info item.
   */
  private JMenu createJavaHelpMenu() {
    final JMenu menu = new JMenu("Hilfe");
    menu.setMnemonic('H');
    final URL hsURL = getClass().getResource("javahelp/xdev.hs");
    try {
      JMenuItem menuItem = new JMenuItem("XDeveloper-Hilfe", KeyEvent.VK_X | ActionEvent.ALT_MASK);
      final HelpSet hs = new HelpSet(null, hsURL);
      final HelpBroker mainHB = hs.createHelpBroker();
      // The listener opens the broker's help viewer for the component that fired the event.
      menuItem.addActionListener(new CSH.DisplayHelpFromSource(mainHB));
      menu.add(menuItem);
      menu.addSeparator();
    } catch (final HelpSetException e1) {
      // no help set: the help item is left out
    }
    // The Info item shows the program's name and version.
    JMenuItem menuItem = new JMenuItem("Info", 102);
    final ActionListener info = new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        JOptionPane.showMessageDialog(MainFrame.this, "XCNF-Developer\nVersion " + Global.getImplementationVersion(),
            "Info", JOptionPane.INFORMATION_MESSAGE);
      }
    };
    menuItem.addActionListener(info);
    menu.add(menuItem);

    return menu;
  }

  protected void doXViewAllExport() {
    final XcnfExport xcnfExport = new XcnfExport(context);
    xcnfExport.doExport(XVIEW_ALL_EXPORT_DEFAULT_NAME);
  }

  /**
   * The checked exceptions are left to the Extras menu listener, which separates cancellation from
   * real failures.
   */
  protected void doXViewAllImport() throws CancellationException, ExecutionException, InterruptedException {
    final Frame parentFrame = Utilities.getParentFrame(this);
    final XcnfImport xcnfImport = new XcnfImport(context, parentFrame);
    // The parent frame is taken from the window hierarchy of this frame.
    xcnfImport.doImport(true, true);
  }

  /**
   * Runs inside the cancellable task started by the XML-Import item.
   */
  protected void doViewImport() {
    final XmlViewImport xmlViewImport = new XmlViewImport(context);
    xmlViewImport.setRenumberButtons(true);
    xmlViewImport.doImport(Utilities.getParentFrame(this));
  }

  /**
   * Lays out the left column: the application selector in the north and the Update button in the
   * south, both only in admin mode, with the view buttons in the center. The desktop fills the
   * rest. The desktop is then registered with ViewFrame and this window with Global.
   */
  private void initComponents(final boolean admin) {
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent evt) {
        // Closing the main window disposes it with its view frames; MainAdmin then destroys the
        // context and ends the JVM, the OSGi Activator stops the framework (windowClosed).
        dispose();
      }
    });
    selectPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    leftPanel = new JPanel();
    leftPanel.setLayout(new BorderLayout());
    if (admin) {
      // The selector lists rows of the XApplication view through its APP_NAME parameter. Any
      // failure while setting it up ends the JVM with status -1, so admin mode never runs without
      // it.
      final DacComboBox mySelector = new DacComboBox(context);
      try {
        mySelector.setViewName("XApplication");
        mySelector.parseParams("APP_NAME");
        mySelector.init();
      } catch (final Exception exc) {
        Global.err("can't init selector", exc);
        System.exit(-1);
      }
      // The cast relies on the selector's component being a combo of strings, which doComboChange
      // reads back as a String.
      myCombo = (JComboBox<String>) mySelector.getJComponent();
      myCombo.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // The name is updated first, which clears the cached button frame, so doUpdate then
          // rebuilds the buttons for the new application.
          MainFrame.this.doComboChange();
          MainFrame.this.doUpdate();
        }
      });
      selectPanel.setBackground(color);
      selectPanel.add(myCombo);
      leftPanel.add(selectPanel, BorderLayout.NORTH);
    }


    viewButtonPanel.setBackground(color);
    viewButtonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    viewButtonPanel.setLayout(new VerticalFlowLayout());
    leftPanel.add(viewButtonPanel, BorderLayout.CENTER);
    if (admin) {
      updateButton.setBackground(bColor);
      updateButton.setText("Update");
      // Update re-reads the rows of the cached button model. The frame itself is rebuilt only
      // after an application change or a click on the XButton view.
      updateButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent evt) {
          MainFrame.this.doUpdate();
        }
      });
      cmdButtonPanel.setBackground(color);
      cmdButtonPanel.add(updateButton);
      leftPanel.add(cmdButtonPanel, BorderLayout.SOUTH);
    }
    final Container c = getContentPane();
    c.setLayout(new BorderLayout());
    final JDesktopPane desktop = new JDesktopPane();
    desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
    // Preferred size of 700 by 550 pixels that pack uses for the desktop area.
    desktop.setPreferredSize(new Dimension(700, 550));
    desktop.setBackground(Color.white);
    windowMenu = new JMenu("Fenster");
    final JMenuItem menuItem = new JMenuItem("Anordnen...");
    windowMenu.add(menuItem);
    // The manager tracks the desktop's internal frames in the window menu; "Anordnen..." asks it
    // to arrange them.
    final WindowsListManager windowsListManager = new WindowsListManager(desktop, windowMenu).init();
    menuItem.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(final ActionEvent e) {
        windowsListManager.doArrange();

      }
    });
    c.add(leftPanel, BorderLayout.WEST);
    c.add(desktop, BorderLayout.CENTER);

    // Set before the constructor's doUpdate builds the first view frame.
    ViewFrame.setDesktop(desktop);
    setTitle(myName);
    // the application selector only exists in admin mode
    if (myCombo != null) {
      myCombo.setSelectedItem(myName);
    }
    Global.setMainFrame(this);
  }

  /**
   * Does nothing when the selection equals the current name; Objects.equals also covers a null
   * selection. Otherwise it publishes the new name and drops the cached button frame.
   */
  void doComboChange() {
    final String name = (String) myCombo.getSelectedItem();
    if (!Objects.equals(myName, name)) {
      myName = name;
      Global.appName = myName;
      myCnfButtonFrame = null;
    }
  }

  /**
   * The button model is read for its BUTTON_LABEL, VIEW_NAME and PANE_POS columns. The column is
   * cleared and refilled in pane-position order. Any exception, including a null frame left by a
   * failed build, goes to Global.err, leaving the panel as far as it got.
   */
  protected void doUpdate() {
    try {
      if (myCnfButtonFrame == null) {
        buildCnfButtonFrame();
      }
      final IViewModel model = myCnfButtonFrame.getViewModel();
      final int labelIndex = model.findColumn("BUTTON_LABEL");
      final int viewIndex = model.findColumn("VIEW_NAME");
      final int posIndex = model.findColumn("PANE_POS");
      viewButtonPanel.removeAll();
      final int rows = model.getRowCount();
      // pane position -> model row
      final int[] map = new int[rows];
      // PANE_POS must hold each value 0 to rows-1 exactly once. For example, positions 2, 0, 1
      // give map [1, 2, 0], so the buttons show rows 1, 2, 0. A value outside that range throws,
      // and a duplicate leaves some slot at 0.
      for (int i = 0; i < rows; i++) {
        map[((Integer) model.getValueAt(i, posIndex)).intValue()] = i;
      }
      for (int i = 0; i < rows; i++) {
        final String label = (String) model.getValueAt(map[i], labelIndex);
        if (MainFrame.this.myAdmin || !label.equals("Buttons")) {
          final String view = (String) model.getValueAt(map[i], viewIndex);
          final CtrlButton button = new CtrlButton();
          button.setBackground(bColor);
          button.setText(label);
          // The action command carries the view name that viewButtonAction opens.
          button.setActionCommand(view);
          button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
              final CtrlButton b = (CtrlButton) evt.getSource();
              // Clicks that CtrlButton reports as a double click are ignored; the control key
              // state is passed on with the others.
              if (b.isDoubleClick()) {
                return;
              }
              MainFrame.this.viewButtonAction(evt, b.isControlDown());
            }
          });
          viewButtonPanel.add(button);
          viewButtonPanel.invalidate();
        }
      }
      // Lays the window out again after the buttons were replaced.
      validate();
    } catch (final Exception exc) {
      Global.err(exc);
    }
  }

  /**
   * The XButton command rebuilds the button frame from the database and shows it. That replaces
   * myCnfButtonFrame, so the next Update reads the new model. Any other command is a view name:
   * ViewFrameGenerator finds or creates its frame, and a null result shows nothing.
   */
  private void viewButtonAction(final ActionEvent evt, final boolean controlDown) {
    final String cmd = evt.getActionCommand();
    JInternalFrame frame = null;
    try {
      if (cmd.equals("XButton")) {
        buildCnfButtonFrame();
        myCnfButtonFrame.setVisible(true);
      } else {
        final ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
        vfg.viewName(cmd);
        frame = vfg.findMakeViewFrame(null, controlDown);
        if (frame != null) {
          frame.setVisible(true);
        }
      }
    } catch (final Exception exc) {
      Global.err(exc);
    }
  }

  /**
   * Generates the XApplication panel and, through its "Buttons" link, an XButton model without
   * data attached to it as detail. Each application row is then selected in turn, and its detail
   * rows are loaded and saved.
   */
  private void buildCnfButtonFrame() {
    try {
      final ViewPanelGenerator vpg = ViewPanelGenerator.generator(context);
      vpg.viewName("XApplication");
      final IViewPanel p = vpg.generateViewPanel();
      p.init();
      final LinkDesc[] lds = p.getLinkDescs();
      final LinkDesc ld = LinkDesc.getByName(lds, "Buttons");
      final IViewModel buttonModel = ViewModelGenerator.generator(context).viewName("XButton")
          .masterModel(p.getViewModel(), ld).noData().generateViewModel();
      final JTable table = p.getJTable();
      final int rows = table.getRowCount();
      for (int i = 0; i < rows; i++) {
        table.setRowSelectionInterval(i, i);
        buttonModel.setMasterRows();
        buttonModel.refresh(null);
        buttonModel.save(true);
      }
      // Detaches the master so that the next refresh is filtered only by the current application.
      buttonModel.setMasterModel(null, null);
      // Doubles single quotes so the name stays one SQL literal; A'B becomes 'A''B'. A null name
      // yields the filter APP_NAME='null'.
      final String appName = myName == null ? null : myName.replace("'", "''");
      buttonModel.refresh("APP_NAME='" + appName + "'");
      final ViewFrameGenerator vfg = ViewFrameGenerator.generator(context);
      vfg.setViewModel(buttonModel, buttonModel.getViewDesc());
      // The frame is created but not shown. On failure the error is reported and myCnfButtonFrame
      // keeps its old value.
      myCnfButtonFrame = vfg.generateViewFrame();
    } catch (final Exception e) {
      Global.err(e);
    }
  }
}
