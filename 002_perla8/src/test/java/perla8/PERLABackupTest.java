/*
 * Backs up a freshly logged-in database holding one export row to a zip in a temporary home
 * directory, checks the zip's name and contents, then changes the data and restores it.
 * withFileDialog runs each blocking backup or restore step on another thread, while
 * approveFileDialog finds the file chooser on screen and approves it from the test thread.
 */
package perla8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;

/** Backup of the database to a zip in perla8.userhome and restore from it (needs a screen for the file dialogs). */
public class PERLABackupTest {
    @TempDir
    Path dir;

    private ViewContext ctx;

    @BeforeEach
    void order() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        // Backups land in this home directory, which the test lists afterwards and expects to hold
        // only the one zip.
        System.setProperty("perla8.userhome", dir.resolve("home").toString());
        useDatabase(dir.resolve("db"));
        ctx = XLogin.doLogin(0, "perla", "perla");
        // This is the row the backup must bring back after it has been replaced with 4712 Rhein.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4711, 'Neckar')");
    }

    @AfterEach
    void close() {
        ctx.destroy();
        clearSettings("perla8.userhome");
    }

    /** approves the file dialog on screen with the file it proposes */
    private static void approveFileDialog() throws Exception {
        // Polls every 100 ms, for about 10 seconds at most, for a showing dialog that holds a
        // JFileChooser; if none appears it returns quietly and the job later times out in
        // withFileDialog.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                JFileChooser chooser = w instanceof JDialog && w.isShowing()
                        ? PerlaStartTest.find((JDialog) w, JFileChooser.class) : null;
                if (chooser != null) {
                    // approveSelection runs on the event thread and accepts the file the chooser
                    // currently proposes.
                    javax.swing.SwingUtilities.invokeAndWait(chooser::approveSelection);
                    return;
                }
            }
        }
    }

    private <T> T withFileDialog(java.util.concurrent.Callable<T> job) throws Exception {
        // The job runs on the common pool because the file dialog blocks its caller until it is
        // approved; checked exceptions are wrapped, so they surface from get as an
        // ExecutionException.
        CompletableFuture<T> result = CompletableFuture.supplyAsync(() -> {
            try {
                return job.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        approveFileDialog();
        return result.get(60, TimeUnit.SECONDS);
    }

    @Test
    void theBackupZipRestoresTheData() throws Exception {
        PERLABackup backup = new PERLABackup(ctx);
        withFileDialog(() -> {
            backup.backup();
            return null;
        });
        List<Path> zips;
        try (var files = Files.list(dir.resolve("home"))) {
            zips = files.toList();
        }
        assertEquals(1, zips.size());
        // The name is PL8- followed by exactly 14 digits and .zip; on failure the message shows
        // the list.
        assertTrue(zips.get(0).getFileName().toString().matches("PL8-\\d{14}\\.zip"), zips.toString());
        try (FileSystem zip = FileSystems.newFileSystem(zips.get(0))) {
            assertTrue(Files.size(zip.getPath("SCRIPT.sql")) > 0);
            assertTrue(Files.size(zip.getPath("BACKUP.zip")) > 0);
        }

        // Replaces the backed-up row, so the restore has something to undo.
        SqlExecutor.executeCmd(ctx, "delete from PERLA_EXPORT");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4712, 'Rhein')");
        String chosen = withFileDialog(backup::selectRestoreFileName);
        // The chooser proposes the backup just made, so approving it unchanged yields that zip's
        // path.
        assertEquals(zips.get(0).toString(), chosen);
        backup.restore(chosen);

        // Only Neckar remains, so the restore replaced the table's rows rather than adding to
        // them.
        assertEquals(List.of("4711 Neckar"), SqlExecutor.selectList(ctx, "select EXPORT_NR||' '||NAME from PERLA_EXPORT", String.class));
    }
}
