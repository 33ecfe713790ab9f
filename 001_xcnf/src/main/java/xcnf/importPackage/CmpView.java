/*
 * Checks each view in XCNF_VIEW by running its stored query without rows and comparing the
 * returned column labels with the columns defined for it. test loops over the views and calls
 * queryColumns for each. It collects differences and query failures in one report, logs it, and
 * shows it in a dialog unless error messages are suppressed.
 */
package xcnf.importPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFProperties;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.parserPackage.SqlSplitter;
import xcnf.util.PropertyUtilities;

/**
 * Compares the view definitions with their queries: the columns of XCNF_COLUMN against the
 * columns the query of the view returns.
 */
public final class CmpView {
    private static final Logger LOGGER = LoggerFactory.getLogger(CmpView.class);

    private CmpView() {
    }

    /**
     * Shows the views whose columns differ from their query, or whose query fails.
     */
    public static void test(ViewContext ctx) throws Exception {
        final StringBuilder report = new StringBuilder();
        for (final String viewName : SqlExecutor.selectList(ctx, "select VIEW_NAME from XCNF_VIEW order by VIEW_NAME", String.class)) {
            // Only columns with an RS_INDEX count; others are left out of the comparison.
            final Set<String> defined = new LinkedHashSet<>(SqlExecutor.selectList(ctx,
                "select COLUMN_NAME from XCNF_COLUMN where VIEW_NAME=? and RS_INDEX is not null order by RS_INDEX", String.class, viewName));
            final Set<String> queried = new LinkedHashSet<>();
            try {
                queried.addAll(queryColumns(ctx, viewName));
            } catch (Exception exc) {
                LOGGER.debug("query of {} fails", viewName, exc);
                report.append(viewName).append(": Abfrage fehlerhaft (").append(exc.getMessage()).append(")\n");
                continue;
            }
            // Differences by exact name, case included: defined [A, B] and queried [B, C] give
            // missing [A] and added [C]; order and position are not compared.
            final List<String> missing = new ArrayList<>(defined);
            missing.removeAll(queried);
            final List<String> added = new ArrayList<>(queried);
            added.removeAll(defined);
            if (!missing.isEmpty() || !added.isEmpty()) {
                report.append(viewName).append(": nicht in der Abfrage ").append(missing).append(", nicht definiert ").append(added).append('\n');
            }
        }
        LOGGER.info("view comparison:\n{}", report);
        if (!Global.suppressErrMsg) {
            // An empty report means no view differed or failed.
            JOptionPane.showMessageDialog(Global.getMainFrame(), report.length() == 0 ? "Alle Views passen zu ihren Abfragen." : report.toString(),
                "Views vergleichen", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * The result columns of the view's query (VQ1..VQ5), run without rows.
     */
    private static List<String> queryColumns(ViewContext ctx, String viewName) throws Exception {
        final List<String> columns = new ArrayList<>();
        try (Connection conn = ctx.getDbConnDesc().getConnection();
             PreparedStatement ps = conn.prepareStatement("select VQ1, VQ2, VQ3, VQ4, VQ5 from XCNF_VIEW where VIEW_NAME=?")) {
            ps.setString(1, viewName);
            final StringBuilder query = new StringBuilder();
            try (ResultSet rs = ps.executeQuery()) {
                // The query text is stored in up to five parts, concatenated in order with null
                // parts skipped.
                rs.next();
                for (int i = 1; i <= 5; i++) {
                    query.append(rs.getString(i) == null ? "" : rs.getString(i));
                }
            }
            String select = query.toString().trim();
            // A stored query may leave out the leading keyword; the check ignores case, so
            // "SELECT" or "Select" is kept as is.
            if (!select.regionMatches(true, 0, "select", 0, 6)) {
                select = "select " + select;
            }
            final SqlSplitter splitter = new SqlSplitter();
            // Property placeholders are replaced before splitting.
            splitter.parseSql(PropertyUtilities.replaceProperties(select, ctx.getInstance(XCNFProperties.class)));
            try (Statement stmt = Statements.createQueryStatement(conn);
                 ResultSet rs = stmt.executeQuery(splitter.getSelect(true) + "\nfrom " + splitter.getFrom(false) + " where 1 = 0")) {
                final ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Labels, not names, so column aliases are what is compared.
                    columns.add(meta.getColumnLabel(i));
                }
            }
        }
        return columns;
    }
}
