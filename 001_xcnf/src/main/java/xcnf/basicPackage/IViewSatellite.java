package xcnf.basicPackage;

/**
* One record of a view bound to a row of its master (mask, dialog or search record)
*/
public interface IViewSatellite {

    int findColumn(String columnName);

    /**
     * Column index of this record; findColumn maps a name to it.
     */
    Object getValueAt(int column);

    void setValueAt(Object value, int column);

    boolean isModified(int column);

    /** @return the row of the master base model, -1 if none */
    int getBaseRowIndex();

    /** @return the selected rows of the master base model */
    int[] getBaseRowIndizes();

    /**
     * The model whose rows getBaseRowIndex and getBaseRowIndizes refer to.
     */
    IViewModel getMasterBaseModel();
}
