/*
 * Starts the PERLA desktop on a temporary database and drives its Swing frames from the test
 * thread. The database holds two exports, and only export 4711 has an order, a site and a
 * probe-generating sampling point; 4711 is stored as the most recent export. The setup fills the
 * data through a short-lived context, then opens PERLA on the event thread while a listener forces
 * early painting. Each test reads the order frame, opens probe details through probeDetail and
 * presses buttons found by find. Modal dialogs are raised through invokeLater and answered by
 * answer, which polls for them; teardown disposes the shared singleton's frame and context.
 */
package perla8;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.HierarchyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;

import perla8.bw.PERLA;

import renviren.perla8.H2PerlaLosHelper;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.mainPackage.VariableManager;

/**
 * PERLA starts on a database with an imported order as the README command starts it, shows the
 * order and its probes (also when the order view is painted before they are opened), keeps a frame
 * with unsaved changes open when closing, prints the blank and a probe's filled physiography
 * protocol and gives a probe a row for a new taxon (needs a screen, e.g. Xvfb).
 */
public class PerlaStartTest {
    @TempDir
    Path dir;

    /**
     * PERLA is a singleton, so every test works on the same instance and teardown disposes what
     * each setup opened.
     */
    private final PERLA perla = PERLA.getSingleton();

    @BeforeEach
    void order() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        System.setProperty("perla8.userhome", dir.toString());
        useDatabase(dir.resolve("db"));
        ViewContext ctx = XLogin.doLogin(0, "perla", "perla");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (4711, 'Neckar'), (4712, 'Rhein')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR) values (1, 4711)");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_MST (MST_NR, EXPORT_NR, GCODE) values (10, 4711, 'N-01')");
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, M_BIOKOMPONENTE)"
                + " values (100, 1, 4711, 10, 129)");
        // Generates the probes for export 4711 from its sampling point; the tests expect two of
        // them.
        H2PerlaLosHelper.getSingleton().generateProben(ctx, 4711L, false);
        // Gives every generated probe a physiography row with a known contractor, which the
        // filled-protocol test reads back.
        SqlExecutor.executeCmd(ctx, "insert into PERLA_PHYSIOGRAFIE_FL (PN_NR, AUFTRAGNEHMER) select PN_NR, 'Büro Wasser' from PERLA_PN");
        VariableManager variables = ctx.getInstance(VariableManager.class);
        variables.createVariable("MOST_RECENT_PERLA_EXPORT");
        // Stored so that PERLA opens with export 4711 selected, as the first test checks.
        variables.setValue("MOST_RECENT_PERLA_EXPORT", "4711");
        // The setup context is closed before PERLA opens; teardown destroys PERLA's own context
        // instead.
        ctx.destroy();

        // the order view is laid out and painted as soon as it shows, before its probes are opened,
        // as the event thread may do when PERLA starts from its main thread
        AWTEventListener paintAtOnce = e -> {
            Component c = ((HierarchyEvent) e).getChanged();
            if (c instanceof ViewFrame && c.isShowing()) {
                c.validate();
                ((JComponent) c).paintImmediately(0, 0, c.getWidth(), c.getHeight());
            }
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(paintAtOnce, AWTEvent.HIERARCHY_EVENT_MASK);
        onEdt(() -> {
            perla.init().open();
            return null;
        });
        // Removed once PERLA is open, so frames shown later paint normally.
        Toolkit.getDefaultToolkit().removeAWTEventListener(paintAtOnce);
    }

    @AfterEach
    void close() throws Exception {
        // Teardown runs only when PERLA holds a context; otherwise nothing was opened that needs
        // disposing.
        if (perla.getViewContext() != null) {
            xcnf.xdev.AdminTestSupport.settle();
            onEdt(() -> {
                // The main frame is disposed on the event thread, and only after that is PERLA's
                // context destroyed.
                Global.getMainFrame().dispose();
                return null;
            });
            perla.getViewContext().destroy();
        }
        clearSettings("perla8.userhome");
    }

    /** the dialog on screen, pressed with the button of the given text */
    static String answer(String button) throws Exception {
        // Polls every 100 ms, for about 10 seconds at most, because callers raise the dialog later
        // through invokeLater; null means no dialog showed in time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            String message = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // Takes the first showing dialog, clicks the button whose label matches
                    // exactly and returns the option pane's message as text.
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = find((Container) w, JOptionPane.class);
                        find((Container) w, AbstractButton.class, button).doClick();
                        return String.valueOf(pane.getMessage());
                    }
                }
                return null;
            });
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    static <C extends Component> C find(Container c, Class<C> type, String... text) {
        // Searches depth-first: a matching child is returned before its own children are searched,
        // and null is returned if nothing in the tree matches.
        for (Component child : c.getComponents()) {
            // When a text is given, the match is cast to AbstractButton to compare its label, so a
            // text may only be passed with a button type.
            if (type.isInstance(child) && (text.length == 0 || text[0].equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            C found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ViewFrame orderFrame() {
        // The first visible ViewFrame on the desktop is taken as the order view; assertFrame then
        // checks its view name.
        for (JInternalFrame frame : perla.getWorkspaceManager().getDesktop().getAllFrames()) {
            if (frame instanceof ViewFrame && frame.isVisible()) {
                return (ViewFrame) frame;
            }
        }
        return null;
    }

    @Test
    void startsWithTheOrderViewAndTheProbesOfTheRememberedOrder() throws Exception {
        assertTrue(Global.getMainFrame().isShowing());
        assertTrue(Global.getMainFrame().getTitle().startsWith("PERLA"));
        ViewFrame orders = assertFrame();
        IViewPanel panel = orders.getViewPanel();
        // Both exports are listed, and the selected row is the remembered 4711.
        assertEquals(2, panel.getViewModel().getRowCount());
        int selected = panel.getJTable().getSelectedRow();
        assertEquals(4711L, panel.getViewModel().getValueAt(selected, panel.getViewModel().findColumn("EXPORT_NR")));

        IViewPanel probes = onEdt(() -> ((xcnf.cnfViewPackage.ViewPanel) panel).getDetailPanel("PERLA_PROBE"));
        assertNotNull(probes, "no probe detail open");
        assertEquals(2, probes.getViewModel().getRowCount());
        // A positive visible height shows that the probe table was laid out, even though the order
        // view was painted before the table opened.
        assertTrue(onEdt(() -> probes.getJTable().getVisibleRect().height) > 0, "Proben table without height");
    }

    private ViewFrame assertFrame() throws Exception {
        ViewFrame orders = onEdt(this::orderFrame);
        assertNotNull(orders, "no order view");
        assertEquals("PERLA_EXPORT", orders.getViewPanel().getViewDesc().viewName);
        return orders;
    }

    @Test
    void aFrameWithUnsavedChangesKeepsPerlaOpen() throws Exception {
        ViewFrame orders = assertFrame();
        IViewModel model = orders.getViewModel();
        onEdt(() -> {
            // Renaming export row 0 leaves the frame with unsaved changes.
            model.setValueAt("Neckar 2026", 0, model.findColumn("NAME"));
            return null;
        });
        AtomicReference<Boolean> closed = new AtomicReference<>();
        // closeAll runs later on the event thread because its question is modal and would block
        // here; its result is kept for the checks below.
        SwingUtilities.invokeLater(() -> closed.set(perla.closeAll()));
        // The button is found by UIManager's label for No, so the click works whatever the locale.
        String question = answer(UIManager.getString("OptionPane.noButtonText"));

        assertTrue(question.contains("nicht gespeichert"), question);
        // Gives closeAll up to 5 more seconds to return after the answer.
        for (int i = 0; i < 50 && closed.get() == null; i++) {
            Thread.sleep(100);
        }
        // Answering No leaves PERLA open: closeAll reports false, the frame stays and the edit is
        // kept.
        assertFalse(closed.get());
        assertFalse(orders.isClosed());
        assertEquals("Neckar 2026", model.getValueAt(0, model.findColumn("NAME")));
    }

    /** the detail of the first probe of the remembered order, opened through its link */
    private IViewPanel probeDetail(String link) throws Exception {
        ViewFrame orders = assertFrame();
        return onEdt(() -> {
            ViewPanel probes = (ViewPanel) ((ViewPanel) orders.getViewPanel()).getDetailPanel("PERLA_PROBE");
            // Selects the first probe before opening the link, so the detail shown belongs to that
            // probe.
            probes.setRowSelection(0);
            probes.openDetail(link, true);
            return probes.getDetailPanel(link);
        });
    }

    /** the form that the dialog names is a one-page PDF */
    private static void assertOnePagePdf(String message) throws Exception {
        assertTrue(message.startsWith("Das Formular wurde erstellt:"), message);
        // The path is everything after the first line break; without one, indexOf gives -1 and the
        // whole message is used.
        Path pdf = Paths.get(message.substring(message.indexOf('\n') + 1));
        assertEquals(1, new PdfReader(pdf.toString()).getNumberOfPages());
        Files.delete(pdf);
    }

    @Test
    void theBlankPhysiographyProtocolIsAOnePagePdf() throws Exception {
        // Opened later on the event thread because the confirmation dialog is modal; errors go to
        // Global.err, not to the test thread.
        SwingUtilities.invokeLater(() -> {
            try {
                perla.openBlankoFlPhysiografieprotokoll();
            } catch (Exception e) {
                Global.err(e);
            }
        });
        assertOnePagePdf(answer(UIManager.getString("OptionPane.okButtonText")));
    }

    @Test
    void theProbeMakesItsFilledPhysiographyProtocolAsPdf() throws Exception {
        IViewPanel protocol = probeDetail("PHYSIOGRAFIE_FL_XBIO");
        assertNotNull(protocol, "no protocol detail");
        IViewModel model = protocol.getViewModel();
        // The probe has exactly one protocol row, made in setup, with the contractor and the site
        // code N-01 of its sampling point.
        assertEquals(1, model.getRowCount());
        assertEquals("Büro Wasser", model.getValueAt(0, model.findColumn("AUFTRAGNEHMER")));
        assertEquals("N-01", model.getValueAt(0, model.findColumn("GCODE")));
        SwingUtilities.invokeLater(() -> {
            // Runs on the event thread after this method has moved on, so answer can wait for the
            // dialog the form button raises.
            protocol.getJTable().selectAll();
            find((Container) protocol, AbstractButton.class, "PDF-Formular...").doClick();
        });
        assertOnePagePdf(answer(UIManager.getString("OptionPane.okButtonText")));
    }

    @Test
    void newTaxonGivesTheProbeARowForTheNewTaxon() throws Exception {
        IViewPanel taxa = probeDetail("Taxaeingabe");
        IViewModel model = taxa.getViewModel();
        assertEquals(0, model.getRowCount());
        JTable probes = ((ViewPanel) assertFrame().getViewPanel()).getDetailPanel("PERLA_PROBE").getJTable();
        onEdt(() -> {
            // with two probes selected the insert is refused without an error
            probes.selectAll();
            find((Container) taxa, AbstractButton.class, "neues Taxon eingeben").doClick();
            assertEquals(0, model.getRowCount());
            // With only the first probe selected, the button adds a row.
            probes.setRowSelectionInterval(0, 0);
            find((Container) taxa, AbstractButton.class, "neues Taxon eingeben").doClick();
            return null;
        });

        assertEquals(1, model.getRowCount());
        // The new row is tied to a probe number, and its FROM_TAXA cell is editable.
        assertNotNull(model.getValueAt(0, model.findColumn("PROB_NR")));
        assertTrue(model.isCellEditable(0, model.findColumn("FROM_TAXA")));
        // Editing is already under way in FROM_TAXA; the view column is converted to a model index
        // so it can be compared with findColumn.
        assertEquals(model.findColumn("FROM_TAXA"), (int) onEdt(() -> taxa.getJTable().convertColumnIndexToModel(taxa.getJTable().getEditingColumn())));
    }
}
