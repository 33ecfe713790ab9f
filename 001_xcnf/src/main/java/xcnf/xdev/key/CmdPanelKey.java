/*
 * Replaces the rows of the key view with the primary-key columns of a database table behind the
 * view's query. A button press runs getKeys, which clears the key model and collects the tables
 * named in the column descriptions from KeyModel.makeAtt. It narrows them to one table, first by
 * checking that every primary-key column appears in the view and then by asking the user, and
 * inserts one row per key column holding its table and column synonyms. getTableOwner stores the
 * resolved table name in myTableName, and the where clauses built after it read that field, so it
 * must run before each of them.
 */
package xcnf.xdev.key;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.XListDialog;
import xcnf.parserPackage.SqlColumnDesc;
import xcnf.swing.XJButton;

/**
 * command panel that fills the key view with the primary key columns read from the DB
 */
public final class CmdPanelKey extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    private JButton myButton;
    /**
     * Resolved table name written by getTableOwner and read by the XDbMetaKey where clauses; it is
     * empty when no owner row was found.
     */
    private String myTableName;

    public void init() {
        this.myButton = new XJButton();
        this.myButton.setText("Key(s) from DB");
        // The listener is the only caller of getKeys, so the whole refresh runs on the Swing event
        // thread and its dialogs block it.
        this.myButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                CmdPanelKey.this.getKeys();
            }
        });
        this.add(this.myButton);
    }

    void getKeys() {
        /* delete existing keys */
        KeyModel keyModel = (KeyModel)this.myViewPanel.getViewModel();
        try {
            int rowCount = keyModel.getRowCount();
            // Rows go from last to first so each index still points at a live row after the one
            // above it is removed; the deletions stay pending until save, so the rollback in the
            // catch brings them back.
            for (int i = rowCount - 1; i >= 0; --i) {
                keyModel.deleteRow(i);
            }
            /* create attributes from view query */
            String dbTable = "";
            JTable table = this.myViewPanel.getJTable();
            // A null map here throws on values() and ends in the catch, which rolls the deletes
            // back.
            Map<String, SqlColumnDesc> columnDescs = keyModel.makeAtt();
            HashMap<String , String> tables = new HashMap<String , String>();
            // Builds a map of each distinct table to its schema, with an empty string for a null
            // schema; for a single table dbTable is left holding it.
            for (SqlColumnDesc scd : columnDescs.values()) {
                if (scd.dbTable == null) {
                    continue;
                }
                if (tables.get(scd.dbTable) == null) {
                    dbTable = scd.dbTable;
                    String schema = scd.schema != null ? scd.schema : "";
                    tables.put(scd.dbTable, schema);
                }
            }
            if (tables.size() == 0) {
                throw new Exception("table(s) not found");
            }
            // With several tables, only those whose primary-key columns all map to view columns
            // remain; the HashMap gives no fixed order, so the dialog order can vary.
            if (tables.size() > 1) {
                int size = tables.size();
                String[]names = new String[size];
                int count = 0;
                for (Map.Entry<String, String> entry : tables.entrySet()) {
                    String name = entry.getKey();
                    if (this.checkTable(columnDescs, name , entry.getValue())) {
                        names[count++] = name;
                    }
                }
                if (count == 0) {
                    throw new Exception("primary key(s) not found");
                }
                if (count == 1) {
                    dbTable = names[0];
                } else {
                    if (names.length < count) {
                        String[]newNames = new String[count];
                        System.arraycopy(names, 0, newNames, 0, count);
                        names = newNames;
                    }
                    dbTable = (String)XListDialog.openDialog(
                        Global.getMainFrame(),
                        "Tabelle?",
                        names,
                        240,
                        160,
                        table);
                    // A cancelled dialog rolls the key model back, so the old keys come back.
                    if (dbTable == null) {
                        keyModel.rollback();
                        return;
                    }
                }
            }
            // The owner lookup must come before the where clause because it also sets myTableName,
            // which the clause uses in place of dbTable.
            String dbSchema = tables.get(dbTable);
            String tableOwner = this.getTableOwner(dbTable, dbSchema);
            if (tableOwner == null) {
                throw new Exception("can't find table owner of " + dbTable);
            }
            ViewModelGenerator vmg = ViewModelGenerator.generator(this.getViewContext()).viewName("XDbMetaKey");
            vmg.andWhere(
                "DTC.TABLE_NAME(+) = '" + escape(this.myTableName) +
                "' and DTC.OWNER(+) = '" + escape(tableOwner) + "'" +
                " and DCC.TABLE_NAME(+) = '" + escape(this.myTableName) +
                "' and DCC.OWNER(+) = '" + escape(tableOwner) + "'" +
                " and CONSTR.OWNER = '" + escape(tableOwner) + "'" +
                " and CONSTR.CONSTRAINT_TYPE = 'P'");
            IViewModel meta = vmg.generateViewModel();

            int columnNameIndex = meta.findColumn("COLUMN_NAME");
            int rows = meta.getRowCount();
            for (int i = 0; i < rows; i++) {
                 String dbColumn = (String)meta.getValueAt(i, columnNameIndex);
                 this.addKey(columnDescs, dbTable, dbColumn);
            }
            // Saving commits the deletes and inserts together, then refresh reloads the rows so
            // the last one can be selected.
            keyModel.save(true);
            keyModel.refresh(null);
            if (keyModel.getRowCount() > 0) {
                table.setRowSelectionInterval(keyModel.getRowCount() - 1, keyModel.getRowCount() - 1);
            }
        } catch (Exception exc) {
            keyModel.rollback();
            Global.err("can't get keys from DB", exc);
        }
    }

    /**
     * True when each primary-key row from XDbMetaKey has a view column with both synonyms. A table
     * whose query returns no rows also counts as matching, while a missing owner or a query
     * failure does not.
     */
    private boolean checkTable(Map<String, SqlColumnDesc> columnDescs, String dbTable, String dbSchema) {
        String tableOwner = this.getTableOwner(dbTable, dbSchema);
        if (tableOwner == null) {
            return false;
        }
        ViewModelGenerator vmg = ViewModelGenerator.generator(this.getViewContext()).viewName("XDbMetaKey");
        vmg.andWhere(
            "DTC.TABLE_NAME(+) = '" + escape(this.myTableName) + "'" +
                " and DTC.OWNER(+) = '" + escape(tableOwner) + "'" +
                " and DCC.TABLE_NAME(+) = '" + escape(this.myTableName) + "'" +
                " and DCC.OWNER(+) = '" + escape(tableOwner) + "'" +
                " and CONSTR.CONSTRAINT_TYPE = 'P'"
        );
        try {
            IViewModel meta = vmg.generateViewModel();
            int columnNameIndex = meta.findColumn("COLUMN_NAME");
            int rows = meta.getRowCount();
            for (int i = 0; i < rows; i++) {
                String dbColumn = (String)meta.getValueAt(i, columnNameIndex);
                if (!this.checkKey(columnDescs, dbTable, dbColumn)) {
                    return false;
                }
            }
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Only the first description with the same table and column decides; if it has a null synonym
     * the result is false even when a later match has both.
     */
    private boolean checkKey(Map<String, SqlColumnDesc> columnDescs, String dbTable, String dbColumn) {
        String tableSyn = null;
        String columnSyn = null;
        for (SqlColumnDesc scd : columnDescs.values()) {
            if (scd.dbTable == null || scd.dbColumn == null) {
                continue;
            }
            if (scd.dbTable.equals(dbTable) && scd.dbColumn.equals(dbColumn)) {
                tableSyn = scd.tableSyn;
                columnSyn = scd.columnSyn;
                break;
            }
        }
        return tableSyn != null && columnSyn != null;
    }

    /**
     * Inserts one key row for a database column. A second matching description means the view
     * shows the column more than once, so the user picks the column synonym, while the table
     * synonym stays from the first match. With no match, both values are null.
     */
    private void addKey(Map<String, SqlColumnDesc> columnDescs, String dbTable, String dbColumn) {
        String tableSyn = null;
        String columnSyn = null;
        boolean found = false;
        for (SqlColumnDesc scd : columnDescs.values()) {
            if (scd.dbTable == null || scd.dbColumn == null) {
                continue;
            }
            if (scd.dbTable.equals(dbTable) && scd.dbColumn.equals(dbColumn)) {
                if (found) {
                    columnSyn = this.askForColumn(columnDescs, dbTable, dbColumn);
                    break;
                }
                tableSyn = scd.tableSyn;
                columnSyn = scd.columnSyn;
                found = true;
            }
        }
        IViewModel model = this.myViewPanel.getViewModel();
        int tableSynIndex = model.findColumn("TABLE_SYN");
        int columnSynIndex = model.findColumn("COLUMN_SYN");
        int newRow = model.insertRow();
        // The table synonym is set before the column synonym, because KeyModel.setValueAt replaces
        // a table synonym of "*" only when the column synonym is written.
        model.setValueAt(tableSyn, newRow, tableSynIndex);
        model.setValueAt(columnSyn, newRow, columnSynIndex);
    }

    private String askForColumn(Map<String, SqlColumnDesc> columnDescs, String dbTable, String dbColumn) {
        ArrayList<String> columns = new ArrayList<String>();
        String columnSyn;
        for (SqlColumnDesc scd : columnDescs.values()) {
            if (scd.dbTable == null || scd.dbColumn == null) {
                continue;
            }
            if (scd.dbTable.equals(dbTable) && scd.dbColumn.equals(dbColumn)) {
                columns.add(scd.columnSyn);
            }
        }
        // Each match adds one entry, so a column shown twice gives the dialog two choices;
        // whatever the dialog returns, null included, becomes the synonym.
        String[] names = columns.toArray(new String[columns.size()]);
        JTable table = this.myViewPanel.getJTable();
        columnSyn = (String)XListDialog.openDialog(
            Global.getMainFrame(),
            "Column Synonym?",
            names,
            240,
            160,
            table);
        return columnSyn;
    }

    /**
     * Looks the table up in XTableOwner under the connected user (upper-cased) or the given
     * schema, using PUBLIC when there is no schema. In the first row, column 0 is the owner and
     * column 1 is the name kept in myTableName. Errors are reported and give null, and they leave
     * myTableName unchanged.
     */
    private String getTableOwner(String tableName, String dbSchema) {
        // An empty schema, as stored by getKeys for a null one, counts as no schema.
        if( dbSchema!=null && dbSchema.isEmpty() ){
            dbSchema = null;
        }
        String owner = null;
        try {
            ViewContext ctx = getViewContext();
            String schema = ctx.getDbConnDesc().getDbUser().toUpperCase();
            String publicSchema = (dbSchema!=null) ? dbSchema : "PUBLIC";
            ViewModelGenerator vmg = ViewModelGenerator.generator(ctx).viewName("XTableOwner");
            vmg.andWhere(
                "(X.NAME_OWNER = '" + escape(schema) + "' or X.NAME_OWNER = '" + escape(publicSchema) + "')" +
                " and X.OBJECT_NAME = '" + escape(tableName) + "'");
            IViewModel model = vmg.generateViewModel();
            if (model.getRowCount() > 0) {
                this.myTableName = (String)model.getValueAt(0, 1);
                owner = (String)model.getValueAt(0, 0);
            } else {
                this.myTableName = "";
            }
        } catch (Exception exc) {
            Global.err("can't get table owner for " + tableName, exc);
        }
        return owner;
    }

    /**
     * doubles single quotes so the value can be used inside an SQL string literal.
     */
    private static String escape(String value) {
        // For example O'Neil becomes O''Neil; null is returned as null, so string concatenation
        // writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }

}
