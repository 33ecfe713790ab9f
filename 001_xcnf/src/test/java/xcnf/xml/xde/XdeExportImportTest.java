/*
 * Sets up two tables with a view each, linked master to detail by ORDER_NR. The test exports two
 * of three orders together with their items into a zip-based .xde file and imports them elsewhere.
 * exportOrders() is shared by both tests and leaves the context on the "src" database. login()
 * switches databases and, when asked, runs DEFINITIONS to create the tables and meta rows. The
 * first test imports the file twice and compares table contents. The second checks that an unknown
 * view is refused and that a key map renames or skips rows.
 */
package xcnf.xml.xde;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.math.BigDecimal;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.util.FileTools;
import xcnf.xml.xde.export.ExportConfig;
import xcnf.xml.xde.export.ViewDataExport;
import xcnf.xml.xde.imports.ViewDataImport;
import xcnf.xml.xde.imports.ViewDataImports;
import xcnf.xml.xde.imports.ViewModelFiller;

/** View rows with their details go through an XDE file into another database. */
public class XdeExportImportTest {
    /** two tables with a view each, linked by ORDER_NR (also used by the export tests) */
    public static final String[] DEFINITIONS = {
        "create table XDE_ORDER (ORDER_NR integer primary key, NAME varchar(50), CREATED timestamp, AMOUNT decimal(10,2))",
        "create table XDE_ITEM (ORDER_NR integer not null references XDE_ORDER (ORDER_NR), POS integer not null, TEXT varchar(50),"
            + " primary key (ORDER_NR, POS))",
        "insert into XCNF_VIEW (VIEW_NAME, VQ1) values ('XdeOrder', 'select O.ORDER_NR, O.NAME, O.CREATED, O.AMOUNT from XDE_ORDER O')",
        "insert into XCNF_VIEW (VIEW_NAME, VQ1) values ('XdeItem', 'select I.ORDER_NR, I.POS, I.TEXT from XDE_ITEM I')",
        "insert into XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) values ('XdeOrder', 'O', 'XDE_ORDER')",
        "insert into XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) values ('XdeItem', 'I', 'XDE_ITEM')",
        "insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, TABLE_SYN, DB_COLUMN, DATA_TYPE, SQL_TYPE) values"
            + " ('XdeOrder', 'ORDER_NR', 0, 'O', 'ORDER_NR', 'Integer', 4), ('XdeOrder', 'NAME', 1, 'O', 'NAME', 'String', 12),"
            + " ('XdeOrder', 'CREATED', 2, 'O', 'CREATED', 'Date', 93), ('XdeOrder', 'AMOUNT', 3, 'O', 'AMOUNT', 'Double', 3),"
            + " ('XdeItem', 'ORDER_NR', 0, 'I', 'ORDER_NR', 'Integer', 4), ('XdeItem', 'POS', 1, 'I', 'POS', 'Integer', 4),"
            + " ('XdeItem', 'TEXT', 2, 'I', 'TEXT', 'String', 12)",
        "insert into XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY) values"
            + " ('XdeOrder', 'O', 'ORDER_NR', 'ORDER_NR', 0, 'x', 'x'), ('XdeItem', 'I', 'ORDER_NR', 'ORDER_NR', 0, 'x', 'x'),"
            + " ('XdeItem', 'I', 'POS', 'POS', 1, 'x', 'x')",
        "insert into XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW) values ('XdeOrder', 'Items', 'XdeItem')",
        "insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, MASTER_COLUMN, DETAIL_COLUMN) values"
            + " ('XdeOrder', 'Items', 'XdeItem', 'ORDER_NR', 'ORDER_NR')"};
    /**
     * AMOUNT is compared as whole cents so decimal scale cannot differ: 12.50 gives 1250.
     */
    private static final String ORDERS = "select ORDER_NR, NAME, CREATED, cast(AMOUNT * 100 as integer) from XDE_ORDER order by ORDER_NR";
    private static final String ITEMS = "select ORDER_NR, POS, TEXT from XDE_ITEM order by ORDER_NR, POS";

    @TempDir
    Path dir;

    private ViewContext context;

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
    }

    @AfterEach
    void tearDown() {
        if (context != null) {
            context.destroy();
        }
        // Only the settings under "xcnf.application" are cleared here.
        clearSettings("xcnf.application");
    }

    private ViewContext login(String db, boolean define) throws Exception {
        if (context != null) {
            context.destroy();
        }
        useDatabase(dir.resolve(db));
        context = XLogin.doLogin(0, "perla", "perla");
        // Pass false to reopen a database that already has its tables and meta rows, so the create
        // and insert statements are not run twice.
        if (define) {
            for (String sql : DEFINITIONS) {
                SqlExecutor.executeUpdate(context, sql);
            }
        }
        return context;
    }

    /** orders 1 and 2 with their items, out of three, written to dir/orders.xde */
    private Path exportOrders() throws Exception {
        login("src", true);
        // The name holds <, & and >, and the timestamp has a fractional second. Orders 2 and 3
        // carry nulls, and item (1,2) has a null text, so nulls make the round trip too.
        SqlExecutor.executeCmd(context, "insert into XDE_ORDER values (?, ?, ?, ?)", 1, "Erste <&>", Timestamp.valueOf("2026-05-04 10:11:12.5"),
            new BigDecimal("12.50"));
        SqlExecutor.executeCmd(context, "insert into XDE_ORDER values (?, ?, ?, ?)", 2, "Zweite", null, null);
        SqlExecutor.executeCmd(context, "insert into XDE_ORDER values (?, ?, ?, ?)", 3, "Dritte", null, null);
        for (Object[] item : new Object[][] {{1, 1, "a"}, {1, 2, null}, {2, 1, "c"}, {3, 1, "d"}}) {
            SqlExecutor.executeCmd(context, "insert into XDE_ITEM values (?, ?, ?)", item);
        }
        final IViewModel model = ViewModelGenerator.generator(context).viewName("XdeOrder").generateViewModel();
        final int orderNr = model.findColumn("ORDER_NR");
        // The model's row order is not relied on; rows are picked by value. Exactly two orders are
        // not 3, which fills both slots.
        final int[] rows = new int[2];
        for (int row = 0, n = 0; row < model.getRowCount(); row++) {
            if (((Number) model.getValueAt(row, orderNr)).intValue() != 3) {
                rows[n++] = row;
            }
        }
        final Path xde = dir.resolve("orders.xde");
        // The zip is written when the file system closes at the end of the try block, so the file
        // is complete only after it.
        try (FileSystem zipFS = FileTools.newZipFileSystem(xde, Boolean.TRUE)) {
            // The import side reads from this same directory inside the zip.
            final Path outDirectory = zipFS.getPath("/", "viewDataExport");
            Files.createDirectories(outDirectory);
            // "Items" is the link name from XCNF_LINK, so the detail rows of each exported order
            // go into the file as well.
            ViewDataExport.export(model, rows, new ExportConfig("XdeOrder").addLinks(new ExportConfig("Items")), outDirectory);
        }
        return xde;
    }

    private Object[] select(String sql, int columns) throws Exception {
        return SqlExecutor.selectModel(context, sql, columns);
    }

    @Test
    void exportedRowsWithDetailsAreImportedIntoAnotherDatabase() throws Exception {
        final Path xde = exportOrders();
        // Order 3 was not exported, so it is removed here before taking the snapshot; its items go
        // first because XDE_ITEM references XDE_ORDER.
        SqlExecutor.executeUpdate(context, "delete from XDE_ITEM where ORDER_NR = 3");
        SqlExecutor.executeUpdate(context, "delete from XDE_ORDER where ORDER_NR = 3");
        final Object[] orders = select(ORDERS, 4);
        final Object[] items = select(ITEMS, 3);
        login("dst", true);
        // as ViewDataImportTask does: the whole file in one transaction; a second import finds the
        // rows by their keys and adds none
        for (int i = 0; i < 2; i++) {
            context.getDataSource().beginTransaction();
            ViewDataImports.importViewData(context, new FileSystemResource(xde));
            context.getDataSource().commit();
        }

        // A new login reads the destination through a new context, so only committed rows count.
        login("dst", false);
        // Equal counts after two imports show that the second import added nothing.
        assertEquals(orders.length, select(ORDERS, 4).length);
        for (int i = 0; i < orders.length; i++) {
            assertArrayEquals((Object[]) orders[i], (Object[]) select(ORDERS, 4)[i]);
        }
        assertEquals(items.length, select(ITEMS, 3).length);
        for (int i = 0; i < items.length; i++) {
            assertArrayEquals((Object[]) items[i], (Object[]) select(ITEMS, 3)[i]);
        }
    }

    @Test
    void unknownViewIsRefusedAndMappedKeysAreRewritten() throws Exception {
        final Path xde = exportOrders();
        // This database has no XdeOrder definition, so reading the file must fail with
        // ImportException.
        login("other", false);
        try (FileSystem zipFS = FileTools.newZipFileSystem(xde)) {
            final Path files = zipFS.getPath("/", "viewDataExport");
            assertThrows(ViewDataImport.ImportException.class, () -> new ViewDataImport(new ViewModelFiller(context)).read(files, "XdeOrder"));

            // The login happens while the zip is still open, so files can be read against the new
            // database.
            login("mapped", true);
            final Map<String, String> keyMap = new HashMap<>();
            // Exported key 1 is stored as 7; key 2 is marked DO_NOT_IMPORT.
            keyMap.put("1", "7");
            keyMap.put("2", "DO_NOT_IMPORT");
            ViewDataImports.buildMappingImport(context, keyMap, "ORDER_NR").read(files, "XdeOrder");
        }
        final Object[] orders = select("select ORDER_NR, NAME from XDE_ORDER", 2);
        // Only order 1 arrives, now with ORDER_NR 7 and its name unchanged.
        assertEquals(1, orders.length);
        assertArrayEquals(new Object[] {7, "Erste <&>"}, (Object[]) orders[0]);
    }
}
