package xcnf.basicPackage;

import javax.swing.table.TableModel;

/**
 * row/column data model of an xcnf view: database backed table model with column descriptors,
 * master/detail linking, insert/delete/save/refresh
 */
public interface IViewModel extends TableModel, IDataModel {

    /** @return index of the column with this name, -1 if there is none */
    @Override
    int findColumn(String columnName);

    /** accepts the pending changes after a store (commit, updaters after commit) */
    void confirm() throws Exception;

    /**
     * Like other changes, the deletion reaches the database only with store or save.
     */
    void deleteRow(int row);

    AbstractColumnDesc[] getAllColumnDescs();

    SelectorDesc[] getAllSelectorDescs();

    /** @return the underlying model (this for a base model) */
    IViewModel getBaseModel();

    AbstractColumnDesc getColumnDesc(int column);

    String getCurrentTitle();

    /**
     * Rows as arrays of column values, indexed like getValueAt.
     */
    Object[][] getData();

    /**
     * Model column indices that form the key of a row.
     */
    int[] getKeyIndizes();

    /**
     * After setMasterModel(null, null) the model is unbound from its master.
     */
    IViewModel getMasterModel();

    /** @return the owning panel (an IViewPanel) or null */
    Object getParent();

    /** registers the owning panel */
    void setParent(Object parent);

    /** @return first row whose value in the column equals the string, -1 if none */
    int getRowByString(String value, int column);

    IViewSatellite getSatellite();

    ViewContext getViewContext();

    ViewDesc getViewDesc();

    /** appends a new row, @return its index */
    int insertRow();

    boolean isModified(int row, int column);

    boolean isNew(int row);

    /** reloads the rows with the where term (null = default) */
    void refresh(String whereTerm) throws Exception;

    /** reloads one row from the database */
    void refreshRow(int row);

    /** may rows be inserted; check = check the access rights */
    boolean canInsert(boolean check);

    /** stores and commits the changes */
    void save(boolean confirm) throws Exception;

    /** binds to a master model and link (null, null unbinds) */
    void setMasterModel(IViewModel masterModel, LinkDesc linkDesc) throws Exception;

    /**
     * Loads the rows belonging to this master row through the link given to setMasterModel.
     */
    void setMasterRow(int row) throws Exception;

    /** binds to the selected rows of the master model */
    void setMasterRows() throws Exception;

    /** sets a value with conversion and checks */
    void setValue(Object value, int row, int column);

    /** sets a value without events and modification flag */
    void silentSetValue(Object value, int row, int column);

    /**
     * column is a model index; passing false for ascending sorts descending.
     */
    void sort(int column, boolean ascending) throws Exception;

    /** writes the changes to the database without commit */
    void store() throws Exception;

    /**
     * Redeclared because both TableModel and IDataModel declare this method.
     */
    @Override
    Object getValueAt(int row, int column);
}
