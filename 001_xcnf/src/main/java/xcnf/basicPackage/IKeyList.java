package xcnf.basicPackage;

/**
 * key list (code list) backed by a view model
 */
public interface IKeyList {

    /**
     * The view model that the keys and display values are read from.
     */
    IViewModel getBaseModel();

    /** @return row of the key, -1 if unknown */
    int getRow(Object key);

    /** @return display value of the key, null if unknown */
    Object getValue(Object key);

    /** @return the valid keys in the order of the list */
    Object[] getKeys();

    /** reload the list from its view on the next use */
    void setReload(boolean reload);
}
