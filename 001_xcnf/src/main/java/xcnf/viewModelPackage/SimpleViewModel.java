/*
 * Holds the rows of a view in memory and writes their changes back. setup binds descriptors,
 * tables and plug-ins; refresh runs the view query, narrowed by generator terms, column filters
 * and the master link, and keeps each row with an original copy. Editing, inserting and deleting
 * change memory only; store checks the rows, sends delete, insert and update statements per table
 * and then makes the stored state the loaded state, while save or confirm add the commit. A row
 * map gives the order in view, so sorting and deleting rearrange the map rather than the data.
 */
package xcnf.viewModelPackage;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFProperties;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IValueChecker;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewModelDbi;
import xcnf.basicPackage.IViewModelX;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.SelectorDesc;
import xcnf.basicPackage.ValueGenerator;
import xcnf.basicPackage.ValueGeneratorFactory;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.basicPackage.ViewModels;
import xcnf.columnPackage.ColumnDescBoolean;
import xcnf.util.PropertyUtilities;

/**
 * the default view model: the rows of the view query, converted through the column
 * descriptors, inserted, edited and deleted in memory and written to the tables of the view
 * through their keys on store.
 * <p>
 * The rows are kept in one array: the loaded rows first, the inserted rows from the insert base
 * up to the insert index; deleted rows stay flagged until the next store.
 */
public class SimpleViewModel extends AbstractTableModel implements IViewModel, IViewModelX, IViewModelDbi {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleViewModel.class);

    protected transient ViewContext myContext;
    protected ViewDesc myViewDesc;
    /**
     * Column k of every data row belongs to descriptor k; the checkers and generators below are
     * parallel arrays, null where a column has none.
     */
    protected AbstractColumnDesc[] myCd = new AbstractColumnDesc[0];
    /**
     * The writable tables of the view; with none, any change makes store fail.
     */
    private OfflineAccessDesc[] myAccess = new OfflineAccessDesc[0];
    /**
     * Columns that identify a stored row when a single row is read again.
     */
    private int[] myIdKey = new int[0];

    private final List<String> myWhere = new ArrayList<>();
    private final List<String> myOrderBy = new ArrayList<>();
    /** where term of the last refresh */
    private String myWhereTerm;

    private transient Object myParent;
    /**
     * The model handed to the updater; it is this model unless a wrapping model is set.
     */
    private IViewModel myOuterModel = this;

    private IViewModel myMasterModel;
    /**
     * Master column i feeds detail column i, both for the link condition and for the values of new
     * rows.
     */
    private int[] myMasterColumns = new int[0];
    private int[] myDetailColumns = new int[0];
    /**
     * The master rows the detail follows; the first of them supplies the link values of inserted
     * rows.
     */
    private int[] myMasterRows = new int[0];

    /**
     * Current values by data index, including deleted rows until the next store.
     */
    private Object[][] myData = new Object[0][];
    /**
     * Copies of the loaded or stored values, compared with the current ones to find changes; only
     * indices below the insert base have them.
     */
    private Object[][] myOrig = new Object[0][];
    private boolean[] myDeleted = new boolean[0];
    /** rows inserted since the last commit (stored or not) */
    private boolean[] myFresh = new boolean[0];
    /**
     * Data indices from here to the end belong to rows inserted since the last store.
     */
    private int myInsertBase;
    /**
     * Maps a view row to its data index; a deleted row leaves the map but stays in the data.
     */
    private int[] myRowMap = new int[0];

    private transient IUpdater myUpdater;
    private transient IValueChecker[] myCheckers = new IValueChecker[0];
    private transient ValueGenerator[] myGenerators = new ValueGenerator[0];

    /**
     * binds the model to its view: description, writable tables, id key, the where terms and
     * order of the generator; creates the updater, value checkers and value generators named in
     * the definition
     */
    public void setup(ViewContext ctx, ViewDesc vd, OfflineAccessDesc[] access, int[] idKey, List<String> where,
            List<String> orderBy) throws Exception {
        myContext = ctx;
        myViewDesc = vd;
        myCd = vd.cd;
        myAccess = access;
        myIdKey = idKey;
        myWhere.clear();
        myWhere.addAll(where);
        myOrderBy.clear();
        myOrderBy.addAll(orderBy);
        // The updater is optional and gets its parameters at once; checker and generator classes
        // are created per column only where a class name is set.
        if (isSet(vd.updaterType)) {
            myUpdater = (IUpdater) newInstance(vd.updaterType);
            myUpdater.parseParams(vd.updaterParams);
        }
        myCheckers = new IValueChecker[myCd.length];
        myGenerators = new ValueGenerator[myCd.length];
        for (int k = 0; k < myCd.length; k++) {
            if (isSet(myCd[k].updateType)) {
                myCheckers[k] = (IValueChecker) newInstance(myCd[k].updateType);
                myCheckers[k].setParams(myCd[k].updateParams);
            }
            if (isSet(myCd[k].initType)) {
                myGenerators[k] = ((ValueGeneratorFactory) newInstance(myCd[k].initType)).newGenerator(ctx, myCd[k].initParams);
            }
        }
        // Starts with no rows, sized for the new column count.
        init(0);
    }

    private static boolean isSet(String className) {
        return className != null && !className.trim().isEmpty();
    }

    /**
     * The class needs a public constructor without arguments; reflection failures are wrapped with
     * the view name.
     */
    private Object newInstance(String className) throws Exception {
        try {
            return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException exc) {
            throw new Exception("Die Klasse " + className + " der View " + myViewDesc.viewName + " kann nicht erzeugt werden.", exc);
        }
    }

    /** the model handed to the updaters (a filter model that wraps this one) */
    public void setOuterModel(IViewModel model) {
        myOuterModel = model;
    }

    /** hook: runs once the model is set up, before its first load */
    public void configure() {
    }

    // ---------------------------------------------------------------- rows

    @Override
    public void init(int rows) {
        allocate(rows);
    }

    private void allocate(int rows) {
        // Every row starts as a loaded row with an identity row map, so the view order equals the
        // data order.
        myData = new Object[rows][myCd.length];
        myOrig = new Object[rows][myCd.length];
        myDeleted = new boolean[rows];
        myFresh = new boolean[rows];
        myInsertBase = rows;
        myRowMap = new int[rows];
        for (int i = 0; i < rows; i++) {
            myRowMap[i] = i;
        }
    }

    /** removes all rows */
    public void clear() {
        allocate(0);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return myRowMap.length;
    }

    @Override
    public int getColumnCount() {
        return myCd.length;
    }

    @Override
    public String getColumnName(int column) {
        return myCd[column].columnName;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return myCd[column].classObj != null ? myCd[column].classObj : Object.class;
    }

    @Override
    public int findColumn(String columnName) {
        return AbstractColumnDesc.findColumnByName(myCd, columnName);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return myData[myRowMap[row]][column];
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // The event fires before the refresh hook, and a failing hook is only reported, so the new
        // value stays in place.
        myData[myRowMap[row]][column] = value;
        fireTableCellUpdated(row, column);
        try {
            refresh(row, column);
        } catch (Exception exc) {
            Global.err("Fehler nach der \u00c4nderung von " + myCd[column].getColumnLabel(), exc);
        }
    }

    /** hook after a value changed: recalculates what depends on it */
    public void refresh(int row, int column) throws Exception {
    }

    @Override
    public void setValue(Object value, int row, int column) {
        // The raw value is first converted by the column descriptor to the type the column holds.
        setValueAt(myCd[column].transform(value), row, column);
    }

    @Override
    public void silentSetValue(Object value, int row, int column) {
        // No event and no hook; for a loaded row the original is set too, so the change does not
        // count as modified and store never writes it.
        int index = myRowMap[row];
        myData[index][column] = value;
        if (index < myInsertBase) {
            myOrig[index][column] = value;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        AbstractColumnDesc cd = myCd[column];
        // a row the model does not hold (-1 after a refused insert) is not editable
        if (cd.editable == 0 || row < 0 || row >= getRowCount()) {
            return false;
        }
        // A row inserted since the last commit is editable in every editable column even without
        // update right or with a no-update column.
        return isNew(row) || (myViewDesc.updateRight && !cd.noUpdate);
    }

    /** @return true if the cell must have a value to be stored */
    public boolean notNull(int row, int column) {
        return myCd[column].notNull;
    }

    @Override
    public boolean canInsert(boolean accessControl) {
        return !accessControl || myViewDesc.insertRight;
    }

    @Override
    public int insertRow() {
        // The new data index is at the end of the data, at or above the insert base, so store
        // inserts it. With five data rows of which one is deleted, the index is 5 and the view row
        // is 4.
        int index = myData.length;
        myData = Arrays.copyOf(myData, index + 1);
        myOrig = Arrays.copyOf(myOrig, index + 1);
        myDeleted = Arrays.copyOf(myDeleted, index + 1);
        myFresh = Arrays.copyOf(myFresh, index + 1);
        myFresh[index] = true;
        myData[index] = new Object[myCd.length];
        myRowMap = Arrays.copyOf(myRowMap, myRowMap.length + 1);
        int row = myRowMap.length - 1;
        myRowMap[row] = index;
        // The link values come from the first master row the model follows; without one only the
        // boolean defaults and generators apply.
        initRow(row, getMasterBaseRow());
        fireTableRowsInserted(row, row);
        return row;
    }

    /**
     * fills a new row: the link columns from the master row, then the value generators
     */
    protected void initRow(int row, int linkRowIndex) {
        // Boolean columns start as FALSE, then the link columns take the master values, then each
        // generator gets the value so far and its result replaces it; a failing generator is
        // reported and the column keeps its value.
        Object[] values = myData[myRowMap[row]];
        for (int k = 0; k < myCd.length; k++) {
            if (myCd[k] instanceof ColumnDescBoolean) {
                values[k] = Boolean.FALSE;
            }
        }
        if (myMasterModel != null && linkRowIndex >= 0) {
            for (int i = 0; i < myDetailColumns.length; i++) {
                values[myDetailColumns[i]] = myMasterModel.getValueAt(linkRowIndex, myMasterColumns[i]);
            }
        }
        for (int k = 0; k < myGenerators.length; k++) {
            if (myGenerators[k] != null) {
                try {
                    values[k] = myGenerators[k].makeValue(this, row, k, values[k]);
                } catch (Exception exc) {
                    Global.err("Der Wert f\u00fcr " + myCd[k].getColumnLabel() + " kann nicht erzeugt werden.", exc);
                }
            }
        }
    }

    @Override
    public void deleteRow(int row) {
        // With the map [0,2,1], deleting row 1 flags data index 2 and leaves the map [0,1].
        myDeleted[myRowMap[row]] = true;
        int[] map = new int[myRowMap.length - 1];
        System.arraycopy(myRowMap, 0, map, 0, row);
        System.arraycopy(myRowMap, row + 1, map, row, map.length - row);
        myRowMap = map;
        fireTableRowsDeleted(row, row);
    }

    /** @return true if the row was inserted since the last commit (stored or not) */
    @Override
    public boolean isNew(int row) {
        // The flag survives a store and is cleared only by confirm, after the commit.
        return myFresh[myRowMap[row]];
    }

    @Override
    public boolean isModified(int row, int column) {
        int index = myRowMap[row];
        // A cell of an inserted row counts as modified when it holds any value, since there is no
        // original to compare with.
        if (index >= myInsertBase) {
            return myData[index][column] != null;
        }
        return !Objects.equals(myData[index][column], myOrig[index][column]);
    }

    /** @return true if rows were inserted, deleted or changed since the last load or store */
    public boolean isModified() {
        for (int i = 0; i < myData.length; i++) {
            // A loaded row counts when deleted or when any value differs from its original; an
            // inserted row counts unless it was deleted again, so an insert followed by a delete
            // leaves the model unmodified.
            if (i < myInsertBase ? myDeleted[i] || !Arrays.equals(myData[i], myOrig[i]) : !myDeleted[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getRowByString(String value, int column) {
        // Values are compared by their string form; null matches only a null search value.
        for (int row = 0; row < myRowMap.length; row++) {
            Object v = getValueAt(row, column);
            if (v == null ? value == null : v.toString().equals(value)) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public void sort(int column, boolean ascending) {
        // Only the row map is reordered. Nulls come first in ascending order, and since the whole
        // order is reversed they come last in descending order.
        Comparator<Object> values = Comparator.nullsFirst((a, b) -> compare(a, b));
        Integer[] rows = Arrays.stream(myRowMap).boxed().toArray(Integer[]::new);
        Comparator<Integer> order = Comparator.comparing(i -> myData[i][column], values);
        Arrays.sort(rows, ascending ? order : order.reversed());
        myRowMap = Arrays.stream(rows).mapToInt(Integer::intValue).toArray();
        fireTableDataChanged();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        // Numbers of different types compare by double value; values of one comparable type use
        // their own order; any other pair compares by string form.
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    public Color getTableColor(int row, int column) {
        // Editable cells show white, all others a light grey; the mask uses the same colors.
        return isCellEditable(row, column) ? Color.white : new Color(0xEE, 0xEE, 0xEE);
    }

    public Color getMaskColor(int row, int column) {
        return getTableColor(row, column);
    }

    // ---------------------------------------------------------------- loading

    @Override
    public void refresh(String whereTerm) throws Exception {
        // A null term repeats the last kept term. A new term is kept only after its load
        // succeeded, so a failing query leaves the previous term in place.
        load(whereTerm != null ? whereTerm : myWhereTerm);
        if (whereTerm != null) {
            myWhereTerm = whereTerm;
        }
    }

    /** loads the rows with this where term, without keeping it for later refreshs */
    public void refreshByTerm(String whereTerm) throws Exception {
        load(whereTerm);
    }

    @Override
    public void refreshRow(int row) {
        // Only a loaded row of a model with an id key can be read again; an inserted row has no
        // stored key yet.
        if (myIdKey.length == 0 || myRowMap[row] >= myInsertBase) {
            LOGGER.debug("row {} of {} has no stored key, not refreshed", row, myViewDesc.viewName);
            return;
        }
        List<Object> params = new ArrayList<>();
        StringBuilder term = new StringBuilder();
        for (int k : myIdKey) {
            // The key values come from the original, so a row whose key columns were edited is
            // still found by its stored key.
            term.append(term.length() == 0 ? "" : " and ").append(condition(k, myOrig[myRowMap[row]][k], params));
        }
        try {
            List<Object[]> rows = query(term.toString(), params);
            int index = myRowMap[row];
            // The row is replaced only when exactly one row matches; otherwise it stays as it is.
            if (rows.size() == 1) {
                myData[index] = rows.get(0);
                myOrig[index] = rows.get(0).clone();
                fireTableRowsUpdated(row, row);
            }
        } catch (Exception exc) {
            Global.err("Die Zeile kann nicht neu gelesen werden.", exc);
        }
    }

    private void load(String whereTerm) throws Exception {
        List<Object> params = new ArrayList<>();
        // The master condition goes first and the caller's term is bracketed after it: master "(D
        // = ?)" and term "x > 1" give "(D = ?) and (x > 1)".
        String master = masterCondition(params);
        String term = whereTerm == null || whereTerm.trim().isEmpty() ? master
                : master == null ? whereTerm : master + " and (" + whereTerm + ")";
        List<Object[]> rows = query(term, params);
        Object[][] before = myData;
        // init may be overridden; if it left the data array untouched, the arrays are allocated
        // here, so they always fit the rows read.
        init(rows.size());
        // a subclass's init need not allocate
        if (myData == before) {
            allocate(rows.size());
        }
        for (int i = 0; i < rows.size(); i++) {
            // The original is a copy of the row array, so edits to the current values leave it
            // unchanged.
            myData[i] = rows.get(i);
            myOrig[i] = rows.get(i).clone();
        }
        fireTableDataChanged();
    }

    /**
     * runs the view query with the where terms of the generator, the filter values of the
     * columns and the extra term
     */
    private List<Object[]> query(String extraTerm, List<Object> extraParams) throws Exception {
        // The parameters follow the order of the question marks: filter values first, then those
        // of the extra term, just as the terms are appended.
        List<Object> params = new ArrayList<>();
        List<String> terms = new ArrayList<>(myWhere);
        for (int k = 0; k < myCd.length; k++) {
            if (myCd[k].selectEnabled && myCd[k].selectValue != null) {
                terms.add(condition(k, myCd[k].selectValue, params));
            }
        }
        if (extraTerm != null) {
            terms.add(extraTerm);
            params.addAll(extraParams);
        }
        StringBuilder sql = new StringBuilder(queryText());
        for (int i = 0; i < terms.size(); i++) {
            // Each term is bracketed, and the first one opens a where clause unless the query
            // already has one. With generator term "a=1", a filter on T.X = 5 and extra term "(D =
            // ?)" with 7, the result is "where (a=1) and (T.X = ?) and ((D = ?))" with the
            // parameters 5 and 7.
            sql.append(i == 0 && !myViewDesc.containsWhere ? "\nwhere (" : "\nand (").append(terms.get(i)).append(')');
        }
        // The sort column of the view applies only when the generator gave no order.
        List<String> order = myOrderBy.isEmpty() && myViewDesc.sortColumn != null ? List.of(myViewDesc.sortColumn) : myOrderBy;
        if (!order.isEmpty()) {
            sql.append("\norder by ").append(String.join(",", order));
        }
        LOGGER.debug("query of {}: {} {}", myViewDesc.viewName, sql, params);
        List<Object[]> rows = new ArrayList<>();
        try (Connection conn = myContext.getDataSource().getConnection();
                PreparedStatement ps = conn.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Object[] row = new Object[myCd.length];
                    for (int k = 0; k < myCd.length; k++) {
                        // Result column k+1 fills column k, so the select list must follow the
                        // order of the column descriptors.
                        row[k] = myCd[k].getResultSetValue(rs, k + 1);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException exc) {
            // The SQL error is rethrown with the view name added and the original as cause.
            throw new SQLException("Die Daten der View " + myViewDesc.viewName + " k\u00f6nnen nicht gelesen werden: "
                    + exc.getMessage(), exc);
        }
        return rows;
    }

    /** the view query without a leading "--@" hint line, with "select" and the properties */
    private String queryText() throws Exception {
        // A first line starting with "--@" is dropped before the select keyword is checked; a
        // query lacking that keyword gets it put in front.
        String query = myViewDesc.query.trim();
        if (query.startsWith("--@")) {
            int pos = query.indexOf('\n');
            query = pos == -1 ? "" : query.substring(pos + 1).trim();
        }
        if (!query.regionMatches(true, 0, "select", 0, 6)) {
            query = "select " + query;
        }
        // Tokens such as ${name} are replaced by the context properties; an unclosed token or an
        // unknown property raises a ParseException.
        return PropertyUtilities.replaceProperties(query, myContext.getInstance(XCNFProperties.class));
    }

    /** @return "expression = ?" for the column (the synonym-qualified database column if known) */
    private String condition(int column, Object value, List<Object> params) {
        AbstractColumnDesc cd = myCd[column];
        // The column name is used when no database column is known, the database column alone when
        // no table synonym is known.
        String expr = cd.dbColumn == null ? cd.columnName : cd.tableSyn == null ? cd.dbColumn : cd.tableSyn + "." + cd.dbColumn;
        if (value == null) {
            // A null value yields "is null" and adds no parameter, so the parameter list stays in
            // step with the question marks.
            return expr + " is null";
        }
        params.add(value);
        return expr + " = ?";
    }

    // ---------------------------------------------------------------- master / detail

    @Override
    public void setMasterModel(IViewModel masterModel, LinkDesc linkDesc) {
        myMasterModel = masterModel;
        // Any earlier master rows are dropped; the model follows no row until they are set again.
        myMasterRows = new int[0];
        if (masterModel == null || linkDesc == null) {
            myMasterModel = null;
            myMasterColumns = new int[0];
            myDetailColumns = new int[0];
            return;
        }
        myMasterColumns = new int[linkDesc.masterColumns.length];
        myDetailColumns = new int[linkDesc.detailColumns.length];
        for (int i = 0; i < myMasterColumns.length; i++) {
            myMasterColumns[i] = masterModel.findColumn(linkDesc.masterColumns[i]);
            myDetailColumns[i] = findColumn(linkDesc.detailColumns[i]);
            // Both column names of every link pair must exist; otherwise the setup fails with the
            // link name.
            if (myMasterColumns[i] < 0 || myDetailColumns[i] < 0) {
                throw new IllegalArgumentException("Die Verkn\u00fcpfung " + linkDesc.linkName + " passt nicht zu "
                        + linkDesc.masterColumns[i] + " / " + linkDesc.detailColumns[i]);
            }
        }
    }

    @Override
    public void setMasterRows() {
        myMasterRows = ViewModels.retrieveMasterSelection(this);
    }

    @Override
    public void setMasterRow(int row) {
        // A negative row means no master row, so the next load yields no rows.
        myMasterRows = row < 0 ? new int[0] : new int[] { row };
    }

    @Override
    public IViewModel getMasterModel() {
        return myMasterModel;
    }

    /** @return the first master row the model follows, -1 if none */
    public int getMasterBaseRow() {
        return myMasterRows.length > 0 ? myMasterRows[0] : -1;
    }

    /** @return the master rows the model follows */
    private int[] getMasterBaseRowIndizes() {
        // A copy, so callers cannot change the rows the model follows.
        return myMasterRows.clone();
    }

    /** @return the condition of the link for the master rows, null without master */
    private String masterCondition(List<Object> params) {
        // With a master but no master rows or no link columns the condition is "1=0" and the
        // detail loads nothing. Two master rows and one link column give "(D = ?) or (D = ?)" with
        // one parameter per row.
        if (myMasterModel == null) {
            return null;
        }
        if (myMasterRows.length == 0 || myDetailColumns.length == 0) {
            return "1=0";
        }
        StringBuilder sb = new StringBuilder();
        for (int row : myMasterRows) {
            sb.append(sb.length() == 0 ? "(" : " or (");
            for (int i = 0; i < myDetailColumns.length; i++) {
                sb.append(i == 0 ? "" : " and ").append(condition(myDetailColumns[i],
                        myMasterModel.getValueAt(row, myMasterColumns[i]), params));
            }
            sb.append(')');
        }
        return sb.toString();
    }

    @Override
    public IViewSatellite getSatellite() {
        // A new satellite per call, null when the model has no master.
        return myMasterModel == null ? null : new MasterSatellite();
    }

    /**
     * the master row of a detail model, seen from the detail
     */
    private final class MasterSatellite implements IViewSatellite {

        @Override
        public int findColumn(String columnName) {
            return myMasterModel.findColumn(columnName);
        }

        @Override
        public Object getValueAt(int column) {
            // Reads from the first master row the detail follows, or null when it follows none.
            return getBaseRowIndex() < 0 ? null : myMasterModel.getValueAt(getBaseRowIndex(), column);
        }

        @Override
        public void setValueAt(Object value, int column) {
            myMasterModel.setValueAt(value, getBaseRowIndex(), column);
        }

        @Override
        public boolean isModified(int column) {
            return getBaseRowIndex() >= 0 && myMasterModel.isModified(getBaseRowIndex(), column);
        }

        @Override
        public int getBaseRowIndex() {
            return getMasterBaseRow();
        }

        @Override
        public int[] getBaseRowIndizes() {
            return getMasterBaseRowIndizes();
        }

        @Override
        public IViewModel getMasterBaseModel() {
            return myMasterModel.getBaseModel();
        }
    }

    // ---------------------------------------------------------------- storing

    @Override
    public void save(boolean commit) throws Exception {
        // With commit, a failing store rolls back the connection's transaction before the error
        // goes on; only a successful store is committed and confirmed.
        try {
            store();
        } catch (Exception exc) {
            if (commit) {
                myContext.getDbConnDesc().rollback();
            }
            throw exc;
        }
        if (commit) {
            myContext.getDbConnDesc().commit();
            confirm();
        }
    }

    /**
     * checks the new and changed rows, writes them and the deletions to the tables of the view
     * through their keys, without commit; the updaters run before and after
     */
    @Override
    public void store() throws Exception {
        // The updater runs before the checks, so it can still fill or change values that are then
        // checked.
        if (myUpdater != null) {
            myUpdater.updateBeforeStore(myOuterModel);
        }
        checkRows();
        // Changes cannot be written without a writable table, so the store stops before any
        // statement.
        if (isModified() && myAccess.length == 0) {
            throw new Exception("Die View " + myViewDesc.viewName + " kann nicht gespeichert werden (keine Tabelle mit Schl\u00fcssel).");
        }
        try (Connection conn = myContext.getDbConnDesc().getConnection()) {
            for (int i = 0; i < myInsertBase; i++) {
                if (myDeleted[i]) {
                    // Deleted loaded rows are removed from the tables in reverse order of the
                    // table list; inserted rows that were deleted again never reach the database.
                    for (int t = myAccess.length - 1; t >= 0; t--) {
                        delete(conn, myAccess[t], myOrig[i]);
                    }
                }
            }
            // Rows are written in view order and each row to every table in list order: inserted
            // rows are inserted, changed loaded rows updated, unchanged ones skipped.
            for (int index : myRowMap) {
                for (OfflineAccessDesc ad : myAccess) {
                    if (index >= myInsertBase) {
                        insert(conn, ad, myData[index]);
                    } else if (!Arrays.equals(myData[index], myOrig[index])) {
                        update(conn, ad, myData[index], myOrig[index]);
                    }
                }
            }
        }
        if (myUpdater != null) {
            myUpdater.updateAfterStore(myOuterModel);
        }
        // Only after all statements succeeded does the stored state become the loaded state; a
        // failure leaves the rows as they were, so they can be stored again.
        accept();
    }

    /** the inserted rows are committed; runs the updater after the commit */
    @Override
    public void confirm() throws Exception {
        // All rows lose their inserted-since-commit flag before the updater runs after the commit.
        myFresh = new boolean[myData.length];
        if (myUpdater != null) {
            myUpdater.updateAfterCommit(myOuterModel);
        }
    }

    /** rolls back the transaction and reloads the rows */
    public void rollback() {
        // Rows read again after the rollback show the database state; a failing reload is
        // reported, not thrown.
        myContext.getDbConnDesc().rollback();
        try {
            refresh(null);
        } catch (Exception exc) {
            Global.err("Die Daten k\u00f6nnen nicht neu gelesen werden.", exc);
        }
    }

    /** required values and value checkers of the new and changed rows */
    private void checkRows() throws Exception {
        // Unchanged loaded rows are skipped. A checker may replace the value, and the
        // required-value test sees the value the checker returned; error messages count view rows
        // from 1.
        for (int row = 0; row < myRowMap.length; row++) {
            int index = myRowMap[row];
            if (index < myInsertBase && Arrays.equals(myData[index], myOrig[index])) {
                continue;
            }
            for (int k = 0; k < myCd.length; k++) {
                if (myCheckers[k] != null) {
                    try {
                        myData[index][k] = myCheckers[k].checkValue(myContext, myData[index][k], this, row, k);
                    } catch (Exception exc) {
                        throw new Exception("Ung\u00fcltiger Wert im Feld '" + myCd[k].getColumnLabel() + "' (Zeile " + (row + 1) + "): "
                                + exc.getMessage(), exc);
                    }
                }
                if (myData[index][k] == null && notNull(row, k)) {
                    throw new Exception("Das Feld '" + myCd[k].getColumnLabel() + "' darf nicht leer sein (Zeile " + (row + 1) + ").");
                }
            }
        }
    }

    /**
     * inserts the key columns of the table (XCNF_KEY) and its other columns that have a value; a
     * column without value gets the default of the table
     */
    private void insert(Connection conn, OfflineAccessDesc ad, Object[] values) throws SQLException {
        // Key columns of the table come first, named by the table's own column list; then every
        // other writable column with a value that is not already taken. Null columns stay out of
        // the statement, so the table default applies to them.
        List<Integer> columns = new ArrayList<>();
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ad.pkIndex.length; i++) {
            if (values[ad.pkIndex[i]] != null) {
                columns.add(ad.pkIndex[i]);
                names.append(names.length() == 0 ? "" : ",").append(ad.dbColumns.get(i));
            }
        }
        for (int k : ad.index) {
            if (values[k] != null && myCd[k].writeable != 0 && !columns.contains(k)) {
                columns.add(k);
                names.append(names.length() == 0 ? "" : ",").append(myCd[k].dbColumn);
            }
        }
        for (int i = 0; i < columns.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        String sql = "insert into " + ad.getQualifiedTable() + " (" + names + ") values (" + marks + ")";
        execute(conn, sql, columns, values, null, null);
    }

    private void update(Connection conn, OfflineAccessDesc ad, Object[] values, Object[] orig) throws SQLException {
        List<Integer> columns = new ArrayList<>();
        StringBuilder set = new StringBuilder();
        for (int k : ad.index) {
            // Only changed writable columns are set; a no-update column is set only for a row
            // inserted since the last commit. Without changed columns no statement is sent.
            if (!Objects.equals(values[k], orig[k]) && myCd[k].writeable != 0 && (!myCd[k].noUpdate || isFreshRow(values))) {
                columns.add(k);
                set.append(set.length() == 0 ? "" : ",").append(myCd[k].dbColumn).append("=?");
            }
        }
        if (columns.isEmpty()) {
            return;
        }
        // The key values are bound from the original, so a row whose key columns changed is still
        // found by its stored key.
        String sql = "update " + ad.getQualifiedTable() + " set " + set + " where " + keyCondition(ad);
        execute(conn, sql, columns, values, ad, orig);
    }

    /** @return true if the values are those of a row inserted since the last commit */
    private boolean isFreshRow(Object[] values) {
        // The row is found by array identity in the data, not by equal values.
        for (int i = 0; i < myData.length; i++) {
            if (myData[i] == values) {
                return myFresh[i];
            }
        }
        return false;
    }

    private void delete(Connection conn, OfflineAccessDesc ad, Object[] orig) throws SQLException {
        String sql = "delete from " + ad.getQualifiedTable() + " where " + keyCondition(ad);
        // No columns are set; only the key values of the original row are bound.
        execute(conn, sql, new ArrayList<>(), orig, ad, orig);
    }

    private static String keyCondition(OfflineAccessDesc ad) {
        StringBuilder sb = new StringBuilder();
        // One "=?" per key column of the table; execute binds one key value per key index, so both
        // lists must have the same length.
        for (String dbColumn : ad.dbColumns) {
            sb.append(sb.length() == 0 ? "" : " and ").append(dbColumn).append("=?");
        }
        return sb.toString();
    }

    /** runs the statement with the values of the columns, then the key values of the stored row */
    private void execute(Connection conn, String sql, List<Integer> columns, Object[] values, OfflineAccessDesc ad,
            Object[] orig) throws SQLException {
        LOGGER.debug("{}: {}", myViewDesc.viewName, sql);
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            // Parameters are bound by the column descriptors: first the values of the listed
            // columns, then, with a table given, the key values from the original row.
            int p = 1;
            for (int k : columns) {
                myCd[k].setParameter(ps, p++, values[k]);
            }
            if (ad != null) {
                for (int k : ad.pkIndex) {
                    myCd[k].setParameter(ps, p++, orig[k]);
                }
            }
            ps.executeUpdate();
        }
    }

    /** the stored state becomes the loaded state: inserted rows are loaded rows, deleted rows go */
    private void accept() {
        // Deleted rows leave the data and the others close up, keeping their inserted flags. With
        // index 1 of four deleted, the new indices are 0,-1,1,2 and the map [3,0,2] becomes
        // [2,0,1]; deleted rows are no longer in the map, so no -1 reaches it.
        int[] newIndex = new int[myData.length];
        List<Object[]> data = new ArrayList<>();
        boolean[] fresh = new boolean[myData.length];
        for (int i = 0; i < myData.length; i++) {
            newIndex[i] = myDeleted[i] ? -1 : data.size();
            if (!myDeleted[i]) {
                fresh[data.size()] = myFresh[i];
                data.add(myData[i]);
            }
        }
        myData = data.toArray(new Object[0][]);
        myFresh = Arrays.copyOf(fresh, myData.length);
        myOrig = new Object[myData.length][];
        for (int i = 0; i < myData.length; i++) {
            myOrig[i] = myData[i].clone();
        }
        myDeleted = new boolean[myData.length];
        // Every remaining row now counts as loaded and gets a fresh original copy.
        myInsertBase = myData.length;
        for (int row = 0; row < myRowMap.length; row++) {
            myRowMap[row] = newIndex[myRowMap[row]];
        }
    }

    // ---------------------------------------------------------------- accessors

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        return myCd;
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return myCd[column];
    }

    @Override
    public SelectorDesc[] getAllSelectorDescs() {
        return myViewDesc.sd;
    }

    @Override
    public IViewModel getBaseModel() {
        return this;
    }

    @Override
    public String getCurrentTitle() {
        return myViewDesc.viewTitle;
    }

    @Override
    public Object[][] getData() {
        // Returns the data array itself, including rows flagged as deleted.
        return myData;
    }

    @Override
    public boolean[] getDeleted() {
        return myDeleted;
    }

    @Override
    public int getInsertBase() {
        return myInsertBase;
    }

    @Override
    public int getInsertIndex() {
        return myData.length;
    }

    @Override
    public int[] getKeyIndizes() {
        // Without an id key, the key of the first writable table is used.
        if (myIdKey.length == 0 && myAccess.length > 0) {
            return myAccess[0].pkIndex.clone();
        }
        return myIdKey.clone();
    }

    @Override
    public Object getParent() {
        return myParent;
    }

    @Override
    public void setParent(Object parent) {
        myParent = parent;
    }

    @Override
    public ViewContext getViewContext() {
        return myContext;
    }

    @Override
    public ViewDesc getViewDesc() {
        return myViewDesc;
    }
}
