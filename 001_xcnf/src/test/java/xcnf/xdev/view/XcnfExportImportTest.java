/*
 * Checks that the XView-All export and import carry the X* meta rows from one database into a
 * fresh one, and that rows outside the export are kept. Each test logs into one or two databases
 * under the temp directory, and login() tears down the previous context before switching.
 * exportedRows() reads the same tables and row selection as the export and turns them into sorted
 * text, so two databases can be compared with one assertEquals. The last test feeds a broken file
 * and checks that the failed transactional import leaves every selected row unchanged.
 */
package xcnf.xdev.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

/** XView-All export writes the X* meta rows to a text file, XView-All import puts them into a fresh database. */
public class XcnfExportImportTest {
    @TempDir
    Path dir;

    private ViewContext context;

    @AfterEach
    void tearDown() {
        // The flag is static and shared across tests, so it is reset here after each test sets it.
        Global.suppressErrMsg = false;
        context.destroy();
        clearSettings();
    }

    private void login(String db) {
        // The tests switch databases mid-test, so the old context must be destroyed before the
        // next login.
        if (context != null) {
            context.destroy();
        }
        // Each name resolves to its own database inside the temp directory, so "src" and "dst"
        // start out separate.
        useDatabase(dir.resolve(db));
        context = XLogin.doLogin(0, "perla", "perla");
    }

    /** @return the rows the export takes from each of its tables, as sorted text */
    private List<String> exportedRows() throws Exception {
        final List<String> rows = new ArrayList<>();
        try (Connection conn = context.getDbConnDesc().getConnection(); Statement stmt = conn.createStatement()) {
            for (String[] table : XcnfExport.getTables()) {
                // table[0] is the table and table[1] its filter column. Buttons are kept when that
                // column is 'Admin'; other rows are kept when the column starts with X but not
                // with XAM_ or XADMIN_. So 'XTest' is kept and 'XADMIN_Eigen' is left out.
                String where = "XCNF_BUTTON".equals(table[0]) ? table[1] + "='Admin'"
                    : table[1] + " like 'X%' and " + table[1] + " not like 'XAM_%' and " + table[1] + " not like 'XADMIN_%'";
                try (ResultSet rs = stmt.executeQuery("select * from " + table[0] + " where " + where)) {
                    final List<String> tableRows = new ArrayList<>();
                    while (rs.next()) {
                        // Each row becomes TABLE|COL=value|…, with SQL NULL appended as the text
                        // "null". A difference in any column therefore shows up in the comparison.
                        StringBuilder row = new StringBuilder(table[0]);
                        for (int k = 1; k <= rs.getMetaData().getColumnCount(); k++) {
                            row.append('|').append(rs.getMetaData().getColumnName(k)).append('=').append(rs.getString(k));
                        }
                        tableRows.add(row.toString());
                    }
                    // Sorting within a table removes any dependence on database row order, while
                    // tables stay in getTables() order.
                    tableRows.sort(null);
                    rows.addAll(tableRows);
                }
            }
        }
        return rows;
    }

    @Test
    void exportedRowsComeBackInAFreshDatabase() throws Exception {
        Global.suppressErrMsg = true;
        login("src");
        // The title holds an apostrophe and double quotes, and the query holds a line break. The
        // pane values below include a semicolon, which the file also uses on its own lines (see
        // the assertion after the export).
        SqlExecutor.executeUpdate(context, "insert into XCNF_VIEW (VIEW_NAME,VIEW_TITLE,RELEVANT_NR,VQ1,CONTAINS_WHERE)"
            + " values ('XTest','Test''s \"view\"',1,'select 1 as A\nfrom dual','x')");
        SqlExecutor.executeUpdate(context, "insert into XCNF_TAB (VIEW_NAME,MASK_PANE,PANE_POSITION,PANE_PARAMS,PANE_SPEC)"
            + " values ('XTest','Maske',0,'@@@','<spec a=\"1\">;</spec>')");
        SqlExecutor.executeUpdate(context, "insert into XCNF_BUTTON (APP_NAME,BUTTON_LABEL,VIEW_NAME,PANE_POS) values ('Admin','Test','XTest',7)");
        SqlExecutor.executeUpdate(context, "delete from XCNF_BUTTON where BUTTON_LABEL='Profile'");
        // The snapshot is taken after the edits, so it describes exactly the state the export
        // sees.
        final List<String> exported = exportedRows();
        final Path file = dir.resolve("xcnf-views.txt");
        new XcnfExport(context).doHeadlessExport(file.toString());
        assertTrue(Files.readString(file).startsWith("XCNF_COLUMN\n;\n"));

        login("dst");
        // Shows that the fresh database does not already match, so the final equality is the
        // import's doing.
        assertNotEquals(exported, exportedRows());
        XcnfImport imp = new XcnfImport(context);
        imp.setExpProfile(true);
        imp.setFull(true);
        imp.setResource(AbstractImport.newFileSystemResource(file.toString()));
        imp.doHeadlessImportTransactional();
        assertEquals(exported, exportedRows());
    }

    @Test
    void importKeepsTheRowsTheExportLeavesOut() throws Exception {
        Global.suppressErrMsg = true;
        login("db");
        // The XADMIN_ prefix keeps this row out of the export; a count of exactly 1 afterwards
        // shows the full import neither removed nor duplicated it.
        SqlExecutor.executeUpdate(context, "insert into XCNF_VIEW (VIEW_NAME,RELEVANT_NR,VQ1) values ('XADMIN_Eigen',1,'select 1 as A from dual')");
        final Path file = dir.resolve("xcnf-views.txt");
        new XcnfExport(context).doHeadlessExport(file.toString());
        XcnfImport imp = new XcnfImport(context);
        imp.setFull(true);
        imp.setResource(AbstractImport.newFileSystemResource(file.toString()));
        imp.doHeadlessImportTransactional();
        assertEquals(1, SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_VIEW where VIEW_NAME='XADMIN_Eigen'", Integer.class));
    }

    @Test
    void brokenFileLeavesTheDatabaseAsItWas() throws Exception {
        Global.suppressErrMsg = true;
        login("db");
        final List<String> before = exportedRows();
        final Path file = dir.resolve("broken.txt");
        // An unknown table name makes the import throw. The unchanged snapshot afterwards shows
        // nothing from the file was kept.
        Files.writeString(file, "XCNF_NOTHING\n;\nVIEW_NAME\n;\n;\n");
        XcnfImport imp = new XcnfImport(context);
        imp.setFull(true);
        imp.setResource(AbstractImport.newFileSystemResource(file.toString()));
        assertThrows(Exception.class, imp::doHeadlessImportTransactional);
        assertEquals(before, exportedRows());
    }
}
