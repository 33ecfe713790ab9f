package xcnf.mainPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContext;

/**
 * A variable set in one context is read back in the next one (PERLA's MOST_RECENT_PERLA_EXPORT); the
 * second login finds the database made and runs no script again.
 */
public class VariableManagerTest {
    @TempDir
    Path dir;

    @AfterEach
    void tearDown() {
        clearSettings();
    }

    @Test
    void variableSurvivesTheContext() throws Exception {
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));

        ViewContext first = XLogin.doLogin(0, "perla", "perla");
        VariableManager vm = first.getInstance(VariableManager.class);
        // Before createVariable the variable is unknown, reads as null, and setting it throws.
        assertFalse(vm.containsVariable("MOST_RECENT_PERLA_EXPORT"));
        assertNull(vm.getValue("MOST_RECENT_PERLA_EXPORT"));
        assertThrows(SQLException.class, () -> vm.setValue("MOST_RECENT_PERLA_EXPORT", "12"));
        // a read through the connection descriptor leaves its transaction open, as the admin panels do
        try (Connection conn = first.getDbConnDesc().getConnection(); Statement stmt = Statements.createQueryStatement(conn)) {
            stmt.executeQuery("select 1 from dual").close();
        }
        vm.createVariable("MOST_RECENT_PERLA_EXPORT");
        vm.setValue("MOST_RECENT_PERLA_EXPORT", "12");
        // The first context is gone before the second is built.
        first.destroy();

        // the second context is built as the command line tools and Ant tasks build theirs
        ViewContext second = AbstractMain.supplyDefaultViewContext();
        try {
            assertEquals("12", second.getInstance(VariableManager.class).getValue("MOST_RECENT_PERLA_EXPORT"));
            // Read with a default, VIEW_PACKAGE gives xcnf.viewClassPackage here.
            assertEquals("xcnf.viewClassPackage", second.getInstance(VariableManager.class).getValue("VIEW_PACKAGE",
                    "xcnf.viewClassPackage"));
        } finally {
            second.destroy();
        }
    }
}
