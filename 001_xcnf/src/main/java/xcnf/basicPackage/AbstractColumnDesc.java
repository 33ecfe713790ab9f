package xcnf.basicPackage;

import java.awt.Color;
import java.awt.Component;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.util.SqlTools;

/**
 * descriptor of one view column (a row of XCNF_COLUMN with the access flags of XCNF_COLUMN_CAP):
 * name, label, table synonym, access and the conversion of its values for the database, the
 * export and the generated code. The subclasses in xcnf.columnPackage fix the value class.
 */
public abstract class AbstractColumnDesc implements Serializable, AColumnDesc {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractColumnDesc.class);

    /**
     * select list of a column descriptor; the caller adds "from XCNF_COLUMN C,XCNF_COLUMN_CAP A
     * where ..." (positions as read by load: 2 name, 7 data type, 8 type params, 12 sql type)
     */
    public static String COLUMN_QUERY = "select C.VIEW_NAME,C.COLUMN_NAME,C.RS_INDEX,C.TABLE_SYN,C.DB_COLUMN,"
            + "C.COLUMN_LABEL,C.DATA_TYPE,C.TYPE_PARAMS,C.NOT_NULL,C.NO_UPDATE,C.MASK_LABEL,C.SQL_TYPE,"
            + "C.INIT_TYPE,C.INIT_PARAMS,C.UPDATE_TYPE,C.UPDATE_PARAMS,C.EDITOR_TYPE,C.EDITOR_PARAMS,"
            + "C.INIT_SELECT,C.SELECT_ENABLED,C.TOOL_TIP,A.READABLE,A.VIEWABLE,A.EDITABLE,A.WRITEABLE,A.PROFILE_NR,C.MASK_PANE,C.MASK_POSITION,C.IMPORTABLE";

    /**
     * Public fields, filled by load from a COLUMN_QUERY row.
     */
    public String viewName;
    public String columnName;
    /** index of the column in the model, 0 based (RS_INDEX) */
    public int columnIndex;
    public String tableSyn;
    public String dbColumn;
    public String columnLabel;
    public String maskLabel;
    /** tab of the mask (XCNF_TAB.MASK_PANE) and position on it */
    public String maskPane;
    public int maskPosition;
    public String dataType;
    public String typeParams;
    /**
     * VARCHAR unless SQL_TYPE is set; setParameter uses it for null values.
     */
    public int sqlType = Types.VARCHAR;
    public boolean notNull;
    public boolean noUpdate;
    /** class name of the ValueGeneratorFactory of new rows and its parameters */
    public String initType;
    public String initParams;
    /** class name of the IValueChecker run before saving and its parameters */
    public String updateType;
    public String updateParams;
    public String editorType;
    public String editorParams;
    public String initSelect;
    public boolean selectEnabled;
    /** the import wizard fills the column */
    public boolean importable;
    public Object selectValue;
    /**
     * These defaults mean full access; load keeps them when the profile has no XCNF_COLUMN_CAP
     * row.
     */
    public boolean viewable = true;
    /** 0 = not editable, else editable (2 = as the key allows) */
    public int editable = 2;
    public int writeable = 2;
    /** class of the values, set by setClass */
    public Class<?> classObj;

    /**
     * Not serialized: null after deserialization until setViewContext is called.
     */
    protected transient ViewContext viewContext;

    protected AbstractColumnDesc() {
    }

    protected AbstractColumnDesc(String columnName) {
        this.columnName = columnName;
    }

    /** @return the class of the values of this column */
    protected abstract Class<?> valueClass();

    /**
     * converts a value of another type (text, number, ...) into the class of this column
     *
     * @throws IllegalArgumentException if the value cannot be converted
     */
    public abstract Object transform(Object value);

    /** fills the descriptor from a row of COLUMN_QUERY */
    public void load(ResultSet rs) throws SQLException {
        viewName = rs.getString(1);
        columnName = rs.getString(2);
        columnIndex = rs.getInt(3);
        tableSyn = rs.getString(4);
        dbColumn = rs.getString(5);
        columnLabel = rs.getString(6);
        dataType = rs.getString(7);
        // A typeParams set before load wins over TYPE_PARAMS.
        if (typeParams == null) {
            typeParams = rs.getString(8);
        }
        notNull = SqlTools.getXcnfEncodedBooleanFrom(rs, 9);
        noUpdate = SqlTools.getXcnfEncodedBooleanFrom(rs, 10);
        maskLabel = rs.getString(11);
        int type = rs.getInt(12);
        // getInt gives 0 for NULL; the wasNull check keeps VARCHAR for a NULL SQL_TYPE instead of
        // type 0.
        if (!rs.wasNull()) {
            sqlType = type;
        }
        initType = rs.getString(13);
        initParams = rs.getString(14);
        updateType = rs.getString(15);
        updateParams = rs.getString(16);
        editorType = rs.getString(17);
        editorParams = rs.getString(18);
        initSelect = rs.getString(19);
        selectEnabled = SqlTools.getXcnfEncodedBooleanFrom(rs, 20);
        // The positions must follow the column order of COLUMN_QUERY; 27 to 29 come after the
        // access flags.
        maskPane = rs.getString(27);
        maskPosition = rs.getInt(28);
        importable = SqlTools.getXcnfEncodedBooleanFrom(rs, 29);
        // without an XCNF_COLUMN_CAP row of the profile the column keeps full access
        rs.getObject(26);
        // PROFILE_NR is read only for this NULL test.
        if (!rs.wasNull()) {
            viewable = SqlTools.getXcnfEncodedBooleanFrom(rs, 23);
            editable = rs.getInt(24);
            writeable = rs.getInt(25);
        }
        // A loaded descriptor always has a label: a NULL COLUMN_LABEL falls back to the name.
        if (columnLabel == null) {
            columnLabel = columnName;
        }
    }

    /** @return true if the descriptor cannot serve its column and a plain string column is used instead */
    public boolean check() {
        return false;
    }

    /** resolves the value class after loading */
    public void setClass() {
        classObj = valueClass();
    }

    /** parses typeParams; the plain columns have none */
    public void parseParams() {
    }

    /** takes the initial filter value from its text form */
    public void loadSelectValue(String value) {
        try {
            // A text the column can't read leaves the filter empty instead of failing the load of
            // the view.
            selectValue = transform(value);
        } catch (RuntimeException exc) {
            LOGGER.warn("invalid select value {} of column {}", value, columnName, exc);
            selectValue = null;
        }
    }

    public void setViewContext(ViewContext ctx) {
        viewContext = ctx;
    }

    public String getColumnLabel() {
        return columnLabel != null ? columnLabel : columnName;
    }

    /** @return the renderer of the column or null for the default one */
    public ICellRenderer getRenderer() {
        return null;
    }

    /**
     * @return a text editor of a cell of the column (numbers, dates) that starts with editText; a
     *         text that transform can't read is refused (red border)
     */
    public TableCellEditor makeEditor() {
        final JTextField field = new JTextField();
        return new DefaultCellEditor(field) {
            private static final long serialVersionUID = 1L;
            // The converted value, returned instead of the field text.
            private Object myValue;

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // Reset on each start so a red border from a refused edit does not stay.
                field.setBorder(new LineBorder(Color.black));
                // A null value opens as empty text.
                return super.getTableCellEditorComponent(table, value == null ? "" : editText(value), isSelected, row, column);
            }

            @Override
            public boolean stopCellEditing() {
                try {
                    // An empty field also goes through transform; whether that yields null depends
                    // on the subclass.
                    myValue = transform(field.getText());
                } catch (IllegalArgumentException exc) {
                    field.setBorder(new LineBorder(Color.red));
                    // Returning false keeps the editor open with the refused text.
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

    /** @return the text a cell editor starts with for a value (not null) */
    protected String editText(Object value) {
        return value.toString();
    }

    /** reads this column's value from a result set (index 1 based) */
    public Object getResultSetValue(ResultSet rs, int index) throws SQLException {
        Object value = rs.getObject(index);
        // SQL NULL stays null without reaching transform.
        return value == null ? null : transform(value);
    }

    /** sets the value as statement parameter (index 1 based) */
    public void setParameter(PreparedStatement ps, int index, Object value) throws SQLException {
        if (value == null) {
            // setNull needs the SQL type of the column, hence sqlType.
            ps.setNull(index, sqlType);
        } else {
            ps.setObject(index, value);
        }
    }

    /**
     * @return the value in the text export form: the type tag of the column, then the value
     *         (text in double quotes with backslash escapes, null as null)
     */
    public String exportValue(Object value) {
        if (value == null) {
            // A null value gives 4 null, while the text "null" gives 4 "null", so the two stay
            // apart.
            return exportTag() + " null";
        }
        return exportTag() + " " + exportText(value);
    }

    /** @return the tag of the value type in the text export (4 = text) */
    protected int exportTag() {
        return 4;
    }

    /** @return the value (not null) as text of the export */
    protected String exportText(Object value) {
        if (value instanceof String) {
            // The backslash is escaped first; otherwise the backslashes added for quotes would be
            // doubled. Example: a"b, newline, c becomes "a\"b\nc"; carriage returns are dropped.
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n") + '"';
        }
        return value.toString();
    }

    /** @return the value as SQL literal */
    public String storeValue(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        // Everything but numbers is quoted from toString with single quotes doubled: it's becomes
        // 'it''s'.
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** @return the value as Java source literal */
    public String genVal(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n") + '"';
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "Boolean.TRUE" : "Boolean.FALSE";
        }
        if (value instanceof Long) {
            // The L suffix keeps a large value a valid long literal: 5000000000 becomes
            // 5000000000L.
            return value + "L";
        }
        return value.toString();
    }

    /** reverses the escapes of exportValue in a string read without its quotes */
    public static String formatForImport(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A lone trailing backslash is kept. \n gives a newline, and any other escaped
            // character gives itself: a\"b\\nc becomes a"b\nc, with the last backslash and n kept
            // literally.
            if (c == '\\' && i + 1 < value.length()) {
                char n = value.charAt(++i);
                sb.append(n == 'n' ? '\n' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** @return index of the descriptor with this column name, -1 if there is none */
    public static int findColumnByName(AbstractColumnDesc[] cds, String columnName) {
        for (int i = 0; i < cds.length; i++) {
            // Case-insensitive; null entries are skipped and the first match wins.
            if (cds[i] != null && cds[i].columnName != null && cds[i].columnName.equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        return -1;
    }
}
