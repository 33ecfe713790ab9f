package xcnf.basicPackage;

/**
 * access to the current row of a model, used by export renderers
 */
public interface ISeqViewModel {

    /**
     * There is no row index: values come from the current row.
     */
    int findColumn(String columnName);

    /** @return value of the column in the current row */
    Object getValueAt(int column);
}
