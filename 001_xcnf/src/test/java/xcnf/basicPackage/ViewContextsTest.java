/*
 * Each test logs in as perla on a new database in its temporary directory, runs
 * TransactionalFunctions through SwingWorkers.doInBackgroundCancellable and then counts profiles
 * numbered 7 and up. insertProfile builds the function under test. It inserts a profile, renames
 * it through the view descriptor's own connection, commits there and then may throw, so the tests
 * show whether that commit outlives a failure.
 */
package xcnf.basicPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.swing.SwingWorkers;

/** Work of a TransactionalFunction is committed when it returns and rolled back when it throws. */
public class ViewContextsTest {
    @TempDir
    Path dir;

    private ViewContext context;

    @BeforeEach
    void setUp() {
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        context = XLogin.doLogin(0, "perla", "perla");
    }

    @AfterEach
    void tearDown() {
        context.destroy();
        clearSettings();
    }

    private int profiles() throws Exception {
        // Counts only numbers from 7 up, the ones the tests insert; expecting 1 after inserting 7
        // means the new database holds none of these.
        return SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_PROFILE where PROFILE_NR>=7", Integer.class);
    }

    private ViewContexts.TransactionalFunction<Void, Void> insertProfile(int nr, boolean fail) {
        return new ViewContexts.TransactionalFunction<Void, Void>(context) {
            @Override
            public Void applyInTransaction(Void input) throws Exception {
                SqlExecutor.executeCmd(context, "insert into XCNF_PROFILE (PROFILE_NR,TYPE,P_NAME) values (?,1,?)", nr, "p");
                // the model way: store through the descriptor's connection and commit, which waits for the function
                try (Connection conn = context.getDbConnDesc().getConnection(); Statement stmt = Statements
                        .createUpdateStatement(conn)) {
                    stmt.executeUpdate("update XCNF_PROFILE set P_NAME='q' where PROFILE_NR=" + nr);
                }
                // Committing the descriptor's connection here does not make the row permanent:
                // when the function then throws, the transaction is still rolled back.
                context.getDbConnDesc().commit();
                if (fail) {
                    throw new IllegalStateException("abort");
                }
                return null;
            }
        };
    }

    @Test
    void commitsOnSuccessAndRollsBackOnException() throws Exception {
        SwingWorkers.doInBackgroundCancellable(insertProfile(7, false));
        assertEquals(1, profiles());
        assertEquals("q", SqlExecutor.selectSingleValue(context, "select P_NAME from XCNF_PROFILE where PROFILE_NR=7",
                String.class));

        // The thrown exception reaches the caller as the cause of an ExecutionException. The count
        // stays at 1, so neither profile 8 nor its rename was kept.
        ExecutionException e = assertThrows(ExecutionException.class,
                () -> SwingWorkers.doInBackgroundCancellable(insertProfile(8, true)));
        assertEquals("abort", e.getCause().getMessage());
        assertEquals(1, profiles());
    }

    @Test
    void innerRollbackKeepsTheOuterWork() throws Exception {
        SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(context) {
            @Override
            public Void applyInTransaction(Void input) throws Exception {
                SqlExecutor.executeCmd(context, "insert into XCNF_PROFILE (PROFILE_NR,TYPE,P_NAME) values (?,1,?)", 9, "p");
                // The inner function is applied directly inside the outer transaction. Its
                // exception is caught here, so the outer function still returns normally.
                assertThrows(IllegalStateException.class, () -> insertProfile(10, true).apply(null));
                return null;
            }
        });
        // One row is expected: the outer insert of profile 9 stays while the inner row 10 is
        // rolled back.
        assertEquals(1, profiles());
    }
}
