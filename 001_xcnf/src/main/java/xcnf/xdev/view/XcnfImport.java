/*
 * Loads a file written by XcnfExport back into the configuration tables. importResource first
 * parses the whole stream up to END and logs and rethrows any parse error, so nothing is deleted
 * when parsing fails. It then deletes every row that the export's filters would select. Each table
 * block is then read in turn: parseTable sets myTableName, the header and rows fill the inherited
 * myColumns and myRows, getColumns reloads myCds, and importData inserts the rows. CLOB values are
 * inserted as null and then filled by a separate parameterised update, which only XCNF_TAB's
 * PANE_SPEC receives.
 */
package xcnf.xdev.view;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContext;
import xcnf.columnPackage.ColumnDescClob;
import xcnf.parserPackage.Symbol;

public final class XcnfImport extends ViewImport {
    
    /**
     * Holds the dictionary column descriptions of the current block's table, replaced for every
     * block.
     */
    private AbstractColumnDesc[] myCds;
    private String myTableName;
    
    /**
     * Creates a new XcnfImport instance.
     * 
     * @param ctx der ViewContext.
     */
    public XcnfImport(ViewContext ctx) {
        this(ctx, null);
    }

    /**
     * Creates a new XcnfImport instance with a parent.
     * 
     * @param ctx der ViewContext.
     * @param parentFrame ein Vater-Frame, kann <code>null</code> sein.
     */
    public XcnfImport(ViewContext ctx, Frame parentFrame) {
        super(ctx, parentFrame);
    }

    /**
     * @see ViewImport#importResource()
     */
    @Override
    protected void importResource() throws Exception {
        myS = newResourceStream();
        try {
            myS.parse(Symbol.END);
        } catch (Exception exc) {
            Global.err("can't parse from resource " + getResource(), exc);
            throw exc;
        }
        delete();
        // Each pass consumes one table block: its name, header and rows. The loop stops when the
        // next symbol is END.
        for (Symbol sym = myS.getResetSym(); sym.type != Symbol.END; sym = myS.getResetSym()) {
            parseTable();
            parseHeader();
            parseRows();
            // The column list is loaded after the header is parsed so that importData can match
            // the header names against it.
            myCds = XcnfExport.getColumns(myTableName, getViewContext());
            importData();
        }
    }

    /**
     * @see ViewImport#delete()
     */
    @Override
    protected void delete() throws Exception {
        // Uses the same key filters as XcnfExport.exportEntries, so only rows an export would have
        // written are removed. For example, 'XFOO' is deleted while 'XAM_FOO' and 'AFOO' stay.
        final String[][] tables = XcnfExport.getTables();
        for (String[] table1 : tables) {
            String cmd = "delete from " + table1[0] + " " + "where " + table1[1];
            if (table1[0].equals("XCNF_BUTTON")) {
                cmd += " = 'Admin'";
            } else {
                cmd += " like 'X%' and " + table1[1] + " not like 'XAM_%' and " + table1[1] + " not like 'XADMIN_%'";
            }
            try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                 Statement stmt = Statements.createUpdateStatement(conn)) {
                stmt.executeUpdate(cmd);
            }
        }
    }

    /**
     * Liest den Tabellennamen, gefolgt von einem Semikolon.
     */
    public void parseTable() throws Exception {
        Symbol sym = myS.nextSymbol();
        // Only names listed in XcnfExport's table list are accepted, so a block named "XCNF_FOO"
        // stops the import.
        if (sym.type != Symbol.NAME || !isExportTable(sym.value)) {
            throw new Exception("invalid table name: " + sym.value);
        }
        myTableName = sym.value;
        sym = myS.nextSymbol();
        if (sym.type != Symbol.SEMICOLON) {
            throw new Exception("semicolon expected: " + sym.value);
        }
    }

    private static boolean isExportTable(final String name) {
        for (String[] table : XcnfExport.getTables()) {
            if (table[0].equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void importData() throws Exception {
        StringBuilder cBuf = new StringBuilder();
        cBuf.append("insert into ").append(myTableName).append('(');
        // cds is filled in the file's header order rather than the dictionary order, so cds[k]
        // describes data[k] of every parsed row.
        AbstractColumnDesc[] cds = new AbstractColumnDesc[myCds.length];
        final int columns = myColumns.size();
        for (int k = 0; k < columns; k++) {
            final String columnName = myColumns.get(k);
            final int index = AbstractColumnDesc.findColumnByName(myCds, columnName);
            // A header column that the table lacks is logged and then aborts the import with the
            // same message.
            if (index == -1) { // nicht gefunden
                String msg = "can't find column " + columnName + " in table " + myTableName;
                Global.err(msg);
                throw new Exception(msg);
            }
            cds[k] = myCds[index];
            if (k != 0) {
                cBuf.append(",");
            }
            cBuf.append(columnName);
        }
        cBuf.append(") values (");
        // Once any CLOB column has been seen, hasClob stays true for this and every later row of
        // the block.
        boolean hasClob = false;
        final String cStr = cBuf.toString();
        for (Object[] data : myRows) {
            StringBuilder vBuf = new StringBuilder();
            vBuf.append(cStr);
            for (int k = 0; k < columns; k++) {
                if (k != 0) {
                    vBuf.append(",");
                }
                // CLOB columns get a null placeholder. The other values are spliced into the
                // statement text exactly as storeValue renders them.
                if (cds[k] instanceof ColumnDescClob) {
                    vBuf.append("null");
                    hasClob = true;
                } else {
                    vBuf.append(cds[k].storeValue(data[k]));
                }
            }
            vBuf.append(")");
            String insertCmd = vBuf.toString();
            // Statement wird geschlossen werden
            try (Connection conn = getViewContext().getDbConnDesc().getConnection();
                 Statement stmt = Statements.createUpdateStatement(conn)) {
                stmt.executeUpdate(insertCmd);
                // The CLOB content is written only after the insert, because the update must find
                // the new row by its key columns.
                if (hasClob) {
                    updateClob(myTableName, cds, data);
                }
            }
        }
    }

    private void updateClob(final String tableName, 
                            final AbstractColumnDesc[] cds, 
                            final Object[] data) throws Exception {
        // Only XCNF_TAB gets its CLOB filled; in other tables the CLOB stays null.
        if (tableName.equals("XCNF_TAB")) {
            updateTab(cds, data);
        }
    }

    private void updateTab(AbstractColumnDesc[] cds, Object[] data) throws Exception {
        // A null PANE_SPEC needs no update, so the inserted null stays in place.
        final int col = AbstractColumnDesc.findColumnByName(cds, "PANE_SPEC");
        if (data[col] == null) {
            return;
        }
        final String viewName = (String) data[AbstractColumnDesc.findColumnByName(cds, "VIEW_NAME")];
        final String maskPane = (String) data[AbstractColumnDesc.findColumnByName(cds, "MASK_PANE")];
        // The row is found by VIEW_NAME and MASK_PANE. Besides the CLOB, pane_params is set to the
        // fixed text '@@@'.
        final String sql = "update xcnf_tab set pane_params='@@@',pane_spec=?" 
                         + " where view_name=? and mask_pane=?";
        try (Connection jdbcon = getViewContext().getDbConnDesc().getConnection();
             PreparedStatement pstmt = jdbcon.prepareStatement(sql)) {
            pstmt.setString(1, (String) data[col]);
            pstmt.setString(2, viewName);
            pstmt.setString(3, maskPane);
            pstmt.executeUpdate();
        }
    }

}
