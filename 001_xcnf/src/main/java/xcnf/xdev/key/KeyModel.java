/*
 * Key-view model that passes cell edits to the underlying filtered model and fills in a table
 * synonym left as "*" once a column synonym is set. The lookup rests on makeAtt, which takes the
 * view query of the single selected master row and reduces it to a select that returns no rows. It
 * runs that select only for its result-set metadata and parses the query into column descriptions,
 * looked up by column synonym. CmdPanelKey reads the same map to match database columns to view
 * columns.
 */
package xcnf.xdev.key;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Map;

import xcnf.app.XCNFProperties;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.Statements;
import xcnf.parserPackage.LexException;
import xcnf.parserPackage.SqlColumnDesc;
import xcnf.parserPackage.SqlParser;
import xcnf.parserPackage.SqlSplitter;
import xcnf.util.PropertyUtilities;
import xcnf.xfilterPackage.FilterModel;

/**
 * filter model of the key view
 */
public final class KeyModel extends FilterModel {

    private static final long serialVersionUID = 1L;

    private Map<String, SqlColumnDesc> myAtt;
    private int myColumnSynIndex = -1;
    private int myTableSynIndex = -1;

    public KeyModel() {
        super();
    }

    public KeyModel(IViewModel model) {
        super();
        // The wrapped model receives every write; rows are translated through myRowMap.
        this.filteredViewModel = model;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Column indexes are found on the first write and cached, since the columns are assumed
        // not to change.
        if (this.myColumnSynIndex == -1) {
            this.myColumnSynIndex = this.findColumn("COLUMN_SYN");
            this.myTableSynIndex = this.findColumn("TABLE_SYN");
        }
        this.filteredViewModel.setValueAt(value, this.myRowMap[rowIndex], columnIndex);
        if (columnIndex == this.myColumnSynIndex) {
            String tableSyn = (String)this.getValueAt(rowIndex, this.myTableSynIndex);
            // The nested call writes the table column, not the column-synonym column, so it does
            // not trigger this branch again.
            if (tableSyn != null && tableSyn.equals("*")) {
                this.setValueAt(this.getTableSyn(value), rowIndex, this.myTableSynIndex);
            }
        }
    }

    /**
     * Null for a null or unknown column synonym. When the query cannot be parsed it returns "*",
     * so the wildcard stays until a later edit can resolve it.
     */
    private String getTableSyn(Object columnSyn) {
        if (columnSyn == null) {
            return null;
        }
        // makeAtt runs the view query again on each call, so every column-synonym edit on a "*"
        // row queries the database.
        this.makeAtt();
        if (this.myAtt == null) {
            return "*";
        }
        SqlColumnDesc scd = this.myAtt.get(columnSyn);
        if (scd == null) {
            return null;
        }
        return scd.tableSyn;
    }

    /**
     * parses the view query of the selected master row and fills this.myAtt with its column descriptions.
     */
    public Map<String, SqlColumnDesc> makeAtt() {
        IViewSatellite sat = this.getSatellite();
        if (sat == null) {
            return null;
        }
        int[] baseRow = sat.getBaseRowIndizes();
        // Exactly one master row must be selected; none or several give null and leave myAtt as it
        // was.
        if (baseRow.length != 1) {
            return null;
        } else {
            Object parent = this.getParent();
            if (parent != null && parent instanceof IViewPanel) {
                IViewPanel viewPanel = (IViewPanel)parent;
                String query = this.buildQuery(sat.getMasterBaseModel(), baseRow[0]);
                try {
                	try (
	                    Connection conn = viewPanel.getViewContext().getDbConnDesc().getConnection();
		                    Statement stmt = Statements.createQueryStatement(conn);
		                    ResultSet rs = stmt.executeQuery(
		                        PropertyUtilities.replaceProperties(
		                            query,
		                            viewPanel.getViewContext().getInstance(XCNFProperties.class)));
                	){
	                    ResultSetMetaData meta = rs.getMetaData();
	                    SqlParser p = new SqlParser(query, meta);
	                    p.parse();
	                    p.resolve();
	                    this.myAtt = p.getColumns();
                	}
                } catch (ParseException | LexException | SQLException ex) {
                    Global.err("can't execute view query", ex);
                    return null;
                }
            } else {
                return null;
            }
        }
        return this.myAtt;
    }

    /**
     * Only a query starting with "select" or "SELECT" keeps its text; any other text, including
     * "Select", gets "select " put in front, so "a, b from T" becomes "select a, b from T". The
     * added " where 1 = 0" makes the database return only column metadata.
     */
    private String buildQuery(IViewModel model, int row) {
        int queryIndex = model.findColumn("VQ1");
        String queryS = (String)model.getValueAt(row, queryIndex);
        if (!queryS.startsWith("select") && !queryS.startsWith("SELECT")) {
            queryS = "select " + queryS;
        }
        SqlSplitter sql = new SqlSplitter();
        sql.parseSql(queryS);
        return sql.getSelect(true) + "\nfrom " + sql.getFrom(false) + " where 1 = 0";
    }
}
