/*
 * Each test is skipped without a screen. Otherwise it logs in on a new database and builds a
 * desktop frame on the event thread, then opens admin views through ViewFrameGenerator. It drives
 * them with onEdt so Swing is touched only on the event thread, and checks the results in the
 * model or with SQL. Commands that open a modal dialog are posted with invokeLater, which leaves
 * the test thread free to find the dialog by its title and answer it. tearDown disposes the frame,
 * destroys the context and resets the error-message flag and the settings.
 */
package xcnf.cnfViewPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.desktopFrame;
import static xcnf.xdev.AdminTestSupport.dialog;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.editorPackage.LovEditor;
import xcnf.keyListPackage.KeyListEditor;

/**
* The admin view XCNF_PROFILE opens in a frame on the desktop and is worked with there (needs a
* screen, e.g. Xvfb).
*/
public class ViewFrameTest {
    @TempDir
    Path dir;

    private ViewContext context;
    private JFrame mainFrame;

    @BeforeEach
    void setUp() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
        useDatabase(dir.resolve("db"));
        context = XLogin.doLogin(0, "perla", "perla");
        mainFrame = onEdt(() -> desktopFrame(1200, 900));
    }

    @AfterEach
    void tearDown() throws Exception {
        // When the screen assumption stops setUp, no context exists and there is nothing to
        // dispose.
        if (context != null) {
            xcnf.xdev.AdminTestSupport.settle();
            onEdt(() -> {
                mainFrame.dispose();
                return null;
            });
            context.destroy();
        }
        Global.suppressErrMsg = false;
        clearSettings();
    }

    private int profiles(String name) throws Exception {
        // Counts the rows whose P_NAME is exactly this name.
        return SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_PROFILE where P_NAME='" + name + "'",
                Integer.class);
    }

    private ViewFrame open() throws Exception {
        return onEdt(() -> {
            // Looks up or makes the XCNF_PROFILE frame and shows it; a second call for the same
            // view returns this same frame, as the first test asserts.
            ViewFrame f = ViewFrameGenerator.generator(context).viewName("XCNF_PROFILE").findMakeViewFrame(null, false);
            f.setVisible(true);
            return f;
        });
    }

    @Test
    void profileIsInsertedEditedThroughKeyListCommittedAndDeleted() throws Exception {
        Global.suppressErrMsg = true;
        ViewFrame frame = open();
        ViewPanel panel = (ViewPanel) frame.getViewPanel();
        assertSame(frame, onEdt(() -> ViewFrameGenerator.generator(context).viewName("XCNF_PROFILE").findMakeViewFrame(null, false)));
        assertTrue(frame.getParent() instanceof JDesktopPane);
        assertTrue(((XTabbedPane) panel.getXTabbedPane()).getTabbedPane().getTabCount() > 0);
        assertNotNull(panel.getCmdPanel());
        IViewModel model = panel.getViewModel();
        JTable table = panel.getJTable();

        onEdt(() -> {
            // doInsert returns the index of the new row, which the setValueAt calls then fill.
            int row = panel.doInsert();
            model.setValueAt(7, row, model.findColumn("PROFILE_NR"));
            model.setValueAt("Testprofil", row, model.findColumn("P_NAME"));
            // editCellAt takes a view column while findColumn gives the model index, so the TYPE
            // column is converted first.
            int typeColumn = table.convertColumnIndexToView(model.findColumn("TYPE"));
            assertTrue(table.editCellAt(row, typeColumn));
            assertTrue(table.getCellEditor() instanceof KeyListEditor);
            JComboBox<?> box = (JComboBox<?>) table.getEditorComponent();
            // Choosing entry 1 of the key list stores TYPE 1, which the query after the commit
            // checks.
            box.setSelectedIndex(1);
            // Ending the edit writes the chosen value into the model before doCommit runs.
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
            panel.doCommit();
            return null;
        });
        assertEquals(1, profiles("Testprofil"));
        assertEquals(1, (int) SqlExecutor.selectSingleValue(context, "select TYPE from XCNF_PROFILE where P_NAME='Testprofil'",
                Integer.class));

        IViewPanel detail = onEdt(() -> {
            panel.setRowSelection(0);
            // The Access detail follows the selected master row: for row 0 it has rows, and for
            // the new Testprofil profile it has none.
            panel.openDetail("Access", true);
            return panel.getDetailPanel("Access");
        });
        assertNotNull(detail);
        assertTrue(detail.getViewModel().getRowCount() > 0);
        onEdt(() -> {
            panel.setRowSelection(model.getRowByString("Testprofil", model.findColumn("P_NAME")));
            return null;
        });
        assertEquals(0, detail.getViewModel().getRowCount());

        onEdt(() -> {
            // Deleting the selected Testprofil row and committing removes it from the table again.
            panel.doDelete(false);
            panel.doCommit();
            return null;
        });
        assertEquals(0, profiles("Testprofil"));
    }

    @Test
    void emptyRequiredFieldIsRefusedWithMessage() throws Exception {
        // With error messages on, the refused commit shows a "Fehler" dialog that the test reads
        // and hides.
        Global.suppressErrMsg = false;
        ViewFrame frame = open();
        ViewPanel panel = (ViewPanel) frame.getViewPanel();
        IViewModel model = panel.getViewModel();
        onEdt(() -> {
            int row = panel.doInsert();
            model.setValueAt(8, row, model.findColumn("PROFILE_NR"));
            model.setValueAt("Ohne Typ", row, model.findColumn("P_NAME"));
            return null;
        });
        // TYPE is left unset, and the commit is expected to refuse that with the message checked
        // below and write no profile 8.
        SwingUtilities.invokeLater(panel::doCommit);
        JDialog shown = dialog("Fehler");
        String message = onEdt(() -> {
            JOptionPane pane = (JOptionPane) shown.getContentPane().getComponent(0);
            String text = String.valueOf(pane.getMessage());
            shown.setVisible(false);
            return text;
        });
        assertTrue(message.contains("darf nicht leer sein"), message);
        assertEquals(0, (int) SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_PROFILE where PROFILE_NR=8",
                Integer.class));
    }

    @Test
    void closingWithAnUnsavedDetailRowAsksFirst() throws Exception {
        Global.suppressErrMsg = true;
        ViewFrame frame = onEdt(() -> {
            ViewFrame f = ViewFrameGenerator.generator(context).viewName("XApplication").findMakeViewFrame(null, false);
            f.setVisible(true);
            ViewPanel panel = (ViewPanel) f.getViewPanel();
            panel.setRowSelection(0);
            panel.openDetail("Buttons", true);
            // The unsaved row in the Buttons detail of XApplication's first row makes closing the
            // frame ask first.
            assertTrue(((ViewPanel) panel.getDetailPanel("Buttons")).doInsert() >= 0);
            return f;
        });
        // setClosed runs later on the event thread because it opens the "Schließen" question that
        // the test thread then answers.
        SwingUtilities.invokeLater(() -> {
            try {
                frame.setClosed(true);
            } catch (java.beans.PropertyVetoException vetoed) {
                // "Nein": the frame stays
            }
        });
        JDialog shown = dialog("Schließen");
        onEdt(() -> {
            ((JOptionPane) shown.getContentPane().getComponent(0)).setValue(JOptionPane.NO_OPTION);
            return null;
        });
        // Gives a close that went ahead anyway time to finish before the test checks that the
        // frame is still open.
        Thread.sleep(300);
        assertTrue(!onEdt(frame::isClosed));
    }

    @Test
    void lovEditorCopiesTheChosenRow() throws Exception {
        Global.suppressErrMsg = true;
        ViewFrame frame = onEdt(() -> {
            // Before the frame is built, the VIEW_NAME column of XButton is switched to a
            // LovEditor reading from XViewName.
            ViewFrameGenerator g = ViewFrameGenerator.generator(context).viewName("XButton").viewModifier(vd -> {
                for (xcnf.basicPackage.AbstractColumnDesc cd : vd.cd) {
                    if (cd.columnName.equals("VIEW_NAME")) {
                        cd.editorType = LovEditor.class.getName();
                        cd.editorParams = "XViewName VIEW_NAME VIEW_NAME VIEW_TITLE BUTTON_LABEL";
                    }
                }
            });
            ViewFrame f = g.findMakeViewFrame(null, false);
            f.setVisible(true);
            return f;
        });
        ViewPanel panel = (ViewPanel) frame.getViewPanel();
        IViewModel model = panel.getViewModel();
        int row = model.getRowByString("Profile", model.findColumn("BUTTON_LABEL"));
        LovEditor editor = onEdt(() -> {
            JTable table = panel.getJTable();
            table.editCellAt(row, table.convertColumnIndexToView(model.findColumn("VIEW_NAME")));
            return (LovEditor) table.getCellEditor();
        });
        // Polls at most 100 times, 100 ms apart, so for about ten seconds, until the list's panel
        // is showing.
        for (int i = 0; i < 100 && onEdt(() -> editor.getLovPanel() == null || !editor.getLovPanel().getComp().isShowing()); i++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            IViewModel lov = editor.getLovPanel().getViewModel();
            editor.getLovPanel().setRowSelection(lov.getRowByString("XCNF_TAB", lov.findColumn("VIEW_NAME")));
            // OK copies the chosen row: VIEW_NAME and BUTTON_LABEL of the edited row both become
            // XCNF_TAB.
            return editor.getLovCmdPanel().doOK();
        });
        assertEquals("XCNF_TAB", onEdt(() -> model.getValueAt(row, model.findColumn("VIEW_NAME"))));
        assertEquals("XCNF_TAB", onEdt(() -> model.getValueAt(row, model.findColumn("BUTTON_LABEL"))));
    }

    /** @return the mask field of the model column */
    private static JTable maskField(Container c, int column) {
        // Searches the component tree depth first and returns the first ModelRowTable whose column
        // 0 shows the given model column, or null when none does.
        for (Component child : c.getComponents()) {
            if (child instanceof ModelRowTable && ((ModelRowTable) child).getModelColumn(0) == column) {
                return (JTable) child;
            }
            JTable found = child instanceof Container ? maskField((Container) child, column) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void refusedMaskEditIsNotWrittenIntoTheNextRow() throws Exception {
        Global.suppressErrMsg = true;
        ViewPanel panel = (ViewPanel) open().getViewPanel();
        IViewModel model = panel.getViewModel();
        int nr = model.findColumn("PROFILE_NR");
        int next = onEdt(() -> {
            panel.setRowSelection(0);
            JTable field = maskField(panel.getXTabbedPane(), nr);
            // Edits row 0's profile number in its mask field and types "x", which is not a number.
            assertTrue(field.editCellAt(0, 0));
            JTextField text = (JTextField) field.getEditorComponent();
            text.setText("x");
            panel.setRowSelection(1);
            // the user corrects the number after choosing the other row
            text.setText("99");
            // After moving to row 1, the late "99" must not land in that row; stopEditing still
            // reports true.
            assertTrue(panel.stopEditing());
            // Maps row 1 of the table to its model row, since sorting can make the two differ.
            return panel.getJTable().convertRowIndexToModel(1);
        });
        // The next row keeps its number 0.
        assertEquals(0, onEdt(() -> model.getValueAt(next, nr)));
    }
}
