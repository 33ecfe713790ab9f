/*
 * Tests the generic view models on a fresh H2 database that holds the admin views. setUp logs in,
 * and tearDown destroys the context and clears the JDBC settings. Each test builds a model from a
 * view or table name and an optional where clause, edits cells or master rows, saves, and checks
 * the table with count(). Other tests plug a value checker and a value generator into a column
 * definition, run a master-detail link, resolve key lists, and filter rows through a FilterModel.
 * Where a test edits definition rows, it switches the view cache off before it builds the model.
 */
package xcnf.viewModelPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.IValueChecker;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ValueGenerator;
import xcnf.basicPackage.ValueGeneratorFactory;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.keyListPackage.KeyListManager;
import xcnf.xfilterPackage.FilterModel;

/** The admin views of a fresh database, read, written and linked through their definition rows. */
public class SimpleViewModelTest {
    @TempDir
    Path dir;

    private ViewContext ctx;

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
        // Each test gets its own database folder under the temp directory, so tests never see each
        // other's rows.
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
    }

    @AfterEach
    void tearDown() {
        ctx.destroy();
        clearSettings();
    }

    /**
     * Returns the single number of a count query. The tests use it to compare the model with what
     * the table really holds.
     */
    private int count(String sql) throws Exception {
        return SqlExecutor.selectSingleValue(ctx, sql, Integer.class);
    }

    @Test
    void viewByNameReturnsItsRows() throws Exception {
        IViewModel m = ViewModelGenerator.generator(ctx).viewName("XButton").where("APP_NAME='Admin'").generateViewModel();
        // The expected count is read from the table, so the test holds whatever number of Admin
        // buttons the fresh database has.
        assertEquals(count("select count(*) from XCNF_BUTTON where APP_NAME='Admin'"), m.getRowCount());
        assertEquals("XViewFrame", m.getValueAt(0, m.findColumn("VIEW_NAME")));
        assertEquals(Integer.valueOf(1), m.getValueAt(1, m.findColumn("PANE_POS")));
        // An unknown column name gives -1 rather than an exception.
        assertEquals(-1, m.findColumn("NO_SUCH_COLUMN"));
    }

    @Test
    void unknownViewIsRefused() {
        // A view with no definition throws, and the message names the view.
        Exception exc = assertThrows(Exception.class, () -> ViewModelGenerator.generator(ctx).viewName("NoSuchView").generateViewModel());
        assertTrue(exc.getMessage().contains("NoSuchView"), exc.getMessage());
    }

    @Test
    void insertedEditedAndDeletedRowIsWrittenThroughTheKeys() throws Exception {
        IViewModel m = ViewModelGenerators.generateViewModel(ctx, "XApplication", false);
        // insertRow returns the index of the new row, which stays new until a committed save.
        int row = m.insertRow();
        assertTrue(m.isNew(row));
        m.setValueAt(7, row, m.findColumn("APP_ID"));
        m.setValueAt("Test", row, m.findColumn("APP_NAME"));
        // stored without commit the row stays new, and a second save does not insert it again
        m.save(false);
        assertEquals(1, count("select count(*) from XCNF_APPLICATION where APP_ID=7 and APP_NAME='Test'"));
        assertTrue(m.isNew(row));
        // Only a committed save clears the new flag, as the assertion after it checks.
        m.save(true);
        assertEquals(1, count("select count(*) from XCNF_APPLICATION where APP_ID=7"));
        assertFalse(m.isNew(row));

        m.setValueAt("Probe", row, m.findColumn("APP_NAME"));
        // The edited cell is flagged as modified before any save.
        assertTrue(m.isModified(row, m.findColumn("APP_NAME")));
        m.save(true);
        assertEquals(1, count("select count(*) from XCNF_APPLICATION where APP_ID=7 and APP_NAME='Probe'"));

        // the key of the stored row finds it even when the key column was edited
        m.setValueAt(8, row, m.findColumn("APP_ID"));
        m.save(true);
        // One row with 8 and none with 7 means the stored row was updated in place, not inserted
        // again.
        assertEquals(1, count("select count(*) from XCNF_APPLICATION where APP_ID=8"));
        assertEquals(0, count("select count(*) from XCNF_APPLICATION where APP_ID=7"));

        m.deleteRow(row);
        m.save(true);
        // The deleted row leaves the table only once the model is saved.
        assertEquals(0, count("select count(*) from XCNF_APPLICATION where APP_ID=8"));
    }

    @Test
    void detailFollowsItsLinkWhenTheMasterRowChanges() throws Exception {
        // A second application with no buttons gives a master row whose detail is empty.
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_APPLICATION (APP_ID, APP_NAME) values (1, 'Leer')");
        IViewModel master = ViewModelGenerators.generateViewModel(ctx, "XApplication", false);
        // The link named Buttons, taken from the link descriptors of XApplication, joins the
        // detail to the master.
        LinkDesc ld = LinkDesc.getByName(ctx.getInstance(ViewCache.class).makeLinkDescs("XApplication", 0), "Buttons");
        // noData builds the detail without rows. The rows are loaded by refresh once a master row
        // is set.
        IViewModel detail = ViewModelGenerator.generator(ctx).viewName("XButton").masterModel(master, ld).noData().generateViewModel();
        int admin = master.getRowByString("Admin", master.findColumn("APP_NAME"));
        int empty = master.getRowByString("Leer", master.findColumn("APP_NAME"));

        // The master row is set first, and refresh then loads the detail rows for that row.
        detail.setMasterRow(admin);
        detail.refresh(null);
        assertEquals(count("select count(*) from XCNF_BUTTON where APP_NAME='Admin'"), detail.getRowCount());

        detail.setMasterRow(empty);
        detail.refresh(null);
        assertEquals(0, detail.getRowCount());
        // a new detail row takes the link columns of its master row
        int row = detail.insertRow();
        assertEquals("Leer", detail.getValueAt(row, detail.findColumn("APP_NAME")));
        // The satellite is read with the master's column index, because it carries the values of
        // the current master row.
        assertEquals("Leer", detail.getSatellite().getValueAt(master.findColumn("APP_NAME")));
    }

    @Test
    void keyListResolvesKeysOfAnyNumberClass() {
        IViewModel profiles = ViewModelGenerators.generateViewModel(ctx, "XCNF_PROFILE", false);
        int type = profiles.findColumn("TYPE");
        // The key is a Long here and an int below, so keys match by their number whatever their
        // class. An unknown key gives -1.
        assertEquals("layout", ctx.getInstance(KeyListManager.class).getKeylist("SLI_ProfileType").getValue(2L));
        assertEquals(-1, ctx.getInstance(KeyListManager.class).getKeylist("SLI_ProfileType").getRow(9));
        // The renderer of TYPE shows the key-list text of the stored key, not the number.
        assertEquals("access", profiles.getColumnDesc(type).getRenderer().getText(profiles, 1, 0, type));
    }

    /** refuses negative numbers */
    public static final class NotNegative implements IValueChecker {
        /**
         * The checker takes no parameters, so the call is ignored.
         */
        @Override
        public void setParams(Object params) {
        }

        @Override
        public Object checkValue(ViewContext context, Object value, IDataModel dataModel, int row, int column) throws Exception {
            // Null passes unchecked. A Number is compared by its int value, so -0.5 truncates to 0
            // and passes.
            if (value != null && ((Number) value).intValue() < 0) {
                throw new Exception("negativ");
            }
            // The value is returned unchanged and is what the model keeps.
            return value;
        }
    }

    /** next free position: one more than the row above */
    public static final class NextPos implements ValueGeneratorFactory {
        @Override
        public ValueGenerator newGenerator(ViewContext context, String params) {
            // Row 0 gets the parameter parsed as an integer, and each later row gets the value of
            // the row above plus one; with "0" the rows get 0, 1, 2. The row above must hold an
            // Integer for the unboxing.
            return (model, row, column, value) -> row == 0 ? Integer.valueOf(params) : (Integer) model.getValueAt(row - 1, column) + 1;
        }
    }

    @Test
    void checkerRefusesBadValueOnSaveAndGeneratorFillsNewRow() throws Exception {
        // Both classes are registered by class name on the PANE_POS definition row of XButton:
        // UPDATE_TYPE names the checker, and INIT_TYPE with INIT_PARAMS '0' names the generator.
        SqlExecutor.executeUpdate(ctx, "update XCNF_COLUMN set UPDATE_TYPE='" + NotNegative.class.getName() + "', INIT_TYPE='"
                + NextPos.class.getName() + "', INIT_PARAMS='0' where VIEW_NAME='XButton' and COLUMN_NAME='PANE_POS'");
        // With the cache off, the model is built from the edited definition rows and not from a
        // definition read earlier.
        ctx.getInstance(ViewCache.class).setEnabled(false);
        IViewModel m = ViewModelGenerator.generator(ctx).viewName("XButton").where("APP_NAME='Admin'").generateViewModel();
        int rows = m.getRowCount();
        int pos = m.findColumn("PANE_POS");
        int row = m.insertRow();
        // The new row follows the loaded rows, so the generator gives the last position plus one.
        // The assertion expects the loaded positions to run from 0 to rows-1.
        assertEquals(rows, m.getValueAt(row, pos));
        m.setValueAt("Admin", row, m.findColumn("APP_NAME"));
        m.setValueAt("Neu", row, m.findColumn("BUTTON_LABEL"));
        m.setValueAt("XCNF_TAB", row, m.findColumn("VIEW_NAME"));
        m.setValueAt(-1, row, pos);
        // The checker's exception stops the save and reaches the caller with its message.
        Exception exc = assertThrows(Exception.class, () -> m.save(true));
        assertTrue(exc.getMessage().contains("negativ"), exc.getMessage());
        // The refused save leaves no trace of the new row in the table.
        assertEquals(0, count("select count(*) from XCNF_BUTTON where BUTTON_LABEL='Neu'"));

        // With a valid position, the empty VIEW_NAME is now what stops the save. The message
        // counts rows from one.
        m.setValueAt(null, row, m.findColumn("VIEW_NAME"));
        m.setValueAt(rows, row, pos);
        exc = assertThrows(Exception.class, () -> m.save(true));
        assertEquals("Das Feld 'VIEW_NAME' darf nicht leer sein (Zeile " + (row + 1) + ").", exc.getMessage());
    }

    @Test
    void noUpdateColumnOfAStoredNewRowIsWritten() throws Exception {
        // APP_NAME is marked NO_UPDATE, and the cache is then switched off so that the model reads
        // the flag.
        SqlExecutor.executeUpdate(ctx, "update XCNF_COLUMN set NO_UPDATE='x' where VIEW_NAME='XApplication' and COLUMN_NAME='APP_NAME'");
        ctx.getInstance(ViewCache.class).setEnabled(false);
        IViewModel m = ViewModelGenerators.generateViewModel(ctx, "XApplication", false);
        int row = m.insertRow();
        m.setValueAt(7, row, m.findColumn("APP_ID"));
        m.setValueAt("Alt", row, m.findColumn("APP_NAME"));
        m.save(false);
        // stored without commit the row stays new, so its NO_UPDATE column can still be edited
        assertTrue(m.isCellEditable(row, m.findColumn("APP_NAME")));
        m.setValueAt("Neu", row, m.findColumn("APP_NAME"));
        m.save(true);
        // The committed row holds the name from the second save, so the NO_UPDATE column was
        // written while the row was still new.
        assertEquals(1, count("select count(*) from XCNF_APPLICATION where APP_ID=7 and APP_NAME='Neu'"));
    }

    @Test
    void failedStoreWritesNothing() throws Exception {
        IViewModel m = ViewModelGenerators.generateViewModel(ctx, "XApplication", false);
        int row = m.insertRow();
        m.setValueAt(3, row, m.findColumn("APP_ID"));
        m.setValueAt("Drei", row, m.findColumn("APP_NAME"));
        int dup = m.insertRow();
        m.setValueAt(4, dup, m.findColumn("APP_ID"));
        m.setValueAt("Drei", dup, m.findColumn("APP_NAME"));
        // The second row repeats the name, so the save is refused as a whole.
        assertThrows(Exception.class, () -> m.save(true));
        // Neither row was kept, not even the valid first one, and that row is still new in the
        // model.
        assertEquals(0, count("select count(*) from XCNF_APPLICATION where APP_ID=3"));
        assertTrue(m.isNew(row));
    }

    @Test
    void filterModelShowsSelectedRowsAndNewOnes() throws Exception {
        // FilterModel wraps a view model and shows only the rows that pass its enabled selectors.
        FilterModel fm = new FilterModel();
        fm.setModel(ViewModelGenerators.generateViewModel(ctx, "XButton", "APP_NAME='Admin'"));
        int all = fm.getRowCount();
        // addSelector returns the selector's index, which the next call uses to enable it with a
        // value.
        int sel = fm.addSelector(fm.findColumn("VIEW_NAME"), 1, null);
        fm.enableSelectorEvaluate(sel, "XButton", -1);
        assertEquals(1, fm.getRowCount());
        assertEquals("XButton", fm.getValueAt(0, fm.findColumn("VIEW_NAME")));
        // A row inserted while the filter is on is still shown, even though it fails the selector.
        // Its index 1 follows the one matching row.
        int row = fm.insertRow();
        assertEquals(1, row);
        assertNull(fm.getValueAt(row, fm.findColumn("VIEW_NAME")));
        fm.disableAllSelectors();
        fm.evaluate(-1, -1);
        // With every selector off, all the loaded rows show again, plus the inserted one.
        assertEquals(all + 1, fm.getRowCount());

        // a date criterion is the date as the cell shows it
        SqlExecutor.executeUpdate(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME, DATUM) values (1, 'A', DATE '2025-12-24'), (2, 'B', DATE '2025-12-25')");
        fm = new FilterModel();
        fm.setModel(ViewModelGenerators.generateViewModel(ctx, "PERLA_EXPORT", false));
        // Only row A matches "24.12.2025", so the text is read as day, month, year.
        fm.enableSelectorEvaluate(fm.addSelector(fm.findColumn("DATUM"), 1, null), "24.12.2025", -1);
        assertEquals(1, fm.getRowCount());
        assertEquals("A", fm.getValueAt(0, fm.findColumn("NAME")));
    }
}
