package xcnf.parserPackage;

/**
 * A column of the result of a query and the table column it shows.
 */
public class SqlColumnDesc {
    /** the name of the result column */
    public String columnSyn;
    /** synonym, table and schema of the table of the column; null if it shows no table column */
    public String tableSyn;
    /**
     * null for a subquery entry, whose tableSyn is still set.
     */
    public String dbTable;
    /**
     * Set only when the from entry was written as schema.table.
     */
    public String schema;
    /** the table column, null if the result column is an expression */
    public String dbColumn;
    /** the position in the result, 0 based */
    public int columnIndex;
    /** the java.sql.Types code */
    public int sqlType;
}
