package xcnf.h2.view.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        Global.suppressErrMsg = true;
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + dir.resolve("db").toAbsolutePath()
                + ";MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
        System.setProperty("xcnf.jdbc.user", "sa");
        System.setProperty("xcnf.jdbc.password", "");
        ctx = XLogin.doLogin(0, "perla", "perla");
    }

    @AfterEach
    void logout() {
        ctx.destroy();
    }

    @Test
    void insertedRowGetsTheNextSequenceValue() throws Exception {
        long next = SqlExecutor.selectSingleValue(ctx, "select next value for PERLA_BEARBEITER_S from dual", Long.class) + 1;
        IViewModel m = ViewModelGenerator.generator(ctx).viewName("PERLA_BEARBEITER").generateViewModel();
        int row = m.insertRow();
        m.setValueAt("Neu", row, m.findColumn("NAME"));
        m.save(false);
        assertEquals(1, (int) SqlExecutor.selectSingleValue(ctx,
                "select count(*) from PERLA_BEARBEITER where BEARBEITER_NR = ? and NAME = ?", Integer.class, next, "Neu"));
    }
}
