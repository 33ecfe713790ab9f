/*
 * Converts points in time between user text, java.time values and JDBC timestamps. transform
 * parses text with a pattern chosen by its number of colons and falls back to the JDBC timestamp
 * syntax. getText prints through Global.getDateTimeFormat and drops a midnight time, and the same
 * text serves the cell label and the edit field. storeValue and exportText write quoted literals
 * for SQL and for export.
 */
package xcnf.columnPackage;

import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.IViewModel;

/**
 * column of points in time (java.util.Date, stored as timestamp)
 */
public class ColumnDescDate extends AbstractColumnDesc implements ICellRenderer {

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
            // a date without time (dd.MM.yyyy) is the day at midnight, a time may leave out the seconds
            int colons = text.length() - text.replace(":", "").length();
            // The colon count picks the pattern: no colon means dd.MM.yyyy, one colon means
            // dd.MM.yyyy HH:mm, and two or more use the global date-time format.
            DateFormat format = colons == 0 ? new SimpleDateFormat("dd.MM.yyyy")
                    : colons == 1 ? new SimpleDateFormat("dd.MM.yyyy HH:mm") : Global.getDateTimeFormat();
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException exc) {
            try {
                // Last resort is the JDBC form yyyy-mm-dd hh:mm:ss[.f...]. If that fails too, the
                // first ParseException is kept as the cause.
                return Timestamp.valueOf(text);
            } catch (IllegalArgumentException exc2) {
                throw new IllegalArgumentException("'" + value + "' ist kein g\u00fcltiges Datum (Spalte " + getColumnLabel() + ")", exc);
            }
        }
    }

    @Override
    public ICellRenderer getRenderer() {
        return this;
    }

    /** dd.MM.yyyy for a day at midnight, else with the time */
    @Override
    public String getText(IViewModel model, Object value, int row, int column) {
        if (!(value instanceof Date)) {
            return value == null ? "" : value.toString();
        }
        String text = Global.getDateTimeFormat().format((Date) value);
        // When the formatted text ends in " 00:00:00", only its first 10 characters are kept, so a
        // day at midnight shows without a time.
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }

    @Override
    protected String editText(Object value) {
        // The edit text is the shown text, so a midnight day is re-entered without a colon and
        // transform parses it back with dd.MM.yyyy.
        return getText(null, value, 0, 0);
    }

    @Override
    public Component getModelCellRendererComponent(IViewModel model, Object value, int row, int column) {
        return new JLabel(getText(model, value, row, column));
    }

    @Override
    public void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) {
            ps.setNull(index, java.sql.Types.TIMESTAMP);
        } else {
            // The cast expects a value already made into a Date by transform; getTime copies the
            // same instant into the Timestamp.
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
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f, the form an SQL TIMESTAMP literal takes.
        return value == null ? "null" : "TIMESTAMP '" + new Timestamp(((Date) value).getTime()) + "'";
    }
}
