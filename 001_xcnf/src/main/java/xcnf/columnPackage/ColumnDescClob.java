/*
 * Reads CLOB columns into Strings; any other value the driver returns falls back to the toString
 * transform of ColumnDescString.
 */
package xcnf.columnPackage;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * text column stored as CLOB
 */
public class ColumnDescClob extends ColumnDescString {

    private static final long serialVersionUID = 1L;

    public ColumnDescClob() {
    }

    public ColumnDescClob(String columnName) {
        super(columnName);
    }

    @Override
    public Object getResultSetValue(ResultSet rs, int index) throws SQLException {
        Object value = rs.getObject(index);
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            // getSubString takes a 1-based start, so this reads the whole content.
            return clob.getSubString(1, (int) clob.length());
        }
        return transform(value);
    }
}
