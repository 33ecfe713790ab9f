/*
 * Edits the list of XCNF view definitions, where each row is one view name and that view's
 * settings are spread over many XCNF tables keyed by the name. Insert, copy and rename ask for a
 * name through ViewNameDialog and check it with checkName, which needs a single grammar name not
 * yet present in xcnf_view. The changes then run over the view context's DbConnDesc. Copy and
 * rename commit once at the end and roll back on failure, while delete commits table by table.
 * After a copy or rename the panel refreshes and selects the row again by its new name.
 */
package xcnf.xdev.view;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.JOptionPane;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.TabUpdater;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.columnPackage.ColumnDescKeyListBoolean;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.parserPackage.Stream;
import xcnf.parserPackage.Symbol;
import xcnf.utilsPackage.Utilities;
import xcnf.utilsPackage.ViewNameDialog;

public final class ViewPanelView extends ViewPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Pairs of table and the column that holds a view name, used by deleteView and rename.
     * XCNF_LINK and XCNF_LINK_COLUMN appear twice so that references on both the master and the
     * detail side are covered. The XCNF_BUTTON entry is not deleted by column but handed to
     * deleteViewFromXButton.
     */
    static final String[][] TABLES = new String[][] { { "XCNF_BUTTON", "VIEW_NAME" },
            { "XCNF_COLUMN", "VIEW_NAME" }, { "XCNF_COLUMN_CAP", "VIEW_NAME" },
            { "XCNF_KEY", "VIEW_NAME" }, { "XCNF_KEYLIST", "VIEW_NAME" },
            { "XCNF_LINK", "MASTER_VIEW" }, { "XCNF_LINK", "DETAIL_VIEW" },
            { "XCNF_LINK_COLUMN", "MASTER_VIEW" }, { "XCNF_LINK_COLUMN", "DETAIL_VIEW" },
            { "XCNF_PROPERTY", "VIEW_NAME" }, { "XCNF_SELECT", "VIEW_NAME" },
            { "XCNF_TAB", "VIEW_NAME" }, { "XCNF_TABLE", "VIEW_NAME" },
            { "XCNF_VIEW", "VIEW_NAME" }, { "XCNF_VIEW_CAP", "VIEW_NAME" },
            { "XCNF_VIEW_LAYOUT", "VIEW_NAME" }, { "XCNF_PARAMETER", "VIEW_NAME" } };
    /**
     * Pairs of XCNF view and name column that doInsertCopy duplicates. Links are only copied from
     * the master side, and the view definition row itself is reached through XViewFrame.
     */
    private static final String[][] VIEWS = new String[][] { { "XCNF_COLUMN", "VIEW_NAME" },
            { "XCNF_COLUMN_CAP", "VIEW_NAME" }, { "XCNF_KEY", "VIEW_NAME" },
            { "XCNF_LINK", "MASTER_VIEW" }, { "XCNF_LINK_COLUMN", "MASTER_VIEW" },
            { "XCNF_PROPERTY", "VIEW_NAME" }, { "XCNF_SELECT", "VIEW_NAME" },
            { "XCNF_TAB", "VIEW_NAME" }, { "XCNF_TABLE", "VIEW_NAME" },
            { "XViewFrame", "VIEW_NAME" }, { "XCNF_VIEW_CAP", "VIEW_NAME" },
            { "XCNF_VIEW_LAYOUT", "VIEW_NAME" }, { "XCNF_PARAMETER", "VIEW_NAME" } };
    /**
     * Built on the first button delete and kept for later ones; the three index fields below hold
     * its column positions, found once when it is built.
     */
    private IViewModel myXButtonModel;
    private int buttonLabelIndex;
    private int appNameIndex;
    private int panePosIndex;

    public ViewPanelView() {
    }

    @Override
    public int doInsert() {
        // Returns the selected new row, or -1 when a name dialog is cancelled or any step fails.
        // On failure the connection is rolled back and the panel reloads.
        DbConnDesc dbConnDesc = getViewContext().getDbConnDesc();
        try (Connection conn = dbConnDesc.getConnection();
                PreparedStatement stmt = conn.prepareStatement("insert into xcnf_view_layout "
                        + "(profile_nr,view_name,context,expert_level)" + "values(0,?,'*',4)");) {
            stopEditing();
            Frame parentFrame = Utilities.getParentFrame(this);
            // The first prompt is opened without a preset. After a rejected name the loop prompts
            // again with a null preset, and cancelling at any point returns -1 before any row is
            // inserted.
            String viewName = ViewNameDialog.open(parentFrame);
            if (viewName == null) {
                return -1;
            }
            viewName = checkName(viewName);
            while (viewName == null) {
                viewName = ViewNameDialog.open(parentFrame, null);
                if (viewName == null) {
                    return -1;
                }
                viewName = checkName(viewName);
            }
            int row = myCnfDataTable.insertRow();
            myCnfDataTable.setRowSelectionInterval(row, row);
            myScrollPane.getViewport()
                    .scrollRectToVisible(myCnfDataTable.getCellRect(row, 0, true));
            IViewModel model = (IViewModel) myCnfDataTable.getModel();
            int nameIndex = model.findColumn("VIEW_NAME");
            model.setValueAt(viewName, row, nameIndex);
            // For the XViewFrame view the new name also gets an XCNF_VIEW_CAP row with profile 0,
            // and the insert is committed at once. For other views only the table row is
            // initialised.
            if (getViewDesc().viewName.equals("XViewFrame")) {
                insertProfile("XCNF_VIEW_CAP", 0, viewName);
            }
            // Adds the default layout row for the new view: profile 0, context '*' and expert
            // level 4.
            stmt.setString(1, viewName);
            stmt.executeUpdate();
            if (getViewDesc().viewName.equals("XViewFrame")) {
                doCommit();
            } else {
                initForMod(model, row);
            }
        } catch (Exception ex) {
            dbConnDesc.rollback();
            Global.err("can't insert", ex);
            doRefresh(true);
            return -1;
        }
        return myCnfDataTable.getSelectedRow();
    }

    /*
     * --- initialisiere neue Zeile --------------------------------------- >>>
     */
    private void initForMod(IViewModel m, int row) {
        // Every column whose descriptor is a ColumnDescKeyListBoolean starts with the value 2 in
        // the new row; other columns keep what insertRow gave them.
        Integer def = 2;
        int columns = m.getColumnCount();
        for (int k = 0; k < columns; k++) {
            AbstractColumnDesc cd = m.getColumnDesc(k);
            if (cd instanceof ColumnDescKeyListBoolean) {
                m.setValueAt(def, row, k);
            }
        }
    }

    /*
     * --- insert .. Profile standard + Nr ------------------------------- >>>
     */
    private void insertProfile(String profileView, Integer profileNr, String viewName) {
        try {
            // Loads the profile view filtered to this profile and view name, then appends one row
            // that carries both keys and saves it. The name goes through quoteLiteral because it
            // is placed into the where text. Errors are logged and not passed on.
            IViewModel pm = ViewModelGenerator.generator(getViewContext()).viewName(profileView)
                    .where("C.PROFILE_NR=" + profileNr + " and C.VIEW_NAME='"
                            + quoteLiteral(viewName) + "'")
                    .generateViewModel();
            int profileNrIndex = pm.findColumn("PROFILE_NR");
            int viewNameIndex = pm.findColumn("VIEW_NAME");
            int row = pm.insertRow();
            pm.setValueAt(profileNr, row, profileNrIndex);
            pm.setValueAt(viewName, row, viewNameIndex);
            pm.save(false);
        } catch (Exception exc) {
            Global.err("can't insert profile " + profileNr + " for view " + viewName, exc);
        }
    }

    /*
     * --- insert copy -------------------------------------------------------
     */
    protected int doInsertCopy() {
        // Returns the selected row of the new copy, or -1 if editing can't stop, nothing is
        // selected, the dialog is cancelled or the copy fails.
        if (!stopEditing()) {
            return -1;
        }
        int row = myCnfDataTable.getSelectedRow();
        if (row == -1) {
            return -1;
        }
        IViewModel model = (IViewModel) myCnfDataTable.getModel();
        int nameIndex = model.findColumn("VIEW_NAME");
        String name = (String) model.getValueAt(row, nameIndex);
        // probe _KOPIE
        String suggestedName = null;
        int count = 1;
        // Tries NAME_KOPIE, then NAME_KOPIE_2, NAME_KOPIE_3 and so on until a valid, free name is
        // found. If a candidate is invalid or the lookup fails, no name is suggested.
        while (suggestedName == null) {
            String candidate = checkViewName(name + "_KOPIE" + (count == 1 ? "" : "_" + count));
            Boolean exists = candidate == null ? null : viewExists(candidate);
            if (exists == null) {
                break;
            }
            if (!exists) {
                suggestedName = candidate;
            }
            count++;
        }
        Frame parentFrame = Utilities.getParentFrame(this);
        String newName;
        // get New Name
        do {
            // The computed suggestion, which may be null, only presets the first prompt. The loop
            // repeats until checkName accepts a name, and a cancel returns before any data is
            // copied.
            newName = ViewNameDialog.open(parentFrame, suggestedName);
            if (newName == null) {
                return -1;
            }
            newName = checkName(newName);

        } while (newName == null);
        // XCNF_PARAMETER: only PROFILE_NR=0 is copied
        try (Connection txConnectionToClose = getViewContext().getDbConnDesc().getConnection()) {
            int newRow = -1;
            int length = VIEWS.length;
            ViewModelGenerator vmg = ViewModelGenerator.generator(getViewContext());
            for (int i = 0; i < length; i++) {
                IViewModel viewModel = null;
                try {
                    // A fresh generator for each entry, filtered to rows whose name column equals
                    // the source name.
                    vmg = ViewModelGenerator.generator(getViewContext());
                    vmg.viewName(VIEWS[i][0]);
                    vmg.where(VIEWS[i][1] + "='" + quoteLiteral(name) + "'");
                    if (VIEWS[i][0].equals("XCNF_PARAMETER")) {
                        // the select of XCNF_PARAMETER decides how PROFILE_NR is qualified
                        String sql = "select vq1 from xcnf_view where view_name='XCNF_PARAMETER'";
                        String res = SqlExecutor.selectOptionalValue(getViewContext().getDataSource(),
                                sql, String.class);
                        // If the stored select of XCNF_PARAMETER is itself a select statement, the
                        // profile column has to be qualified with P.; otherwise the bare column
                        // name is used.
                        if (res.startsWith("select")) {
                            vmg.andWhere("P.PROFILE_NR=0");
                        } else {
                            vmg.andWhere("PROFILE_NR=0");
                        }
                    }
                    String vn = VIEWS[i][0];
                    // The copy models don't select a first row, and for XCNF_PARAMETER the panel
                    // and model types are cleared before the model is generated.
                    vmg.viewModifier(new IViewDescModifier() {
                        @Override
                        public void modifyViewDesc(ViewDesc vd) {
                            vd.selectFirst = false;
                            if (vn.equals("XCNF_PARAMETER")) {
                                vd.panelType = null;
                                vd.modelType = null;
                            }

                        }
                    });
                    viewModel = vmg.generateViewModel();
                } catch (Exception ex) {
                    Global.err("can't make view model " + VIEWS[i][0], ex);
                    // Rethrown so that the outer catch rolls back everything copied so far.
                    throw ex;
                }
                boolean xViewFrame;
                if (VIEWS[i][0].equals("XViewFrame")) {
                    xViewFrame = true;
                } else {
                    xViewFrame = false;
                }
                int replaceIndex = viewModel.findColumn(VIEWS[i][1]);
                if (replaceIndex == -1) {
                    Global.err("can't find column" + VIEWS[i][1] + " in view " + VIEWS[i][0]);
                    throw new Exception();
                }
                // The row count is read before rows are appended, so the copies made in this loop
                // are not copied again.
                int rows = viewModel.getRowCount();
                int columns = viewModel.getColumnCount();
                for (int j = 0; j < rows; j++) {
                    newRow = viewModel.insertRow();
                    for (int k = 0; k < columns; k++) {
                        // For XViewFrame the VQ1 to VQ5 and RELEVANT_NR columns are skipped and
                        // stay as insertRow left them in the copy.
                        if (xViewFrame) {
                            AbstractColumnDesc cd = viewModel.getColumnDesc(k);
                            if (cd.columnName.equals("VQ1") || cd.columnName.equals("VQ2")
                                    || cd.columnName.equals("VQ3") || cd.columnName.equals("VQ4")
                                    || cd.columnName.equals("VQ5")
                                    || cd.columnName.equals("RELEVANT_NR")) {
                                continue;
                            }
                        }
                        Object value = viewModel.getValueAt(j, k);
                        viewModel.setValueAt(value, newRow, k);
                    }
                    // After the copy the name column is overwritten, so for example rows of VIEW_A
                    // become rows of VIEW_A_KOPIE.
                    viewModel.setValueAt(newName, newRow, replaceIndex);
                }
                // XCNF_TAB rows are stored, passed to a TabUpdater and then confirmed, instead of
                // going through save(false).
                if (VIEWS[i][0].equals("XCNF_TAB")) {
                    viewModel.store();
                    IUpdater tabUpdater = new TabUpdater();
                    tabUpdater.updateAfterStore(viewModel);
                    viewModel.confirm();
                } else {
                    viewModel.save(false);
                }
                // For XViewFrame, after the first save only VQ1 of the last appended row is set
                // and saved again with save(true).
                if (xViewFrame) {
                    int vq1Index = viewModel.findColumn("VQ1");
                    viewModel.setValueAt(model.getValueAt(row, vq1Index), newRow, vq1Index);
                    viewModel.save(true);
                }
            }
            // commit all
            getViewContext().getDbConnDesc().commit();
        } catch (Exception exc) {
            getViewContext().getDbConnDesc().rollback();
            Global.err("can't duplicate", exc);
            return -1;
        }
        // Reload and look the new view up by name, because its position in the refreshed table is
        // not known in advance.
        refresh("", false, true, null);
        model = (IViewModel) myCnfDataTable.getModel();
        row = model.getRowByString(newName, nameIndex);
        if (row != -1) {
            myCnfDataTable.setRowSelectionInterval(row, row);
            myScrollPane.getViewport()
                    .scrollRectToVisible(myCnfDataTable.getCellRect(row, 0, true));
        }
        return row;
    }

    /*
     * --- delete ------------------------------------------------------------
     */
    @Override
    protected int doDelete(boolean usrWarning) {
        // Returns 0 after the selected views were deleted, and -1 if editing can't stop, nothing
        // is selected or the dialog is not confirmed.
        if (!stopEditing()) {
            return -1;
        }
        int[] selected = myCnfDataTable.getSelectedRows();
        if (selected.length == 0) {
            return -1;
        }
        IViewModel model = (IViewModel) myCnfDataTable.getModel();
        int nameIndex = model.findColumn("VIEW_NAME");
        Object[] options = { "Löschen", "Abbrechen" };
        boolean multiple = selected.length > 1;
        String title = "Löschen";
        // Builds the German prompt for one view or for a count such as "3 ausgewählte XCNF-Views".
        String message = (multiple ? "" + (selected.length) + " a" : "A") + "usgewählte XCNF-View"
                + (multiple ? "s" : "") + " wirklich löschen?";
        int answer = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // Index 1 is "Abbrechen"; closing the dialog returns -1 and is treated as cancel too.
        if (answer != 0) {
            return -1;
        }
        // All names are read from the model before the single refresh below.
        for (int i = selected.length - 1; i >= 0; i--) {
            deleteView(model, nameIndex, selected[i]);
        }
        refresh("", false, true, null);
        return 0;
    }

    /*
     * --- delete a view -----------------------------------------------------
     */
    private void deleteView(IViewModel model, int nameIndex, int row) {
        // Each table's delete is committed on its own. A SQL failure rolls back only that table,
        // is logged, and the loop goes on with the next entry.
        String name = (String) model.getValueAt(row, nameIndex);
        int length = TABLES.length;
        for (int i = 0; i < length; i++) {
            if (TABLES[i][0].equals("XCNF_BUTTON")) {
                deleteViewFromXButton(name);
                continue;
            }
            String cmd = "delete from " + TABLES[i][0] + " where " + TABLES[i][1] + "=?";
            try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                    PreparedStatement stmt = conn.prepareStatement(cmd)) {
                stmt.setString(1, name);
                stmt.executeUpdate();
                getViewContext().getDbConnDesc().commit();
            } catch (SQLException sqlEx) {
                getViewContext().getDbConnDesc().rollback();
                Global.err("can't delete in table " + TABLES[i][0], sqlEx);
            }
        }
    }

    /*
     * --- XCNF_BUTTON -------------------------------------------------------
     */
    private void deleteViewFromXButton(String name) {
        // Built with noData, so it holds no rows until the refresh below loads the buttons of one
        // view.
        if (myXButtonModel == null) {
            try {
                myXButtonModel = ViewModelGenerator.generator(getViewContext()).viewName("XButton")
                        .noData().generateViewModel();
                buttonLabelIndex = myXButtonModel.findColumn("BUTTON_LABEL");
                appNameIndex = myXButtonModel.findColumn("APP_NAME");
                panePosIndex = myXButtonModel.findColumn("PANE_POS");
            } catch (Exception exc) {
                Global.err("can't make view XButton", exc);
            }
        }
        /*
         * delete all buttons of the view; after each delete the following
         * PANE_POS values of the same app are moved down.
         */
        try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                PreparedStatement deleteStmt = conn.prepareStatement(
                        "delete from xcnf_button where button_label=? and app_name=?");
                PreparedStatement updateStmt = conn.prepareStatement(
                        "update xcnf_button set pane_pos=pane_pos-1 "
                                + "where app_name=? and pane_pos>?")) {
            // quoteLiteral doubles any single quote in the name because the filter is plain text.
            myXButtonModel.refresh("VIEW_NAME='" + quoteLiteral(name) + "'");
            int rows = myXButtonModel.getRowCount();
            for (int i = 0; i < rows; i++) {
                String buttonLabel = (String) myXButtonModel.getValueAt(i, buttonLabelIndex);
                String appName = (String) myXButtonModel.getValueAt(i, appNameIndex);
                // Read as Integer and bound with setObject as INTEGER, so a null position is
                // passed to the statement as SQL NULL.
                Integer panePos = (Integer) myXButtonModel.getValueAt(i, panePosIndex);
                deleteStmt.setString(1, buttonLabel);
                deleteStmt.setString(2, appName);
                deleteStmt.executeUpdate();
                // Buttons of the same app that come after the deleted position move down by one;
                // for example, deleting position 2 out of 1, 2 and 3 turns 3 into 2.
                updateStmt.setString(1, appName);
                updateStmt.setObject(2, panePos, Types.INTEGER);
                updateStmt.executeUpdate();
            }
        } catch (Exception ex) {
            Global.err("can't remove " + name + " from XButton", ex);
        }
    }

    /*
     * --- rename ------------------------------------------------------------
     */
    void rename() {
        // Changes the selected view's name in every column listed in TABLES. Nothing happens if
        // editing can't stop, no row is selected or a dialog is cancelled.
        if (!stopEditing()) {
            return;
        }
        int row = myCnfDataTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        IViewModel model = (IViewModel) myCnfDataTable.getModel();
        int nameIndex = model.findColumn("VIEW_NAME");
        String name = (String) model.getValueAt(row, nameIndex);
        Frame parentFrame = Utilities.getParentFrame(this);
        // The first prompt shows the current name; later prompts after a rejected name start
        // empty.
        String newName = ViewNameDialog.open(parentFrame, name);
        if (newName == null) {
            return;
        }
        newName = checkName(newName);
        while (newName == null) {
            newName = ViewNameDialog.open(parentFrame, null);
            if (newName == null) {
                return;
            }
            newName = checkName(newName);
        }
        int length = TABLES.length;
        DbConnDesc dbConnDesc = getViewContext().getDbConnDesc();
        try {
            for (int i = 0; i < length; i++) {
                String cmd = "update " + TABLES[i][0] + " set " + TABLES[i][1] + "=?"
                        + " where " + TABLES[i][1] + "=?";
                // Each statement takes a connection from dbConnDesc, and the commit or rollback
                // below applies to all of them through that same descriptor.
                try (Connection conn = dbConnDesc.getConnection();
                        PreparedStatement stmt = conn.prepareStatement(cmd)) {
                    stmt.setString(1, newName);
                    stmt.setString(2, name);
                    stmt.executeUpdate();
                } catch (SQLException sqlEx) {
                    Global.err("can't rename in table " + TABLES[i][0], sqlEx);
                    // Rethrown so that the first failing table ends the loop and the outer catch
                    // rolls back every update made so far.
                    throw sqlEx;
                }
            }
            dbConnDesc.commit();

        } catch (SQLException sqlEx) {
            dbConnDesc.rollback();
            return;
        }
        refresh("", false, true, null);
        model = (IViewModel) myCnfDataTable.getModel();
        row = model.getRowByString(newName, nameIndex);
        // The index is checked against the row count before it is selected.
        if (row >= 0 && row < model.getRowCount()) {
            myCnfDataTable.setRowSelectionInterval(row, row);
            myScrollPane.getViewport()
                    .scrollRectToVisible(myCnfDataTable.getCellRect(row, 0, true));
        }
    }

    /*
     * -------------------- Helpers --------------------
     */
    private String checkName(String viewName) {
        // Always the non-silent form, so a name that already exists is reported to the user in a
        // dialog.
        return checkName(viewName, false);
    }

    private String checkName(String viewName, boolean silent) {
        // The invalid-name message is shown whatever the silent flag says; silent only hides the
        // message for a name that already exists.
        viewName = checkViewName(viewName);
        if (viewName == null) {
            invalidViewName();
            return null;
        }
        String query = "select view_name from xcnf_view where view_name=?";
        // Any hit in xcnf_view makes the name unusable, and a failed query is treated as rejection
        // too, so null means either invalid, existing or not checked. The accepted name comes back
        // trimmed.
        try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, viewName);
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    if (!silent) {
                        JOptionPane.showMessageDialog(getComp(),
                                "View '" + viewName + "' existiert bereits", "Eingabe-Fehler",
                                JOptionPane.INFORMATION_MESSAGE);
                    }
                    return null;
                }
            }
        } catch (SQLException sqlEx) {
            Global.err("can't execute query: " + query, sqlEx);
            return null;
        }
        return viewName;
    }

    private static String quoteLiteral(String value) {
        // Doubles every single quote, so O'X becomes O''X and can sit inside a quoted SQL literal.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Three outcomes: true if the name is in xcnf_view, false if it is not, and null if the query
     * failed, which makes the copy name search stop.
     */
    private Boolean viewExists(String viewName) {
        String query = "select view_name from xcnf_view where view_name=?";
        try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setString(1, viewName);
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException sqlEx) {
            Global.err("can't execute query: " + query, sqlEx);
            return null;
        }
    }

    /*
     * -------------------- XCNF Grammatik --------------------
     */
    private static String checkViewName(String viewName) {
        if (viewName == null) {
            return null;
        }
        // Surrounding spaces are dropped before parsing, and the trimmed text is what callers get
        // back.
        viewName = viewName.trim();
        // viewName must parse to exactly one symbol of type 3, followed by a symbol of type 38
        Stream str = new Stream("");
        try {
            str.parse(viewName);
        } catch (Exception exc) {
            // A parse error rejects the name just like a wrong symbol does.
            return null;
        }
        Symbol sym = str.nextSymbol();
        // Exactly one name must come first and the end symbol must follow it, so text with a
        // second token after the name fails at this point or during parse.
        if (sym.type != Symbol.NAME) {
            return null;
        }
        sym = str.nextSymbol();
        if (sym.type != Symbol.END) {
            return null;
        }
        return viewName;
    }

    /*
     * -------------------- Fehlermeldungen --------------------
     */
    private void invalidViewName() {
        // Shown by checkName whenever the grammar check rejects a name.
        JOptionPane.showMessageDialog(getComp(), "ungültiger Viewname", "Eingabe-Fehler",
                JOptionPane.INFORMATION_MESSAGE);
    }
}
