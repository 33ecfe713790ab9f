/*
 * Exports the definition of view XdeOrder to an XML file from one database and imports it into
 * another. The test then compares the source and destination meta rows query by query. The same
 * shared DEFINITIONS that the XDE test uses set up the source.
 */
package xcnf.xdev.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.exportPackage.XmlViewExport;
import xcnf.xml.xde.XdeExportImportTest;

/** The definition of a view goes through its XML file into another database. */
public class XmlViewExportImportTest {
    /**
     * One query per meta table, each restricted to the XdeOrder view or its links; COLUMNS gives
     * how many columns each selects.
     */
    private static final String[] DEFINITION = {
        "select VIEW_NAME, VQ1 from XCNF_VIEW where VIEW_NAME='XdeOrder'",
        "select COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE, SQL_TYPE from XCNF_COLUMN where VIEW_NAME='XdeOrder' order by RS_INDEX",
        "select TABLE_SYN, COLUMN_SYN, ID_KEY, WRITE_KEY from XCNF_KEY where VIEW_NAME='XdeOrder'",
        "select TABLE_SYN, DB_TABLE from XCNF_TABLE where VIEW_NAME='XdeOrder'",
        "select LINK_NAME, DETAIL_VIEW from XCNF_LINK where MASTER_VIEW='XdeOrder'",
        "select MASTER_COLUMN, DETAIL_COLUMN from XCNF_LINK_COLUMN where MASTER_VIEW='XdeOrder'"};
    /**
     * COLUMNS[i] must match the select list of DEFINITION[i]; for example, the XCNF_COLUMN query
     * selects 6 columns.
     */
    private static final int[] COLUMNS = {2, 6, 4, 2, 2, 2};

    @TempDir
    Path dir;

    private ViewContext context;

    @AfterEach
    void tearDown() {
        context.destroy();
        clearSettings();
    }

    private void login(String db) {
        if (context != null) {
            context.destroy();
        }
        useDatabase(dir.resolve(db));
        context = XLogin.doLogin(0, "perla", "perla");
    }

    private Object[][] definition() throws Exception {
        final Object[][] rows = new Object[DEFINITION.length][];
        for (int i = 0; i < DEFINITION.length; i++) {
            // Each entry holds the rows of one query, each row an Object[] of COLUMNS[i] values.
            rows[i] = SqlExecutor.selectModel(context, DEFINITION[i], COLUMNS[i]);
        }
        return rows;
    }

    @Test
    void exportedDefinitionIsImportedIntoAnotherDatabase() throws Exception {
        Global.suppressErrMsg = true;
        login("src");
        for (String sql : XdeExportImportTest.DEFINITIONS) {
            SqlExecutor.executeUpdate(context, sql);
        }
        // The view list is restricted to the single XdeOrder row, and that panel is what the
        // export reads the definition from.
        final IViewPanel viewList = ViewPanelGenerator.generator(context).viewName("XViewFrame").andWhere("VIEW_NAME='XdeOrder'")
            .generateViewPanel();
        viewList.init();
        final XmlViewExport export = new XmlViewExport();
        export.setDir(dir.resolve("xml").toString());
        export.exportXML("XdeOrder", viewList, 0);
        // The expected rows are read from the source after the export, so the comparison covers
        // what was written.
        final Object[][] expected = definition();

        // The destination gets neither the tables nor the meta rows, so everything compared later
        // must come from the XML import.
        login("dst");
        final XmlViewImport xmlImport = new XmlViewImport(context);
        // The export is expected to have written the file under the given directory, named after
        // the view.
        xmlImport.setResource(new FileSystemResource(dir.resolve("xml").resolve("XdeOrder.xml")));
        xmlImport.doHeadlessImportTransactional();

        final Object[][] imported = definition();
        for (int i = 0; i < DEFINITION.length; i++) {
            // Passing the query as the message identifies which meta table differs.
            assertEquals(expected[i].length, imported[i].length, DEFINITION[i]);
            for (int row = 0; row < expected[i].length; row++) {
                assertArrayEquals((Object[]) expected[i][row], (Object[]) imported[i][row], DEFINITION[i]);
            }
        }
    }
}
