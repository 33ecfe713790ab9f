/*
 * Tests ModelUpgrader on a fresh H2 database in the JUnit temp folder. setUp logs in and builds
 * the context that each test's SQL and view model use; tearDown destroys that context and clears
 * the JDBC settings, so the next test opens its own database. The test fills a modifier table and
 * its parent table, upgrades a view model of the modifier rows from a query over the parent rows,
 * saves it and reads the table back.
 */
package xcnf.viewModelPackage;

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
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.dbiPackage.SqlExecutor;

/** The modifier rows of a view follow the rows of its parent, as Upgrade uses it. */
public class ModelUpgraderTest {
    @TempDir
    Path dir;

    private ViewContext ctx;

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
    }

    @AfterEach
    void tearDown() {
        ctx.destroy();
        clearSettings();
    }

    @Test
    void modelGetsTheKeysOfTheQueryAndLosesTheOthers() throws Exception {
        // The child has profiles 0 and 5 and the parent has 0 and 2, so after the upgrade 0 stays,
        // 2 is added and 5 is dropped.
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_MOD_VIEW_CAP (VIEW_NAME, PROFILE_NR) values ('Kind', 0)");
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_MOD_VIEW_CAP (VIEW_NAME, PROFILE_NR) values ('Kind', 5)");
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR) values ('Eltern', 0)");
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR) values ('Eltern', 2)");
        IViewModel m = ViewModelGenerators.generateViewModel(ctx, "XCNF_MOD_VIEW_CAP", "VIEW_NAME = 'Kind'");
        // VIEW_NAME and PROFILE_NR are passed as the key columns, and the query renames the
        // parent's view to 'Kind' so that its rows can match the model's keys.
        new ModelUpgrader().upgrade(m, new String[] { "VIEW_NAME", "PROFILE_NR" },
                "select 'Kind' as VIEW_NAME,PROFILE_NR from XCNF_VIEW_CAP where VIEW_NAME='Eltern'");
        // save(true) writes and commits the model's rows before the select reads them back from
        // the table.
        m.save(true);
        assertEquals("0,2", String.join(",", SqlExecutor.selectList(ctx,
                "select PROFILE_NR from XCNF_MOD_VIEW_CAP where VIEW_NAME='Kind' order by PROFILE_NR", String.class)));
    }
}
