/*
 * Runs the DefaultViewImportWizard through real Swing windows. It marks XCNF_PROFILE importable,
 * stores the wizard's settings for a file of one kind, opens the view's frame, clicks Importieren
 * and presses Next until the last page, then presses Finish. Then it checks which rows reached the
 * table and the view. A Swing Timer answers every option pane and records its message in messages,
 * and the steps wait on that list. Each test gets a temporary database, a login context and a
 * desktop frame, all released in tearDown. Without a screen, the tests are skipped.
 */
package xcnf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.desktopFrame;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import generic.io.TestFiles;
import generic.ui.importwizard.ImportWizardDialog;
import jwizardcomponent.JWizardComponents;
import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.dbiPackage.SqlExecutor;

/**
* The admin view XCNF_PROFILE, made importable as "Set importable" does, offers "Importieren"; the
* wizard imports a file of each kind into XCNF_PROFILE, the number column through a Groovy
* expression; the line whose type is no number is flagged and not imported (needs a screen).
*/
public class DefaultViewImportWizardTest {
    /**
     * Holds the database and the file to import, new for each test.
     */
    @TempDir
    Path dir;

    /**
     * Stays null when setUp is skipped for lack of a screen, which tearDown checks.
     */
    private ViewContext context;
    private JFrame mainFrame;
    /**
     * Filled on the EDT by the timer and read on the test thread, so the list is copy-on-write.
     */
    private final List<String> messages = new CopyOnWriteArrayList<String>();

    /** answers each message with OK and each question with No, as a user would */
    private final Timer answerer = new Timer(100, e -> {
        // Checks every open window every 100 ms.
        for (Window w : Window.getWindows()) {
            // A dialog whose first content component is a JOptionPane is taken for a message box
            // or a question.
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                messages.add(String.valueOf(pane.getMessage()));
                // Setting a value closes the pane. Yes/no questions get No, and every other pane
                // gets OK.
                pane.setValue(pane.getOptionType() == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION);
            }
        }
    });

    @BeforeEach
    void setUp() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        Global.suppressErrMsg = false;
        useDatabase(dir.resolve("db"));
        context = XLogin.doLogin(0, "perla", "perla");
        // The frame is built on the EDT, 1200 by 900 pixels.
        mainFrame = onEdt(() -> desktopFrame(1200, 900));
    }

    @AfterEach
    void tearDown() throws Exception {
        // The timer is stopped first, so it can't answer dialogs while windows are closed.
        answerer.stop();
        if (context != null) {
            xcnf.xdev.AdminTestSupport.settle();
            onEdt(() -> {
                mainFrame.dispose();
                return null;
            });
            context.destroy();
        }
        clearSettings();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, 100 ms apart, about ten seconds in all.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition that never held fails the test.
        assertTrue(condition.call());
    }

    /** the file and the wizard's settings a user would make for it */
    private void settings(Properties props, String kind) throws Exception {
        // The file is written into the temporary directory as profile.csv, profile.txt,
        // profile.xlsx or profile.dbf.
        File file = dir.resolve("profile." + kind).toFile();
        switch (kind) {
        case "csv":
            // Rows A and B have type 2. Row C has "zwei", which is no number, so that line gets
            // flagged.
            Files.write(file.toPath(), "Name;Nr;Typ\nImport A;1;2\nImport B;2;2\nImport C;3;zwei\n".getBytes(StandardCharsets.UTF_8));
            props.setProperty("format", "S");
            props.setProperty("csv.delims", ";");
            props.setProperty("header", "true");
            break;
        case "txt":
            Files.write(file.toPath(), "Import A   1   2\nImport B   2   2\nImport C   3zwei\n".getBytes(StandardCharsets.UTF_8));
            props.setProperty("format", "F");
            // Fixed widths of 8, 4 and 4 characters: "Import A" fills the first field, and "   1"
            // and "   2" fill the other two.
            props.setProperty("widths", "8,4,4");
            break;
        case "xlsx":
            TestFiles.writeXlsx(file, new Object[] { "Name", "Nr", "Typ" }, new Object[] { "Import A", 1, 2 },
                    new Object[] { "Import B", 2, 2 }, new Object[] { "Import C", 3, "zwei" });
            props.setProperty("header", "true");
            break;
        default:
            // Each dbf field is given as name, type letter, length and decimals.
            TestFiles.writeDbf(file, new String[] { "NAME,C,8,0", "NR,N,4,0", "TYP,C,4,0" },
                    new String[] { "Import A", "1", "2" }, new String[] { "Import B", "2", "2" }, new String[] { "Import C", "3", "zwei" });
        }
        props.setProperty("file.name", file.getAbsolutePath());
        props.setProperty("charenc", "UTF-8");
        if (kind.equals("csv") || kind.equals("txt")) {
            // In the text formats, column 1 (Nr) is typed as a number with a comma as the decimal
            // sign and no grouping sign.
            props.setProperty("type1", "N");
            props.setProperty("type1.N.grouping", "");
            props.setProperty("type1.N.decimal", ",");
        }
        props.setProperty("transform1", "E");
        // The Groovy expression adds 100 to column 1, so Nr 1 becomes key 101.
        props.setProperty("transform1.E", "x+100");
        // Maps file column 1 to PROFILE_NR, 2 to TYPE and 0 to P_NAME, so row A becomes 101, 2,
        // "Import A".
        props.setProperty("mappings1", "PROFILE_NR:1,TYPE:2,P_NAME:0");
    }

    /** XCNF_PROFILE made importable as the admin tool's "Set importable" does, opened in its frame */
    private ViewPanel openImportableView(String kind) throws Exception {
        SqlExecutor.executeCmd(context, "update XCNF_VIEW set IMPORT_ACTION=? where VIEW_NAME=?", "xcnf.io.DefaultViewImportWizard",
                "XCNF_PROFILE");
        // Every column of the view becomes importable.
        SqlExecutor.executeCmd(context, "update XCNF_COLUMN set IMPORTABLE='x' where VIEW_NAME=?", "XCNF_PROFILE");
        // The settings are kept per view name in the context's Settings instance and filled before
        // the frame is made.
        settings(context.getInstance(DefaultViewImportWizard.Settings.class).get("XCNF_PROFILE"), kind);
        return onEdt(() -> {
            ViewFrame f = ViewFrameGenerator.generator(context).viewName("XCNF_PROFILE").findMakeViewFrame(null, false);
            f.setVisible(true);
            return (ViewPanel) f.getViewPanel();
        });
    }

    /** clicks Importieren, Next up to the read page, waits for the flagged line, then Einlesen */
    private void runImport(ViewPanel panel) throws Exception {
        // Cleared so the waits below see only the messages of this run.
        messages.clear();
        Action importAction = onEdt(() -> panel.getActionHandler().getActions().stream()
                .filter(a -> "Importieren".equals(a.getValue(Action.NAME))).findFirst().get());
        // invokeLater returns at once, so this thread can go on and find the wizard. The timer is
        // started first, so it answers the message boxes shown during the wizard.
        SwingUtilities.invokeLater(() -> {
            answerer.start();
            importAction.actionPerformed(null);
        });

        ImportWizardDialog wizard = null;
        // Polls up to ten seconds for a showing ImportWizardDialog.
        for (int i = 0; i < 100 && wizard == null; i++) {
            Thread.sleep(100);
            wizard = onEdt(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof ImportWizardDialog)
                    .map(w -> (ImportWizardDialog) w).findFirst().orElse(null));
        }
        JWizardComponents components = wizard.getWizardComponents();
        List<String> pages = new CopyOnWriteArrayList<String>();
        // At most twelve Next clicks, each recording the class name of the page it leaves.
        for (int i = 0; i < 12 && !onEdt(components::onLastPanel); i++) {
            onEdt(() -> {
                pages.add(components.getCurrentPanel().getClass().getSimpleName());
                components.getNextButton().doClick();
                return null;
            });
        }
        assertTrue(onEdt(components::onLastPanel), "read page reached");
        assertTrue(pages.contains("MultiFieldAssignmentWizardPanel"), "page Mehrfach-Import offered");
        // The preview reports the cells it couldn't read, here the type "zwei" in row C.
        await(() -> messages.contains("Fehler beim Aktualisieren der Vorschau.\nBitte Hinweise in Zellen beachten."));
        onEdt(() -> {
            components.getFinishButton().doClick();
            return null;
        });
        // A final copy so the lambda can use it.
        ImportWizardDialog shown = wizard;
        await(() -> onEdt(() -> !shown.isShowing()));
    }

    @ParameterizedTest
    @ValueSource(strings = { "csv", "txt", "xlsx", "dbf" })
    void importsFileIntoViewAndLeavesOutFlaggedLine(String kind) throws Exception {
        ViewPanel panel = openImportableView(kind);
        runImport(panel);
        // The two good rows are waited for, because the wizard closing doesn't mean they are
        // already stored.
        await(() -> SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_PROFILE where PROFILE_NR>100", Integer.class) == 2);
        assertEquals(List.of("101 2 Import A", "102 2 Import B"), SqlExecutor.selectList(context,
                "select PROFILE_NR||' '||TYPE||' '||P_NAME from XCNF_PROFILE where PROFILE_NR>=100 order by 1", String.class));
        assertEquals(4, (int) onEdt(() -> panel.getViewModel().getRowCount()));
    }

    @Test
    void rowsWhoseKeysExistAreRefusedWithMessage() throws Exception {
        ViewPanel panel = openImportableView("csv");
        runImport(panel);
        // the same file again, with the settings the wizard kept for the view
        runImport(panel);
        await(() -> messages.stream().anyMatch(m -> m.startsWith("Die importierten Zeilen konnten nicht gespeichert werden.")));
        // The refused import leaves the table with the two rows of the first run.
        assertEquals(2, (int) SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_PROFILE where PROFILE_NR>100", Integer.class));
        // The refused rows stay in the view model as new, unsaved rows.
        assertTrue(onEdt(() -> panel.getViewModel().isNew(panel.getViewModel().getRowCount() - 1)));
    }
}
