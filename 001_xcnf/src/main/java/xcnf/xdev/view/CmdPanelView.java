/*
 * Provides the command panel under a table of view descriptors, with buttons that act on the
 * selected rows. The buttons preview a view's structure or data, rebuild or upgrade the column,
 * key, table and access descriptor rows derived from a view's query, and generate index and
 * constant classes. Others export and import definitions and data, build a "-diff" comparison
 * view, and search and replace through descriptor text. Most actions read the selection from
 * myViewPanel's JTable, find model columns by name with findColumn, and write through further view
 * models built by the generator classes. The upgrade path runs buildQuery first, which sets
 * myDbSpec and myWhereClause, and then parses the query metadata into myTables and myColumns,
 * which the later steps read; so myCurrentRow must be set before upgradeColumns runs.
 */
package xcnf.xdev.view;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewContexts;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.StdFunc;
import xcnf.cnfViewPackage.TabbedViewPanel;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.cnfViewPackage.ViewProperties;
import xcnf.cnfViewPackage.XViewDialog;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.exportPackage.XmlViewExport;
import xcnf.importPackage.CmpView;
import xcnf.keyListPackage.KeyListManager;
import xcnf.mainPackage.VariableManager;
import xcnf.parserPackage.SqlColumnDesc;
import xcnf.parserPackage.SqlParser;
import xcnf.parserPackage.SqlSplitter;
import xcnf.parserPackage.SqlTableDesc;
import xcnf.swing.SwingWorkers;
import xcnf.swing.XJButton;
import xcnf.swing.XJLabel;
import xcnf.util.FileTools;
import xcnf.util.PropertyUtilities;
import xcnf.utilsPackage.Utilities;
import xcnf.utilsPackage.VerticalFlowLayout;
import xcnf.xdev.gen.MetaDataGenerator;
import xcnf.xdev.main.Environment;
import xcnf.xfilterPackage.FilterModel;
import xcnf.xfilterPackage.FilterPanel;
import xcnf.xml.xde.export.ViewDataExport;
import xcnf.xml.xde.imports.RowImporter;
import xcnf.xml.xde.imports.ViewDataImport;
import xcnf.xml.xde.imports.ViewDataImports;
import xcnf.xml.xde.imports.ViewModelFiller;

/**
 * Keeps the state of one upgrade run in fields rather than in parameters, so the upgrade steps for
 * one row must run one after another and finish before the next row starts.
 */
public final class CmdPanelView extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    /**
     * First character of the platform's file separator property, for example '/' on Unix and '\\'
     * on Windows; every path built here uses it.
     */
    private static final char FILE_SEPARATOR = System.getProperty("file.separator").charAt(0);

    /**
     * Relative Java source root with its slashes swapped for the platform separator, for example
     * "src\main\java" on Windows.
     */
    private static final String DEFAULT_PATH_TO_JAVA_SRC = "src/main/java".replace('/', FILE_SEPARATOR);

    /**
     * File name proposed for an XDE export of several rows, and the name proposed when choosing a
     * file to import.
     */
    private static final String VIEW_DATA_EXPORT_FILENAME = "viewDataExport.xde";

    private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Table row being upgraded. buildColumns and the Upgrade loop set it; getViewName,
     * upgradeColumns, setContainsWhere and buildQuery's callers read it instead of taking a row
     * argument.
     */
    int myCurrentRow;

    /**
     * Name of the view being upgraded, read from the VIEW_NAME cell at myCurrentRow; every filter
     * and update statement of the upgrade steps is built from it.
     */
    private String myViewName;

    /**
     * Parser results for the current view query, keyed by table synonym and by result column name;
     * each upgradeColumns call replaces them before upgradeSystem and upgradeAccess read them.
     */
    private Map<String, SqlTableDesc> myTables;
    private Map<String, SqlColumnDesc> myColumns;

    private JButton showButton;
    private JButton dataButton;
    private JButton renameButton;
    private JButton generateButton;
    private JButton expButton;
    private JButton upgradeButton;
    private JButton newUpgradeButton;
    private JButton buildButton;
    private JButton xmlExportButton;
    private JButton makeDiffButton;
    private JButton setFilterButton;
    private JButton remFilterButton;
    private JButton setPasteButton;
    private JButton remPasteButton;
    private JButton searchButton;

    /**
     * Shared by all instances and loaded on the first upgradeColumns call only; holds the
     * type-default rules that getDefaultType scans.
     */
    private static IViewModel myDefaultTypeModel;
    /**
     * XCNF_KEY rows of the current view ordered by TABLE_SYN, so rows with the same table synonym
     * are adjacent when upgradeSystem walks them.
     */
    private IViewModel myKeyModel;
    /**
     * Column positions in myKeyModel, set by upgradeSystem and read later by isTableWriteable and
     * upgradeAccess, which therefore need upgradeSystem to have run first.
     */
    private int myKeyTableSynIndex;
    private int myKeyWriteKeyIndex;
    /**
     * Column positions in the XCNF_COLUMN model, cached by setDefaultTypes just before setType
     * reads them.
     */
    private int myDataSizeIndex;
    private int myDataPrecisionIndex;
    private int myDataScaleIndex;
    private int myDataTypeIndex;
    /**
     * Key list loaded together with myDefaultTypeModel; getDefaultType loads it again when it is
     * still null.
     */
    private IKeyList myKeyList;

    /**
     * Set as a side effect of getTableOwner, from the second column of the first matching owner
     * row, or empty when none matched; setDbMeta reads it right after calling getTableOwner.
     */
    private String myTableName;
    /**
     * Raw SRC_PACKAGE cell of the row last passed to getClassPath; generateClasses skips the row
     * when it is null.
     */
    private String mySrcPackage;
    /**
     * Package actually used: mySrcPackage, or the VIEW_PACKAGE variable (default
     * "xcnf.viewClassPackage") when the cell is null or "*".
     */
    private String myResolvedSrcPackage;
    /**
     * Where part of the query last split by buildQuery; upgradeColumns stores CONTAINS_WHERE as
     * true when it is non-empty.
     */
    private String myWhereClause;
    /**
     * Text after "--@" on the first line of VQ1, or null when the query has no such line;
     * analyseDbSpec reads it as name/target pairs.
     */
    private String myDbSpec;
    /**
     * Two-slot result reused by every analyseDbSpec call, so each call overwrites what the
     * previous one returned; upgradeSystem copies both values out at once.
     */
    private final String[] myResult = new String[2];

    /**
     * Satellite returned by the last search dialog, passed back into the next openDialog call.
     */
    private IViewSatellite mySearchSat;

    @Override
    public void init() {
        // Lays out three button rows and wires each button to one action; it dereferences
        // myViewPanel for the selection listener, so the panel must already be attached.
        setLayout(new VerticalFlowLayout());
        showButton = new XJButton();
        showButton.setText("Show");
        showButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Previews with Global.isOnline forced off; the finally block restores the saved
                // value even when showView throws.
                final boolean onlineSave = Global.isOnline;
                Global.isOnline = false;
                try {
                    showView();
                } finally {
                    Global.isOnline = onlineSave;
                }
            }
        });

        dataButton = new XJButton();
        dataButton.setText("Data");
        dataButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                showData();
            }
        });

        JButton bootButton = new XJButton();
        bootButton.setText("Boot");
        bootButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {

                // Opens one fixed view with a fixed filter and without selecting its first row; it
                // does not use the table selection.
                final ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
                vfg.viewName("GEW_MST")
                        .viewModifier(new IViewDescModifier() {
                            @Override
                            public void modifyViewDesc(ViewDesc viewDesc) {
                                viewDesc.selectFirst = false;
                            }
                        })
                        .andWhere("MST_NR = 2005");
                final ViewFrame fr = vfg.generateViewFrame();
                fr.setVisible(true);
            }
        });

        // Rename casts myViewPanel to ViewPanelView, so this button only works when the panel is
        // of that type.
        renameButton = new XJButton();
        renameButton.setText("Rename");
        renameButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                ((ViewPanelView) myViewPanel).rename();
            }
        });

        generateButton = new XJButton();
        generateButton.setText("Generate");
        generateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                generate();
            }
        });

        expButton = new XJButton();
        expButton.setText("Export");
        expButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                exportView();
            }
        });

        xmlExportButton = new XJButton();
        xmlExportButton.setText("XML-Export");
        xmlExportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                xmlExportView();
            }
        });

        JButton importButton = new XJButton();
        importButton.setText("Import");
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                importViews();
            }
        });

        buildButton = new XJButton();
        buildButton.setText("Build");
        buildButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                String message = "Wollen Sie wirklich die Spalten-Deskriptoren neu erzeugen?";
                Object[] options = { "OK", "Abbrechen" };
                int answer = JOptionPane.showOptionDialog(buildButton, message, "Achtung",
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                // Index 1 is "Abbrechen". Closing the dialog returns -1, which also stops the
                // build; only "OK" (index 0) lets it go ahead.
                if (answer != 0) {
                    return;
                }
                // Pending edits are saved before buildColumns deletes the column rows, and saved
                // again afterwards so the VIEW_KEYS and CONTAINS_WHERE cells written into the
                // table reach the database.
                try {
                    myViewPanel.getViewModel().save(true);
                } catch (Exception exc1) {
                    Global.err("can't save view descriptor model", exc1);
                }
                JTable t = myViewPanel.getJTable();
                int row = t.getSelectedRow();
                // Build is enabled only for a single selection; narrowing the selection to the
                // first selected row leaves exactly the row that buildColumns reads with
                // getSelectedRow.
                t.setRowSelectionInterval(row, row);
                buildColumns();
                try {
                    myViewPanel.getViewModel().save(true);
                } catch (Exception exc2) {
                    Global.err("can't save view descriptor model", exc2);
                }
                // Marks the selection as changed on the enclosing tabbed panel, when there is one,
                // after the descriptors were rebuilt.
                TabbedViewPanel tvp = (TabbedViewPanel) myViewPanel.getTvp();
                if (tvp != null) {
                    tvp.setSelectionChanged(true);
                }
            }
        });

        upgradeButton = new XJButton();
        upgradeButton.setText("Upgrade");
        upgradeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Runs in a cancellable background worker inside a transaction of the panel's
                    // context. Failures inside are wrapped with a message and surface here as
                    // ExecutionException, which is reported; cancellation and interruption are
                    // only logged.
                    SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(getViewPanel()
                            .getViewContext()) {
                        @Override
                        public Void applyInTransaction(Void input) throws InterruptedException, Exception {
                            try {
                                getViewPanel().getViewModel().save(true);
                            } catch (Exception e) {
                                throw new Exception("can't save view descriptor model", e);
                            }
                            final IViewModel m = getViewPanel().getViewModel();
                            final int vnIndex = m.findColumn("VIEW_NAME");
                            final int pIndex = m.findColumn("PROPERTIES");
                            final int[] selected = getViewPanel().getJTable().getSelectedRows();
                            // Each selected row is stored in myCurrentRow first because
                            // upgradeColumns reads the field, then its properties are upgraded,
                            // the model is saved and generation may follow.
                            for (final int element : selected) {
                                myCurrentRow = element;
                                upgradeColumns();
                                final String viewName = (String) m.getValueAt(myCurrentRow, vnIndex);
                                try {
                                    ViewProperties.upgradeProperties(getViewContext(), viewName, m, myCurrentRow,
                                            pIndex);
                                } catch (Exception e) {
                                    throw new Exception("can't upgrade properties", e);
                                }
                                try {
                                    getViewPanel().getViewModel().save(true);
                                } catch (Exception e) {
                                    throw new Exception("can't save view descriptor model", e);
                                }
                                // Generation only happens when the xcnf.autogen system property is
                                // set to something other than "0" and the row's GENERATE_CONSTANTS
                                // is true.
                                checkGenerate(m, myCurrentRow);
                            }
                            final TabbedViewPanel tvp = (TabbedViewPanel) getViewPanel().getTvp();
                            if (tvp != null) {
                                tvp.setSelectionChanged(true);
                            }
                            return null;
                        }
                    });
                } catch (CancellationException | InterruptedException ignored) {
                    logger.debug("ignored", ignored);
                } catch (ExecutionException e) {
                    Global.err("upgrade", e);
                }
            }
        });

        newUpgradeButton = new XJButton();
        newUpgradeButton.setText("New upgrade");
        newUpgradeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(getViewPanel()
                            .getViewContext()) {
                        @Override
                        public Void applyInTransaction(Void input) throws InterruptedException, Exception {
                            // The selection is saved first and restored last, around the model
                            // save and refreshSelected, so the same rows stay selected after the
                            // upgrade.
                            getViewPanel().saveSelection();
                            final IViewModel m = getViewPanel().getViewModel();
                            final int viewNameIndex = m.findColumn("VIEW_NAME");
                            m.save(true);
                            final int[] selected = getViewPanel().getJTable().getSelectedRows();
                            // One UpgradeDesc is shared by all selected views, while each view
                            // gets its own Upgrade instance.
                            final UpgradeDesc ud = new UpgradeDesc();
                            for (final int element : selected) {
                                final String viewName = (String) m.getValueAt(element, viewNameIndex);
                                final Upgrade u = new Upgrade(getViewContext());
                                u.newUpgrade(viewName, ud);
                            }
                            getViewPanel().refreshSelected();
                            getViewPanel().restoreSelection();
                            return null;
                        }
                    });
                } catch (CancellationException | InterruptedException ignored) {
                    logger.debug("ignored", ignored);
                } catch (ExecutionException e) {
                    Global.err("upgrade", e);
                }
            }
        });

        JPanel topPanel = new JPanel();
        // A label whose text is painted in the panel's background color, so it only takes up space
        // at the left of the row.
        JLabel emptyLabelLeft = new XJLabel("123");
        emptyLabelLeft.setForeground(topPanel.getBackground());
        topPanel.add(emptyLabelLeft); // hack...

        topPanel.add(showButton);
        topPanel.add(dataButton);
        topPanel.add(renameButton);
        topPanel.add(generateButton);
        topPanel.add(expButton);
        topPanel.add(upgradeButton);

        makeDiffButton = new XJButton();
        makeDiffButton.setText("Make diff");
        makeDiffButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                makeDiff();
            }
        });

        setFilterButton = new XJButton();
        setFilterButton.setText("Set filter");
        setFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                setFilter();
            }
        });

        remFilterButton = new XJButton();
        remFilterButton.setText("Rem filter");
        remFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                remFilter();
            }
        });

        setPasteButton = new XJButton();
        setPasteButton.setText("Set paste");
        setPasteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                setPaste();
            }
        });

        remPasteButton = new XJButton();
        remPasteButton.setText("Set importable");
        remPasteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // The paste descriptor is cleared first so the model save inside setImportable
                // also writes the cleared PASTE_DESC.
                remPaste();
                setImportable();
            }
        });

        JButton importPlusButton = new XJButton();
        importPlusButton.setText("Import ++");
        importPlusButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                importPlusViews();
            }
        });

        searchButton = new XJButton();
        searchButton.setText("Search");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                search();
            }
        });

        final JButton xdeExportButton = new XJButton("XDE-Export");
        xdeExportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // I/O and export failures are shown as an error instead of escaping the event
                    // handler.
                    xdeExport();
                } catch (IOException | ViewDataExport.ExportException exc) {
                    Global.err("Export fehlgeschlagen", exc);
                }
            }
        });
        final JButton xdeImportButton = new XJButton("XDE-Import");
        xdeImportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Import failures, including wrapped background errors, are shown as an error.
                    xdeImport();
                } catch (ViewDataImport.ImportException exc) {
                    Global.err("Import fehlgeschlagen", exc);
                }
            }
        });

        emptyLabelLeft = new XJLabel("123");
        emptyLabelLeft.setForeground(topPanel.getBackground());
        JPanel middlePanel = new JPanel();
        middlePanel.add(emptyLabelLeft); // hack...

        middlePanel.add(setFilterButton);
        middlePanel.add(remFilterButton);
        middlePanel.add(setPasteButton);
        middlePanel.add(remPasteButton);

        middlePanel.add(importPlusButton);

        JPanel bottomPanel = new JPanel();
        bottomPanel.add(buildButton);
        bottomPanel.add(searchButton);

        bottomPanel.add(importButton);
        bottomPanel.add(xmlExportButton);
        bottomPanel.add(newUpgradeButton);
        bottomPanel.add(xdeExportButton);
        bottomPanel.add(xdeImportButton);

        JButton adjustSortButton = new XJButton();
        adjustSortButton.setText("Adjust sort");
        adjustSortButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                adjustSortierung();
            }
        });

        JButton upgradeVersionButton = new XJButton();
        upgradeVersionButton.setText("Upgrade version");
        upgradeVersionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                try {
                    // Runs CmpView.test on the panel's context and reports any exception.
                    CmpView.test(getViewContext());
                } catch (Exception exc) {
                    Global.err("can't upgrade version", exc);
                }
            }
        });
        bottomPanel.add(upgradeVersionButton);
        // Added to the middle row after the bottom row was filled; FlowLayout places them after
        // the buttons already there.
        middlePanel.add(makeDiffButton);
        middlePanel.add(adjustSortButton);

        add(topPanel);
        add(middlePanel);
        add(bottomPanel);

        final JTable t = myViewPanel.getJTable();
        t.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // Events fired while the user is still dragging are skipped, so the buttons are
                // updated once per finished selection.
                if (event.getValueIsAdjusting()) {
                    return;
                }
                enableButtons();
            }
        });

    }

    private final void generate() {
        // The saved selection is restored after each step so generateClasses acts on the same rows
        // that generateIndex received.
        myViewPanel.saveSelection();
        generateIndex();
        myViewPanel.restoreSelection();
        generateClasses();
        myViewPanel.restoreSelection();
    }

    final void checkGenerate(final IViewModel m, final int row) {
        // Off unless the xcnf.autogen property is set to a value other than "0".
        final String gen = System.getProperty("xcnf.autogen", "0");
        if ("0".equals(gen)) {
            return;
        }
        final Boolean generate = (Boolean) m.getValueAt(row, m.findColumn("GENERATE_CONSTANTS"));
        if (!generate.booleanValue()) {
            return;
        }
        // generate() acts on the table's current selection, not only on the row passed in.
        generate();
    }

    /**
     * For each selected view, loads the XCNF_LINK rows whose MASTER_VIEW is that view and
     * renumbers PANE_POS in model order, for example three links become 0, 1 and 2. A view whose
     * model cannot be built is reported and skipped, and save failures are reported per view.
     */
    private final void adjustSortierung() {
        final JTable t = myViewPanel.getJTable();
        final int[] selected = t.getSelectedRows();
        final IViewModel m = myViewPanel.getViewModel();
        final int viewNameIndex = m.findColumn("VIEW_NAME");
        for (final int element : selected) {
            final String viewName = (String) m.getValueAt(element, viewNameIndex);
            final ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
            vmg.viewName("XCNF_LINK");
            vmg.andWhere("MASTER_VIEW = '" + viewName + "'");
            IViewModel mm = null;
            try {
                mm = vmg.generateViewModel();
            } catch (final Exception exc) {
                Global.err("can't make model " + viewName);
                continue;
            }
            final int sortIndex = mm.findColumn("PANE_POS");
            if (sortIndex == -1) {
                Global.err("can't find column PANE_POS");
            }
            final int rows = mm.getRowCount();
            for (int j = 0; j < rows; j++) {
                mm.setValueAt(j, j, sortIndex);
            }
            try {
                mm.save(true);
            } catch (Exception exc) {
                Global.err("can't save model " + viewName, exc);
            }
        }
    }

    private final void enableButtons() {
        final JTable t = myViewPanel.getJTable();
        final int[] selected = t.getSelectedRows();
        // Nothing selected disables both groups; one row enables both; two or more rows enable
        // only the buttons that loop over getSelectedRows.
        switch (selected.length) {
        case 0:
            setSingleViewButtonsEnabled(false);
            setMultiViewButtonsEnabled(false);
            break;
        case 1:
            setSingleViewButtonsEnabled(true);
            setMultiViewButtonsEnabled(true);
            break;
        default:
            setSingleViewButtonsEnabled(false);
            setMultiViewButtonsEnabled(true);
            break;
        }
    }

    /**
     * These buttons act through getSelectedRow, which sees one row only.
     */
    private void setSingleViewButtonsEnabled(boolean enabled) {
        showButton.setEnabled(enabled);
        dataButton.setEnabled(enabled);
        renameButton.setEnabled(enabled);
        buildButton.setEnabled(enabled);
        makeDiffButton.setEnabled(enabled);
        setFilterButton.setEnabled(enabled);
        remFilterButton.setEnabled(enabled);
        setPasteButton.setEnabled(enabled);
        remPasteButton.setEnabled(enabled);
    }

    /**
     * These buttons act on every row from getSelectedRows.
     */
    private void setMultiViewButtonsEnabled(boolean enabled) {
        generateButton.setEnabled(enabled);
        expButton.setEnabled(enabled);
        upgradeButton.setEnabled(enabled);
        xmlExportButton.setEnabled(enabled);
        searchButton.setEnabled(enabled);
    }

    /**
     * Opens the selected view in structure mode: its query is replaced by buildQuery's "1=0" form
     * so no rows return, noData is set, and insert, delete, commit and layout functions plus the
     * rights flags are switched on so the layout can be edited.
     */
    private final void showView() {
        int row = myViewPanel.getJTable().getSelectedRow();
        if (row == -1) {
            return;
        }

        // Besides returning the query, buildQuery sets myDbSpec and myWhereClause; it returns null
        // when VQ1 is empty.
        final String query = buildQuery((IViewModel) myViewPanel.getJTable().getModel(), row);
        IViewModel model = (IViewModel) myViewPanel.getJTable().getModel();
        int index = model.findColumn("VIEW_NAME");
        String viewName = (String) model.getValueAt(row, index);
        try {
            ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
            vfg.viewName(viewName).viewModifier(new IViewDescModifier() {
                @Override
                public void modifyViewDesc(ViewDesc viewDesc) {
                    viewDesc.query = query;
                    viewDesc.selectFirst = false;
                    viewDesc.viewable = true;
                    StdFunc.setBoth(viewDesc, StdFunc.INSERT);
                    StdFunc.setBoth(viewDesc, StdFunc.DELETE);
                    StdFunc.setBoth(viewDesc, StdFunc.COMMIT);
                    StdFunc.setBoth(viewDesc, StdFunc.LAYOUT);

                    viewDesc.cTableRight = true;
                    viewDesc.cMaskRight = true;
                    viewDesc.layoutRight = true;
                    viewDesc.stdButtons = true;
                    viewDesc.containsWhere = true;
                }
            });
            vfg.noData();
            ViewFrame vf = vfg.generateViewFrame();
            vf.setVisible(true);
        } catch (Exception exc) {
            Global.err("can't create view " + viewName, exc);
        }
    }

    /**
     * Opens the selected view with its stored definition and data; generateViewFrame may return
     * null, in which case nothing is shown.
     */
    private final void showData() {
        int row = myViewPanel.getJTable().getSelectedRow();
        if (row == -1) {
            return;
        }

        IViewModel model = (IViewModel) myViewPanel.getJTable().getModel();
        int index = model.findColumn("VIEW_NAME");
        String viewName = (String) model.getValueAt(row, index);
        try {
            ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
            vfg.viewName(viewName);
            ViewFrame vf = vfg.generateViewFrame();
            if (vf != null) {
                vf.setVisible(true);
            }
        } catch (Exception exc) {
            Global.err("can't create view " + viewName, exc);
        }
    }

    private void buildColumns() {
        // Both delete statements run on one connection and are committed together, or rolled back
        // together when either fails.
        final String[] ds = new String[2];

        // Sets the shared row field that getViewName and upgradeColumns read.
        myCurrentRow = myViewPanel.getJTable().getSelectedRow();
        if (myCurrentRow == -1) {
            return;
        }
        myViewName = getViewName();

        ds[0] = "delete from XCNF_COLUMN where view_name='" + myViewName + "'";
        ds[1] = "delete from XCNF_COLUMN_CAP where view_name='" + myViewName + "'";

        final DbConnDesc connDesc = getViewContext().getDbConnDesc();
        // The counter lives outside the try so the error can name the failing statement, for
        // example ds[1] when the XCNF_COLUMN_CAP delete fails after the first succeeded.
        int i = 0;
        try (Connection conn = connDesc.getConnection(); Statement stmt = Statements.createUpdateStatement(conn)) {
            for (; i < ds.length; i++) {
                stmt.executeUpdate(ds[i]);
            }
            connDesc.commit();
        } catch (SQLException sqle) {
            connDesc.rollback();
            Global.err("Problem with: '" + ds[i] + "'", sqle);
            return;
        }
        // After the deletion every query column is new to upgradeColumns, so all of them get
        // default types and default access flags.
        upgradeColumns();
    }

    private String getViewName() {
        // Reads from the JTable's model at myCurrentRow, so callers must set that field first.
        IViewModel model = (IViewModel) myViewPanel.getJTable().getModel();
        int index = model.findColumn("VIEW_NAME");
        return (String) model.getValueAt(myCurrentRow, index);
    }

    /**
     * Loads the shared type defaults once, loads this view's key rows, runs the view query in its
     * "1=0" form to get only result metadata, parses it, and then runs upgradeSystem,
     * upgradeAccess and upgradeKeys in that order. Any failure is reported and returns early,
     * leaving the later steps undone for this row.
     */
    final void upgradeColumns() {
        myViewName = getViewName();
        logger.trace("Upgrading {} ...", myViewName);
        // Loaded once for all instances; myKeyList is only set in this branch, so a later instance
        // finds it null and getDefaultType loads it on demand.
        if (myDefaultTypeModel == null) {
            final ViewContext ctx = getViewContext();
            ViewPanelGenerator vpg = ViewPanelGenerator.generator(ctx);
            try {
                vpg.viewName("XCNF_TYPE_DEFAULT");
                vpg.andWhere("GUELTIG IS NOT NULL");
                myDefaultTypeModel = vpg.generateViewModel();
                myKeyList = ctx.getInstance(KeyListManager.class).getKeylist("XSL_TTYPES");
            } catch (Exception exc) {
                Global.err("can't generate/get view model/key list", exc);
                return;
            }
        }

        try {
            ViewPanelGenerator generator = ViewPanelGenerator.generator(getViewContext());
            generator.viewName("XCNF_KEY");
            generator.andWhere("VIEW_NAME = '" + myViewName + "'");
            // Ordering by TABLE_SYN keeps rows of one table together, which upgradeSystem relies
            // on to insert one XCNF_TABLE row per synonym.
            generator.addOrderBy("TABLE_SYN");
            myKeyModel = generator.generateViewModel();
        } catch (Exception exc) {
            Global.err("can't create key model", exc);
            return;
        }

        // The "1=0" condition added by buildQuery makes the query return no rows, so executing it
        // only yields the result set metadata.
        final String query = buildQuery((IViewModel) myViewPanel.getJTable().getModel(), myCurrentRow);

        try (final Connection conn = getViewContext().getDbConnDesc().getConnection();
                final Statement stmt = Statements.createQueryStatement(conn);
                final ResultSet rsMetaData = stmt.executeQuery(query)) {
            final ResultSetMetaData meta = rsMetaData.getMetaData();
            // Throws on duplicate column names, which the outer catch reports as a failed view
            // query.
            final String[] columns = buildColumnArray(meta);
            try {
                final SqlParser p = new SqlParser(query, meta);
                p.parse();
                p.resolve();
                myTables = p.getTables();
                myColumns = p.getColumns();

                boolean containsWhere = false;
                if (myWhereClause != null && !myWhereClause.isEmpty()) {
                    containsWhere = true;
                }
                // CONTAINS_WHERE is true exactly when the query has a non-empty where part.
                setContainsWhere(containsWhere);
            } catch (Exception exc) {
                Global.err("can't parse view query", exc);
                return;
            }
            // upgradeSystem must run first: it resolves the key rows and sets the key column
            // positions that upgradeAccess and isTableWriteable use.
            upgradeSystem(columns);
            upgradeAccess(columns);
            upgradeKeys(myCurrentRow);
        } catch (Exception e) {
            Global.err("can't execute view query", e);
            return;
        }
    }

    /**
     * Writes the flag into both the table model cell and the xcnf_view row, using 'x' for true and
     * SQL null for false; the update runs on its own connection with no commit issued here.
     */
    private void setContainsWhere(boolean containsWhere) {
        final IViewModel m = myViewPanel.getViewModel();
        final int ind = m.findColumn("CONTAINS_WHERE");
        String value;
        if (containsWhere) {
            m.setValueAt(Boolean.TRUE, myCurrentRow, ind);
            value = "'x'";
        } else {
            m.setValueAt(Boolean.FALSE, myCurrentRow, ind);
            value = "null";
        }
        String cmd = "update xcnf_view set contains_where = " + value + " where view_name = '" + myViewName + "'";
        try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                Statement stmt = Statements.createUpdateStatement(conn)) {
            stmt.executeUpdate(cmd);
        } catch (SQLException e) {
            Global.err("can't update containsWhere", e);
        }

    }

    /**
     * Collects result column names in result order, converting JDBC's 1-based column numbers to a
     * 0-based array; a name seen twice, for example two columns aliased NAME, throws with that
     * name.
     */
    private String[] buildColumnArray(final ResultSetMetaData meta) throws Exception {
        final int count = meta.getColumnCount();
        final String[] columns = new String[count];
        final Set<String> ht = new TreeSet<>();
        for (int i = 0; i < count; i++) {
            final String columnName = meta.getColumnName(i + 1);
            if (ht.contains(columnName)) {
                throw new Exception("non-unique column: " + columnName);
            }
            ht.add(columnName);
            columns[i] = columnName;
        }
        return columns;
    }

    /**
     * Rebuilds the XCNF_TABLE rows from the key rows, resolves "*" placeholders in the key rows,
     * then syncs XCNF_COLUMN with the query columns: stale rows go, missing ones are added, and
     * existing rows get fresh types, result positions and database metadata. Any thrown exception
     * aborts before the models are saved.
     */
    private void upgradeSystem(final String[] columns) throws Exception {
        final IViewModel tableModel = ViewModelGenerator.generator(getViewContext()).viewName("XCNF_TABLE")
                .where("VIEW_NAME='" + myViewName + "'").generateViewModel();
        int rows = tableModel.getRowCount();
        // Deleting from the last row backwards keeps the indexes of rows not yet visited
        // unchanged.
        for (int i = rows - 1; i >= 0; i--) {
            tableModel.deleteRow(i);
        }

        // Synonym of the last inserted table row; starting at "" makes the first key row always
        // insert. For key rows A, A, B two table rows are inserted.
        String tableSyn = "";

        myKeyTableSynIndex = myKeyModel.findColumn("TABLE_SYN");
        myKeyWriteKeyIndex = myKeyModel.findColumn("WRITE_KEY");
        final int keyColumnSynIndex = myKeyModel.findColumn("COLUMN_SYN");
        final int keyDbColumnIndex = myKeyModel.findColumn("DB_COLUMN");
        final int keyRsIndexIndex = myKeyModel.findColumn("RS_INDEX");
        final int tableViewNameIndex = tableModel.findColumn("VIEW_NAME");
        final int tableTableSynIndex = tableModel.findColumn("TABLE_SYN");
        final int tableDbTableIndex = tableModel.findColumn("DB_TABLE");
        final int tableDbSchemaIndex = tableModel.findColumn("DB_SCHEMA");

        rows = myKeyModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final String csyn = (String) myKeyModel.getValueAt(i, keyColumnSynIndex);
            final SqlColumnDesc cd1 = myColumns.get(csyn);
            // Every key's COLUMN_SYN must be a query column, otherwise the upgrade stops here with
            // nothing saved.
            if (cd1 == null) {
                throw new Exception("can't find column syn " + csyn + " in query");
            }
            final Object dbColumn = myKeyModel.getValueAt(i, keyDbColumnIndex);
            // A "*" DB_COLUMN is replaced by the database column the parser found for that query
            // column.
            if ("*".equals(dbColumn)) {
                myKeyModel.setValueAt(cd1.dbColumn, i, keyDbColumnIndex);
            }
            myKeyModel.setValueAt(cd1.columnIndex, i, keyRsIndexIndex);
            Object tsyn = myKeyModel.getValueAt(i, myKeyTableSynIndex);
            // A "*" TABLE_SYN takes the parsed column's table synonym when there is one; otherwise
            // "*" is written back and then looked up as a synonym.
            if ("*".equals(tsyn)) {
                if (cd1.tableSyn != null) {
                    tsyn = cd1.tableSyn;
                }
                myKeyModel.setValueAt(tsyn, i, myKeyTableSynIndex);
            }
            if (!tableSyn.equals(tsyn)) {
                final SqlTableDesc td = myTables.get(tsyn);
                if (td == null) {
                    throw new Exception("can't find table syn " + tsyn + " in query");
                }
                final int index = tableModel.insertRow();
                tableModel.setValueAt(myViewName, index, tableViewNameIndex);
                tableModel.setValueAt(tsyn, index, tableTableSynIndex);
                tableModel.setValueAt(td.dbTable, index, tableDbTableIndex);
                tableModel.setValueAt(td.schema, index, tableDbSchemaIndex);
                tableSyn = (String) tsyn;
            }
        }
        // Only synonyms bound to a real database table are passed on to setDbMeta.
        List<SqlTableDesc> tables = new ArrayList<>();
        for (final SqlTableDesc td : myTables.values()) {
            if (td.dbTable != null) {
                tables.add(td);
            }
        }
        final SqlTableDesc[] tds = tables.toArray(new SqlTableDesc[tables.size()]);

        // Key and table rows are saved before the column model is built from the database.
        myKeyModel.save(true);
        tableModel.save(true);

        final IViewModel systemModel = ViewModelGenerator.generator(getViewContext()).viewName("XCNF_COLUMN")
                .where("VIEW_NAME='" + myViewName + "'").generateViewModel();
        // XCNF_COLUMN rows carry no profile, so no profile number is passed.
        final int[] newAtt = newAttributes(myViewName, (Integer) null, systemModel, columns);

        final int attributeIndex = systemModel.findColumn("COLUMN_NAME");
        final int dbColumnIndex = systemModel.findColumn("DB_COLUMN");
        final int tableSynIndex = systemModel.findColumn("TABLE_SYN");
        final int rsIndexIndex = systemModel.findColumn("RS_INDEX");
        final int sqlTypeIndex = systemModel.findColumn("SQL_TYPE");
        final int maskPaneIndex = systemModel.findColumn("MASK_PANE");
        final int selectPaneIndex = systemModel.findColumn("SELECT_PANE");
        final int noUpdateIndex = systemModel.findColumn("NO_UPDATE");

        rows = systemModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final String attributeName = (String) systemModel.getValueAt(i, attributeIndex);
            final SqlColumnDesc cd2 = myColumns.get(attributeName);
            if (cd2 == null) {
                throw new Exception("can't update " + attributeName);
            }
            // A column with no database column, such as a computed one, falls back to the "--@"
            // mapping; with "--@TOTAL T.AMT" the column TOTAL gets table synonym T and column AMT.
            if (cd2.dbColumn == null) {
                String[] result = analyseDbSpec(attributeName);
                if (result != null) {
                    cd2.tableSyn = result[0];
                    cd2.dbColumn = result[1];
                }
            }
            // NO_UPDATE is optional; when present and true, DB_COLUMN and TABLE_SYN keep their
            // hand-set values while SQL_TYPE and RS_INDEX are still refreshed.
            boolean update = true;
            if (noUpdateIndex != -1) {
                final Boolean noUpdate = (Boolean) systemModel.getValueAt(i, noUpdateIndex);
                update = !noUpdate.booleanValue();
            }
            if (update) {
                systemModel.setValueAt(cd2.dbColumn, i, dbColumnIndex);
                systemModel.setValueAt(cd2.tableSyn, i, tableSynIndex);
            }
            systemModel.setValueAt(cd2.sqlType, i, sqlTypeIndex);
            systemModel.setValueAt(cd2.columnIndex, i, rsIndexIndex);
        }

        // Runs after the loop because it matches rows by the TABLE_SYN and DB_COLUMN just written.
        setDbMeta(tds, systemModel);

        // Only rows just added by newAttributes lose their pane placement and get default types;
        // existing rows keep theirs.
        for (final int element : newAtt) {
            final String attributeName = (String) systemModel.getValueAt(element, attributeIndex);
            systemModel.setValueAt(null, element, maskPaneIndex);
            systemModel.setValueAt(null, element, selectPaneIndex);
            setDefaultTypes(systemModel, element, attributeName);
        }

        // Runs after setDbMeta so it can clear NOT_NULL values that setDbMeta set from the
        // database.
        adjustNotNull(systemModel);

        systemModel.save(true);
    }

    /**
     * Clears NOT_NULL on every row whose table synonym has no key row with WRITE_KEY set; a
     * NOT_NULL column from a table that is only read thus ends up false.
     */
    private void adjustNotNull(IViewModel systemModel) {
        final int cNotNullIndex = systemModel.findColumn("NOT_NULL");
        final int cTableSynIndex = systemModel.findColumn("TABLE_SYN");

        final int rows = systemModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final Boolean notNull = (Boolean) systemModel.getValueAt(i, cNotNullIndex);
            if (notNull.booleanValue()) {
                final String tableSyn = (String) systemModel.getValueAt(i, cTableSynIndex);
                if (!isTableWriteable(tableSyn)) {
                    systemModel.setValueAt(Boolean.FALSE, i, cNotNullIndex);
                }
            }
        }

    }

    /**
     * True when any key row with this synonym has WRITE_KEY set; a null synonym matches no row and
     * yields false.
     */
    private boolean isTableWriteable(final String tableSyn) {
        final int rows = myKeyModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final String ts = (String) myKeyModel.getValueAt(i, myKeyTableSynIndex);
            if (ts.equals(tableSyn)) {
                final Boolean writeKey = (Boolean) myKeyModel.getValueAt(i, myKeyWriteKeyIndex);
                if (writeKey.booleanValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each real table, resolves owner and name through getTableOwner, loads the XDbMeta rows
     * for them, and copies size, precision, scale and nullability into the column rows of that
     * synonym that have a DB_COLUMN. A failure to build a metadata model stops the remaining
     * tables too.
     */
    private void setDbMeta(SqlTableDesc[] tds, IViewModel systemModel) {
        for (final SqlTableDesc td : tds) {
            final String tableSyn = td.tableSyn;
            IViewModel metaModel;
            try {
                final String dbTable = td.dbTable;
                final String dbSchema = td.schema;
                final String tableOwner = getTableOwner(dbTable, dbSchema);

                final ViewModelGenerator generator = ViewModelGenerator.generator(getViewContext());
                generator.viewName("XDbMeta");
                // Uses myTableName as set by getTableOwner on the line before, not td.dbTable, so
                // these two calls must stay in this order.
                generator.where("DTC.TABLE_NAME='" + myTableName + "'"
                        + " and DTC.OWNER='" + tableOwner + "'");
                metaModel = generator.generateViewModel();
            } catch (Exception exc) {
                Global.err("can't create meta model", exc);
                return;
            }
            final int mColumnNameIndex = metaModel.findColumn("COLUMN_NAME");
            final int mDataLengthIndex = metaModel.findColumn("DATA_LENGTH");
            final int mDataPrecisionIndex = metaModel.findColumn("DATA_PRECISION");
            final int mDataScaleIndex = metaModel.findColumn("DATA_SCALE");
            final int mNullableIndex = metaModel.findColumn("NULLABLE");

            final int cDbTable = systemModel.findColumn("DB_TABLE");
            final int cDbSchema = systemModel.findColumn("DB_SCHEMA");
            final int cTableSynIndex = systemModel.findColumn("TABLE_SYN");
            final int cDbColumnIndex = systemModel.findColumn("DB_COLUMN");
            final int cDataSizeIndex = systemModel.findColumn("DATA_SIZE");
            final int cDataPrecisionIndex = systemModel.findColumn("DATA_PRECISION");
            final int cDataScaleIndex = systemModel.findColumn("DATA_SCALE");
            final int cNotNullIndex = systemModel.findColumn("NOT_NULL");

            final int sRows = systemModel.getRowCount();
            for (int k = 0; k < sRows; k++) {
                final String cTableSyn = (String) systemModel.getValueAt(k, cTableSynIndex);
                if (cTableSyn == null) {
                    continue;
                }
                if (!cTableSyn.equals(tableSyn)) {
                    continue;
                }
                final String dbColumn = (String) systemModel.getValueAt(k, cDbColumnIndex);
                if (dbColumn == null) {
                    continue;
                }
                // DB_TABLE and DB_SCHEMA are optional columns and are only written when the model
                // has them.
                if (cDbTable != -1) {
                    systemModel.setValueAt(td.dbTable, k, cDbTable);
                }
                if (cDbSchema != -1) {
                    systemModel.setValueAt(td.schema, k, cDbSchema);
                }
                // Looks up the database column by name; a column the metadata lacks is reported
                // and left unchanged.
                final int ind = metaModel.getRowByString(dbColumn, mColumnNameIndex);
                if (ind != -1) {
                    final Integer dataLength = (Integer) metaModel.getValueAt(ind, mDataLengthIndex);
                    final Integer dataPrecision = (Integer) metaModel.getValueAt(ind, mDataPrecisionIndex);
                    final Integer dataScale = (Integer) metaModel.getValueAt(ind, mDataScaleIndex);
                    final String nullable = (String) metaModel.getValueAt(ind, mNullableIndex);

                    systemModel.setValueAt(dataLength, k, cDataSizeIndex);
                    systemModel.setValueAt(dataPrecision, k, cDataPrecisionIndex);
                    systemModel.setValueAt(dataScale, k, cDataScaleIndex);

                    // Together with the next block, NOT_NULL ends as false for "Y" or a null
                    // NULLABLE, and true for any other value.
                    if (nullable != null && nullable.equals("Y")) {
                        systemModel.setValueAt(Boolean.FALSE, k, cNotNullIndex);
                    } else {
                        systemModel.setValueAt(Boolean.TRUE, k, cNotNullIndex);
                    }

                    if (nullable != null) {
                        if (nullable.equals("Y")) {
                            systemModel.setValueAt(Boolean.FALSE, k, cNotNullIndex);
                        } else {
                            systemModel.setValueAt(Boolean.TRUE, k, cNotNullIndex);
                        }
                    } else {
                        systemModel.setValueAt(Boolean.FALSE, k, cNotNullIndex);
                    }
                } else {
                    Global.err("can't get column " + dbColumn + " from db meta");
                }
            }
        }
    }

    /**
     * Looks up table rows owned by the connected user (upper-cased) or by the given schema, or
     * "PUBLIC" when none is given. The first match supplies the owner (column 0) and the table
     * name stored in myTableName (column 1). No match yields owner "" and myTableName ""; a null
     * table name returns "" and leaves myTableName as it was.
     */
    private String getTableOwner(String tableName, String dbSchema) {
        String schema;
        String pub;
        String owner = "";
        // An empty schema is treated like a missing one, so the lookup falls back to "PUBLIC".
        if (dbSchema != null && dbSchema.isEmpty()) {
            dbSchema = null;
        }
        if (tableName == null) {
            return owner;
        }
        final ViewContext context = getViewContext();
        schema = context.getDbConnDesc().getDbUser().toUpperCase();
        pub = dbSchema != null ? dbSchema : "PUBLIC";
        final ViewModelGenerator vmg = ViewModelGenerator.generator(context);
        vmg.viewName("XTableOwner");
        vmg.andWhere("(X.NAME_OWNER = '" + schema + "'" + " or X.NAME_OWNER = '" + pub + "')" + " and X.OBJECT_NAME = '" + tableName
                + "'");
        try {
            final IViewModel m = vmg.generateViewModel();
            if (m.getRowCount() > 0) {
                myTableName = (String) m.getValueAt(0, 1);
                owner = (String) m.getValueAt(0, 0);
            } else {
                myTableName = "";
            }
        } catch (Exception exc) {
            Global.err("can't get table owner for " + tableName, exc);
        }
        return owner;
    }

    /**
     * For each access profile row (TYPE=1, PROFILE_NR=0) syncs XCNF_COLUMN_CAP with the query
     * columns and fills the flags of new rows only. Any model that cannot be built, or a
     * newAttributes failure, returns and skips the remaining profiles.
     */
    private void upgradeAccess(final String[] columns) {
        final IViewModel profileModel;
        try {
            final ViewModelGenerator generator = ViewModelGenerator.generator(getViewContext());
            generator.viewName("XCNF_PROFILE");
            generator.where("TYPE=1");
            generator.andWhere("PROFILE_NR=0");
            profileModel = generator.generateViewModel();
        } catch (Exception exc) {
            Global.err("can't create access profile model", exc);
            return;
        }

        final int rowCount = profileModel.getRowCount();
        final int profileNrIndex = profileModel.findColumn("PROFILE_NR");

        for (int p = 0; p < rowCount; p++) {
            final Integer profileNr = (Integer) profileModel.getValueAt(p, profileNrIndex);

            final IViewModel accessModel;

            try {
                ViewModelGenerator generator = ViewModelGenerator.generator(getViewContext());
                generator.viewName("XCNF_COLUMN_CAP");
                generator.where("VIEW_NAME='" + myViewName + "'");
                generator.andWhere("PROFILE_NR=" + profileNr.intValue());
                accessModel = generator.generateViewModel();
            } catch (Exception exc) {
                Global.err("can't create access column model", exc);
                return;
            }

            final int attributeIndex = accessModel.findColumn("COLUMN_NAME");
            final int selectableIndex = accessModel.findColumn("READABLE");
            final int viewableIndex = accessModel.findColumn("VIEWABLE");
            final int editableIndex = accessModel.findColumn("EDITABLE");
            final int writeableIndex = accessModel.findColumn("WRITEABLE");

            int[] newAtt;
            try {
                newAtt = newAttributes(myViewName, profileNr, accessModel, columns);
            } catch (Exception exc) {
                Global.err("exception in newAttributes", exc);
                return;
            }
            for (final int element : newAtt) {
                final String attributeName = (String) accessModel.getValueAt(element, attributeIndex);
                final SqlColumnDesc cd = myColumns.get(attributeName);
                if (cd != null) {
                    // Finds a key row for the column's table synonym; -1 means the column's table
                    // has no key.
                    final int trow = myKeyModel.getRowByString(cd.tableSyn, myKeyTableSynIndex);
                    // vorhandene Feld für DbTableSyn?
                    accessModel.setValueAt(cd.dbColumn != null, element, selectableIndex);
                    accessModel.setValueAt(Boolean.TRUE, element, viewableIndex);
                    // != null => selektierbar
                    if (trow != -1) {
                        // vorhandene Tabelle bei Schlüssel?
                        final int value = cd.dbColumn != null ? 2 : 0;
                        accessModel.setValueAt(value, element, editableIndex);
                        accessModel.setValueAt(value, element, writeableIndex);
                    } else { // Feld kommt nicht von einem Schlüssel
                        accessModel.setValueAt(0, element, editableIndex);
                        accessModel.setValueAt(0, element, writeableIndex);
                    }
                } else {
                    Global.err("can't update " + attributeName);
                }
            }
            try {
                accessModel.save(true);
            } catch (Exception exc) {
                Global.err("can't save access model", exc);
            }
        }
    }

    /**
     * Encodes the offline key layout as one space-separated string in VIEW_KEYS. It holds the id
     * key count and indexes, the access descriptor count, and per descriptor its synonym, schema
     * or "-", table, and primary key and index lists with counts. For id key {1} and one
     * descriptor T without schema on TAB with pk {1} and index {1,2} it yields " 1 1 1 T - TAB 1 1
     * 2 1 2".
     */
    private void upgradeKeys(int row) {

        final OfflineColumnManager ocm = new OfflineColumnManager();
        ocm.load(myViewName, getViewContext());
        final OfflineAccessDesc[] ad = ocm.getAccessDesc();
        final StringBuilder sb = new StringBuilder();
        addIndizes(sb, ocm.getIdKey());
        sb.append(' ').append(ad.length);
        for (final OfflineAccessDesc element : ad) {
            sb.append(' ').append(element.tableSyn);
            if (element.dbSchema != null) {
                sb.append(' ').append(element.dbSchema);
            } else {
                sb.append(" -");
            }
            sb.append(' ').append(element.dbTable);
            addIndizes(sb, element.pkIndex);
            addIndizes(sb, element.index);
        }
        final IViewModel m = myViewPanel.getViewModel();
        final int writeKeysIndex = m.findColumn("VIEW_KEYS");
        // Only the model cell is set here; the caller's later save writes it.
        m.setValueAt(sb.toString(), row, writeKeysIndex);
    }

    /**
     * Appends the count and then each index, each preceded by a space; the loop unboxes nothing
     * and boxes each int.
     */
    private static void addIndizes(StringBuilder sb, int[] indizes) {
        sb.append(' ').append(indizes.length);
        for (final Integer indize : indizes) {
            sb.append(' ').append(indize);
        }
    }

    /**
     * Syncs the model's rows with the query columns: rows whose names are in the query stay,
     * others are deleted, and missing names get new rows. It returns the new row indexes. For rows
     * A, B, C and columns B, D it deletes A and C, inserts D, and returns D's index.
     */
    private static int[] newAttributes(final String viewName, final Integer profile, final IViewModel model, final String[] columns) {
        final int newAttributeCount = columns.length;
        final boolean[] newAttributeExist = new boolean[newAttributeCount];

        final int profileIndex = model.findColumn("PROFILE_NR");
        final int viewNameIndex = model.findColumn("VIEW_NAME");
        final int attributeNameIndex = model.findColumn("COLUMN_NAME");

        final int oldAttributeCount = model.getRowCount();
        final boolean[] oldAttributeToKeep = new boolean[oldAttributeCount];
        for (int i = 0; i < oldAttributeCount; i++) {
            oldAttributeToKeep[i] = false;
        }
        for (int i = 0; i < newAttributeCount; i++) {
            String attributeName = columns[i];
            int row = model.getRowByString(attributeName, attributeNameIndex);
            if (row != -1) {
                newAttributeExist[i] = true;
                oldAttributeToKeep[row] = true;
            } else {
                newAttributeExist[i] = false;
            }
        }
        // Deletes from the end so earlier row indexes in oldAttributeToKeep still match.
        for (int i = oldAttributeCount - 1; i >= 0; i--) {
            if (!oldAttributeToKeep[i]) {
                model.deleteRow(i);
            }
        }
        // Each kept row matched one column, since buildColumnArray rejects duplicate names, so the
        // difference is the number of rows to add; it is clamped at zero so the array size is
        // never negative.
        int newCount = newAttributeCount - model.getRowCount();
        if (newCount < 0) {
            newCount = 0;
        }
        final int[] result = new int[newCount];
        int index = 0;
        for (int i = 0; i < newAttributeCount; i++) {
            String attributeName = columns[i];
            int row = model.getRowByString(attributeName, attributeNameIndex);
            if (row == -1) {
                result[index] = model.insertRow();
                // Only the access model passes a profile number; the column model gets none.
                if (profile != null) {
                    model.setValueAt(profile, result[index], profileIndex);
                }
                model.setValueAt(viewName, result[index], viewNameIndex);
                model.setValueAt(attributeName, result[index], attributeNameIndex);
                index++;
            }
        }
        return result;
    }

    /**
     * Computes the rule-based default first, which may also set INIT_PARAMS, and then lets the SQL
     * type override it for most types. Only CHAR and unlisted types keep a rule value, for example
     * a CHAR column with no matching rule becomes "Boolean". VARCHAR always becomes "String".
     */
    private void setDefaultTypes(final IViewModel model, final int row, final String columnName) {
        myDataSizeIndex = model.findColumn("DATA_SIZE");
        myDataPrecisionIndex = model.findColumn("DATA_PRECISION");
        myDataScaleIndex = model.findColumn("DATA_SCALE");
        myDataTypeIndex = model.findColumn("DATA_TYPE");
        final int sqlTypeIndex = model.findColumn("SQL_TYPE");

        String value = null;

        final Integer sqlType = (Integer) model.getValueAt(row, sqlTypeIndex);
        if (sqlType != null) {
            value = getDefaultType(model, row, columnName);
            switch (sqlType.intValue()) {
            case java.sql.Types.VARCHAR:
                value = "String";
                break;
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                value = "Number";
                break;
            case java.sql.Types.INTEGER:
                value = "Integer";
                break;
            case java.sql.Types.CHAR:
                if (value == null) {
                    value = "Boolean";
                }
                break;
            case java.sql.Types.TIMESTAMP:
            case java.sql.Types.DATE:
                value = "Date";
                break;
            case java.sql.Types.BOOLEAN:
                value = "Boolean";
                break;
            case java.sql.Types.BIGINT:
                value = "Long";
                break;
            case java.sql.Types.DOUBLE:
            case java.sql.Types.REAL:
                value = "Double";
                break;
            default:
                if (value == null) {
                    value = "String";
                }
                break;
            }
        }
        setType(model, row, value);
    }

    /**
     * Scans the rules from the last row to the first, and a later match overwrites an earlier one,
     * so the lowest matching row wins. Kind 1 is an exact name, 2 a prefix, 3 a suffix. Kind 4
     * writes the rule value into the row's INIT_PARAMS instead of returning a type. A rule with a
     * null DEFAULT_KNZ stops the scan and returns what was found so far.
     */
    private String getDefaultType(IViewModel model, final int row, final String columnName) {
        String result = null;
        String template;
        Integer iknz;

        final int initParamsIndex = model.findColumn("INIT_PARAMS");

        final int templateIndex = myDefaultTypeModel.findColumn("TEMPLATE_STRING");
        final int knzIndex = myDefaultTypeModel.findColumn("DEFAULT_KNZ");
        final int valueIndex = myDefaultTypeModel.findColumn("DEFAULT_VALUE");

        final int rows = myDefaultTypeModel.getRowCount();
        for (int i = rows - 1; i >= 0; i--) {
            template = (String) myDefaultTypeModel.getValueAt(i, templateIndex);
            iknz = (Integer) myDefaultTypeModel.getValueAt(i, knzIndex);
            if (iknz == null) {
                Global.err("can't resolve null key");
                return result;
            }
            if (myKeyList == null) {
                try {
                    myKeyList = model.getViewContext().getInstance(KeyListManager.class).getKeylist("XSL_TTYPES");
                } catch (Exception exc) {
                    Global.err("can't get keylist XSL_TTYPES", exc);
                    return result;
                }
            }
            final int knz = iknz.intValue();
            final String value = (String) myDefaultTypeModel.getValueAt(i, valueIndex);
            switch (knz) {
            case 1:
                // A kind-3 suffix rule on row 0 and a kind-2 prefix rule on row 1 both matching
                // "IS_FLAG" leave row 0's value, since row 0 is visited last.
                if (columnName.equals(template)) {
                    result = value;
                }
                break;
            case 2:
                if (columnName.startsWith(template)) {
                    result = value;
                }
                break;
            case 3:
                if (columnName.endsWith(template)) {
                    result = value;
                }
                break;
            case 4:
                if (columnName.equals(template)) {
                    model.setValueAt(value, row, initParamsIndex);
                }
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Refines "Number" by precision and scale. With no scale or scale 0, precision 1 gives
     * Boolean, other values up to 8 give Integer, 9 to 125 give Long, and 126 or more give Double;
     * no precision or a non-zero scale gives Double. For example precision 10 scale 0 is Long and
     * precision 10 scale 2 is Double. A String of data size 1 becomes Boolean.
     */
    private void setType(final IViewModel model, final int row, String type) {
        if ("Number".equals(type)) {
            final Integer prec = (Integer) model.getValueAt(row, myDataPrecisionIndex);
            final Integer scale = (Integer) model.getValueAt(row, myDataScaleIndex);
            if (prec != null && (scale == null || scale.intValue() == 0)) {
                if (prec.intValue() <= 8) {
                    if (prec.intValue() == 1) {
                        model.setValueAt("Boolean", row, myDataTypeIndex);
                    } else {
                        model.setValueAt("Integer", row, myDataTypeIndex);
                    }
                } else if (prec.intValue() >= 126) {
                    model.setValueAt("Double", row, myDataTypeIndex);
                } else {
                    model.setValueAt("Long", row, myDataTypeIndex);
                }
            } else {
                model.setValueAt("Double", row, myDataTypeIndex);
            }
        } else if (type.equals("String")) {
            final Integer dataSize = (Integer) model.getValueAt(row, myDataSizeIndex);
            if (dataSize != null) {
                if (dataSize.intValue() == 1) {
                    model.setValueAt("Boolean", row, myDataTypeIndex);
                } else {
                    model.setValueAt(type, row, myDataTypeIndex);
                }
            } else {
                model.setValueAt(type, row, myDataTypeIndex);
            }
        } else {
            model.setValueAt(type, row, myDataTypeIndex);
        }
    }

    /**
     * Turns VQ1 into a query that returns no rows. It splits off an optional "--@" first line into
     * myDbSpec, prefixes "select " when the text does not start with it, and rebuilds select and
     * from through SqlSplitter. It then appends "1=0" to the where part or as the whole where
     * clause and finally replaces query tokens from the model. A token parse error is logged and
     * the query is returned without that replacement.
     */
    private String buildQuery(IViewModel model, int row) {
        final int queryIndex = model.findColumn("VQ1");
        String queryS = (String) model.getValueAt(row, queryIndex);
        if (queryS == null) {
            Global.err("Es wurde keine query angegeben (Feld VQ1 ist leer).");
            return null;
        }
        if (queryS.startsWith("--@")) {
            // The first line feed ends the "--@" line; the spec lies between the marker and it,
            // and the query starts after it.
            final int pos = queryS.indexOf(0x0a);
            myDbSpec = queryS.substring(3, pos);
            queryS = queryS.substring(pos + 1);
        } else {
            myDbSpec = null;
        }

        final SqlSplitter sql = new SqlSplitter();
        // Compares the first six characters case-insensitively, so "SELECT ..." is not prefixed a
        // second time.
        final String select = queryS.substring(0, 6).toLowerCase();
        if (select.equals("select")) {
            sql.parseSql(queryS);
        } else {
            sql.parseSql("select " + queryS);
        }

        String result = sql.getSelect(true) + "\nfrom " + sql.getFrom(false);
        myWhereClause = sql.getWhere(false);
        // myWhereClause keeps the original where part so upgradeColumns can tell whether the view
        // filters rows.
        if (myWhereClause.isEmpty()) {
            result += " where 1=0";
        } else {
            result += " where " + myWhereClause + " and 1=0";
        }
        try {
            result = PropertyUtilities.replaceQueryTokens(result, model);
        } catch (ParseException ignored) {
            logger.debug("ignored Exception", ignored);
        }
        return result;
    }

    /**
     * Reads myDbSpec as whitespace-separated pairs of column name and target, where the target is
     * "syn.column" or a bare column. It returns the shared myResult for the first matching name,
     * or null. With "NAME T.NAME_COL PRICE P", NAME gives [T, NAME_COL] and PRICE gives [null, P].
     */
    private String[] analyseDbSpec(String columnName) {
        if (myDbSpec == null) {
            return null;
        }
        String token;

        StringTokenizer st = new StringTokenizer(myDbSpec);
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            if (token.equals(columnName)) {
                token = st.nextToken();
                int pos = token.indexOf('.');
                if (pos != -1) {
                    myResult[0] = token.substring(0, pos);
                    myResult[1] = token.substring(pos + 1);
                } else {
                    myResult[0] = null;
                    myResult[1] = token;
                }
                return myResult;
            } else {
                // The target of a non-matching pair is skipped, so names are only compared with
                // the first token of each pair.
                token = st.nextToken();
            }
        }
        return null;
    }

    /**
     * Takes the source root from the VIEW_PATH and IX_PATH variables and the packages from
     * INDEX_PACKAGE and IX_PACKAGE, then generates the index class for the selected rows and
     * extends it.
     */
    private void generateIndex() {
        try {
            final ViewContext ctx = getViewContext();
            String viewPath = getPathValeOf("VIEW_PATH");
            String ixPath = getPathValeOf("IX_PATH");
            String pack = getPackageNameOf("INDEX_PACKAGE");
            String ixPack = getPackageNameOf("IX_PACKAGE");
            generateIxInit(viewPath, ixPath, pack, ixPack, ctx, myViewPanel.getViewModel(), myViewPanel.getJTable().getSelectedRows(), true);
        } catch (Exception exc) {
            Global.err("can't generate index", exc);
        }
    }

    private String getPathValeOf(final String pathVariableName) {
        // An undefined variable gives "." as base, so on Unix the result is "./src/main/java/".
        final String definedViewPath = getVariableValue(pathVariableName, ".");
        return definedViewPath + FILE_SEPARATOR + DEFAULT_PATH_TO_JAVA_SRC + FILE_SEPARATOR;
    }

    private String getPackageNameOf(final String variableName) {
        // Undefined package variables fall back to "index".
        return getVariableValue(variableName, "index");
    }

    private String getVariableValue(final String variableName, final String defaultValue) {
        return getViewContext().getInstance(VariableManager.class).getValue(variableName, defaultValue);
    }

    /**
     * A null model loads all XViewFrame rows and a null selection means every row. The class is
     * named from the upper-cased database user with an "IX_" prefix. Output goes to a temp file
     * and is copied over the target only when Utilities.isDiff reports a difference. With extend
     * set, IxGenerate then runs in extend-only mode on the written file into ixPath.
     */
    public static void generateIxInit(final String path, final String ixPath, final String pack, final String ixPack,
            final ViewContext ctx, IViewModel viewModel, int[] selected, final boolean extend) throws Exception {
        if (viewModel == null) {
            ViewModelGenerator vmg = ViewModelGenerator.generator(ctx);
            vmg.viewName("XViewFrame");
            viewModel = vmg.generateViewModel();
        }
        if (selected == null) {
            selected = new int[viewModel.getRowCount()];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = i;
            }
        }
        final DbConnDesc connDesc = ctx.getDbConnDesc();
        String user = connDesc.getDbUser();
        user = user.toUpperCase();
        String className = "IX_" + user;
        className = Utilities.columnToJava(className, true);
        // The package is used as a directory name exactly as given, joined with "/".
        final String filePath = path + pack + "/" + className + ".java";
        final IndexGenerate ixg = new IndexGenerate(ctx);
        ixg.setIxPackage(ixPack);
        ixg.setPackage(pack);
        ixg.setClassName(className);

        final File tmpFile = File.createTempFile("XCNF-Index", "tmp");
        final File target = new File(path + pack, className + ".java");
        try (FileWriter fw = new FileWriter(tmpFile)) {
            ixg.setWriter(fw);
            ixg.setModel(viewModel);
            // An existing class is passed in as input to generate; otherwise create writes a new
            // one.
            if (target.exists()) {
                ixg.setInputFilePath(filePath);
                ixg.generate(selected);
            } else {
                ixg.create(selected);
            }
            fw.flush();
        }
        // Copying only on difference leaves an unchanged target file untouched; parent directories
        // are created first because the target may be new.
        if (Utilities.isDiff(target, tmpFile)) {
            target.getParentFile().mkdirs();
            Utilities.copyFile(tmpFile, target);
        }
        tmpFile.delete();
        if (extend) {
            final IxGenerate ig = new IxGenerate(ctx);
            ig.addInputFilePath(filePath);
            ig.setPackage(ixPack);
            ig.setOutputPath(ixPath);
            ig.setExtendOnly();
            ig.generate();
            ig.printOutput();
        }
    }

    /**
     * Reads the GENERATE_CONSTANTS, GENERATE_DESCS and GENERATE_DATA flags and the class path of
     * each selected row and prints its classes there. Rows whose SRC_PACKAGE is null are skipped.
     */
    private void generateClasses() {
        final IViewModel model = myViewPanel.getViewModel();
        final JTable table = myViewPanel.getJTable();
        final int[] selected = table.getSelectedRows();
        if (selected.length == 0) {
            return;
        }

        final int viewNameIndex = model.findColumn("VIEW_NAME");
        final int generateConstantsIndex = model.findColumn("GENERATE_CONSTANTS");
        final int generateDescsIndex = model.findColumn("GENERATE_DESCS");
        final int generateDataIndex = model.findColumn("GENERATE_DATA");

        for (final int currentRow : selected) {
            final String viewName = (String) model.getValueAt(currentRow, viewNameIndex);
            final Boolean constants = (Boolean) model.getValueAt(currentRow, generateConstantsIndex);
            final Boolean descs = (Boolean) model.getValueAt(currentRow, generateDescsIndex);
            final Boolean data = (Boolean) model.getValueAt(currentRow, generateDataIndex);

            // getClassPath also sets mySrcPackage and myResolvedSrcPackage, so the null check must
            // follow this call.
            final String classPath = getClassPath(model, currentRow);
            if (mySrcPackage != null) {
                MetaDataGenerator.printView(getViewContext(), viewName, null, null, constants, descs, data, classPath,
                        classPath, myResolvedSrcPackage, null, null);
            }
        }
    }

    /*
     * Builds <workspace>/<project>/src/main/java/<package path>/ for the given
     * row.
     */
    private String getClassPath(final IViewModel model, final int row) {
        final int projectIndex = model.findColumn("CLASS_PATH");
        final int srcPackageIndex = model.findColumn("SRC_PACKAGE");

        StringBuilder pathToJavaPackageBuilder = new StringBuilder();
        // A null CLASS_PATH falls back to the VIEW_PROJECT variable, or "." when that is
        // undefined.
        final String projectName = MoreObjects.firstNonNull((String) model.getValueAt(row, projectIndex),
                getVariableValue("VIEW_PROJECT", "."));

        // Names not starting with "." are placed under PROJEKTDIR, or "./../.." by default;
        // project "app" with package "a.b" on Unix gives "./../../app/src/main/java/a/b/", while
        // project "." gives "./src/main/java/a/b/".
        if (!projectName.startsWith(".")) {
            String pathToWorkspace = System.getProperty("PROJEKTDIR", "." + FILE_SEPARATOR + ".." + FILE_SEPARATOR + "..");
            pathToJavaPackageBuilder.append(pathToWorkspace);
            if (!pathToWorkspace.endsWith(String.valueOf(FILE_SEPARATOR))) {
                pathToJavaPackageBuilder.append(FILE_SEPARATOR);
            }
        }

        pathToJavaPackageBuilder.append(projectName.trim())
                .append(FILE_SEPARATOR)
                .append(DEFAULT_PATH_TO_JAVA_SRC)
                .append(FILE_SEPARATOR);

        mySrcPackage = (String) model.getValueAt(row, srcPackageIndex);
        myResolvedSrcPackage = (mySrcPackage != null && !mySrcPackage.equals("*")) ? mySrcPackage
                : getVariableValue("VIEW_PACKAGE", "xcnf.viewClassPackage");
        pathToJavaPackageBuilder.append(myResolvedSrcPackage.replace('.', FILE_SEPARATOR)).append(FILE_SEPARATOR);
        return pathToJavaPackageBuilder.toString();
    }

    /**
     * Passes the whole descriptor model and the selected rows to ViewExport.
     */
    private void exportView() {
        final ViewExport export = new ViewExport();
        final IViewModel model = myViewPanel.getViewModel();
        final JTable table = myViewPanel.getJTable();
        final int[] selectedRows = table.getSelectedRows();
        export.doExport(model, selectedRows);
    }

    /**
     * Exports each selected view on its own; one view's failure is reported and the others still
     * run.
     */
    private final void xmlExportView() {
        final XmlViewExport export = new XmlViewExport();

        final IViewModel m = myViewPanel.getViewModel();
        final int viewNameIndex = m.findColumn("VIEW_NAME");

        final JTable table = myViewPanel.getJTable();
        final int[] selected = table.getSelectedRows();

        for (final int element : selected) {
            xmlExportView(export, m, element, viewNameIndex);
        }
    }

    private void xmlExportView(XmlViewExport export, final IViewModel model, int row, int viewNameIndex) {
        final String viewName = (String) model.getValueAt(row, viewNameIndex);
        try {
            // Views whose name starts with "X" go to Environment.xcnfXmlDir and all others to
            // Environment.appXmlDir; if that lookup throws, a fixed fallback directory is used.
            export.setDir(viewName.startsWith("X") ? Environment.xcnfXmlDir : Environment.appXmlDir);
        } catch (Exception exc) {
            Global.err("can't get variable (X_)XML_DIR: dir set to c:/tmp", exc);
            export.setDir("c:/tmp");
        }
        try {
            logger.info("XML-Export {} ...", viewName);
            export.exportXML(viewName, myViewPanel, row);
        } catch (Exception exc) {
            Global.err("can't export " + viewName, exc);
        }

    }

    /**
     * Asks for the two import options first; a null result means the dialog was cancelled and
     * nothing is imported.
     */
    private void importPlusViews() {
        final Frame parentFrame = Utilities.getParentFrame(this);
        final ViewImport view = new ViewImport(getViewContext(), parentFrame);
        final Boolean[] options = getOptions();
        if (options == null) {
            return;
        }
        try {
            view.doImport(options[0].booleanValue(), options[1].booleanValue());
            myViewPanel.getViewModel().refresh(null);
        } catch (CancellationException | InterruptedException ignored) {
            logger.debug("Ignored exception.", ignored);
        } catch (Exception exc) {
            Global.err("can't refresh view model", exc);
        }
    }

    /**
     * Returns the layout and export import flags, both false by default. Stored defaults come from
     * the xcnf_parameter row of the layout profile, whose value holds two tokens where "1" means
     * true, so "1 0" gives [true, false]. The dialog is prefilled with them; null means cancel.
     * Changed values are written back by update when the row existed, otherwise by insert.
     */
    private Boolean[] getOptions() {
        Boolean[] result = new Boolean[2];
        result[0] = Boolean.FALSE;
        result[1] = Boolean.FALSE;

        final String viewName = "XCNF_IMPORT_OPTIONS";
        final ViewContext context = getViewContext();
        IViewSatellite sat = XViewDialog.createSatellite(viewName, context);
        final int layoutIndex = sat.findColumn("LAYOUT_PROFILE");
        final int exportIndex = sat.findColumn("EXPORT_PROFILE");
        String options;
        boolean present = false;
        final String layoutProfile = ViewContexts.getLayoutProfileFor(context);

        final String sql = "select value from xcnf_parameter where profile_nr=?"
                + " and view_name='$view-import' and name='options' and context='view-import'";
        try {
            // A failed lookup is only logged, and the defaults of false stay in place.
            options = SqlExecutor.selectOptionalValue(context.getDataSource(), sql, String.class, new Object[] { layoutProfile });
            if (options != null) {
                present = true;
                final StringTokenizer st = new StringTokenizer(options);
                if (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    if (token.equals("1")) {
                        result[0] = Boolean.TRUE;
                    }
                }
                if (st.hasMoreTokens()) {
                    final String token = st.nextToken();
                    if (token.equals("1")) {
                        result[1] = Boolean.TRUE;
                    }
                }
            }
        } catch (Exception exc) {
            logger.warn("ignored", exc);
        }
        sat.setValueAt(result[0], layoutIndex);
        sat.setValueAt(result[1], exportIndex);
        sat = XViewDialog.openDialog("XCNF_IMPORT_OPTIONS", Global.getMainFrame(), this, sat, null, null, context);
        if (sat == null) {
            return null;
        }
        if (sat.isModified(layoutIndex) || sat.isModified(exportIndex)) {
            final DbConnDesc dbConnDesc = context.getDbConnDesc();
            // The connection stays open across the update and commit and is closed afterwards; on
            // failure the work is rolled back and the dialog values are still returned.
            try (final Connection txConnectionToClose = dbConnDesc.getConnection()) {
                result[0] = (Boolean) sat.getValueAt(layoutIndex);
                result[1] = (Boolean) sat.getValueAt(exportIndex);
                final String value = (result[0].booleanValue() ? "1" : "0") + " " + (result[1].booleanValue() ? "1" : "0");

                String cmd;
                if (present) {
                    cmd = "update xcnf_parameter set value='" + value + "' " + "where profile_nr=" + layoutProfile
                            + " and view_name='$view-import' and name='options' and context='view-import'";
                } else {
                    cmd = "insert into xcnf_parameter(profile_nr,view_name,name,context,value)" + "values(" + layoutProfile
                            + ",'$view-import','options','view-import','" + value + "')";
                }
                SqlExecutor.executeUpdate(context, cmd);
                dbConnDesc.commit();
            } catch (Exception exc) {
                dbConnDesc.rollback();
                logger.warn("ignored Exception", exc);
            }
        }
        return result;
    }

    /**
     * Plain import with both options off; the descriptor model is refreshed afterwards.
     */
    private void importViews() {
        final Frame parentFrame = Utilities.getParentFrame(this);
        final ViewImport view = new ViewImport(getViewContext(), parentFrame);
        try {
            view.doImport(false, false);
            myViewPanel.getViewModel().refresh(null);
        } catch (CancellationException | InterruptedException ignored) {
            logger.debug("Ignored exception.", ignored);
        } catch (Exception exc) {
            Global.err("can't refresh view model", exc);
        }
    }

    /**
     * Creates a "<name>-diff" view: copies the filtered tabs, adds SRC_ and DST_ column rows for
     * each column plus unchanged copies of key columns, and adds a Boolean DIFFERENT column. Its
     * query selects only null placeholders from XCNF_PROFILE. The new descriptor row is saved,
     * given that query and saved again, then the column rows are saved.
     */
    private void makeDiff() {
        int selectedRow = myViewPanel.getJTable().getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        IViewModel m = myViewPanel.getViewModel();
        int viewNameIndex = m.findColumn("VIEW_NAME");
        String viewName = (String) m.getValueAt(selectedRow, viewNameIndex);
        String newViewName = viewName + "-diff";

        ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
        vmg.viewName("XCNF_COLUMN");
        vmg.andWhere("VIEW_NAME = '" + viewName + "'");
        IViewModel columnModel = null;
        try {
            columnModel = vmg.generateViewModel();
        } catch (Exception exc) {
            Global.err("can't make view model XCNF_COLUMN", exc);
            return;
        }

        final int viewNIndex = columnModel.findColumn("VIEW_NAME");
        final int columnNameIndex = columnModel.findColumn("COLUMN_NAME");
        final int dataTypeIndex = columnModel.findColumn("DATA_TYPE");
        final int maskPositionIndex = columnModel.findColumn("MASK_POSITION");

        insertTabs(viewName, newViewName);
        String[] keys = getKeyColumns(viewName);

        StringBuilder newQuery = new StringBuilder();
        // The row count is taken before the loop, so rows that insertDiffRow appends are not
        // visited again.
        int rows = columnModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            if (newQuery.length() != 0) {
                newQuery.append(",\n");
            }
            newQuery.append(insertDiffRow(columnModel, i, newViewName, "SRC_", viewNIndex, columnNameIndex, dataTypeIndex,
                    maskPositionIndex, keys));
            newQuery.append(",\n").append(insertDiffRow(columnModel, i, newViewName, "DST_", viewNIndex, columnNameIndex,
                    dataTypeIndex, maskPositionIndex, keys));
        }
        insertExtraColumn(columnModel, newViewName, viewNIndex, columnNameIndex, dataTypeIndex);

        // With keys [ID] and columns ID (Integer) and NAME (String) the query reads "null as ID,
        // \nto_number(null) as SRC_ID,\nto_number(null) as DST_ID,\nnull as SRC_NAME,\nnull as
        // DST_NAME,\nnull as DIFFERENT\nfrom XCNF_PROFILE".
        newQuery.insert(0, addKeyColumns(keys)).append(",\nnull as DIFFERENT\n").append("from XCNF_PROFILE");

        int newRow = insertDiffView(newViewName);
        try {
            m.save(false);
            int queryIndex = m.findColumn("VQ1");
            m.setValueAt(newQuery.toString(), newRow, queryIndex);
            m.save(false);
        } catch (Exception exc) {
            Global.err("can't make save model XViewFrame", exc);
            return;
        }
        try {
            columnModel.save(true);
        } catch (Exception exc) {
            Global.err("can't make save model XCNF_COLUMN", exc);
        }
    }

    /**
     * Copies every XCNF_TAB row of the old view that has FILTER_VALUE = 1 to the new view name
     * with PANE_COLUMNS set to 2; the row count is fixed before the loop so copies are not copied
     * again.
     */
    private void insertTabs(String oldName, String newName) {
        ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
        vmg.andWhere("VIEW_NAME = '" + oldName + "'");
        vmg.andWhere("FILTER_VALUE = 1");
        vmg.viewName("XCNF_TAB");
        IViewModel tabModel = null;
        try {
            tabModel = vmg.generateViewModel();
        } catch (Exception exc) {
            Global.err("can't make tab model", exc);
            return;
        }
        int nameIndex = tabModel.findColumn("VIEW_NAME");
        int columnsIndex = tabModel.findColumn("PANE_COLUMNS");

        int columns = tabModel.getColumnCount();
        int rows = tabModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            int newRow = tabModel.insertRow();

            // All cells are copied first, and then the name and column count are overwritten.
            for (int k = 0; k < columns; k++) {
                Object v = tabModel.getValueAt(i, k);
                tabModel.setValueAt(v, newRow, k);
            }
            tabModel.setValueAt(newName, newRow, nameIndex);
            tabModel.setValueAt(2, newRow, columnsIndex);
        }
        try {
            tabModel.save(false);
        } catch (Exception exc) {
            Global.err("can't save tab model", exc);
        }
    }

    /**
     * Adds the column rows for one source column and returns its select-list fragment. Only in the
     * SRC_ pass, a key column is also copied once under its own name. Then the tagged copy is
     * added.
     */
    private String insertDiffRow(IViewModel columnModel, int row, String viewName, String tag, int viewNameIndex,
            int columnNameIndex, int dataTypeIndex, int maskPositionIndex, String[] keys) {
        String result = "";
        int newRow;
        Object v;

        int columns = columnModel.getColumnCount();
        String columnName = (String) columnModel.getValueAt(row, columnNameIndex);

        if (tag.equals("SRC_")) {
            if (isKeyColumn(keys, columnName)) {
                newRow = columnModel.insertRow();
                for (int k = 0; k < columns; k++) {
                    v = columnModel.getValueAt(row, k);
                    columnModel.setValueAt(v, newRow, k);
                }
                columnModel.setValueAt(viewName, newRow, viewNameIndex);
            }
        }

        newRow = columnModel.insertRow();
        for (int k = 0; k < columns; k++) {
            v = columnModel.getValueAt(row, k);
            columnModel.setValueAt(v, newRow, k);
        }
        columnModel.setValueAt(viewName, newRow, viewNameIndex);
        columnModel.setValueAt(tag + columnName, newRow, columnNameIndex);

        Integer maskPos = (Integer) columnModel.getValueAt(newRow, maskPositionIndex);
        if (maskPos != null) {
            int newPos;
            if (tag.equals("SRC_")) {
                // Doubling keeps each pair adjacent: mask position 3 becomes 6 for SRC_ and 7 for
                // DST_.
                newPos = maskPos * 2;
            } else {
                newPos = maskPos * 2 + 1;
            }
            columnModel.setValueAt(newPos, newRow, maskPositionIndex);
        }

        // rs diff
        String dataType = (String) columnModel.getValueAt(row, dataTypeIndex);
        if (dataType != null) {
            // Numeric and key-list types get to_number(null) so the placeholder column is typed as
            // a number; all others get plain null.
            if (dataType.equals("Integer") || dataType.equals("Long") || dataType.equals("Double") || dataType.equals("KeyList")) {
                result += "to_number(null) as " + tag + columnName;
            } else {
                result += "null as " + tag + columnName;
            }
        } else {
            result += "null as " + tag + columnName;
        }
        return result;
    }

    /**
     * Compares by equality against each key name in turn.
     */
    private boolean isKeyColumn(String[] keys, String column) {
        for (String key : keys) {
            if (key.equals(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the DIFFERENT row with type Boolean; its other cells keep the defaults of a newly
     * inserted row.
     */
    private void insertExtraColumn(IViewModel columnModel, String viewName, int viewNameIndex, int columnNameIndex, int dataTypeIndex) {
        int newRow = columnModel.insertRow();
        columnModel.setValueAt(viewName, newRow, viewNameIndex);
        columnModel.setValueAt("DIFFERENT", newRow, columnNameIndex);
        columnModel.setValueAt("Boolean", newRow, dataTypeIndex);
    }

    /**
     * Returns the COLUMN_SYN of every key row of the view; when the model cannot be built the
     * error is reported and an empty array is returned.
     */
    private String[] getKeyColumns(String oldName) {
        List<String> keys = new ArrayList<>();
        String name;

        ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
        vmg.andWhere("VIEW_NAME = '" + oldName + "'");
        vmg.viewName("XCNF_KEY");
        try {
            IViewModel keyModel = vmg.generateViewModel();
            int columnIndex = keyModel.findColumn("COLUMN_SYN");
            int rows = keyModel.getRowCount();
            for (int i = 0; i < rows; i++) {
                name = (String) keyModel.getValueAt(i, columnIndex);
                keys.add(name);
            }
        } catch (Exception exc) {
            Global.err("can't make key model", exc);
        }
        return keys.toArray(new String[keys.size()]);
    }

    private String addKeyColumns(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // Each key fragment ends with a comma so it joins directly onto the column pairs that
            // follow.
            sb.append("null as ").append(key).append(", \n");
        }
        return sb.toString();
    }

    /**
     * Inserts the new descriptor row with fixed panel class names, class path and package; it is
     * not saved here.
     */
    private int insertDiffView(String viewName) {
        IViewModel viewModel = myViewPanel.getViewModel();
        int row = viewModel.insertRow();
        int viewNameIndex = viewModel.findColumn("VIEW_NAME");
        int panelTypeIndex = viewModel.findColumn("PANEL_TYPE");
        int cmdPanelTypeIndex = viewModel.findColumn("CMD_PANEL_TYPE");
        int classPathIndex = viewModel.findColumn("CLASS_PATH");
        int srcPackageIndex = viewModel.findColumn("SRC_PACKAGE");
        viewModel.setValueAt(viewName, row, viewNameIndex);
        viewModel.setValueAt("xcnf.xdev.diff.CmpViewPanel", row, panelTypeIndex);
        viewModel.setValueAt("xcnf.xdev.diff.CmdPanelDiff", row, cmdPanelTypeIndex);
        viewModel.setValueAt("c:/Dev/Projekte/XCNF/shared/src", row, classPathIndex);
        viewModel.setValueAt("xcnf.viewClassPackage", row, srcPackageIndex);
        return row;
    }

    /**
     * Switches the selected view to the filter model and filter panel classes and fills
     * SEL_PANEL_PARAMS with placeholder text, one line per filtered column, for the user to edit.
     */
    private void setFilter() {
        String val;

        JTable table = myViewPanel.getJTable();
        int selected = table.getSelectedRow();
        if (selected != -1) {
            IViewModel model = myViewPanel.getViewModel();
            final int modelTypeIndex = model.findColumn("MODEL_TYPE");
            final int selPanelTypeIndex = model.findColumn("SEL_PANEL_TYPE");
            final int selPanelParamsIndex = model.findColumn("SEL_PANEL_PARAMS");

            val = FilterModel.class.getName();
            model.setValueAt(val, selected, modelTypeIndex);
            val = FilterPanel.class.getName();
            model.setValueAt(val, selected, selPanelTypeIndex);
            val = "<columnName> 1   //String column\n" + "<columnName> 2   //Boolean column\n" + "<columnName> 3   //Keylist column\n"
                    + "<columnName> 12 //Number column";
            model.setValueAt(val, selected, selPanelParamsIndex);
        }
    }

    /**
     * Clears the three filter cells set by setFilter; nothing is saved here.
     */
    private void remFilter() {
        JTable table = myViewPanel.getJTable();
        int selected = table.getSelectedRow();
        if (selected != -1) {
            IViewModel model = myViewPanel.getViewModel();
            final int modelTypeIndex = model.findColumn("MODEL_TYPE");
            final int selPanelTypeIndex = model.findColumn("SEL_PANEL_TYPE");
            final int selPanelParamsIndex = model.findColumn("SEL_PANEL_PARAMS");

            model.setValueAt(null, selected, modelTypeIndex);
            model.setValueAt(null, selected, selPanelTypeIndex);
            model.setValueAt(null, selected, selPanelParamsIndex);
        }
    }

    /**
     * Fills PASTE_DESC with a placeholder naming a source view and a bracketed list of column
     * pairs, for the user to edit.
     */
    private void setPaste() {
        String val;

        JTable table = myViewPanel.getJTable();
        int selected = table.getSelectedRow();
        if (selected != -1) {
            IViewModel model = myViewPanel.getViewModel();
            final int pasteDescIndex = model.findColumn("PASTE_DESC");

            val = "<srcView>\n[\n  <srcColumn> <thisColumn>\n]\n";
            model.setValueAt(val, selected, pasteDescIndex);
        }
    }

    private void remPaste() {
        JTable table = myViewPanel.getJTable();
        int selected = table.getSelectedRow();
        if (selected != -1) {
            IViewModel model = myViewPanel.getViewModel();
            final int pasteDescIndex = model.findColumn("PASTE_DESC");
            model.setValueAt(null, selected, pasteDescIndex);
        }
    }

    /**
     * Sets IMPORT_ACTION to the default import wizard class and marks every XCNF_COLUMN row of the
     * view importable through SQL. The selection is saved and cleared around the update and model
     * save, then restored.
     */
    private final void setImportable() {
        final JTable table = myViewPanel.getJTable();
        final int selected = table.getSelectedRow();
        if (selected != -1) {
            final IViewModel model = myViewPanel.getViewModel();
            final int index = model.findColumn("IMPORT_ACTION");
            final int vnIndex = model.findColumn("VIEW_NAME");
            final String viewName = (String) model.getValueAt(selected, vnIndex);
            model.setValueAt("xcnf.io.DefaultViewImportWizard", selected, index);
            try {
                final String sql = "update xcnf_column set importable='x' where view_name='" + viewName + "'";
                myViewPanel.saveSelection();
                myViewPanel.clearSelection();
                SqlExecutor.executeUpdate(getViewContext(), sql);
                model.save(true);
                myViewPanel.restoreSelection();
            } catch (Exception exc) {
                Global.err("cant set importable", exc);
            }
        }
    }

    /**
     * Searches the selected descriptor rows and then all rows of each linked detail panel, except
     * XCNF_VIEW_LAYOUT_VIEW, offering each match in a renderer-free column for replacement. The
     * first dialog value is the search text and the second the replacement. Cancel in any match
     * dialog ends the whole search; each detail model is saved after its search.
     */
    private void search() {
        final JTable table = myViewPanel.getJTable();
        final int[] selected = table.getSelectedRows();
        if (selected.length == 0) {
            return;
        }
        final IViewSatellite d = XViewDialog.openDialog("XSearchString", Global.getMainFrame(), mySearchSat, getViewContext());
        if (d == null) {
            return;
        }
        mySearchSat = d;
        String str = (String) mySearchSat.getValueAt(0);
        String replaceStr = (String) mySearchSat.getValueAt(1);
        if (searchForString(myViewPanel.getViewModel(), str, replaceStr, selected)) {
            return;
        }
        LinkDesc[] lds = myViewPanel.getLinkDescs();
        // Entries for skipped links stay null.
        final IViewPanel[] detailPanel = new IViewPanel[lds.length];
        for (int i = 0; i < lds.length; i++) {
            if (lds[i].detailView.equals("XCNF_VIEW_LAYOUT_VIEW")) {
                // XLayoutView ist special
                continue;
            }
            detailPanel[i] = myViewPanel.makeDetailPanel(lds[i], false);
            try {
                detailPanel[i].init();
                detailPanel[i].getViewModel().setMasterRows();
                detailPanel[i].doRefresh(true);
                if (searchForString(detailPanel[i].getViewModel(), str, replaceStr, null)) {
                    return;
                }
                detailPanel[i].getViewModel().save(true);
            } catch (Exception exc) {
                logger.debug("can't process detail {}", lds[i].linkName);
                logger.debug("ignored Exception", exc);
            }
        }
    }

    private void xdeExport() throws IOException, ViewDataExport.ExportException {
        final JTable table = myViewPanel.getJTable();
        final int[] selectedRows = table.getSelectedRows();
        final IViewModel model = myViewPanel.getViewModel();
        int viewnameIndex = model.findColumn("VIEW_NAME");
        // A single selected row proposes its view name as file name; otherwise the default name is
        // proposed.
        String proposedFilename = selectedRows.length == 1 ? (String) model.getValueAt(selectedRows[0], viewnameIndex) : VIEW_DATA_EXPORT_FILENAME;

        final String fileName = FileTools.retrieveXDEExportFileName(proposedFilename, getViewContext());
        if (fileName == null) {
            return;
        }
        final Path exportPath = Paths.get(fileName);
        // Any previous file is removed so the archive is created fresh.
        Files.deleteIfExists(exportPath);
        // The file system is closed by try-with-resources after every selected view was exported
        // into its viewDataExport directory.
        try (final FileSystem zipFS = FileTools.newZipFileSystem(exportPath, Boolean.TRUE)) {
            final Path outDirectory = zipFS.getPath("/", "viewDataExport");
            Files.createDirectories(outDirectory);
            for (final int selectedRow : selectedRows) {
                final String viewname = (String) model.getValueAt(selectedRow, viewnameIndex);
                final IViewModel viewModel = ViewModelGenerators.generateViewModel(getViewContext(), viewname, false,
                        new IViewDescModifier() {
                    @Override
                    public void modifyViewDesc(ViewDesc viewDesc) {
                        // Turning off selectFirst keeps the view from selecting its first row
                        // while the model is generated.
                        viewDesc.selectFirst = false;
                    }
                });
                ViewDataExport.export(viewModel, outDirectory);
            }
        }
    }

    /**
     * Runs the import in a cancellable background transaction. A ".xml" file is read from its
     * directory by base name; any other file is treated as a zip archive. Background errors come
     * back wrapped in ImportException, while cancellation is only logged.
     */
    private void xdeImport() throws ViewDataImport.ImportException {

        final String fileName = FileTools.retrieveXDEImportFileName(VIEW_DATA_EXPORT_FILENAME, getViewContext());
        if (fileName == null) {
            return;
        }
        try {
            SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
                @Override
                public Void applyInTransaction(Void input) throws InterruptedException, Exception {
                    final RowImporter importer = new ViewModelFiller(getViewContext());
                    final ViewDataImport viewDataImport = new ViewDataImport(importer);
                    final Path importPath = Paths.get(fileName);
                    if ("xml".equalsIgnoreCase(com.google.common.io.Files.getFileExtension(fileName))) {
                        viewDataImport.read(importPath.getParent(), com.google.common.io.Files.getNameWithoutExtension(importPath
                                .getFileName().toString()));
                    } else {
                        ViewDataImports.xdeImportFromZip(importPath, viewDataImport);
                    }
                    return null;
                }
            });
        } catch (CancellationException | InterruptedException exc) {
            logger.debug("import canceld", exc);
        } catch (ExecutionException exc) {
            throw new ViewDataImport.ImportException(exc);
        }
    }

    /**
     * Scans column by column and, within each column, the selected rows or all rows. Matching uses
     * a column's renderer text when it has one, but only columns without a renderer open a replace
     * dialog for each occurrence. It returns true only when a dialog was cancelled.
     */
    private boolean searchForString(IViewModel model, String str, String replaceStr, int[] selected) {
        Object v;
        int rows;
        int pos;

        int length = str.length();

        final ViewDesc vd = model.getViewDesc();
        logger.trace(vd.viewName);

        final int columns = model.getColumnCount();
        rows = (selected != null ? selected.length : model.getRowCount());
        for (int k = 0; k < columns; k++) {

            AbstractColumnDesc cd = model.getColumnDesc(k);
            for (int i = 0; i < rows; i++) {
                int row = (selected != null ? selected[i] : i);
                v = model.getValueAt(row, k);
                ICellRenderer tcr = cd.getRenderer();
                if (tcr != null) {
                    // Rendered text may differ from the stored value, so matches there are only
                    // logged and never offered for replacement.
                    v = tcr.getText(model, v, row, k);
                }
                if (v instanceof String) {
                    String val = (String) v;
                    pos = val.indexOf(str);
                    if (pos != -1) {
                        final String column = cd.columnLabel + "(" + cd.columnName + ")";
                        logger.trace("  found in column {}", column);
                    } else {
                        continue;
                    }
                    if (tcr == null) {
                        while (pos != -1) {
                            final UpdateDialog ud = new UpdateDialog(replaceStr, length);
                            ud.setValue(model, row, k, pos);
                            ud.setVisible(true);
                            boolean cancelled = ud.isCancelled();
                            ud.dispose();
                            if (cancelled) {
                                return true;
                            }
                            // The value is re-read after each dialog because a replacement changes
                            // it; in "abab" searching "ab", replacing the first match with "x"
                            // gives "xab", and searching from position 1 then finds the next match
                            // at 1.
                            val = (String) model.getValueAt(row, k);
                            pos = val.indexOf(str, pos + 1);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Modal dialog that shows one match selected in its field. Replace edits the selection in the
     * text area and writes the text back into the model, which is re-read afterwards; only Cancel
     * stops the search.
     */
    private static class UpdateDialog extends JDialog {

        private static final long serialVersionUID = 1L;

        private final transient Logger logger = LoggerFactory.getLogger(getClass());

        /**
         * Initial size of the text area in rows and character columns.
         */
        private static final int LINES = 30;
        private static final int COLUMNS = 120;

        private final String myReplaceText;
        /**
         * Length of the search text, used to select exactly the matched characters.
         */
        private final int mySearchLength;

        private JTextArea myTextArea;
        private JLabel myHeader;
        /**
         * Position of the match and the model cell it came from, set by setValue and written back
         * to by doReplace.
         */
        private int myIndex;
        private boolean myCancelled;
        private transient IViewModel myModel;
        private int myRow;
        private int myColumn;

        public UpdateDialog(String replaceText, int searchLength) {
            // Modal and owned by the main frame, so setVisible(true) blocks until a button hides
            // the dialog.
            super(Global.getMainFrame(), true);
            myReplaceText = replaceText;
            mySearchLength = searchLength;

            build();
        }

        /**
         * Loads the cell text, selects the match from index for the search length (index 4 with
         * length 3 selects characters 4 to 6), and scrolls it into view. It then sets a header of
         * view name, column label and column name, and packs the dialog to fit.
         */
        public void setValue(IViewModel m, int row, int column, int index) {
            myModel = m;
            myRow = row;
            myColumn = column;
            myIndex = index;
            String value = (String) m.getValueAt(row, column);
            myTextArea.setText(value);
            myTextArea.select(myIndex, myIndex + mySearchLength);
            try {
                // modelToView can throw for a bad text position; that is logged and the dialog
                // still opens.
                myTextArea.scrollRectToVisible(myTextArea.modelToView(index));
            } catch (Exception exc) {
                logger.warn("ignored Exception", exc);
            }
            String header = "";
            header += m.getViewDesc().viewName + ": ";
            AbstractColumnDesc cd = m.getColumnDesc(column);
            final String col = cd.columnLabel + "(" + cd.columnName + ")";
            header += col;
            myHeader.setText(header);
            pack();
        }

        private void build() {
            getContentPane().setLayout(new BorderLayout());
            JButton replaceButton = new XJButton("Replace");
            replaceButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    doReplace();
                }
            });
            JButton searchButton = new XJButton("Search");
            searchButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    doSearch();
                }
            });
            JButton cancelButton = new XJButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    doCancel();
                }
            });
            JPanel southPanel = new JPanel();
            southPanel.setLayout(new BorderLayout());
            JPanel p;

            p = new JPanel();
            p.add(cancelButton);
            southPanel.add(p, BorderLayout.WEST);

            p = new JPanel();
            p.add(searchButton);
            p.add(replaceButton);
            southPanel.add(p, BorderLayout.EAST);
            getContentPane().add(southPanel, BorderLayout.SOUTH);

            myTextArea = new JTextArea(LINES, COLUMNS);
            JScrollPane sp = new JScrollPane(myTextArea);
            // An empty top border of 20 pixels separates the text from the header.
            sp.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
            getContentPane().add(sp, BorderLayout.CENTER);

            myHeader = new JLabel();
            getContentPane().add(myHeader, BorderLayout.NORTH);
        }

        /**
         * Replaces only the selected occurrence, writes the whole edited text back into the model
         * cell, and hides the dialog so the search goes on.
         */
        void doReplace() {
            myTextArea.replaceSelection(myReplaceText);
            myModel.setValueAt(myTextArea.getText(), myRow, myColumn);
            myCancelled = false;
            setVisible(false);
        }

        /**
         * Moves on to the next occurrence without changing the text.
         */
        void doSearch() {
            myCancelled = false;
            setVisible(false);
        }

        void doCancel() {
            // Hiding with the flag set makes searchForString return true and stop the whole
            // search.
            myCancelled = true;
            setVisible(false);
        }

        /**
         * The flag starts false, so closing the window from its title bar hides it and counts as
         * moving on rather than as cancel.
         */
        public boolean isCancelled() {
            return myCancelled;
        }
    }
}
