package xcnf.basicPackage;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * base of classes that read xcnf rows: null-safe result set access
 */
public class SqlSave implements Serializable {
    private static final long serialVersionUID = 1L;

    /** @return the int of the column, defaultValue if it is null */
    protected int getInt(ResultSet rs, int col, int defaultValue) throws SQLException {
        int value = rs.getInt(col);
        // wasNull is needed because getInt returns 0 for SQL NULL, which would be
        // indistinguishable from a real 0.
        return rs.wasNull() ? defaultValue : value;
    }
}
