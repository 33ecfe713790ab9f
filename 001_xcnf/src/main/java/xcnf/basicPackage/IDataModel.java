package xcnf.basicPackage;

/**
 * minimal read access to a data model, handed to value checkers
 */
public interface IDataModel {

    /** @return index of the column with this name, -1 if there is none */
    int findColumn(String columnName);

    /**
     * Row and column are indices of this model; findColumn maps a name to the column.
     */
    Object getValueAt(int row, int column);
}
