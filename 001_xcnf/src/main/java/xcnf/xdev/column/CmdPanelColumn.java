/*
 * Builds a panel of buttons beside a table of column definitions and applies edits to the selected
 * rows. init must run first: it wires the buttons and caches the table and the model indices of
 * DATA_TYPE, TYPE_PARAMS, EDITOR_TYPE and EDITOR_PARAMS, which the keylist, tree and editor
 * actions write to. The values to apply come from XSrcData pick lists that are created on first
 * use and kept in fields for reuse. Copying reads another view's XCNF_COLUMN rows, through an RMI
 * view when Ctrl is held. Renaming updates several XCNF tables by SQL, then saves and refreshes
 * the model.
 */
package xcnf.xdev.column;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.cnfViewPackage.XSrcData;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.rmi.IRmiView;
import xcnf.rmi.IXcnfRmi;
import xcnf.rmi.XcnfRmi;
import xcnf.swing.XJButton;
import xcnf.utilsPackage.Utilities;
import xcnf.utilsPackage.VerticalFlowLayout;
import xcnf.utilsPackage.ViewNameDialog;
import xcnf.xfilterPackage.FilterModel;

/**
* Command Panel for editing column definitions
*/
public class CmdPanelColumn extends AbstractCmdPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Used only to log the exception that is swallowed while getKlNameType detects the keylist's
     * scalar type.
     */
    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    // cached table
    private JTable myJTable;

    // indices
    private int dataTypeIndex;
    /**
     * These indices are filled in by init from the table model's column names, so doSet, doTree,
     * doSetEditor and both reset helpers must not run before init.
     */
    private int typeParamsIndex;
    private int editorTypeIndex;
    private int editorParamsIndex;

    // to optimize usage of XSrcData
    private String mySrcViewName;
    /**
     * Pick lists for keylists, editor presets, view names and column names, each built the first
     * time it is needed; mySrcCd is cleared by doCopy whenever the chosen source view differs from
     * mySrcViewName.
     */
    private XSrcData mySrcKl;
    private XSrcData mySrcEd;
    private XSrcData mySrcVd;
    private XSrcData mySrcCd;

    /**
    * initialize Panel
    */
    public void init() {
        XJButton testButton = new XJButton();
        testButton.setText("Test");
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IViewSatellite sat = myViewPanel.getViewModel().getSatellite();
                String viewName = (String)sat.getValueAt(sat.findColumn("VIEW_NAME"));
                System.out.println("view: " + viewName + "    index: " + sat.getBaseRowIndex());
            }
        });

        XJButton setButton = new XJButton();
        setButton.setText("Set keylist");
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSet();
            }
        });

        XJButton treeButton = new XJButton();
        treeButton.setText("Set treelist");
        treeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doTree();
            }
        });

        XJButton setEditorButton = new XJButton();
        setEditorButton.setText("Set editor");
        setEditorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSetEditor();
            }
        });

        XJButton copyButton = new XJButton();
        copyButton.setText("Copy from view");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IRmiView rmi = null;
                // With Ctrl held, the source rows are read through an RMI view; without Ctrl, or
                // when reconnecting fails and the error has been reported, doCopy receives null
                // for rmi.
                boolean controlDown = (e.getModifiers() & ActionEvent.CTRL_MASK ) != 0;
                if (controlDown) {
                    try {
                        IXcnfRmi xcnfRmi = XcnfRmi.reconnect(getViewContext(), false);
                        rmi = (IRmiView)xcnfRmi.getRemoteObject("RmiView");
                    } catch(Exception exc) {
                        Global.err("can't get rmi connection", exc);
                        rmi = null;
                    }
                }
                doCopy(rmi);
            }
        });

        XJButton renameButton = new XJButton();
        renameButton.setText("Rename");
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRename();
            }
        });

        JPanel firstPanel = new JPanel();
        firstPanel.add(setButton);
        firstPanel.add(treeButton);

        JPanel secondPanel = new JPanel();
        secondPanel.add(setEditorButton);
        secondPanel.add(renameButton);
        secondPanel.add(copyButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new VerticalFlowLayout());
        buttonPanel.add(firstPanel);
        buttonPanel.add(secondPanel);

        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);

        // The indices are looked up once here, not per action, so they stay valid only while the
        // model keeps its column order.
        myJTable = myViewPanel.getJTable();
        IViewModel model = (IViewModel)myJTable.getModel();
        dataTypeIndex = model.findColumn("DATA_TYPE");
        typeParamsIndex = model.findColumn("TYPE_PARAMS");
        editorTypeIndex = model.findColumn("EDITOR_TYPE");
        editorParamsIndex = model.findColumn("EDITOR_PARAMS");
    }

    // escapes single quotes for use inside an SQL string literal
    private static String sqlText(String value) {
        // Doubles each single quote, e.g. O'Neil becomes O''Neil; null stays null, and the callers
        // then concatenate it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Turns the row back into a plain Integer column with no type parameters and no editor.
     */
    private void doReset(int row) {
        IViewModel model = (IViewModel)myJTable.getModel();
        model.setValueAt("Integer", row, dataTypeIndex);
        model.setValueAt(null, row, typeParamsIndex);
        model.setValueAt(null, row, editorTypeIndex);
        model.setValueAt(null, row, editorParamsIndex);
    }

    /**
     * Makes the selected row a keylist column. DATA_TYPE gets the scalar type found by
     * getKlNameType, TYPE_PARAMS and EDITOR_PARAMS both get the keylist name, and the editor
     * becomes KeyListEditor. A keylist whose name is empty resets the row instead. No selected
     * row, no chosen keylist or a null name leaves the row unchanged.
     */
    private void doSet() {
        int row = myViewPanel.getJTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        String[] res = getKlNameType();
        if (res == null) {
            return;
        }
        String klName = res[0];
        if (klName == null) {
            return;
        }
        if (klName.length() > 0) {
            IViewModel model = (IViewModel)myJTable.getModel();
            model.setValueAt(res[1], row, dataTypeIndex);
            model.setValueAt(klName, row, typeParamsIndex);
            model.setValueAt("xcnf.keyListPackage.KeyListEditor", row, editorTypeIndex);
            model.setValueAt(klName, row, editorParamsIndex);
        } else {
            doReset(row);
        }
    }

    // returns array of length 2; first element is keylist-name, second is corrected scalar type
    private String[] getKlNameType() {
        if (mySrcKl == null) {
            mySrcKl = new XSrcData("XCNF_KEYLIST", getViewContext());
        }
        // A null or empty result from the chooser means no keylist was picked, and the callers
        // then leave the row unchanged.
        int[] selected = mySrcKl.getSelected(null, true, null, myViewPanel.getComp());
        if (selected == null) {
            return null;
        }
        if (selected.length == 0) {
            return null;
        }
        IViewModel srcModel = mySrcKl.getViewModel(null);
        int slNameIndex = srcModel.findColumn("SL_NAME");
        String[] res = new String[2];
        res[0] = (String)srcModel.getValueAt(selected[0], slNameIndex);
        res[1] = null;

        // try to detect new scalar type by the data type of the keylist's key column
        String viewName = (String)srcModel.getValueAt(selected[0], srcModel.findColumn("VIEW_NAME"));
        String keyColumn = (String)srcModel.getValueAt(selected[0], srcModel.findColumn("KEY_COLUMN"));
        // Reads the key column's type from XCNF_COLUMN: Integer maps to KeyList, Long to
        // KeyListLong and String to KeyListString. Any other type, or any exception thrown during
        // the lookup or the comparison, leaves res[1] null for the fallback below.
        if (viewName != null || keyColumn != null) {
            String sql = "select data_type from xcnf_column\nwhere view_name = '" + sqlText(viewName) + "'\n"
                       + "  and column_name = '" + sqlText(keyColumn) + "'";
            try {
                String typ = SqlExecutor.selectOptionalValue(getViewContext().getDataSource(), sql, String.class);
                if (typ.equals("Integer")) {
                    res[1] =  "KeyList";
                } else if (typ.equals("Long")) {
                    res[1] =  "KeyListLong";
                } else if (typ.equals("String")) {
                    res[1] =  "KeyListString";
                }
            } catch(Exception exc) {
                logger.warn("ignored Exception", exc);
            }
        }

        // The fallback means callers never get a null type; for example, a key column typed Date
        // still yields KeyList.
        if (res[1] == null) {
            res[1] =  "KeyList";
        }
        return res;
    }

    /**
     * Same flow as doSet, but it makes a TreeList column edited by TreeEditor. For a keylist K,
     * EDITOR_PARAMS becomes "K  <parentColumn> <width> <height>", with placeholders left for the
     * user to replace by hand.
     */
    private void doTree() {
        int row = myViewPanel.getJTable().getSelectedRow();
        if (row == -1) {
            return;
        }
        String[] res = getKlNameType();
        if (res == null) {
            return;
        }
        String klName = res[0];
        if (klName == null) {
            return;
        }
        if (klName.length() > 0) {
            IViewModel model = (IViewModel)myJTable.getModel();
            model.setValueAt("TreeList", row, dataTypeIndex);
            model.setValueAt(klName, row, typeParamsIndex);
            model.setValueAt("xcnf.editorPackage.TreeEditor", row, editorTypeIndex);
            model.setValueAt(klName + "  <parentColumn> <width> <height>", row, editorParamsIndex);
        } else {
            doReset(row);
        }
    }

    /**
     * Applies an editor preset from XCNF_SL_EDITOR to the selected row. EDITOR_TYPE and
     * EDITOR_PARAMS are copied as they are. TYPE_PARAMS changes only when the preset has a value,
     * and that value is merged through getTypeParams. An empty selection clears all three fields,
     * while a null result leaves the row unchanged.
     */
    private void doSetEditor() {
        int dstRow = myJTable.getSelectedRow();
        if (dstRow == -1) {
            return;
        }
        if (mySrcEd == null) {
            mySrcEd = new XSrcData("XCNF_SL_EDITOR", getViewContext());
        }
        int[] selected = mySrcEd.getSelected(null, true, null, myViewPanel.getComp());
        if (selected == null) {
            return;
        }

        if (selected.length > 0) {
            int srcRow = selected[0];
            IViewModel dstModel = myViewPanel.getViewModel();
            IViewModel srcModel = mySrcEd.getViewModel(null);
            int eEditorTypeIndex = srcModel.findColumn("EDITOR_TYPE");
            int eEditorParamsIndex = srcModel.findColumn("EDITOR_PARAMS");
            int eTypeParamsIndex = srcModel.findColumn("TYPE_PARAMS");
            Object val;

            // editor type
            val = srcModel.getValueAt(srcRow, eEditorTypeIndex);
            dstModel.setValueAt(val, dstRow, editorTypeIndex);

            // editor params
            val = srcModel.getValueAt(srcRow, eEditorParamsIndex);
            dstModel.setValueAt(val, dstRow, editorParamsIndex);

            // type params
            val = srcModel.getValueAt(srcRow, eTypeParamsIndex);
            if (val != null) {
                String typeParams = getTypeParams(dstModel, dstRow, (String)val);
                dstModel.setValueAt(typeParams, dstRow, typeParamsIndex);
            }
        } else {
            doResetEditor(dstRow);
        }
    }

    // calculate TYPE_PARAMS
    private String getTypeParams(IViewModel model, int row, String template) {
        // Example: existing "A" with template "$B" gives "A : B"; no existing value with "$B"
        // gives "B"; any template not starting with $, such as "X", replaces the old value
        // outright. The template must be non-empty, because its first character is read.
        String typeParams = (String)model.getValueAt(row, typeParamsIndex);
        if (typeParams == null) {
            typeParams = "";
        } else {
            typeParams += " : ";
        }

        // append template to existing TYPE_PARAMS
        String ret;
        if (template.charAt(0) == '$') {
            ret = typeParams + template.substring(1);
        } else {
            ret = template;
        }
        return ret;
    }

    /**
     * Unlike doReset, this leaves DATA_TYPE as it is and clears only the editor and type
     * parameters.
     */
    private void doResetEditor(int row) {
        IViewModel model = myViewPanel.getViewModel();
        model.setValueAt(null, row, editorTypeIndex);
        model.setValueAt(null, row, editorParamsIndex);
        model.setValueAt(null, row, typeParamsIndex);
    }

    /**
     * For each selected row, looks for a column with the same name in the chosen source view. If
     * that name is missing and exactly one row is selected, the user is asked to pick the source
     * column. The thirteen attribute columns are then copied from row 0 of the filtered source
     * model.
     */
    private void doCopy(IRmiView rmi) {
        int[] selected = myViewPanel.getJTable().getSelectedRows();
        if (selected.length == 0) {
            return;
        }
        String srcViewName = getSrcViewName(rmi);
        if (srcViewName == null) {
            return;
        }
        // On the first copy, mySrcViewName is only initialised here, so the comparison below does
        // not clear mySrcCd needlessly.
        if (mySrcViewName == null) {
            mySrcViewName = srcViewName;
        }

        IViewModel m = myViewPanel.getViewModel();
        // get needed indices
        int columnNameIndex = m.findColumn("COLUMN_NAME");
        // These locals shadow the fields with the same names, and they also index the source model
        // fm; that works because both models are XCNF_COLUMN views with the same column layout.
        int dataTypeIndex = m.findColumn("DATA_TYPE");
        int typeParamsIndex = m.findColumn("TYPE_PARAMS");
        int initTypeIndex = m.findColumn("INIT_TYPE");
        int initParamsIndex = m.findColumn("INIT_PARAMS");
        int updateTypeIndex = m.findColumn("UPDATE_TYPE");
        int updateParamsIndex = m.findColumn("UPDATE_PARAMS");
        int editorTypeIndex = m.findColumn("EDITOR_TYPE");
        int editorParamsIndex = m.findColumn("EDITOR_PARAMS");
        int initSelectIndex = m.findColumn("INIT_SELECT");
        int selectEnabledIndex = m.findColumn("SELECT_ENABLED");
        int columnLabelIndex = m.findColumn("COLUMN_LABEL");
        int maskLabelIndex = m.findColumn("MASK_LABEL");
        int toolTipIndex = m.findColumn("TOOL_TIP");

        // A different source view makes the cached column chooser stale, so it is dropped and
        // getSrcColumnName builds a new one for the new view.
        if (!srcViewName.equals(mySrcViewName)) {
            mySrcViewName = srcViewName;
            mySrcCd = null;
        }
        String whereTerm = "VIEW_NAME = '" + sqlText(srcViewName) + "'";

        // The where term limits the source rows to the chosen view; rmi decides whether they are
        // read remotely or through the local view context.
        FilterModel fm = (FilterModel)XSrcData.getViewModel(rmi, "XCNF_COLUMN", whereTerm, getViewContext());
        int selIndex = fm.addSelector(columnNameIndex, 1, null);

        for (int current: selected) {
            String dstColumnName = (String)m.getValueAt(current, columnNameIndex);
            String srcColumnName = null;

            // The selector filters fm to the given column name, so a non-zero row count means the
            // source view has that column, and row 0 is the match.
            fm.enableSelectorEvaluate(selIndex, dstColumnName, -1);
            if (fm.getRowCount() != 0) {
                srcColumnName = dstColumnName;
            } else if (selected.length == 1) {
                srcColumnName = getSrcColumnName(mySrcViewName, dstColumnName, rmi);
            }
            if (srcColumnName != null) {
                fm.enableSelectorEvaluate(selIndex, srcColumnName, -1);
                // A column picked by the user may still be absent from fm; that row is then
                // skipped and left unchanged.
                if (fm.getRowCount() == 0) {
                    continue;
                }

                // copy meta data
                m.setValueAt(fm.getValueAt(0, typeParamsIndex), current, typeParamsIndex);
                m.setValueAt(fm.getValueAt(0, dataTypeIndex), current, dataTypeIndex);
                m.setValueAt(fm.getValueAt(0, initTypeIndex), current, initTypeIndex);
                m.setValueAt(fm.getValueAt(0, initParamsIndex), current, initParamsIndex);
                m.setValueAt(fm.getValueAt(0, updateTypeIndex), current, updateTypeIndex);
                m.setValueAt(fm.getValueAt(0, updateParamsIndex), current, updateParamsIndex);
                m.setValueAt(fm.getValueAt(0, editorTypeIndex), current, editorTypeIndex);
                m.setValueAt(fm.getValueAt(0, editorParamsIndex), current, editorParamsIndex);
                m.setValueAt(fm.getValueAt(0, initSelectIndex), current, initSelectIndex);
                m.setValueAt(fm.getValueAt(0, selectEnabledIndex), current, selectEnabledIndex);
                m.setValueAt(fm.getValueAt(0, columnLabelIndex), current, columnLabelIndex);
                m.setValueAt(fm.getValueAt(0, maskLabelIndex), current, maskLabelIndex);
                m.setValueAt(fm.getValueAt(0, toolTipIndex), current, toolTipIndex);
            }
        }
    }

    // returns View-Name or null
    private String getSrcViewName(IRmiView rmi) {
        // The view-name chooser reads through rmi when it is given, so with Ctrl held the list of
        // views also comes from the remote side.
        if (mySrcVd == null) {
            mySrcVd = new XSrcData("XViewName", getViewContext());
        }
        int[] selected = mySrcVd.getSelected(rmi, true, null, myViewPanel.getComp());
        if (selected == null) {
            return null;
        }
        if (selected.length == 0) {
            return null;
        }
        IViewModel srcModel = mySrcVd.getViewModel(rmi);
        int viewNameIndex = srcModel.findColumn("VIEW_NAME");
        return (String)srcModel.getValueAt(selected[0], viewNameIndex);
    }

    // returns null if not found
    private String getSrcColumnName(String srcViewName, String dstColumnName, IRmiView rmi) {
        if (mySrcCd == null) {
            mySrcCd = new XSrcData("XColumnName", getViewContext());
        }
        // The destination column name is added to the chooser's title so the user can see which
        // column the source column is being picked for.
        mySrcCd.addToTitle(":  " + dstColumnName);
        int[] selected = mySrcCd.getSelected(rmi, true, "VIEW_NAME = '" + sqlText(srcViewName) + "'", myViewPanel.getComp());
        if (selected == null) {
            return null;
        }
        if (selected.length == 0) {
            return null;
        }
        IViewModel srcModel = mySrcCd.getViewModel(rmi);
        int columnNameIndex = srcModel.findColumn("COLUMN_NAME");
        return (String)srcModel.getValueAt(selected[0], columnNameIndex);
    }

    /**
     * Renames the selected column everywhere it is referenced. The referencing tables (captions,
     * keys, keylists, links) are updated first and xcnf_column last, then the model is saved and
     * refreshed so that the new name appears. An exception at any step shows an error and skips
     * the save, the refresh and the reselection.
     */
    private void doRename() {
        IViewModel m = myViewPanel.getViewModel();
        int cIndex = m.findColumn("COLUMN_NAME");
        int vIndex = m.findColumn("VIEW_NAME");
        int row = myViewPanel.getJTable().getSelectedRow();
        String columnName = (String)m.getValueAt(row, cIndex);

        Frame parentFrame = Utilities.getParentFrame((JPanel)myViewPanel);
        String newName = ViewNameDialog.open(parentFrame, columnName);

        // A null result means the dialog was cancelled, and nothing is updated.
        if (newName == null) {
            return;
        }
        String viewName = (String)m.getValueAt(row, vIndex);

        try {
            renameColumnCap(viewName, columnName, newName);
            renameKey(viewName, columnName, newName);
            renameKeylist(viewName, columnName, newName);
            renameLinkColumn(viewName, columnName, newName);
            renameColumn(viewName, columnName, newName);

            // view changes
            m.save(true);
            m.refresh(null);

            // select the renamed column
            int rows = m.getRowCount();
            // The loop does not stop at the first match, so if several rows carry the new name,
            // the last one stays selected and scrolled into view.
            for (int i = 0; i < rows; i++) {
                String c = (String)m.getValueAt(i, cIndex);
                if (c.equals(newName)) {
                    JTable t = myViewPanel.getJTable();
                    t.setRowSelectionInterval(i, i);
                    t.scrollRectToVisible(t.getCellRect(i, 0, true));
                }
            }
        } catch(Exception exc) {
            Global.err("can't renmae ", exc);
            return;
        }
    }

    private void renameColumnCap(String viewName, String columnName, String newName) throws Exception  {
        String cmd
            = "update xcnf_column_cap set column_name = '" + sqlText(newName) + "' "
            + "where view_name = '" + sqlText(viewName) + "' "
            + "and column_name = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
    }

    /**
     * xcnf_key refers to the column through column_syn, not column_name.
     */
    private void renameKey(String viewName, String columnName, String newName) throws Exception  {
        String cmd
            = "update xcnf_key set column_syn = '" + sqlText(newName) + "' "
            + "where view_name = '" + sqlText(viewName) + "' "
            + "and column_syn = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
    }

    /**
     * A keylist may refer to the column as its key, value or valid column, so each role is updated
     * in a separate statement.
     */
    private void renameKeylist(String viewName, String columnName, String newName) throws Exception  {
        String cmd
            = "update xcnf_keylist\n"
            + "set key_column = '" + sqlText(newName) + "'\n"
            + "where view_name = '" + sqlText(viewName) + "'\n"
            + "  and key_column = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);

        cmd = "update xcnf_keylist\n"
            + "set value_column = '" + sqlText(newName) + "'\n"
            + "where view_name = '" + sqlText(viewName) + "'\n"
            + "  and value_column = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);

        cmd = "update xcnf_keylist\n"
            + "set valid_column = '" + sqlText(newName) + "'\n"
            + "where view_name = '" + sqlText(viewName) + "'\n"
            + "  and valid_column is not null\n"
            + "  and valid_column = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
    }

    private void renameLinkColumn(String viewName, String columnName, String newName) throws Exception  {
        // A null master_column stands for the same name as detail_column, which nvl takes into
        // account here. Example: a link with a null master and detail X in the master view gets
        // master_column set to the new name.
        String cmd = "update xcnf_link_column\n"
            + "set master_column = '" + sqlText(newName) + "'\n"
            + "where master_view = '" + sqlText(viewName) + "'\n"
            + "  and nvl(master_column,detail_column) = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);

        // master = detail
        cmd = "update xcnf_link_column\n"
            + "set master_column = detail_column\n"
            + "where detail_view = '" + sqlText(viewName) + "'\n"
            + "  and detail_column = '" + sqlText(columnName) + "'\n"
            + "  and master_column is null";
        SqlExecutor.executeUpdate(getViewContext(), cmd);

        // detail_column
        cmd = "update xcnf_link_column\n"
            + "set detail_column = '" + sqlText(newName) + "'\n"
            + "where detail_view = '" + sqlText(viewName) + "'\n"
            + "  and detail_column = '" + sqlText(columnName) + "'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);

        // reset (master = detail)
        cmd = "update xcnf_link_column\n"
            + "set master_column = null\n"
            + "where master_column is not null\n"
            + "  and master_column = detail_column";
    }

    /**
     * Runs after the dependent tables have been updated, because their where clauses still match
     * on the old name.
     */
    private void renameColumn(String viewName, String columnName, String newName) throws Exception  {
        String cmd
            = "update xcnf_column set column_name = '" + sqlText(newName) + "' "
            + "where view_name = '" + sqlText(viewName) + "' "
            + "and column_name = '" + sqlText(columnName) + "'";

        SqlExecutor.executeUpdate(getViewContext(), cmd);
    }
}
