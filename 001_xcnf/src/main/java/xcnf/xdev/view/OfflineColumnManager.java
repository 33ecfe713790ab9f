/*
 * Loads the metadata of one view from the configuration tables through Spring's JdbcTemplate, then
 * builds column descriptions and per-table write-access descriptions from it. load runs three
 * queries in a fixed order. First the writeable tables, because OfflineAccessDesc.load in the key
 * pass reads myTableDescV. Then the keys, grouped into one access description per table synonym,
 * because updateAccess in the column pass adds each column's index to them. Last, the columns,
 * ordered by RS_INDEX. The getters are meant to be called after load; before it, getAllColumnDescs
 * returns null and the other two return empty arrays.
 */
package xcnf.xdev.view;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.SqlSave;
import xcnf.basicPackage.TableDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.columnPackage.ColumnDescBoolean;
import xcnf.columnPackage.ColumnDescDate;
import xcnf.columnPackage.ColumnDescDouble;
import xcnf.columnPackage.ColumnDescString;
import xcnf.util.SqlTools;

final class OfflineColumnManager extends SqlSave {
    private static final long serialVersionUID = 1L;
    /**
     * Filled by loadWriteableTables; each call to load appends, so loading twice accumulates
     * entries in this list and the next two.
     */
    private final List<TableDesc> myTableDescV = new ArrayList<>();
    private final List<OfflineAccessDesc> myAccessDescV = new ArrayList<>();
    /**
     * Result-set indexes of the columns flagged ID_KEY, kept in the XCNF_KEY query order.
     */
    private final List<Integer> myIdKeyV = new ArrayList<>();

    /**
     * Stays null until load has run.
     */
    private AbstractColumnDesc myCd[];

    /**
     * Reads the column name from column 2, the data type name from 7 and its parameters from 8,
     * and the SQL type through getInt with 12 and 22. If reading fails, the error is logged and
     * the nulls and 0 go on; with a null data type and type 0 the switch below falls to its
     * default, giving a ColumnDescString.
     */
    private AbstractColumnDesc makeColumnDesc(final ViewContext context, ResultSet rs) {
        String columnName = null;
        String dataType = null;
        String typeParams = null;
        int type = 0;
        try {
            columnName = rs.getString(2);
            dataType = rs.getString(7);
            typeParams = rs.getString(8);
            type = getInt(rs, 12, 22);
        } catch (Exception exc) {
            Global.err("can't get from result set", exc);
        }
        return makeColumnDesc(context, columnName, dataType, typeParams, type);
    }

    /**
     * A named data type is tried first by reflection. Only when that is absent or yields null is
     * the JDBC type mapped: CHAR gives Boolean, NUMERIC gives Double, VARCHAR gives String,
     * TIMESTAMP gives Date and any other type gives String. Any exception also yields a
     * ColumnDescString, so the cast below always has an object.
     */
    private AbstractColumnDesc makeColumnDesc(final ViewContext context, final String columnName, final String dataType, String typeParams,
                                              final int type) {
        Object o = null;
        try {
            if (dataType != null) {
                o = createDesc(context, dataType, typeParams);
            }
            if (o == null) {
                switch (type) {
                    case Types.CHAR:
                        o = new ColumnDescBoolean();
                        break;
                    case Types.NUMERIC:
                        o = new ColumnDescDouble();
                        break;
                    case Types.VARCHAR:
                        o = new ColumnDescString();
                        break;
                    case Types.TIMESTAMP:
                        o = new ColumnDescDate();
                        break;
                    default: {
                        o = new ColumnDescString();
                    }
                }
            }
        } catch (Exception exc) {
            Global.err(exc);
            o = new ColumnDescString();
        }

        AbstractColumnDesc cd = (AbstractColumnDesc) o;
        cd.columnName = columnName;
        cd.sqlType = type;
        // When check() returns true the prepared description is discarded for a new
        // ColumnDescString, which gets neither the column name nor the SQL type set here.
        if (cd.check()) {
            cd = new ColumnDescString();
        }
        cd.setClass();
        return cd;
    }

    /**
     * Returns null on any reflection failure, which makes the caller fall back to the SQL type
     * switch. For a data type such as "Double", the class loaded is
     * xcnf.columnPackage.ColumnDescDouble.
     */
    private AbstractColumnDesc createDesc(ViewContext context, String dataType, String typeParams) {
        if (dataType.equals("Subclass")) {
            // For "Subclass", the first whitespace token of typeParams is a fully qualified class
            // name.
            StringTokenizer st = new StringTokenizer(typeParams);
            String className = st.nextToken();
            try {
                AbstractColumnDesc desc = (AbstractColumnDesc) Class.forName(className)
                        .newInstance();

                desc.setViewContext(context);
                // Whatever follows the first space becomes the new typeParams. For example "a.B x
                // y" loads a.B with typeParams "x y", while "a.B" alone leaves typeParams null.
                int pos = typeParams.indexOf(' ');
                if (pos != -1) {
                    typeParams = typeParams.substring(pos + 1);
                } else {
                    typeParams = null;
                }
                desc.typeParams = typeParams;
                return desc;
            } catch (Exception exc) {
                Global.err("can't find class " + className, exc);
                return null;
            }
        } else {
            String className = "xcnf.columnPackage.ColumnDesc" + dataType;
            try {
                AbstractColumnDesc desc = (AbstractColumnDesc) Class.forName(className)
                        .newInstance();
                desc.typeParams = typeParams;

                desc.setViewContext(context);
                return desc;
            } catch (Exception exc) {
                Global.err("can't find class " + className, exc);
                return null;
            }
        }
    }

    public void load(String viewName, final ViewContext context) {

        loadWriteableTables(viewName, context);
        loadKeys(viewName, context);

        // Only profile 0 captions are joined, and the RS_INDEX ordering makes the array order
        // follow the result-set index.
        String query = AbstractColumnDesc.COLUMN_QUERY
                + " from XCNF_COLUMN C,XCNF_COLUMN_CAP A where C.VIEW_NAME=? and C.VIEW_NAME=A.VIEW_NAME and C.COLUMN_NAME=A.COLUMN_NAME and A.PROFILE_NR=0 "
                + "order by C.RS_INDEX";

        myCd = new JdbcTemplate(context.getDataSource()).query(query, new RowMapper<AbstractColumnDesc>() {
            public AbstractColumnDesc mapRow(ResultSet rs, int rowNum) throws SQLException {
                AbstractColumnDesc cd = makeColumnDesc(context, rs);
                cd.load(rs);
                // Must run after loadKeys, since it can only extend access descriptions that
                // already exist.
                updateAccess(cd);
                return cd;
            }
        }, viewName).toArray(new AbstractColumnDesc[0]);

        int size = myAccessDescV.size();
        // Iterates backwards so that removing index i does not shift the descriptions still to be
        // visited.
        for (int i = size - 1; i >= 0; i--) {
            OfflineAccessDesc ad = myAccessDescV.get(i);
            if (ad.prepare(myCd)) {
                myAccessDescV.remove(i);
            }
        }

    }

    private void loadWriteableTables(String viewName, final ViewContext context) {
        String query = " select TABLE_SYN,DB_SCHEMA,DB_TABLE from XCNF_TABLE where VIEW_NAME=?";
        List<TableDesc> results = new JdbcTemplate(context.getDataSource()).query(query, new RowMapper<TableDesc>() {
            public TableDesc mapRow(ResultSet rs, int rowNum) throws SQLException {
                TableDesc td = new TableDesc();
                td.load(rs);
                return td;
            }
        }, viewName);

        myTableDescV.addAll(results);
    }

    /**
     * The rows are sorted by TABLE_SYN, so all write-key rows of one table arrive together. The
     * anonymous mapper keeps ad and lastTableSyn across rows and starts a new description whenever
     * the synonym changes. For example, write rows for T1, T1 and T2 give two descriptions, the
     * first holding two key columns.
     */
    private void loadKeys(final String viewName, final ViewContext context) {
        String query = " select TABLE_SYN,COLUMN_SYN,DB_COLUMN,RS_INDEX,ID_KEY,WRITE_KEY from XCNF_KEY where VIEW_NAME=? ORDER BY TABLE_SYN,RS_INDEX";

        new JdbcTemplate(context.getDataSource()).query(query, new RowMapper<Void>() {

            private OfflineAccessDesc ad;
            private String lastTableSyn = "";

            public Void mapRow(ResultSet rs, int rowNum) throws SQLException {
                String tableSyn = rs.getString(1);
                boolean idKey = SqlTools.getXcnfEncodedBooleanFrom(rs, 5);
                boolean writeKey = SqlTools.getXcnfEncodedBooleanFrom(rs, 6);

                if (writeKey) {
                    if (!lastTableSyn.equals(tableSyn)) {
                        ad = new OfflineAccessDesc();
                        ad.load(tableSyn, myTableDescV);
                        myAccessDescV.add(ad);
                        lastTableSyn = tableSyn;
                    }
                    // DB_COLUMN and RS_INDEX are appended in parallel, so dbColumns and pkIndizes
                    // stay aligned by position.
                    ad.dbColumns.add(rs.getString(3));
                    ad.pkIndizes.add(rs.getInt(4));
                }
                // ID keys are collected independently of write keys; a row can count as both.
                if (idKey) {
                    myIdKeyV.add(rs.getInt(4));
                }
                return null;
            }
        }, viewName);
    }

    /**
     * Adds the column's index to every access description with the same table synonym; columns
     * with a null synonym are skipped.
     */
    private void updateAccess(AbstractColumnDesc cd) {
        int size = myAccessDescV.size();
        OfflineAccessDesc ad;
        for (int i = 0; i < size; i++) {
            ad = myAccessDescV.get(i);
            if (cd.tableSyn != null && cd.tableSyn.equals(ad.tableSyn)) {
                ad.indizes.add(cd.columnIndex);
            }
        }
    }

    public AbstractColumnDesc[] getAllColumnDescs() {
        return myCd;
    }

    /**
     * Copies the list into a new array, so later removals in load do not change an array already
     * returned.
     */
    public OfflineAccessDesc[] getAccessDesc() {
        int size = myAccessDescV.size();
        OfflineAccessDesc[] ad = new OfflineAccessDesc[size];
        for (int i = 0; i < size; i++) {
            ad[i] = myAccessDescV.get(i);
        }
        return ad;
    }

    public int[] getIdKey() {
        int[] key = new int[myIdKeyV.size()];
        for (int i = 0; i < key.length; i++) {
            key[i] = myIdKeyV.get(i);
        }
        return key;
    }
}
