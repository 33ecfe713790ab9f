package xcnf.basicPackage;

/**
 * internal access to the rows of a view model: data array, insert area, deletion flags
 */
public interface IViewModelX {

    int findColumn(String columnName);

    /**
     * Rows from getInsertBase up to getInsertIndex - 1 are the inserted ones; for example, with
     * base 10 and index 12, rows 10 and 11 are inserted.
     */
    Object[][] getData();

    boolean[] getDeleted();

    /** @return index of the first inserted row in the data array */
    int getInsertBase();

    /** @return number of rows in the data array, inserted rows included */
    int getInsertIndex();
}
