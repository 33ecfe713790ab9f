/*
 * Builds and runs the editing panel of one view. The generator calls setup, then parseParams, then
 * init; init needs the context and model from setup and returns -1 without a model. init puts the
 * table, the mask tabs, the detail tabs of the links, the action buttons and the command and
 * selection panels together, then adds the mouse and selection listeners. Most actions end a
 * running cell edit through stopEditing before they change the model, and they convert between
 * table and model row indices. saveSelection and restoreSelection share mySavedRows and
 * mySavedKeys, which lets a reload, save or row refresh keep the selected rows.
 */
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFSettings;
import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IEditorFactory;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.create.DefaultCreator;
import xcnf.swing.TableSelectionModels;
import xcnf.swing.XJButton;
import xcnf.utilsPackage.VerticalFlowLayout;

/**
* Generic panel of a view: the data table, the mask tabs, the command panel, the selection panel
* and the detail tabs of the view's links. Subclasses are named by PANEL_TYPE.
*/
public class ViewPanel extends JPanel implements IViewPanel {
    private static final long serialVersionUID = 1L;

    /**
     * getClass makes subclasses log under their own name; transient because a JPanel is
     * Serializable and the logger is not.
     */
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    protected CnfDataTable myCnfDataTable;
    protected JScrollPane myScrollPane;
    protected IViewModel myViewModel;
    protected ViewDesc myViewDesc;
    protected CopyParams myCopyParams;

    private transient ViewContext myContext;
    private final ActionHandler myActionHandler = new ActionHandler();
    private final JPopupMenu myContextMenu = new JPopupMenu();
    /**
     * Cache of getColumnEditor by model column; a null editor is cached as well, so a column
     * without an editor, or whose editor failed, is not tried again.
     */
    private final Map<Integer, TableCellEditor> myEditors = new HashMap<Integer, TableCellEditor>();
    private final List<Action> myStdActions = new ArrayList<Action>();
    private XTabbedPane myXTabbedPane;
    private TabbedViewPanel myTvp;
    private AbstractCmdPanel myCmdPanel;
    private AbstractCmdPanel mySelPanel;
    /**
     * Set by init and never null after it; before init getLinkDescs builds the links anew on each
     * call.
     */
    private LinkDesc[] myLinkDescs;
    /**
     * Parallel to mySavedRows: the key values of each saved row, or a null entry when the model
     * has no key columns.
     */
    private Object[][] mySavedKeys;
    /**
     * Model row indices of the rows selected at the last saveSelection; null until the first save,
     * which makes restoreSelection do nothing.
     */
    private int[] mySavedRows;

    public ViewPanel() {
    }

    /**
    * set context, description and model; called by the generator before parseParams and init
    */
    public void setup(ViewContext context, ViewDesc viewDesc, IViewModel model) {
        myContext = context;
        myViewDesc = viewDesc;
        myViewModel = model;
    }

    /**
    * take the panel parameters (PANEL_PARAMS) of the view definition; the panels that have
    * parameters read them here
    */
    public void parseParams(Object params) {
    }

    /**
    * handle the part of the parameters meant for the parent classes
    * @return the remaining text
    */
    protected String parseParams4Parents(String params) {
        return params;
    }

    /**
    * build the panel: table, masks, command and selection panel, detail tabs
    */
    @Override
    public int init() throws Exception {
        // ViewFrameGenerator treats -1 as a view that can't be built: it tells the user and
        // returns no frame.
        if (myViewModel == null) {
            return -1;
        }
        myViewModel.setParent(this);
        setLayout(new BorderLayout());

        myCnfDataTable = new CnfDataTable(this, myViewModel);
        myCnfDataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // One handler serves the table and, unless the subclass disables it, the scroll pane as
        // well, so drops also land on the empty area below the rows.
        TransferHandler th = newViewTransferHandler();
        if (th != null) {
            myCnfDataTable.setTransferHandler(th);
            myCnfDataTable.setDragEnabled(true);
        }
        myScrollPane = new JScrollPane(myCnfDataTable);
        if (th != null && !getDropOnViewTableParentDisabled()) {
            myScrollPane.setTransferHandler(th);
        }

        myXTabbedPane = new XTabbedPane(this);
        myXTabbedPane.build();
        JComponent center = myScrollPane;
        // The masks go to the right of the table only if build made at least one tab; resize
        // weight 0.5 splits extra width equally.
        if (myXTabbedPane.getTabbedPane().getTabCount() > 0) {
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, myScrollPane, myXTabbedPane);
            split.setResizeWeight(0.5);
            center = split;
        }

        // The detail tabs go below the table and masks, taking 60% of extra height to the upper
        // part; a null from the cache becomes an empty array, so openDetail and getLinkDescs need
        // no null check.
        myLinkDescs = myContext.getInstance(ViewCache.class).makeLinkDescs(myViewDesc.viewName, myViewDesc.linkMask);
        if (myLinkDescs == null) {
            myLinkDescs = new LinkDesc[0];
        }
        if (myLinkDescs.length > 0) {
            myTvp = new TabbedViewPanel(this, myLinkDescs);
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, center, myTvp);
            split.setResizeWeight(0.6);
            center = split;
        }
        add(center, BorderLayout.CENTER);

        JPanel east = new JPanel(new VerticalFlowLayout());
        east.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The context menu first holds the standard actions, in the order makeStdActions adds
        // them.
        makeStdActions();
        for (Action a : myStdActions) {
            myContextMenu.add(a);
        }
        // Registered before makeFactoryActions and makeImportAction, so their actions can reach
        // the context menu: on each change the last action of the handler's list is appended, with
        // a separator only while the menu still holds exactly the standard actions.
        myActionHandler.addChangeListener(new Runnable() {
            @Override
            public void run() {
                List<Action> actions = myActionHandler.getActions();
                if (myContextMenu.getComponentCount() == myStdActions.size()) {
                    myContextMenu.addSeparator();
                }
                myContextMenu.add(actions.get(actions.size() - 1));
            }
        });
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        for (Action a : myStdActions) {
            // With stdButtons the standard actions are buttons in the east column, otherwise
            // toolbar entries; the toolbar is added further down only if it got any entry.
            if (myViewDesc.stdButtons) {
                east.add(new XJButton(a));
            } else {
                toolBar.add(a);
            }
        }
        // Factory buttons and then the import button follow the standard buttons in the east
        // column.
        makeFactoryActions(east);
        makeImportAction(east);
        myCmdPanel = makeCmdPanel(myViewDesc.cmdPanelType);
        if (myCmdPanel != null) {
            add(myCmdPanel, BorderLayout.SOUTH);
        }
        add(east, BorderLayout.EAST);
        // The selection panel sits at the top, under the toolbar if there is one.
        mySelPanel = makeCmdPanel(myViewDesc.selPanelType);
        JPanel north = new JPanel(new BorderLayout());
        if (toolBar.getComponentCount() > 0) {
            north.add(toolBar, BorderLayout.NORTH);
        }
        if (mySelPanel != null) {
            north.add(mySelPanel, BorderLayout.CENTER);
        }
        add(north, BorderLayout.NORTH);

        // The popup is checked on both press and release because Swing reports the popup trigger
        // on press on some platforms and on release on others.
        myCnfDataTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                popup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on an editable cell starts editing instead, so only cells that
                // can't be edited call doubleClicked.
                if (e.getClickCount() == 2 && !myCnfDataTable.isCellEditable(myCnfDataTable.rowAtPoint(e.getPoint()),
                        myCnfDataTable.columnAtPoint(e.getPoint()))) {
                    doubleClicked();
                }
            }
        });
        // Adjusting events are skipped, so selectionChanged runs once per finished selection, not
        // for every step of a drag.
        myCnfDataTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                selectionChanged();
            }
        });
        // Both branches end in selectionChanged (setRowSelection through the listener above), so
        // the action handler and the masks start in step with the selection.
        if (myViewDesc.selectFirst && myViewModel.getRowCount() > 0) {
            setRowSelection(0);
        } else {
            selectionChanged();
        }
        return 0;
    }

    /**
     * COMMIT and REFRESH pass true as the right, so only their tableFunc bits decide them; INSERT
     * and COPY both depend on insertRight.
     */
    private void makeStdActions() {
        addStd(StdFunc.INSERT, myViewDesc.insertRight, new AbstractAction("Einfügen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doCreate();
            }
        });
        addStd(StdFunc.COPY, myViewDesc.insertRight, new AbstractAction("Kopieren") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doInsertCopy();
            }
        });
        addStd(StdFunc.DELETE, myViewDesc.deleteRight, new AbstractAction("Löschen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doDelete(true);
            }
        });
        addStd(StdFunc.COMMIT, true, new AbstractAction("Speichern") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doCommit();
            }
        });
        addStd(StdFunc.REFRESH, true, new AbstractAction("Aktualisieren") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doRefresh(true);
            }
        });
    }

    private void addStd(int funcNo, boolean right, Action action) {
        if (right && StdFunc.isSet(myViewDesc.tableFunc, funcNo)) {
            myStdActions.add(action);
        }
    }

    /**
    * the buttons of CMD_PANEL_PARAMS lines {@code action <ViewPanelActionFactory> [params]}
    */
    private void makeFactoryActions(JPanel panel) {
        if (myViewDesc.cmdPanelParams == null) {
            return;
        }
        // \R splits at any line break; the limit of three keeps the spaces inside the params, e.g.
        // "action pkg.MyFactory a b" gives type pkg.MyFactory and params "a b". Lines without
        // "action" and a type are skipped.
        for (String line : myViewDesc.cmdPanelParams.split("\\R")) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || !parts[0].equals("action")) {
                continue;
            }
            addFactoryAction(panel, parts[1], parts.length > 2 ? parts[2] : null);
        }
    }

    /**
    * the import of a view whose IMPORT_ACTION names a ViewPanelActionFactory (xcnf.io.DefaultViewImportWizard)
    */
    private void makeImportAction(JPanel panel) {
        // The import button only appears with the insert right.
        if (myViewDesc.importAction != null && !myViewDesc.importAction.trim().isEmpty() && myViewDesc.insertRight) {
            addFactoryAction(panel, myViewDesc.importAction.trim(), null);
        }
    }

    /**
     * A factory that can't be loaded or built is reported and skipped, and the other buttons still
     * appear; the action also goes to myActionHandler, whose change listener from init may add it
     * to the context menu.
     */
    private void addFactoryAction(JPanel panel, String type, String params) {
        try {
            ViewPanelActionFactory f = (ViewPanelActionFactory) Class.forName(type).getDeclaredConstructor().newInstance();
            Action action = f.createButtonAction(this, params);
            panel.add(new XJButton(action));
            myActionHandler.add(action, 0);
        } catch (Exception exc) {
            Global.err("Die Aktion " + type + " kann nicht erzeugt werden.", exc);
        }
    }

    /**
    * Einfügen: the view's creator (CREATOR_TYPE) makes the new rows, else doInsert
    */
    private void doCreate() {
        // Without CREATOR_TYPE the plain insert runs; only reflection errors are caught here,
        // anything thrown by create itself goes on to the caller.
        if (myViewDesc.creatorType == null || myViewDesc.creatorType.trim().isEmpty()) {
            doInsert();
            return;
        }
        try {
            DefaultCreator creator = (DefaultCreator) Class.forName(myViewDesc.creatorType.trim()).getDeclaredConstructor().newInstance();
            creator.create(this);
        } catch (ReflectiveOperationException exc) {
            Global.err("Der Creator " + myViewDesc.creatorType + " kann nicht erzeugt werden.", exc);
        }
    }

    /**
     * Used for both CMD_PANEL_TYPE and SEL_PANEL_TYPE; the panel gets this view panel before its
     * init, so init can already reach the view.
     */
    private AbstractCmdPanel makeCmdPanel(String type) {
        if (type == null || type.trim().isEmpty()) {
            return null;
        }
        try {
            AbstractCmdPanel p = (AbstractCmdPanel) Class.forName(type.trim()).getDeclaredConstructor().newInstance();
            p.setViewPanel(this);
            p.init();
            return p;
        } catch (Exception exc) {
            Global.err("Das Kommando-Panel " + type + " kann nicht erzeugt werden.", exc);
            return null;
        }
    }

    private void popup(MouseEvent e) {
        if (e.isPopupTrigger() && myContextMenu.getComponentCount() > 0) {
            int row = myCnfDataTable.rowAtPoint(e.getPoint());
            // A right click on an unselected row selects only that row, so the menu acts on it; on
            // a selected row a multiple selection is kept.
            if (row != -1 && !myCnfDataTable.isRowSelected(row)) {
                myCnfDataTable.setRowSelectionInterval(row, row);
            }
            myContextMenu.show(myCnfDataTable, e.getX(), e.getY());
        }
    }

    /**
    * a double click on a row that is not edited: the command panel's doubleClick, if it has one
    */
    private void doubleClicked() {
        if (myCmdPanel == null) {
            return;
        }
        try {
            // doubleClick is looked up as a public method without arguments; its absence is only
            // traced, while other failures, including an exception thrown inside it, are shown to
            // the user.
            myCmdPanel.getClass().getMethod("doubleClick").invoke(myCmdPanel);
        } catch (NoSuchMethodException exc) {
            logger.trace("no doubleClick in {}", myCmdPanel.getClass().getName());
        } catch (Exception exc) {
            Global.err(exc);
        }
    }

    private void selectionChanged() {
        int[] rows = myCnfDataTable.getSelectedRows();
        myActionHandler.setSelected(rows.length);
        // The masks show a model row only when exactly one row is selected; -1 clears them for
        // none or several rows. Detail tabs are only marked as changed.
        myXTabbedPane.setRow(rows.length == 1 ? myCnfDataTable.convertRowIndexToModel(rows[0]) : -1);
        if (myTvp != null) {
            myTvp.setSelectionChanged(true);
        }
    }

    /**
    * the editor of a model column: EDITOR_TYPE of the column, null for the table's default
    */
    TableCellEditor getColumnEditor(int column) {
        if (myEditors.containsKey(column)) {
            return myEditors.get(column);
        }
        TableCellEditor editor = null;
        AbstractColumnDesc cd = myViewModel.getColumnDesc(column);
        // The EDITOR_TYPE class may be the editor itself or an IEditorFactory that builds it from
        // the context and EDITOR_PARAMS; any other class fails the cast and is reported.
        if (cd != null && cd.editorType != null && !cd.editorType.trim().isEmpty()) {
            try {
                Object o = Class.forName(cd.editorType.trim()).getDeclaredConstructor().newInstance();
                if (o instanceof IEditorFactory) {
                    o = ((IEditorFactory) o).getEditor(myContext, cd.editorParams);
                }
                editor = (TableCellEditor) o;
            } catch (Exception exc) {
                Global.err("Der Editor " + cd.editorType + " der Spalte " + cd.columnName + " kann nicht erzeugt werden.", exc);
            }
        }
        // Number and date columns without a working own editor get the column's makeEditor; other
        // types keep null, which leaves the table's default editor.
        if (editor == null && cd != null && cd.classObj != null
                && (Number.class.isAssignableFrom(cd.classObj) || Date.class.isAssignableFrom(cd.classObj))) {
            editor = cd.makeEditor();
        }
        myEditors.put(column, editor);
        return editor;
    }

    // -- actions

    /**
    * end the running cell edit
    * @return false if the value was refused, the caller must abort
    */
    public boolean stopEditing() {
        // The table edit is checked first, then the masks; a refused value in either gives false.
        if (myCnfDataTable != null && myCnfDataTable.isEditing() && !myCnfDataTable.getCellEditor().stopCellEditing()) {
            return false;
        }
        return myXTabbedPane == null || myXTabbedPane.stopEditing();
    }

    @Override
    public int doInsert() {
        if (!stopEditing()) {
            return -1;
        }
        if (!myViewModel.canInsert(true)) {
            return -1;
        }
        int row = myCnfDataTable.insertRow();
        setRowSelection(row);
        return row;
    }

    /**
    * insert a copy of the selected row
    * @return the new row or -1
    */
    protected int doInsertCopy() {
        if (!stopEditing()) {
            return -1;
        }
        int srcRow = myCnfDataTable.getSelectedRow();
        if (srcRow == -1) {
            return -1;
        }
        if (myCopyParams == null) {
            myCopyParams = new CopyParams(this, myViewDesc, myViewModel);
        }
        // CopyParams is built on the first copy and reused; insertCopy takes and returns model
        // rows, hence the conversion both ways.
        int row = myCopyParams.insertCopy(myCnfDataTable.convertRowIndexToModel(srcRow));
        if (row != -1) {
            setRowSelection(myCnfDataTable.convertRowIndexToView(row));
        }
        return row;
    }

    /**
    * delete the selected rows
    * @return the number of deleted rows, -1 if nothing was deleted
    */
    protected int doDelete(boolean usrWarning) {
        if (!stopEditing()) {
            return -1;
        }
        int[] selected = myCnfDataTable.getSelectedRows();
        if (selected.length == 0) {
            return -1;
        }
        if (usrWarning) {
            Object[] options = { "Löschen", "Abbrechen" };
            String message = selected.length == 1 ? "Ausgewählte Zeile wirklich löschen?"
                    : selected.length + " ausgewählte Zeilen wirklich löschen?";
            // Abbrechen (index 1) is the default; only answer 0 goes on, so closing the dialog
            // (-1) also cancels.
            int answer = JOptionPane.showOptionDialog(this, message, "Löschen", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE, null, options, options[1]);
            if (answer != 0) {
                return -1;
            }
        }
        // Rows are turned into model indices and sorted, then deleted from the highest down so
        // that deleting one does not shift those still to go: for model rows 2 and 5, row 5 goes
        // first, then 2.
        int[] rows = new int[selected.length];
        for (int i = 0; i < selected.length; i++) {
            rows[i] = myCnfDataTable.convertRowIndexToModel(selected[i]);
        }
        Arrays.sort(rows);
        myCnfDataTable.clearSelection();
        for (int i = rows.length - 1; i >= 0; i--) {
            myViewModel.deleteRow(rows[i]);
        }
        return rows.length;
    }

    /**
    * store and commit the changes of the model; a refused value is shown to the user
    */
    public void doCommit() {
        if (!stopEditing()) {
            return;
        }
        // With the setting on, the selection is saved by key before the save and restored only if
        // save did not throw.
        boolean keep = XCNFSettings.isSaveSel();
        try {
            if (keep) {
                saveSelection();
            }
            myViewModel.save(true);
            if (keep) {
                restoreSelection();
            }
        } catch (Exception exc) {
            Global.err("Die Änderungen konnten nicht gespeichert werden.", exc);
        }
    }

    @Override
    public void doRefresh(boolean keepSelection) {
        refresh(null, keepSelection, false, null);
    }

    @Override
    public void refresh() {
        refresh(null, false, false, null);
    }

    /**
    * reload the data
    * @param whereTerm where term, null or empty for the view's own
    * @param keepSelection select the same rows again
    * @param selectFirst select the first row
    * @param selectRows model rows to select afterwards, or null
    */
    public void refresh(String whereTerm, boolean keepSelection, boolean selectFirst, int[] selectRows) {
        stopEditing();
        if (keepSelection) {
            saveSelection();
        }
        try {
            // An empty where term is passed as null, the view's own.
            myViewModel.refresh(whereTerm == null || whereTerm.isEmpty() ? null : whereTerm);
        } catch (Exception exc) {
            Global.err("Die Daten von " + myViewDesc.viewName + " können nicht geladen werden.", exc);
            // After a failed load the selection and the dependent parts are left as they are.
            return;
        }
        // Only one choice applies, in this order: keep the selection, select the given rows,
        // select the first row, or just update the dependent parts.
        if (keepSelection) {
            restoreSelection();
        } else if (selectRows != null) {
            TableSelectionModels.setRowSelection(myCnfDataTable, selectRows);
        } else if (selectFirst && myCnfDataTable.getRowCount() > 0) {
            setRowSelection(0);
        } else {
            selectionChanged();
        }
    }

    @Override
    public void refreshSelected() {
        // The view rows are read before saveSelection; each one is reloaded on its own through its
        // model index, then the selection is restored by key.
        int[] selected = myCnfDataTable.getSelectedRows();
        saveSelection();
        for (int row : selected) {
            myViewModel.refreshRow(myCnfDataTable.convertRowIndexToModel(row));
        }
        restoreSelection();
    }

    @Override
    public void clearSelection() {
        myCnfDataTable.clearSelection();
    }

    /**
    * remember the selected rows by their key values
    */
    @Override
    public void saveSelection() {
        int[] selected = myCnfDataTable.getSelectedRows();
        // Without key columns the key entries stay null and restoreSelection falls back to the row
        // index.
        int[] keys = myViewModel.getKeyIndizes();
        mySavedRows = new int[selected.length];
        mySavedKeys = new Object[selected.length][];
        for (int i = 0; i < selected.length; i++) {
            int row = myCnfDataTable.convertRowIndexToModel(selected[i]);
            mySavedRows[i] = row;
            if (keys != null && keys.length > 0) {
                mySavedKeys[i] = new Object[keys.length];
                for (int k = 0; k < keys.length; k++) {
                    mySavedKeys[i][k] = myViewModel.getValueAt(row, keys[k]);
                }
            }
        }
    }

    /**
    * select the rows remembered by saveSelection again: by key, else by index
    */
    @Override
    public void restoreSelection() {
        if (mySavedRows == null) {
            return;
        }
        int[] keys = myViewModel.getKeyIndizes();
        int rowCount = myViewModel.getRowCount();
        int[] rows = new int[mySavedRows.length];
        for (int i = 0; i < mySavedRows.length; i++) {
            // By index a saved row beyond the new row count becomes -1. With keys the index is
            // dropped and the first row whose key values all equal the saved ones (null matching
            // null) is taken, e.g. saved key {7} finds the first row with 7 in that column; no
            // match gives -1.
            rows[i] = mySavedRows[i] < rowCount ? mySavedRows[i] : -1;
            if (mySavedKeys[i] != null) {
                rows[i] = -1;
                for (int r = 0; r < rowCount && rows[i] == -1; r++) {
                    boolean same = true;
                    for (int k = 0; k < keys.length && same; k++) {
                        Object v = myViewModel.getValueAt(r, keys[k]);
                        same = v == null ? mySavedKeys[i][k] == null : v.equals(mySavedKeys[i][k]);
                    }
                    if (same) {
                        rows[i] = r;
                    }
                }
            }
        }
        // The saved state is not cleared, so a later restoreSelection uses the same saved rows
        // again.
        TableSelectionModels.setRowSelection(myCnfDataTable, rows);
    }

    @Override
    public void setRowSelection(int row) {
        // Takes a table (view) row; rows outside the table, including -1, are ignored. The first
        // cell's rectangle is scrolled into view.
        if (row < 0 || row >= myCnfDataTable.getRowCount()) {
            return;
        }
        myCnfDataTable.setRowSelectionInterval(row, row);
        myCnfDataTable.scrollRectToVisible(myCnfDataTable.getCellRect(row, 0, true));
    }

    /**
    * start hook of panels that run a workflow (import panels)
    */
    @Override
    public void start() {
    }

    // -- details

    @Override
    public LinkDesc[] getLinkDescs() {
        if (myLinkDescs == null) {
            // Before init the links are built on each call and not stored.
            LinkDesc[] lds = myContext.getInstance(ViewCache.class).makeLinkDescs(myViewDesc.viewName, myViewDesc.linkMask);
            return lds == null ? new LinkDesc[0] : lds;
        }
        return myLinkDescs;
    }

    @Override
    public LinkDesc getLinkDesc(String linkName) {
        return LinkDesc.getByName(getLinkDescs(), linkName);
    }

    @Override
    public IViewPanel makeDetailPanel(String linkName) {
        LinkDesc ld = getLinkDesc(linkName);
        // By name the detail panel is made without data; the caller initialises it.
        return ld == null ? null : makeDetailPanel(ld, true);
    }

    /**
    * a panel of the link's detail view bound to this panel's model (not initialised)
    */
    @Override
    public IViewPanel makeDetailPanel(LinkDesc ld, boolean noData) {
        try {
            // The detail view's model becomes a detail of this panel's model through the link.
            ViewPanelGenerator vpg = ViewPanelGenerator.generator(myContext).viewName(ld.detailView)
                    .masterModel(myViewModel, ld);
            if (noData) {
                vpg.noData();
            }
            return vpg.generateViewPanel();
        } catch (Exception exc) {
            Global.err("Die Detail-Ansicht " + ld.linkName + " kann nicht erzeugt werden.", exc);
            return null;
        }
    }

    /**
    * @return the detail panel already open for the link, or null
    */
    public IViewPanel getDetailPanel(String linkName) {
        // Only panels the tab panel has opened already; null before init or for a view without
        // links.
        return myTvp == null ? null : myTvp.getOpenPanel(linkName);
    }

    /**
    * open the detail tab of a link (by link or detail view name)
    */
    @Override
    public void openDetail(String name, boolean select) {
        if (myTvp == null) {
            return;
        }
        // First by link name through the tab panel, then the first link whose detail view has that
        // name; the tab index equals the array index because the tab panel was built from
        // myLinkDescs.
        int index = myTvp.getIndex(name);
        for (int i = 0; index == -1 && i < myLinkDescs.length; i++) {
            if (name.equals(myLinkDescs[i].detailView)) {
                index = i;
            }
        }
        if (index != -1) {
            myTvp.open(index, select);
        }
    }

    // -- getters

    @Override
    public Component getComp() {
        return this;
    }

    @Override
    public ViewContext getViewContext() {
        return myContext;
    }

    @Override
    public IViewModel getViewModel() {
        return myViewModel;
    }

    @Override
    public ViewDesc getViewDesc() {
        return myViewDesc;
    }

    @Override
    public JTable getJTable() {
        return myCnfDataTable;
    }

    @Override
    public ActionHandler getActionHandler() {
        return myActionHandler;
    }

    @Override
    public AbstractCmdPanel getFilterPanel() {
        return mySelPanel;
    }

    public AbstractCmdPanel getCmdPanel() {
        return myCmdPanel;
    }

    @Override
    public JComponent getTvp() {
        return myTvp;
    }

    @Override
    public JComponent getXTabbedPane() {
        return myXTabbedPane;
    }

    public JPopupMenu getContextMenu() {
        return myContextMenu;
    }

    /**
    * @return a transfer handler for the table (drag and drop), null for none
    */
    protected TransferHandler newViewTransferHandler() {
        // Subclasses return a handler to enable dragging from the table and drops on it; init asks
        // once.
        return null;
    }

    /**
    * @return true if drops on the area below the table are not accepted
    */
    protected boolean getDropOnViewTableParentDisabled() {
        // Returning true keeps the transfer handler on the table only, not on the scroll pane.
        return false;
    }
}
