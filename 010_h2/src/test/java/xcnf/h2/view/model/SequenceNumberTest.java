/*
 * Checks that saving a new PERLA_BEARBEITER row through a generated view model fills its key
 * column from the PERLA_BEARBEITER_S sequence. Each test logs in as perla against a fresh database
 * in a temporary directory. Afterwards it destroys the context and undoes the global settings.
 */
package xcnf.h2.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.dbiPackage.SqlExecutor;

/** A PERLA view whose key column names SequenceNumber gets the sequence's next value on insert. */
class SequenceNumberTest {
    @TempDir
    Path dir;

    private ViewContext ctx;

    @BeforeEach
    void login() {
        // Error messages stay off for the test and are turned back on in logout.
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
    }

    @AfterEach
    void logout() {
        ctx.destroy();
        Global.suppressErrMsg = false;
        clearSettings();
    }

    @Test
    void insertedRowGetsTheNextSequenceValue() throws Exception {
        // Reading the sequence here uses up one value, so the save should take the next one; for
        // example, if this returns 5, the new row should get 6.
        long next = SqlExecutor.selectSingleValue(ctx, "select next value for PERLA_BEARBEITER_S from dual", Long.class) + 1;
        IViewModel m = ViewModelGenerator.generator(ctx).viewName("PERLA_BEARBEITER").generateViewModel();
        int row = m.insertRow();
        m.setValueAt("Neu", row, m.findColumn("NAME"));
        m.save(false);
        // Exactly one row must match both the expected key and the name set above.
        assertEquals(1, (int) SqlExecutor.selectSingleValue(ctx,
                "select count(*) from PERLA_BEARBEITER where BEARBEITER_NR = ? and NAME = ?", Integer.class, next, "Neu"));
    }
}
