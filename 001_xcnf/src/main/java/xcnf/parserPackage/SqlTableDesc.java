package xcnf.parserPackage;

/**
 * An entry of the from list of a query.
 */
public class SqlTableDesc {
    /** the synonym (alias) of the entry, its table name if it has none */
    public String tableSyn;
    /** the table, null if the entry is no table (a subquery) */
    public String dbTable;
    /**
     * Set only when the entry was written as schema.table.
     */
    public String schema;
}
