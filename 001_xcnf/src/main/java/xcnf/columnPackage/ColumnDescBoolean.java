/*
 * Maps yes/no values between Java Booleans and database columns: transform turns any input into
 * Boolean.TRUE or FALSE, and setParameter and storeValue write either 1/0 or 'x'/null, depending
 * on whether sqlType is one of the types listed in isNumeric. Reading goes through transform as
 * well, so a database null comes back as false.
 */
package xcnf.columnPackage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import xcnf.basicPackage.AbstractColumnDesc;

/**
 * yes/no column; a character column holds 'x' for yes and null for no (the xcnf encoding), a
 * numeric column 1 and 0
 */
public class ColumnDescBoolean extends AbstractColumnDesc {

    private static final long serialVersionUID = 1L;

    public ColumnDescBoolean() {
        // Starts as CHAR, so unless sqlType is changed after construction, writes use 'x' and SQL
        // null.
        sqlType = Types.CHAR;
    }

    public ColumnDescBoolean(String columnName) {
        super(columnName);
        sqlType = Types.CHAR;
    }

    @Override
    protected Class<?> valueClass() {
        return Boolean.class;
    }

    @Override
    public Object transform(Object value) {
        if (value == null || value instanceof Boolean) {
            // null counts as no, so transform never returns null on any path.
            return value == null ? Boolean.FALSE : value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        // Only x, 1, true or j count as yes after trimming, with case ignored: " J " is true,
        // "yes" or "0" is false.
        return text.equalsIgnoreCase("x") || text.equals("1") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("j");
    }

    /** a database null is no */
    @Override
    public Object getResultSetValue(ResultSet rs, int index) throws SQLException {
        return transform(rs.getObject(index));
    }

    private boolean isNumeric() {
        return sqlType == Types.NUMERIC || sqlType == Types.DECIMAL || sqlType == Types.INTEGER
                || sqlType == Types.SMALLINT || sqlType == Types.TINYINT || sqlType == Types.BIGINT || sqlType == Types.BOOLEAN;
    }

    @Override
    public void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        boolean b = Boolean.TRUE.equals(transform(value));
        if (isNumeric()) {
            ps.setInt(index, b ? 1 : 0);
        } else if (b) {
            ps.setString(index, "x");
        } else {
            // No is written as SQL null, not as an empty string, in a character column.
            ps.setNull(index, Types.CHAR);
        }
    }

    @Override
    public String storeValue(Object value) {
        boolean b = Boolean.TRUE.equals(transform(value));
        if (isNumeric()) {
            return b ? "1" : "0";
        }
        // Returns SQL literal text: the quoted 'x' or the unquoted keyword null.
        return b ? "'x'" : "null";
    }

    @Override
    protected int exportTag() {
        return 1;
    }
}
