/*
 * Drives PERLA's Swing interface end to end for order and document exchange. Each test starts from
 * H2 database "a" in a temp directory, seeded by order() with one order, one sampling site, two
 * generated probes, a measured value and a stored document file. The test then opens the
 * application with start() and presses buttons in the order view. press() queues the click, so a
 * modal dialog cannot block the test thread, and choose() or answer() then finds that dialog by
 * polling the window list on the event thread. Results are checked by logging in again and
 * selecting rows, or by looking at files under the documents directory.
 */
package perla8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import perla8.bw.PERLA;

import renviren.perla8.H2PerlaLosHelper;
import renviren.perla8.Importers;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.mainPackage.VariableManager;

/**
 * PERLA's order and document exchange as the user runs it (needs a screen, e.g. Xvfb): an order
 * with two probes, a measured value and a document, exported and imported with the buttons of the
 * order view, the document zip, documents of a probe, and files of the wrong kind.
 */
public class PerlaExchangeTest {
    /**
     * New for each test; it holds the H2 databases "a" and "b", the user home, the documents
     * directory and every exported or dropped file.
     */
    @TempDir
    Path dir;

    /**
     * One application instance serves all tests: start() re-initialises it and stop() disposes its
     * frame and context.
     */
    private final PERLA perla = PERLA.getSingleton();

    /**
     * Read when the test instance is built, before order() clears it, so close() can put the
     * global flag back.
     */
    private final boolean suppressErrMsg = Global.suppressErrMsg;

    @BeforeEach
    void order() throws Exception {
        // The tests open real frames and dialogs, so on a headless JVM they are skipped rather
        // than failed.
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        // Cleared so error messages are not suppressed while the UI runs; the wrong-kind test
        // reads such messages from a dialog.
        Global.suppressErrMsg = false;
        // Both properties point into the temp directory; stored documents are files named by their
        // DOCUMENT_ID under documents/.
        System.setProperty("perla8.userhome", dir.toString());
        System.setProperty("perla8.documents", dir.resolve("documents").toString());
        // Seeding uses its own context, destroyed at the end of setup; the application later logs
        // in separately.
        ViewContext ctx = login("a");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4711, 'Neckar')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (1, 4711)");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_BEARBEITER (BEARBEITER_NR, EXPORT_NR, NAME) values (7, 4711, 'Maier')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_MST (MST_NR, EXPORT_NR, GCODE) values (10, 4711, 'N-01')");
        // One sampling site for order 1; the generateProben call below turns it into the two
        // probes the first test waits for.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, M_BIOKOMPONENTE)"
                + " values (100, 1, 4711, 10, 129)");
        // other numbers than a fresh database gives, so the import must map them
        SqlExecutor.executeCmd(ctx, "alter sequence PERLA_PROBE_S restart with 50");
        SqlExecutor.executeCmd(ctx, "alter sequence PERLA_PN_S restart with 30");
        // With the sequences restarted above, the generated probes get PROB_NR 50 and 51, the
        // numbers every later update and query in this file relies on.
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, false);
        // The remark marks probe 50, so it can still be found in database "b", where the import
        // gives it another number.
        SqlExecutor.executeCmd(ctx, "update PERLA_PROBE set BEMERKUNG = 'trüb' where PROB_NR = 50");
        // the columns the Messwerte tab leaves empty keep the table's defaults
        SqlExecutor.executeCmd(ctx, "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (1, 50, 900001, 1, 12)");
        Files.createDirectories(dir.resolve("documents"));
        // This content is what the zip test expects to reappear after deleting the file and
        // importing it again.
        Files.writeString(dir.resolve("documents/d1"), "Bild 1");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_DOCUMENT (DOCUMENT_ID, DOCUMENT_URL, IMPORT_PATH, IMPORT_FILENAME)"
                + " values ('d1', ?, '/fotos', 'ufer.jpg')", "file:///" + dir.resolve("documents/d1"));
        // Links the document to probe 50, so it travels with that probe in the export.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_ZT_PROBE_DOCUMENT (PROB_NR, DOCUMENT_ID, DOCUMENT_ANNOTATION_NR)"
                + " values (50, 'd1', 1)");
        VariableManager variables = ctx.getInstance(VariableManager.class);
        variables.createVariable("MOST_RECENT_PERLA_EXPORT");
        variables.setValue("MOST_RECENT_PERLA_EXPORT", "4711");
        ctx.destroy();
    }

    @AfterEach
    void close() throws Exception {
        // stop() does nothing when no main frame is displayable, so it is safe after a test that
        // already stopped the UI or never started it.
        stop();
        Global.suppressErrMsg = suppressErrMsg;
        clearSettings("perla8.userhome", "perla8.documents");
    }

    /**
     * useDatabase selects the H2 file dir/db before logging in; each call returns a new context
     * that the caller must destroy.
     */
    private ViewContext login(String db) {
        useDatabase(dir.resolve(db));
        return XLogin.doLogin(0, "perla", "perla");
    }

    private void start(String db) throws Exception {
        // This login exists for its useDatabase side effect, which makes db the database the
        // application opens; the context itself is not needed.
        login(db).destroy();
        onEdt(() -> {
            // Swing requires the application's frames to be created on the event thread.
            perla.init().open();
            return null;
        });
    }

    private void stop() throws Exception {
        // All three checks must pass before anything is disposed, which makes a second call after
        // an explicit stop() a no-op.
        if (perla.getViewContext() != null && Global.getMainFrame() != null && Global.getMainFrame().isDisplayable()) {
            xcnf.xdev.AdminTestSupport.settle();
            onEdt(() -> {
                // a dialog a failed test left open goes too
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog) {
                        w.dispose();
                    }
                }
                // The main frame goes after the dialogs; the view context is destroyed afterwards,
                // off the event thread, once no window uses it.
                Global.getMainFrame().dispose();
                return null;
            });
            perla.getViewContext().destroy();
        }
    }

    /**
     * Reads through a new login, so it sees only what the application has committed; the rows come
     * back in the query's order.
     */
    private <T> List<T> select(String db, String sql, Class<T> type) throws Exception {
        ViewContext ctx = login(db);
        try {
            return SqlExecutor.selectList(ctx, sql, type);
        } finally {
            ctx.destroy();
        }
    }

    private ViewPanel orders() {
        // Scans every internal frame for the view named PERLA_EXPORT and returns null while that
        // view is not open.
        for (JInternalFrame frame : perla.getWorkspaceManager().getDesktop().getAllFrames()) {
            if (frame instanceof ViewFrame && "PERLA_EXPORT".equals(((ViewFrame) frame).getViewPanel().getViewDesc().viewName)) {
                return (ViewPanel) ((ViewFrame) frame).getViewPanel();
            }
        }
        return null;
    }

    /** presses the button of the panel later, on the event thread (it may open a modal dialog) */
    private static void press(Container panel, String text) throws Exception {
        AbstractButton button = onEdt(() -> PerlaStartTest.find(panel, AbstractButton.class, text));
        assertNotNull(button, text);
        // The click is queued rather than run through onEdt: a modal dialog would keep onEdt
        // waiting until the dialog closed, and the test could never answer it.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** the file dialog on screen chooses the file */
    private static void choose(Path file) throws Exception {
        onDialog(dialog -> {
            JFileChooser chooser = PerlaStartTest.find(dialog, JFileChooser.class);
            // A dialog without a file chooser gives null, so onDialog keeps polling; the "" below
            // is non-null and ends the wait.
            if (chooser == null) {
                return null;
            }
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
            return "";
        });
    }

    /** the message of the option dialog on screen, closed with its button of the given text */
    private static String answer(String button) throws Exception {
        return onDialog(dialog -> {
            JOptionPane pane = PerlaStartTest.find(dialog, JOptionPane.class);
            AbstractButton b = PerlaStartTest.find(dialog, AbstractButton.class, button);
            // The dialog is answered only when both the option pane and the button are present;
            // otherwise polling continues.
            if (pane == null || b == null) {
                return null;
            }
            b.doClick();
            // The message is still readable after the click closed the dialog; String.valueOf also
            // covers a message that is not a String.
            return String.valueOf(pane.getMessage());
        });
    }

    /**
     * Returning null means "not this dialog, or not yet"; any other value ends the wait and
     * becomes the result.
     */
    private interface DialogAction {
        String on(JDialog dialog);
    }

    private static String onDialog(DialogAction action) throws Exception {
        // 300 polls at 100 ms give the 30 s limit; the sleep comes first, which gives a queued
        // click time to open its dialog.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(100);
            String result = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // Only dialogs currently showing are offered to the action, and the first
                    // non-null result wins.
                    String r = w instanceof JDialog && w.isShowing() ? action.on((JDialog) w) : null;
                    if (r != null) {
                        return r;
                    }
                }
                return null;
            });
            if (result != null) {
                return result;
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no dialog within 30 s");
        return null;
    }

    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            // The condition is tested before the first sleep, so a condition that already holds
            // returns at once; it runs on the test thread.
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail(what + " not within 30 s");
    }

    private Path exportOrder() throws Exception {
        start("a");
        Path xde = dir.resolve("neckar.xde");
        onEdt(() -> {
            // Row 0 is the seeded order 4711.
            orders().setRowSelection(0);
            return null;
        });
        press(orders(), "<html><center>Auftragsdaten<br>exportieren...");
        choose(xde);
        // A non-empty file shows only that writing has started; the extra pause gives the export
        // time to finish before the file is used.
        waitFor("export", () -> Files.exists(xde) && Files.size(xde) > 0);
        Thread.sleep(500);
        return xde;
    }

    private void importOrder(Path file) throws Exception {
        // Does not wait for the import itself; callers answer the dialog that follows or poll for
        // its result.
        press(orders(), "<html><center>Auftragsdaten<br>importieren...");
        choose(file);
    }

    @Test
    void anExportedOrderComesBackInAFreshDatabaseWithItsProbes() throws Exception {
        Path xde = exportOrder();
        // stop() comes before start("b") because the single application instance holds one main
        // frame and context.
        stop();

        start("b");
        importOrder(xde);
        waitFor("probes", () -> {
            // The panel is read on the event thread, and it is null until the imported order's
            // probes are shown.
            IViewPanel probes = onEdt(() -> orders().getDetailPanel("PERLA_PROBE"));
            return probes != null && probes.getViewModel().getRowCount() == 2;
        });
        // Database "b" numbers its probes from its own fresh sequences, so these queries find the
        // former probe 50 by its remark instead of by PROB_NR.
        assertEquals(Arrays.asList("trüb", null), select("b", "select BEMERKUNG from PERLA_PROBE order by PROB_NR", String.class));
        assertEquals(Arrays.asList(12.0), select("b", "select M.MESSWERT from PERLA_MESSWERT M, PERLA_PROBE P"
                + " where P.PROB_NR = M.PROB_NR and P.BEMERKUNG = 'trüb'", Double.class));
        assertEquals(Arrays.asList("ufer.jpg"), select("b", "select D.IMPORT_FILENAME from PERLA_ZT_PROBE_DOCUMENT Z, PERLA_DOCUMENT D,"
                + " PERLA_PROBE P where Z.DOCUMENT_ID = D.DOCUMENT_ID and P.PROB_NR = Z.PROB_NR and P.BEMERKUNG = 'trüb'", String.class));
        assertTrue(select("b", "select NAME from PERLA_BEARBEITER", String.class).contains("Maier"));
    }

    @Test
    void importingAgainAsksBeforeOverwritingAndKeepsALockedProbe() throws Exception {
        Path xde = exportOrder();
        ViewContext ctx = login("a");
        // Probe 50 is locked and both probes get remarks that differ from the exported ones, so an
        // overwrite would be visible.
        SqlExecutor.executeCmd(ctx, "update PERLA_PROBE set BEMERKUNG = 'geprüft', LOCKED = 1 where PROB_NR = 50");
        SqlExecutor.executeCmd(ctx, "update PERLA_PROBE set BEMERKUNG = 'geändert' where PROB_NR = 51");
        ctx.destroy();

        importOrder(xde);
        assertTrue(answer("Abbrechen").startsWith("<html>Dieser Auftrag ist schon vorhanden."));
        // After cancelling, the pause gives an import time to run if it wrongly went ahead, before
        // the remarks are checked.
        Thread.sleep(1000);
        assertEquals(Arrays.asList("geprüft", "geändert"), select("a", "select BEMERKUNG from PERLA_PROBE order by PROB_NR", String.class));

        importOrder(xde);
        answer("Einlesen");
        // In the export, probe 51 had no remark, so its remark turning null shows that the import
        // has overwritten it.
        waitFor("import", () -> select("a", "select BEMERKUNG from PERLA_PROBE where PROB_NR = 51", String.class).get(0) == null);
        assertEquals(Arrays.asList("geprüft"), select("a", "select BEMERKUNG from PERLA_PROBE where PROB_NR = 50", String.class));
        // the measured value is found again and updated, not added a second time
        assertEquals(Arrays.asList(12.0), select("a", "select MESSWERT from PERLA_MESSWERT", Double.class));

        // "Importschutz" Taxa: the lock and the measured value it protects stay through imports
        ctx = login("a");
        // Only TAXA_LOCKED is set now; the value is changed to 15, so an import that overwrote it
        // would bring back 12.
        SqlExecutor.executeCmd(ctx, "update PERLA_PROBE set LOCKED = 0, TAXA_LOCKED = 1 where PROB_NR = 50");
        SqlExecutor.executeCmd(ctx, "update PERLA_MESSWERT set MESSWERT = 15");
        ctx.destroy();
        // Two rounds show that the lock survives repeated imports. Each round first sets a remark
        // on probe 51 again, so the wait condition has a change to observe.
        for (int i = 0; i < 2; i++) {
            ctx = login("a");
            SqlExecutor.executeCmd(ctx, "update PERLA_PROBE set BEMERKUNG = 'geändert' where PROB_NR = 51");
            ctx.destroy();
            importOrder(xde);
            answer("Einlesen");
            waitFor("import", () -> select("a", "select BEMERKUNG from PERLA_PROBE where PROB_NR = 51", String.class).get(0) == null);
        }
        assertEquals(Arrays.asList(1), select("a", "select TAXA_LOCKED from PERLA_PROBE where PROB_NR = 50", Integer.class));
        assertEquals(Arrays.asList(15.0), select("a", "select MESSWERT from PERLA_MESSWERT", Double.class));
    }

    @Test
    void anOrderWithoutSamplingsIsExportedSoThatItsImportReadsIt() throws Exception {
        ViewContext ctx = login("a");
        // A second order with no samplings sorts after 4711 and so is row 1 of the order view.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4800, 'Rhein')");
        ctx.destroy();
        start("a");
        Path xde = dir.resolve("rhein.xde");
        onEdt(() -> {
            orders().setRowSelection(1);
            return null;
        });
        press(orders(), "<html><center>Auftragsdaten<br>exportieren...");
        choose(xde);
        waitFor("export", () -> Files.exists(xde) && Files.size(xde) > 0);
        Thread.sleep(500);
        // Runs the import directly on the test thread against the running application's context;
        // the test passes if no exception is thrown.
        Importers.importData(perla.getViewContext(), xde.toString(), "4800");
    }

    @Test
    void theDocumentsOfAnOrderGoOutAsZipAndBackIn() throws Exception {
        start("a");
        Path zip = dir.resolve("neckar-bilder.zip");
        onEdt(() -> {
            orders().setRowSelection(0);
            return null;
        });
        press(orders(), "<html><center>Bilddateien<br>exportieren...");
        choose(zip);
        waitFor("zip", () -> Files.exists(zip) && Files.size(zip) > 0);
        Thread.sleep(500);
        // The stored file is removed, so only the zip can bring it back.
        Files.delete(dir.resolve("documents/d1"));

        // importDocuments opens a modal file chooser, so it is queued on the event thread and
        // answered by choose(). The lambda is a Runnable and cannot throw, so exceptions go to
        // Global.err.
        SwingUtilities.invokeLater(() -> {
            try {
                perla.importDocuments();
            } catch (Exception e) {
                Global.err(e);
            }
        });
        choose(zip);
        waitFor("document", () -> Files.exists(dir.resolve("documents/d1")));
        Thread.sleep(200);
        assertEquals("Bild 1", Files.readString(dir.resolve("documents/d1")));
    }

    @Test
    void aDocumentAttachedToAProbeIsViewedAndDeletedWithItsFile() throws Exception {
        start("a");
        // Files.writeString returns the path it wrote, which the chooser is later given.
        Path photo = Files.writeString(dir.resolve("foto.png"), "Foto");
        IViewPanel documents = onEdt(() -> {
            ViewPanel probes = (ViewPanel) orders().getDetailPanel("PERLA_PROBE");
            probes.setRowSelection(1);
            probes.openDetail("PERLA_ZT_PROBE_DOCUMENT", true);
            return probes.getDetailPanel("PERLA_ZT_PROBE_DOCUMENT");
        });
        assertNotNull(documents, "no documents tab");
        // "Einfügen" copies the chosen file into the documents directory under a new DOCUMENT_ID,
        // which the check after saving reads back.
        press((Container) documents.getComp(), "Einfügen");
        choose(photo);
        waitFor("row", () -> documents.getViewModel().getRowCount() == 1);
        press((Container) documents.getComp(), "Speichern");
        waitFor("stored", () -> select("a", "select IMPORT_FILENAME from PERLA_DOCUMENT", String.class).contains("foto.png"));
        String id = select("a", "select DOCUMENT_ID from PERLA_DOCUMENT where IMPORT_FILENAME = 'foto.png'", String.class).get(0);
        Path stored = dir.resolve("documents").resolve(id);
        assertEquals("Foto", Files.readString(stored));

        onEdt(() -> {
            // the user clicks the row of the new document
            documents.getJTable().clearSelection();
            documents.setRowSelection(0);
            return null;
        });
        // without a program to show it with (Xvfb), "Ansicht..." names the copy it made
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            press((Container) documents.getComp(), "Ansicht...");
            String shown = answer(UIManager.getString("OptionPane.okButtonText"));
            // The message ends with the path of the copy on its last line, so everything after the
            // last newline is taken as the path.
            Path copy = Paths.get(shown.substring(shown.lastIndexOf('\n') + 1));
            assertTrue(copy.toString().endsWith(".png"), shown);
            assertEquals("Foto", Files.readString(copy));
            Files.delete(copy);
        }

        press((Container) documents.getComp(), "Löschen");
        // Deleting asks for confirmation, answered with the button of the same label; the row and
        // its stored file go only after "Speichern".
        answer("Löschen");
        press((Container) documents.getComp(), "Speichern");
        waitFor("deleted", () -> select("a", "select DOCUMENT_ID from PERLA_ZT_PROBE_DOCUMENT where DOCUMENT_ID = '" + id + "'",
                String.class).isEmpty());
        waitFor("file deleted", () -> !Files.exists(stored));

        Path map = Files.writeString(dir.resolve("karte.pdf"), "Karte");
        // Simulates dropping a file on the documents table by calling its TransferHandler on the
        // event thread with a file list transferable; importData returns false if the drop is
        // refused.
        assertTrue(onEdt(() -> documents.getJTable().getTransferHandler().importData(
                new TransferHandler.TransferSupport(documents.getJTable(), new Transferable() {
                    @Override
                    public DataFlavor[] getTransferDataFlavors() {
                        return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                    }

                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return DataFlavor.javaFileListFlavor.equals(flavor);
                    }

                    @Override
                    public Object getTransferData(DataFlavor flavor) {
                        return Arrays.asList(map.toFile());
                    }
                }))), "dropped file refused");
        // The dropped file is copied under the new row's DOCUMENT_ID at once, before anything is
        // saved.
        Path copied = dir.resolve("documents").resolve((String) onEdt(
                () -> documents.getViewModel().getValueAt(0, documents.getViewModel().findColumn("DOCUMENT_ID"))));
        assertEquals("Karte", Files.readString(copied));
        // not saved: reloading discards the row and its copy
        press((Container) documents.getComp(), "Aktualisieren");
        waitFor("copy of the discarded row deleted", () -> !Files.exists(copied));
        assertEquals(0, documents.getViewModel().getRowCount());
    }

    @Test
    void aFileOfTheWrongKindIsRefused() throws Exception {
        start("a");
        // The name ends in .xde, but the content is plain text, so only the content can make the
        // import refuse it.
        Path photo = Files.writeString(dir.resolve("foto.xde"), "kein Auftrag");
        importOrder(photo);
        assertTrue(answer(UIManager.getString("OptionPane.okButtonText")).startsWith("Import fehlgeschlagen"));

        press(orders(), "<html><center>Bilddateien<br>importieren...");
        choose(photo);
        assertTrue(answer(UIManager.getString("OptionPane.okButtonText")).startsWith("Import fehlgeschlagen"));
        // After both refused imports, the documents directory still holds only the seeded file,
        // and the order table still has rows.
        assertEquals(Arrays.asList("d1"), Arrays.asList(dir.resolve("documents").toFile().list()));
        assertFalse(select("a", "select NAME from PERLA_EXPORT", String.class).isEmpty());
    }
}
