/*
 * Writes views into one .xls file through Exporters.buildXlsExporter and reads the file back with
 * Apache POI. Before each test, a fresh database gets the XdeOrder and XdeItem definitions of
 * XdeExportImportTest and one order row: number 4, name "vier", amount 2.5. The first export call
 * of a chain passes null and gets back the XlsExport. Later calls pass that object, so their
 * sheets go into the same workbook. Layout rows in XCNF_COLUMN_LAYOUT choose and order the columns
 * for a profile, view and context, and a XCNF_PARAMETER row can name a renderer class for a
 * column.
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ISeqViewModel;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.exportPackage.renderer.PlainExportRenderer;
import xcnf.xml.xde.XdeExportImportTest;

/** An export definition picks, orders and renders the columns of two sheets of one workbook. */
public class ExportersTest {
    /**
     * A new directory for each test holds both the database and the exported file.
     */
    @TempDir
    Path dir;

    /**
     * The login context from order, destroyed after each test.
     */
    private ViewContext context;

    /** a renderer named in XCNF_PARAMETER */
    public static class UpperRenderer extends PlainExportRenderer {
        @Override
        public String renderString(ISeqViewModel model, Object value, int col) {
            // Upper-cases the value and appends the row's ORDER_NR after a slash: "vier" in order
            // 4 gives "VIER/4". A null value gives an empty string.
            return value == null ? "" : value.toString().toUpperCase() + "/" + model.getValueAt(model.findColumn("ORDER_NR"));
        }
    }

    @BeforeEach
    void order() throws Exception {
        Global.suppressErrMsg = true;
        // Each test gets its own database under the temporary directory.
        useDatabase(dir.resolve("db"));
        context = XLogin.doLogin(0, "perla", "perla");
        for (String sql : XdeExportImportTest.DEFINITIONS) {
            SqlExecutor.executeUpdate(context, sql);
        }
        // The only order row the exports can write.
        SqlExecutor.executeCmd(context, "insert into XDE_ORDER (ORDER_NR, NAME, AMOUNT) values (?, ?, ?)", 4, "vier", 2.5);
    }

    @AfterEach
    void tearDown() {
        context.destroy();
        clearSettings();
    }

    @Test
    void writesTheColumnsOfTheDefinitionIntoSheets() throws Exception {
        // The layout for context "liste" puts NAME at position 1 and AMOUNT at position 2, so the
        // sheet has NAME in its first cell and AMOUNT in its second.
        SqlExecutor.executeCmd(context, "insert into XCNF_COLUMN_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT, COLUMN_NAME, COLUMN_POSITION) values (?, ?, ?, ?, ?)",
            0, "XdeOrder", "liste", "AMOUNT", 2);
        SqlExecutor.executeCmd(context, "insert into XCNF_COLUMN_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT, COLUMN_NAME, COLUMN_POSITION) values (?, ?, ?, ?, ?)",
            0, "XdeOrder", "liste", "NAME", 1);
        // The parameter is named after the NAME column, and its value is the renderer class, so
        // NAME cells come out through UpperRenderer.
        SqlExecutor.executeCmd(context, "insert into XCNF_PARAMETER (PROFILE_NR, VIEW_NAME, CONTEXT, NAME, VALUE) values (?, ?, ?, ?, ?)",
            0, "XdeOrder", "liste", "NAME", UpperRenderer.class.getName());
        final IViewModel orders = ViewModelGenerator.generator(context).viewName("XdeOrder").generateViewModel();
        final IViewModel items = ViewModelGenerator.generator(context).viewName("XdeItem").generateViewModel();
        final String file = dir.resolve("export.xls").toString();

        // The item view has no rows, so this export returns null.
        assertNull(Exporters.buildXlsExporter(0, "XdeItem", "liste", file, items).export(null, "Positionen", true, true, false));
        final XlsExport xls = Exporters.buildXlsExporter(0, "XdeOrder", "liste", file, orders).export(null, "Aufträge", true, false, false);
        // Context "andere" has no layout rows, so this sheet gets the view's columns in their
        // default set and order.
        Exporters.buildXlsExporter(0, "XdeOrder", "andere", file, orders).export(xls, "Alle", false, true, false);

        try (InputStream in = Files.newInputStream(dir.resolve("export.xls")); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            final Sheet sheet = workbook.getSheet("Aufträge");
            assertEquals("NAME", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals("VIER/4", sheet.getRow(1).getCell(0).getStringCellValue());
            // AMOUNT is written as a number cell, not as text.
            assertEquals(CellType.NUMERIC, sheet.getRow(1).getCell(1).getCellTypeEnum());
            assertEquals(2.5, sheet.getRow(1).getCell(1).getNumericCellValue());
            // getLastCellNum is one past the last cell index, so 4 means the header row has four
            // cells.
            assertEquals(4, workbook.getSheet("Alle").getRow(0).getLastCellNum());
        }
    }

    @Test
    void viewWithoutRowsStillWritesTheEarlierSheets() throws Exception {
        // No layout or parameter rows are written here, so NAME is exported as plain text.
        final IViewModel orders = ViewModelGenerator.generator(context).viewName("XdeOrder").generateViewModel();
        final IViewModel items = ViewModelGenerator.generator(context).viewName("XdeItem").generateViewModel();
        final String file = dir.resolve("export.xls").toString();

        final XlsExport xls = Exporters.buildXlsExporter(0, "XdeOrder", "liste", file, orders).export(null, "Aufträge", true, false, false);
        // The empty item view adds no sheet and hands back the same XlsExport it was given.
        assertSame(xls, Exporters.buildXlsExporter(0, "XdeItem", "liste", file, items).export(xls, "Positionen", false, true, false));
        try (InputStream in = Files.newInputStream(dir.resolve("export.xls")); HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            // Only the orders sheet exists, and with no layout rows NAME sits in the second cell
            // of the data row.
            assertEquals(1, workbook.getNumberOfSheets());
            assertEquals("vier", workbook.getSheet("Aufträge").getRow(1).getCell(1).getStringCellValue());
        }
    }
}
