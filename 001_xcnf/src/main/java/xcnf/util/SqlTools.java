package xcnf.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * sql helpers of the xcnf tables
 */
public final class SqlTools {
    /** most values of one sql in-list (Oracle allows 1000) */
    private static final int IN_LIST_SIZE = 999;

    private SqlTools() {
    }

    /** @return true if the column holds the xcnf flag 'x' (false for null) */
    public static boolean getXcnfEncodedBooleanFrom(ResultSet rs, int col) throws SQLException {
        String value = rs.getString(col);
        return value != null && value.trim().equalsIgnoreCase("x");
    }

    /**
     * appends "(expression in (v1,...) or expression in (...))", at most 999 values a list; the
     * values are sql literals and are appended as they are
     */
    public static void appendInCondition(StringBuilder sb, String expression, List<String> values) {
        sb.append('(');
        for (int i = 0; i < values.size(); i++) {
            // A new "expression in (" opens every 999 values. With 1000 values the result is "(e
            // in (v1,...,v999) or e in (v1000))".
            if (i % IN_LIST_SIZE == 0) {
                if (i > 0) {
                    sb.append(") or ");
                }
                sb.append(expression).append(" in (");
            } else {
                sb.append(',');
            }
            sb.append(values.get(i));
        }
        // An empty list gives "(1=0)", a condition no row meets.
        sb.append(values.isEmpty() ? "1=0)" : "))");
    }
}
