/*
 * Starts the admin main frame on a fresh database that also holds a second application, Test, with
 * one button, and clicks through its left panel and menus as a user would. The setup logs in
 * separately to insert those rows, destroys that context, and builds and shows the frame on the
 * event thread. The teardown disposes every frame and the global context. The helpers walk the
 * component tree: leftPanel takes the first child of the content pane, find collects components of
 * one type depth first, and click, button, labels and titles work on what find returns.
 */
package xcnf.xdev.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.utilsPackage.CtrlButton;

/** The admin tool starts on a fresh database, its buttons open views, its menus help (needs a screen, e.g. Xvfb). */
public class MainAdminTest {
    /**
     * The button labels of the Admin application, in the order they are shown; their count, eight,
     * is also the index where a button stored with PANE_POS 8 appears.
     */
    private static final String[] ADMIN_BUTTONS = {"Views", "Anwendungen", "Buttons", "Schlüssellisten", "Profile", "Benutzer", "Typvorgaben", "View-Verwendung"};

    @TempDir
    Path dir;

    /**
     * The JDBC URL, read from the system property after useDatabase, so the title check can look
     * for it.
     */
    private String url;
    private MainFrame frame;

    @BeforeEach
    void setUp() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve("db"));
        url = System.getProperty("xcnf.jdbc.url");
        // a second application with one button, next to the shipped "Admin"
        final ViewContext ctx = XLogin.doLogin(0, "perla", "perla");
        // A separate login gives a context that is used only for these two inserts and is
        // destroyed before the frame is made.
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_APPLICATION (APP_ID,APP_NAME) values (1,'Test')");
        // With PANE_POS 0, Tabellen is the first and only button of Test.
        SqlExecutor.executeUpdate(ctx, "insert into XCNF_BUTTON (APP_NAME,BUTTON_LABEL,VIEW_NAME,PANE_POS) values ('Test','Tabellen','XCNF_TABLE',0)");
        ctx.destroy();
        frame = onEdt(() -> {
            MainFrame f = new MainAdmin().createFrame();
            f.setVisible(true);
            return f;
        });
    }

    @AfterEach
    void tearDown() throws Exception {
        Global.suppressErrMsg = false;
        // Only a setup that got as far as the frame leaves anything to dispose; in a headless run
        // the assumption stops the setup before the frame is made.
        if (frame != null) {
            xcnf.xdev.AdminTestSupport.settle();
            onEdt(() -> {
                // Every Frame the JVM knows is disposed, so a help window opened by a test goes
                // too.
                for (Frame f : Frame.getFrames()) {
                    f.dispose();
                }
                return null;
            });
            Global.getViewContext().destroy();
        }
        clearSettings();
    }

    @Test
    void buttonsOfTheChosenApplicationOpenTheirViews() throws Exception {
        // The title must name the database URL and end with the user sa.
        assertTrue(frame.getTitle().contains(url) && frame.getTitle().trim().endsWith("sa"), frame.getTitle());
        assertEquals(Arrays.asList(ADMIN_BUTTONS), onEdt(() -> labels(find(leftPanel(), CtrlButton.class))));

        click("Profile");
        assertEquals(Arrays.asList("Profile"), onEdt(() -> titles(find(frame, JDesktopPane.class).get(0).getAllFrames())));

        // a button row saved elsewhere shows after "Buttons" (re-reads the rows) and "Update"
        SqlExecutor.executeUpdate(Global.getViewContext(), "insert into XCNF_BUTTON (APP_NAME,BUTTON_LABEL,VIEW_NAME,PANE_POS) values ('Admin','Tabellen','XCNF_TABLE',8)");
        // Update alone does not show the new row: the count stays at eight until Buttons re-reads
        // the rows.
        click("Update");
        assertEquals(ADMIN_BUTTONS.length, onEdt(() -> find(leftPanel(), CtrlButton.class).size()));
        click("Buttons");
        click("Update");
        // With PANE_POS 8 the new button follows the eight existing ones, at index 8.
        assertEquals("Tabellen", onEdt(() -> labels(find(leftPanel(), CtrlButton.class)).get(ADMIN_BUTTONS.length)));

        onEdt(() -> {
            // Choosing Test in the first combo box must switch Global.appName and replace the
            // buttons with the one button of Test.
            find(frame, JComboBox.class).get(0).setSelectedItem("Test");
            return null;
        });
        assertEquals("Test", Global.appName);
        assertEquals(Arrays.asList("Tabellen"), onEdt(() -> labels(find(leftPanel(), CtrlButton.class))));
        click("Tabellen");
        assertTrue(onEdt(() -> titles(find(frame, JDesktopPane.class).get(0).getAllFrames())).contains("XCNF_TABLE"));
    }

    @Test
    void helpOpensAndWindowMenuListsTheViews() throws Exception {
        // Menu 1 is expected to be the help menu, whose first item opens the help window.
        final JMenu help = frame.getJMenuBar().getMenu(1);
        assertEquals("XDeveloper-Hilfe", help.getItem(0).getText());
        onEdt(() -> {
            help.getItem(0).doClick();
            return null;
        });
        // waitFor polls for the shown help window for up to about five seconds.
        assertTrue(waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && "XCNF-Developer Hilfe".equals(f.getTitle()))));

        click("Profile");
        // The last menu lists the open views; its item at index 1 is expected to be the Profile
        // entry.
        final JMenu windows = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
        final JMenuItem entry = onEdt(() -> windows.getItem(1));
        assertEquals("Profile", entry.getText());
        final JInternalFrame view = onEdt(() -> find(frame, JDesktopPane.class).get(0).getAllFrames()[0]);
        onEdt(() -> {
            // The view is deselected first, so only the click on its menu entry can select it
            // again.
            view.setSelected(false);
            entry.doClick();
            return null;
        });
        assertTrue(view.isSelected());
    }

    /** @return the panel of the application choice and the view buttons, left of the desktop */
    private Container leftPanel() {
        // The cast relies on the first child of the content pane being the left panel; if the
        // layout puts something else there, the cast or the button search fails.
        return (Container) frame.getContentPane().getComponent(0);
    }

    private void click(String text) throws Exception {
        onEdt(() -> {
            button(text).doClick();
            return null;
        });
    }

    private JButton button(String text) {
        for (JButton b : find(leftPanel(), JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        // Fails the test with the searched text when no button in the left panel matches.
        throw new AssertionError("no button " + text);
    }

    private static List<String> labels(List<? extends JButton> buttons) {
        final List<String> labels = new ArrayList<>();
        for (JButton b : buttons) {
            labels.add(b.getText());
        }
        return labels;
    }

    /** @return the titles of the shown view frames */
    private static List<String> titles(JInternalFrame[] frames) {
        final List<String> titles = new ArrayList<>();
        for (JInternalFrame f : frames) {
            // Only visible internal frames count as shown.
            if (f.isVisible()) {
                titles.add(f.getTitle());
            }
        }
        return titles;
    }

    /**
     * Checks each child before recursing into it, so a match comes before its own descendants; a
     * matching container is still searched further.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        final List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Tries up to 50 times, 100 ms apart, which is about five seconds, and returns false
        // instead of failing.
        for (int i = 0; i < 50; i++) {
            if (onEdt(condition)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

}
