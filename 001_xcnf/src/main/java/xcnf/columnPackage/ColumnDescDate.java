package xcnf.columnPackage;

import java.awt.Color;
import java.awt.Component;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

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
            // a date without time (dd.MM.yyyy) is the day at midnight
            DateFormat format = text.length() <= 10 ? new SimpleDateFormat("dd.MM.yyyy") : Global.getDateTimeFormat();
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException exc) {
            try {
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
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }

    @Override
    public Component getModelCellRendererComponent(IViewModel model, Object value, int row, int column) {
        return new JLabel(getText(model, value, row, column));
    }

    /**
     * @return the cell editor of the column: the text as getText shows it, a text that transform
     *         can't read is refused (red border)
     */
    public TableCellEditor makeEditor() {
        final JTextField field = new JTextField();
        return new DefaultCellEditor(field) {
            private static final long serialVersionUID = 1L;
            private Object myValue;

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                field.setBorder(new LineBorder(Color.black));
                return super.getTableCellEditorComponent(table, getText(null, value, row, column), isSelected, row, column);
            }

            @Override
            public boolean stopCellEditing() {
                try {
                    myValue = transform(field.getText());
                } catch (IllegalArgumentException exc) {
                    field.setBorder(new LineBorder(Color.red));
                    return false;
                }
                return super.stopCellEditing();
            }

            @Override
            public Object getCellEditorValue() {
                return myValue;
            }
        };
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
