package xcnf.basicPackage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * write access to one table of a view: the table, its key columns and the model columns that
 * belong to it
 */
public class OfflineAccessDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tableSyn;
    public String dbSchema;
    public String dbTable;
    /** database columns of the key, in the order of pkIndex */
    public List<String> dbColumns = new ArrayList<>();
    /**
     * Filled while loading; prepare turns these lists into pkIndex and index.
     */
    public List<Integer> pkIndizes = new ArrayList<>();
    public List<Integer> indizes = new ArrayList<>();
    /** model columns of the key */
    public int[] pkIndex = new int[0];
    /** model columns of the table */
    public int[] index = new int[0];

    /** takes schema and table of the synonym from the writable tables */
    public void load(String tableSyn, List<TableDesc> tables) {
        this.tableSyn = tableSyn;
        for (TableDesc td : tables) {
            if (td.tableSyn != null && td.tableSyn.equals(tableSyn)) {
                dbSchema = td.dbSchema;
                dbTable = td.dbTable;
                // The first match wins; without a match dbTable stays unset, and prepare then
                // reports the table as not writable.
                return;
            }
        }
    }

    /**
     * builds the index arrays; only columns with a database column are written
     *
     * @return true if the table cannot be written (no table or no key) and the descriptor is dropped
     */
    public boolean prepare(AbstractColumnDesc[] cd) {
        // Key indices are taken as given, without the range check that index gets.
        pkIndex = pkIndizes.stream().mapToInt(Integer::intValue).toArray();
        // For example, [0, 5, 2] over 3 columns where cd[2].dbColumn is null gives [0].
        index = indizes.stream().filter(i -> i >= 0 && i < cd.length && cd[i].dbColumn != null).mapToInt(Integer::intValue).toArray();
        return dbTable == null || pkIndex.length == 0;
    }

    /** @return the table name qualified with the schema */
    public String getQualifiedTable() {
        // Without a schema the bare table name is used, for example T1 instead of S.T1.
        return dbSchema == null ? dbTable : dbSchema + "." + dbTable;
    }
}
