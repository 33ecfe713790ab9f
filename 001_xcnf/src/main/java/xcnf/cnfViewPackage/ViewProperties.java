/*
 * Merges the XCNF_PROPERTY rows of a view into the name=value text held in one cell of a view
 * model. The cell is read with Properties.load and database values override names already present.
 * The result is written as one sorted line per name, escaped so that Properties.load reads back
 * the same names and values. The cell is set only when the text changed.
 */
package xcnf.cnfViewPackage;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.TreeSet;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;

/**
 * the PROPERTIES of a view: name=value lines in XCNF_VIEW.PROPERTIES, kept in line with the
 * rows of XCNF_PROPERTY
 */
public final class ViewProperties {

    private ViewProperties() {
    }

    /**
     * takes the XCNF_PROPERTY rows of the view into the PROPERTIES cell of the row (a row's value
     * wins over the cell) and writes the cell sorted by name
     */
    public static void upgradeProperties(ViewContext ctx, String viewName, IViewModel m, int row, int propertiesColumn)
            throws SQLException, IOException {
        Properties props = new Properties();
        Object text = m.getValueAt(row, propertiesColumn);
        if (text != null) {
            props.load(new StringReader(text.toString()));
        }
        try (Connection conn = ctx.getDataSource().getConnection();
                PreparedStatement ps = conn.prepareStatement("select NAME,VALUE from XCNF_PROPERTY where VIEW_NAME=?")) {
            ps.setString(1, viewName);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A null VALUE is stored as an empty string because Properties does not accept
                    // null values.
                    props.setProperty(rs.getString(1), rs.getString(2) == null ? "" : rs.getString(2));
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        // TreeSet sorts names in String order, so a cell "b=2\na=1" with a row a=3 becomes
        // "a=3\nb=2".
        for (String name : new TreeSet<>(props.stringPropertyNames())) {
            sb.append(sb.length() == 0 ? "" : "\n").append(escape(name, true)).append('=')
                    .append(escape(props.getProperty(name), false));
        }
        // With no properties at all the cell becomes null rather than an empty string.
        String value = sb.length() == 0 ? null : sb.toString();
        if (value == null ? text != null : !value.equals(text)) {
            m.setValueAt(value, row, propertiesColumn);
        }
    }

    /**
     * Keys escape = : # ! and every space so none is read as a separator or comment mark; values
     * escape only a leading space, which load would drop. Backslash and control characters are
     * escaped in both, so key "a b" becomes "a\ b".
     */
    private static String escape(String s, boolean key) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': out.append("\\\\"); break;
            case '\n': out.append("\\n"); break;
            case '\r': out.append("\\r"); break;
            case '\t': out.append("\\t"); break;
            case '\f': out.append("\\f"); break;
            case '=': case ':': case '#': case '!':
                out.append(key ? "\\" : "").append(c); break;
            case ' ':
                out.append(key || i == 0 ? "\\ " : " "); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
