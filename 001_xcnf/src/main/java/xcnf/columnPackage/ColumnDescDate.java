package xcnf.columnPackage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;

/**
 * column of points in time (java.util.Date, stored as timestamp)
 */
public class ColumnDescDate extends AbstractColumnDesc {

    private static final long serialVersionUID = 1L;

    public ColumnDescDate() {
    }

    public ColumnDescDate(String columnName) {
        super(columnName);
    }

    @Override
    protected Class<?> valueClass() {
        return Date.class;
    }

    @Override
    public Object transform(Object value) {
        if (value == null || value instanceof Date) {
            return value;
        }
        if (value instanceof java.time.LocalDateTime) {
            return Timestamp.valueOf((java.time.LocalDateTime) value);
        }
        if (value instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) value);
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Global.getDateTimeFormat().parse(text);
        } catch (ParseException exc) {
            try {
                return Timestamp.valueOf(text);
            } catch (IllegalArgumentException exc2) {
                throw new IllegalArgumentException("'" + value + "' ist kein g\u00fcltiges Datum (Spalte " + getColumnLabel() + ")", exc);
            }
        }
    }

    @Override
    public void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) {
            ps.setNull(index, java.sql.Types.TIMESTAMP);
        } else {
            ps.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        }
    }

    @Override
    protected int exportTag() {
        return 5;
    }

    /** in single quotes, as Global.getDateTimeFormat() writes it */
    @Override
    protected String exportText(Object value) {
        return "'" + Global.getDateTimeFormat().format((Date) value) + "'";
    }

    @Override
    public String storeValue(Object value) {
        return value == null ? "null" : "TIMESTAMP '" + new Timestamp(((Date) value).getTime()) + "'";
    }
}
