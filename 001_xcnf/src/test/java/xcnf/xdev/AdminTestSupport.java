package xcnf.xdev;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.TabbedViewPanel;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.dbiPackage.SqlExecutor;

/**
 * Base of the tests of the admin detail panels: a fresh database, an admin view opened on a
 * desktop as the tool does, and pressing its buttons as a user does (needs a screen, e.g. Xvfb).
 */
public abstract class AdminTestSupport {
    @TempDir
    protected Path dir;

    protected ViewContext context;
    protected ViewFrame frame;
    /** the database folder under dir */
    protected String dbName = "db";

    /** logs in to a fresh database and opens the view */
    protected ViewFrame open(String viewName) throws Exception {
        // Without a screen the test is skipped, not failed.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        Global.suppressErrMsg = true;
        useDatabase(dir.resolve(dbName));
        context = XLogin.doLogin(0, "perla", "perla");
        // The desktop and the frame are built on the event thread.
        frame = onEdt(() -> {
            // The desktop must be registered before the view frame is opened on it.
            desktopFrame(1300, 950);
            ViewFrame f = ViewFrameGenerator.generator(context).viewName(viewName).findMakeViewFrame(null, false);
            f.setVisible(true);
            f.setMaximum(true);
            return f;
        });
        return frame;
    }

    @AfterEach
    protected void closeAll() throws Exception {
        // The context is null when open was never called or the test was skipped; then only the
        // settings are cleared.
        if (context != null) {
            // Workers must finish before the context is destroyed, or they may use its pool again.
            settle();
            onEdt(() -> {
                // This disposes of every window, including the main frame and any dialogs left
                // open.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
                return null;
            });
            context.destroy();
            context = null;
        }
        // Reset so that later tests in the same JVM start from the default.
        Global.suppressErrMsg = false;
        clearSettings();
    }

    /** a shown main frame with the desktop that view frames open on (called on the event thread) */
    public static JFrame desktopFrame(int width, int height) {
        JFrame main = new JFrame("Test");
        JDesktopPane desktop = new JDesktopPane();
        main.setContentPane(desktop);
        main.setSize(width, height);
        main.setVisible(true);
        // Main frame and desktop are kept globally, so each open replaces those of the last test.
        Global.setMainFrame(main);
        ViewFrame.setDesktop(desktop);
        return main;
    }

    /** the connection settings the programs read, for an H2 database (made fresh) in the folder */
    public static void useDatabase(Path db) {
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        // MODE=Oracle lets the Oracle SQL run on H2, NON_KEYWORDS=VALUE allows VALUE as a name,
        // and BUILTIN_ALIAS_OVERRIDE lets aliases take the names of built-in functions. H2 creates
        // the database on first connect.
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:" + db.toAbsolutePath()
                + ";MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE");
        System.setProperty("xcnf.jdbc.user", "sa");
        System.setProperty("xcnf.jdbc.password", "");
    }

    /** clears those settings and the other properties a test set */
    public static void clearSettings(String... others) {
        // Only these four and the keys passed in are cleared.
        for (String key : new String[] { "xcnf.jdbc.driver", "xcnf.jdbc.url", "xcnf.jdbc.user", "xcnf.jdbc.password" }) {
            System.clearProperty(key);
        }
        for (String key : others) {
            System.clearProperty(key);
        }
    }

    /**
     * Runs the call on the event thread and waits. A checked or runtime exception is rethrown here
     * as it is, while an Error such as a failed assertion comes back wrapped by invokeAndWait.
     * This must not be called from the event thread itself.
     */
    public static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception exc) {
                error.set(exc);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Walks depth first, with a parent before its children, and includes hidden components.
     */
    public static List<Component> components(Container c, List<Component> out) {
        for (Component k : c.getComponents()) {
            out.add(k);
            if (k instanceof Container) {
                components((Container) k, out);
            }
        }
        return out;
    }

    /**
     * waits for the background workers (SwingWorkers) and then for the event thread, so nothing
     * uses the pool after the context is destroyed (a closed tomcat pool reopens on demand)
     */
    public static void settle() throws Exception {
        // Only threads named xcnf-worker are waited for.
        await("workers", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && "xcnf-worker".equals(t.getName())));
        // An empty task on the event thread runs after every event queued before it.
        onEdt(() -> null);
    }

    /** waits up to 15 s */
    public static void await(String what, BooleanSupplier condition) throws Exception {
        // 150 polls 100 ms apart give 15 s; the condition is checked on the event thread.
        for (int i = 0; i < 150; i++) {
            if (onEdt(condition::getAsBoolean)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out: " + what);
    }

    /** the showing modal dialog with this title ("" for any) */
    public static JDialog dialog(String title) throws Exception {
        AtomicReference<JDialog> found = new AtomicReference<>();
        await("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                // "" matches any showing dialog; if several match, the last one found is kept.
                if (w instanceof JDialog && w.isShowing() && (title.isEmpty() || title.equals(((JDialog) w).getTitle()))) {
                    found.set((JDialog) w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** presses the first showing button later (a modal dialog it opens does not block the test) */
    public static void press(Component root, String text, int modifiers) throws Exception {
        // This takes the first showing button in depth-first order whose text matches exactly.
        AbstractButton button = onEdt(() -> {
            for (Component k : components((Container) root, new ArrayList<>())) {
                if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) && k.isShowing()) {
                    return (AbstractButton) k;
                }
            }
            return null;
        });
        assertNotNull(button, "no button " + text);
        // The first listener is called directly, so the modifiers reach it. A button without
        // listeners fails here.
        SwingUtilities.invokeLater(() -> button.getActionListeners()[0].actionPerformed(
                new java.awt.event.ActionEvent(button, java.awt.event.ActionEvent.ACTION_PERFORMED, text, modifiers)));
    }

    public static void press(Component root, String text) throws Exception {
        press(root, text, 0);
    }

    /** presses the button of the panel itself, not of its details */
    public static void press(IViewPanel panel, String text) throws Exception {
        AbstractButton button = onEdt(() -> {
            for (Component k : components((Container) panel.getComp(), new ArrayList<>())) {
                if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
                        && SwingUtilities.getAncestorOfClass(ViewPanel.class, k) == panel) {
                    return (AbstractButton) k;
                }
            }
            return null;
        });
        assertNotNull(button, "no button " + text);
        // doClick fires all listeners, but with no modifiers.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** chooses the rows (model rows whose column has the values) in the pick dialog and presses the button */
    public static void pick(String button, String column, Object... values) throws Exception {
        JDialog d = dialog("");
        onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                // Only tables over an IViewModel are used; a dialog may hold other tables.
                if (k instanceof JTable && ((JTable) k).getModel() instanceof IViewModel) {
                    JTable t = (JTable) k;
                    IViewModel m = (IViewModel) t.getModel();
                    for (Object v : values) {
                        int row = m.getRowByString(String.valueOf(v), m.findColumn(column));
                        assertTrue(row >= 0, String.valueOf(v));
                        // Model rows are converted, as the dialog's table may be sorted.
                        t.addRowSelectionInterval(t.convertRowIndexToView(row), t.convertRowIndexToView(row));
                    }
                }
            }
            return null;
        });
        press(d, button);
    }

    public static void chooseFile(Path file) throws Exception {
        JDialog d = dialog("");
        onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                if (k instanceof JFileChooser) {
                    ((JFileChooser) k).setSelectedFile(file.toFile());
                    ((JFileChooser) k).approveSelection();
                }
            }
            return null;
        });
    }

    /** the detail panel of the link of the frame's view */
    protected IViewPanel detail(String linkName) throws Exception {
        return onEdt(() -> ((TabbedViewPanel) frame.getViewPanel().getTvp()).getPanelByName(linkName));
    }

    /** selects the rows whose column has the values */
    protected static void select(IViewPanel panel, String column, Object... values) throws Exception {
        onEdt(() -> {
            IViewModel m = panel.getViewModel();
            JTable t = panel.getJTable();
            // Earlier selected rows are cleared, so only the listed rows end up selected.
            t.clearSelection();
            for (Object v : values) {
                int row = m.getRowByString(String.valueOf(v), m.findColumn(column));
                assertTrue(row >= 0, String.valueOf(v));
                t.addRowSelectionInterval(row, row);
            }
            return null;
        });
    }

    protected int count(String sql) throws Exception {
        return SqlExecutor.selectSingleValue(context, sql, Integer.class);
    }

    protected String value(String sql) throws Exception {
        return SqlExecutor.selectOptionalValue(context.getDataSource(), sql, String.class);
    }

    protected void sql(String... statements) throws Exception {
        for (String s : statements) {
            SqlExecutor.executeUpdate(context, s);
        }
        // One commit after all statements, so they go in together.
        context.getDbConnDesc().commit();
    }

    protected BooleanSupplier counts(String sql, int expected) {
        return () -> {
            try {
                // A failing query counts as not yet, so await keeps polling instead of failing at
                // once.
                return count(sql) == expected;
            } catch (Exception exc) {
                return false;
            }
        };
    }
}
