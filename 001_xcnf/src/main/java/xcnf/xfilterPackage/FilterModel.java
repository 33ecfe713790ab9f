/*
 * Shows the rows of a wrapped view model that pass every enabled selector, plus the wrapped
 * model's new rows, through the row map myRowMap. The map is built lazily by map(), which also
 * moves this model's table listener to the wrapped model whenever that model was replaced.
 * tableChanged throws the map away on any structural change, while single-cell edits are only
 * forwarded. Row-based calls translate filtered rows to wrapped rows through base; most other
 * calls delegate unchanged. Selectors and their enabled flags sit in two parallel lists whose
 * indices stay fixed for the model's lifetime.
 */
package xcnf.xfilterPackage;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.SelectorDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.viewModelPackage.SimpleViewModel;

/**
 * view model that shows the rows of another model which pass its enabled selectors; rows that
 * are not stored yet always pass. Everything else is the wrapped model's.
 */
public class FilterModel extends AbstractTableModel implements IViewModel, TableModelListener {

    private static final long serialVersionUID = 1L;

    protected IViewModel filteredViewModel;
    /** filtered row -> row of the wrapped model */
    protected int[] myRowMap;

    /**
     * The model this object is registered on as listener; map() compares it with filteredViewModel
     * to notice a replaced model.
     */
    private IViewModel myListened;
    private transient Object myParent;

    /**
     * Same index as myEnabled; a removed selector leaves a null entry so later indices do not
     * shift.
     */
    private final List<ASelector> mySelectors = new ArrayList<>();
    private final List<Boolean> myEnabled = new ArrayList<>();
    /**
     * Snapshot taken by saveEnabled; null until then, in which case restoreEnabled does nothing.
     */
    private List<Boolean> mySavedEnabled;

    public FilterModel() {
    }

    /** wraps the model */
    public void setModel(IViewModel model) {
        filteredViewModel = model;
        // Dropping the map forces a rebuild on next access; the listener is moved there as well,
        // not here.
        myRowMap = null;
        if (model instanceof SimpleViewModel) {
            ((SimpleViewModel) model).setOuterModel(this);
        }
    }

    /** @return the wrapped model */
    public IViewModel getModel() {
        return filteredViewModel;
    }

    @Override
    public IViewModel getBaseModel() {
        return filteredViewModel.getBaseModel();
    }

    /** the row map, built again when the wrapped model changed */
    private int[] map() {
        if (myListened != filteredViewModel) {
            if (myListened != null) {
                myListened.removeTableModelListener(this);
            }
            filteredViewModel.addTableModelListener(this);
            myListened = filteredViewModel;
            myRowMap = null;
        }
        if (myRowMap == null) {
            filter();
        }
        return myRowMap;
    }

    private void filter() {
        // Keeps wrapped row numbers in ascending order. Example: with five wrapped rows where rows
        // 1 and 3 pass and row 4 is new, the map becomes [1, 3, 4].
        int rows = filteredViewModel.getRowCount();
        int[] map = new int[rows];
        int n = 0;
        for (int row = 0; row < rows; row++) {
            if (filteredViewModel.isNew(row) || passes(row)) {
                map[n++] = row;
            }
        }
        // Trims the array to the n rows kept.
        myRowMap = java.util.Arrays.copyOf(map, n);
    }

    private boolean passes(int row) {
        // Selectors are combined with AND; with no enabled selectors every row passes.
        for (int i = 0; i < mySelectors.size(); i++) {
            ASelector sel = mySelectors.get(i);
            if (sel != null && myEnabled.get(i) && !sel.rowSelected(row)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // A single-cell edit in one column skips refiltering, so an edited row stays visible even
        // if it no longer passes; inserts, deletes and whole-row or multi-row changes rebuild the
        // map.
        if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() == e.getLastRow() && e.getFirstRow() >= 0
                && e.getColumn() != TableModelEvent.ALL_COLUMNS && myRowMap != null) {
            // an edited cell keeps its row visible until the next evaluate
            for (int row = 0; row < myRowMap.length; row++) {
                // Scans the whole map because the map only goes from filtered to wrapped rows.
                if (myRowMap[row] == e.getFirstRow()) {
                    fireTableCellUpdated(row, e.getColumn());
                }
            }
            return;
        }
        // The map is rebuilt lazily on the next row access.
        myRowMap = null;
        fireTableDataChanged();
    }

    // ---------------------------------------------------------------- selectors

    /**
     * adds a selector of a standard type (1 text, 2 yes/no, 3 key list, 12 number) on the column
     *
     * @return its index
     */
    public int addSelector(int column, int selectorType, Object value) {
        ASelector sel = new ValueSelector(selectorType);
        sel.model = filteredViewModel;
        sel.column = column;
        return addSelector(column, sel, value);
    }

    /** adds a (disabled) selector, @return its index */
    public int addSelector(int column, ASelector selector, Object value) {
        // Only a missing model or column is filled in, so a selector built for another model or
        // column keeps it.
        if (selector.model == null) {
            selector.model = filteredViewModel;
        }
        if (selector.column < 0) {
            selector.column = column;
        }
        selector.value = value;
        mySelectors.add(selector);
        // New selectors start disabled and take part in filtering only after enableSelector.
        myEnabled.add(Boolean.FALSE);
        return mySelectors.size() - 1;
    }

    /**
     * Does not refilter; evaluate or enableSelectorEvaluate must follow for the change to show.
     */
    public void enableSelector(int sel, Object value) {
        mySelectors.get(sel).value = value;
        myEnabled.set(sel, Boolean.TRUE);
    }

    public void enableSelectorEvaluate(int sel, Object value, int row) {
        enableSelector(sel, value);
        evaluate(sel, row);
    }

    /** filters the rows again */
    public void evaluate(int sel, int row) {
        // Rebuilds from all enabled selectors and tells listeners the data changed.
        myRowMap = null;
        map();
        fireTableDataChanged();
    }

    public void disableAllSelectors() {
        // Does not refilter by itself.
        for (int i = 0; i < myEnabled.size(); i++) {
            myEnabled.set(i, Boolean.FALSE);
        }
    }

    public void saveEnabled() {
        mySavedEnabled = new ArrayList<>(myEnabled);
    }

    public void restoreEnabled() {
        if (mySavedEnabled != null) {
            // Only indices present in both lists are restored; selectors added after saveEnabled
            // keep their current flag.
            for (int i = 0; i < mySavedEnabled.size() && i < myEnabled.size(); i++) {
                myEnabled.set(i, mySavedEnabled.get(i));
            }
        }
    }

    /** removes the selector; the indices of the others stay */
    public void removeSelector(int sel) {
        mySelectors.set(sel, null);
        myEnabled.set(sel, Boolean.FALSE);
    }

    // ---------------------------------------------------------------- rows

    private int base(int row) {
        // A row outside the map throws ArrayIndexOutOfBoundsException.
        return map()[row];
    }

    @Override
    public int getRowCount() {
        return map().length;
    }

    @Override
    public int getColumnCount() {
        return filteredViewModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return filteredViewModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return filteredViewModel.getColumnClass(column);
    }

    @Override
    public int findColumn(String columnName) {
        return filteredViewModel.findColumn(columnName);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Out-of-range rows give false here instead of an exception from base.
        return row >= 0 && row < getRowCount() && filteredViewModel.isCellEditable(base(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return filteredViewModel.getValueAt(base(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        filteredViewModel.setValueAt(value, base(row), column);
    }

    @Override
    public void setValue(Object value, int row, int column) {
        filteredViewModel.setValue(value, base(row), column);
    }

    @Override
    public void silentSetValue(Object value, int row, int column) {
        filteredViewModel.silentSetValue(value, base(row), column);
    }

    @Override
    public int insertRow() {
        int baseRow = filteredViewModel.insertRow();
        // map() may rebuild here; the wrapped row is looked up from the end, where a new row is
        // usually found.
        int[] map = map();
        for (int row = map.length - 1; row >= 0; row--) {
            if (map[row] == baseRow) {
                return row;
            }
        }
        // -1 when the new wrapped row is not in the current map.
        return -1;
    }

    @Override
    public void deleteRow(int row) {
        filteredViewModel.deleteRow(base(row));
    }

    @Override
    public boolean isNew(int row) {
        return filteredViewModel.isNew(base(row));
    }

    @Override
    public boolean isModified(int row, int column) {
        return filteredViewModel.isModified(base(row), column);
    }

    @Override
    public void refreshRow(int row) {
        filteredViewModel.refreshRow(base(row));
    }

    @Override
    public int getRowByString(String value, int column) {
        for (int row = 0; row < getRowCount(); row++) {
            Object v = getValueAt(row, column);
            // Compares toString of each visible value; a null cell matches only a null string.
            if (v == null ? value == null : v.toString().equals(value)) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public void sort(int column, boolean ascending) throws Exception {
        filteredViewModel.sort(column, ascending);
    }

    @Override
    public void refresh(String whereTerm) throws Exception {
        filteredViewModel.refresh(whereTerm);
    }

    @Override
    public boolean canInsert(boolean check) {
        return filteredViewModel.canInsert(check);
    }

    @Override
    public void save(boolean commit) throws Exception {
        filteredViewModel.save(commit);
    }

    @Override
    public void store() throws Exception {
        filteredViewModel.store();
    }

    @Override
    public void confirm() throws Exception {
        filteredViewModel.confirm();
    }

    /** rolls back the transaction and reloads the wrapped model */
    public void rollback() {
        // Only these two model kinds can roll back; for any other wrapped model nothing happens. A
        // nested FilterModel passes the call on down to its own wrapped model.
        if (filteredViewModel instanceof SimpleViewModel) {
            ((SimpleViewModel) filteredViewModel).rollback();
        } else if (filteredViewModel instanceof FilterModel) {
            ((FilterModel) filteredViewModel).rollback();
        }
    }

    @Override
    public void setMasterModel(IViewModel masterModel, LinkDesc linkDesc) throws Exception {
        filteredViewModel.setMasterModel(masterModel, linkDesc);
    }

    @Override
    public void setMasterRow(int row) throws Exception {
        filteredViewModel.setMasterRow(row);
    }

    @Override
    public void setMasterRows() throws Exception {
        filteredViewModel.setMasterRows();
    }

    // ---------------------------------------------------------------- delegated

    @Override
    public AbstractColumnDesc[] getAllColumnDescs() {
        return filteredViewModel.getAllColumnDescs();
    }

    @Override
    public SelectorDesc[] getAllSelectorDescs() {
        return filteredViewModel.getAllSelectorDescs();
    }

    @Override
    public AbstractColumnDesc getColumnDesc(int column) {
        return filteredViewModel.getColumnDesc(column);
    }

    @Override
    public String getCurrentTitle() {
        return filteredViewModel.getCurrentTitle();
    }

    @Override
    public Object[][] getData() {
        return filteredViewModel.getData();
    }

    @Override
    public int[] getKeyIndizes() {
        return filteredViewModel.getKeyIndizes();
    }

    @Override
    public IViewModel getMasterModel() {
        return filteredViewModel.getMasterModel();
    }

    @Override
    public IViewSatellite getSatellite() {
        return filteredViewModel.getSatellite();
    }

    @Override
    public ViewContext getViewContext() {
        return filteredViewModel.getViewContext();
    }

    @Override
    public ViewDesc getViewDesc() {
        return filteredViewModel.getViewDesc();
    }

    @Override
    public Object getParent() {
        // The parent is kept here as well as passed down, so this returns the filter's own field.
        return myParent;
    }

    /** the panel of the filter model is the panel of the wrapped model too */
    @Override
    public void setParent(Object parent) {
        myParent = parent;
        filteredViewModel.setParent(parent);
    }
}
