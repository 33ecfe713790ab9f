package xcnf.basicPackage;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * writable table of a view (a row TABLE_SYN, DB_SCHEMA, DB_TABLE of XCNF_TABLE)
 */
public class TableDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tableSyn;
    public String dbSchema;
    public String dbTable;

    public void load(ResultSet rs) throws SQLException {
        // The caller must select TABLE_SYN, DB_SCHEMA and DB_TABLE in this order.
        tableSyn = rs.getString(1);
        dbSchema = rs.getString(2);
        dbTable = rs.getString(3);
    }
}
