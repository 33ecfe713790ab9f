/*
 * Presses the buttons of the view list on the views of a fresh database and checks their effect
 * through SQL, through files written to the temp folder, and through the frames they open. The
 * setup opens XViewFrame, whose frame every test uses, and PROJEKTDIR is cleared after each test
 * because the generate test sets it. The helpers handle the dialogs: press clicks later on the
 * event thread so a modal dialog cannot block the test, enterName fills the name dialog, answer
 * reads and closes an option pane, and close backs out of a dialog. select, set and exportPnst
 * work on the selected row of the view list.
 */
package xcnf.xdev.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.cnfViewPackage.ViewFrameGenerator;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.mainPackage.VariableManager;
import xcnf.xdev.AdminTestSupport;
import xcnf.xdev.diff.CmpViewPanel;
import xcnf.xdev.main.Environment;

/**
 * The buttons of the view list XViewFrame (CmdPanelView) and its panel (ViewPanelView), pressed
 * as a user does on views of a fresh database (needs a screen, e.g. Xvfb).
 */
public class CmdPanelViewTest extends AdminTestSupport {
    @BeforeEach
    void setUp() throws Exception {
        open("XViewFrame");
    }

    @AfterEach
    void clearProjektDir() {
        // Clears the project folder property so that it does not reach later tests.
        System.clearProperty("PROJEKTDIR");
    }

    // ------------------------------------------------------------------ helpers

    /**
     * presses the button later, so a modal dialog it opens does not block the test; of equal
     * buttons the one of the outer panel, which comes last
     */
    private static void press(Container root, String text) throws Exception {
        // Keeps the last shown button with that text; the outer panel's button comes after the
        // inner one in component order, so the outer one wins.
        AbstractButton button = onEdt(() -> {
            AbstractButton last = null;
            for (Component k : components(root, new ArrayList<>())) {
                if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()) && k.isShowing()) {
                    last = (AbstractButton) k;
                }
            }
            return last;
        });
        assertNotNull(button, "no button " + text);
        // invokeLater returns at once and the click runs afterwards, so the caller's next dialog
        // lookup has to wait for the dialog itself.
        SwingUtilities.invokeLater(button::doClick);
    }

    private void press(String text) throws Exception {
        press(frame, text);
    }

    /** types into the name dialog (ViewNameDialog) and confirms it */
    private static void enterName(String name) throws Exception {
        // The name dialog is found by its empty title, and only its first editable text field gets
        // the name.
        JDialog d = dialog("");
        onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                if (k instanceof JTextComponent && ((JTextComponent) k).isEditable()) {
                    ((JTextComponent) k).setText(name);
                    break;
                }
            }
            return null;
        });
        press(d, "OK");
    }

    /** the message of the shown option pane, which is then closed with the button */
    private static String answer(String title, String button) throws Exception {
        JDialog d = dialog(title);
        String message = onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                // Returns the message of the first option pane in the dialog as text, or null if
                // the dialog has none.
                if (k instanceof JOptionPane) {
                    return String.valueOf(((JOptionPane) k).getMessage());
                }
            }
            return null;
        });
        // The message is read before the button press closes the dialog.
        press(d, button);
        return message;
    }

    /** closes the dialog with the window's close control, as a user backing out does */
    private static void close(String title) throws Exception {
        JDialog d = dialog(title);
        onEdt(() -> {
            // WINDOW_CLOSING is the event the window's close control sends; the tests that use
            // close then check that nothing was changed.
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        settle();
    }

    private void select(String... viewNames) throws Exception {
        // Passing several names selects several rows by VIEW_NAME.
        select(frame.getViewPanel(), "VIEW_NAME", (Object[]) viewNames);
    }

    /**
     * Writes into the selected row of the view list's model on the event thread; the change stays
     * unsaved until Speichern.
     */
    private void set(String column, Object value) throws Exception {
        onEdt(() -> {
            IViewModel m = frame.getViewPanel().getViewModel();
            m.setValueAt(value, frame.getViewPanel().getJTable().getSelectedRow(), m.findColumn(column));
            return null;
        });
    }

    /** exports PERLA_PNST with the button into the file */
    private Path exportPnst(String button, String fileName) throws Exception {
        // Selects PERLA_PNST, presses the given export button and answers the file chooser with
        // the temp file; returns as soon as the file exists.
        Path file = dir.resolve(fileName);
        select("PERLA_PNST");
        press(button);
        chooseFile(file);
        await("exported", () -> Files.exists(file));
        return file;
    }

    /**
     * Counts the column rows of PERLA_PNST; several tests compare against it before and after an
     * action.
     */
    private static final String PNST_ROWS = "select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST'";

    // ------------------------------------------------------------------ panel: insert, copy, delete, rename

    @Test
    void insertRefusesAnExistingNameAndAddsTheView() throws Exception {
        press("Einfügen");
        enterName("XCNF_TAB");
        // The existing name is refused with an option pane, after which the name dialog comes up
        // again for the second try.
        assertEquals("View 'XCNF_TAB' existiert bereits", answer("Eingabe-Fehler", "OK"));
        enterName("XNeu");
        await("inserted", counts("select count(*) from XCNF_VIEW where VIEW_NAME='XNeu'", 1));
        assertEquals(1, count("select count(*) from XCNF_VIEW_CAP where VIEW_NAME='XNeu' and PROFILE_NR=0"));
        // A new view also gets an access row for profile 0 and a layout row with context * and
        // expert level 4.
        assertEquals(1, count("select count(*) from XCNF_VIEW_LAYOUT where VIEW_NAME='XNeu' and CONTEXT='*' and EXPERT_LEVEL=4"));
    }

    @Test
    void insertCopyCopiesTheMetaRowsUnderTheKopieName() throws Exception {
        select("PERLA_PNST");
        press("Kopieren");
        enterName("PERLA_PNST_KOPIE");
        // The copy must end with as many column rows as the source; count runs first, and its
        // result is the number that await waits for.
        await("copied", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST_KOPIE'", count(PNST_ROWS)));
        assertEquals(value("select VQ1 from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"),
                value("select VQ1 from XCNF_VIEW where VIEW_NAME='PERLA_PNST_KOPIE'"));
        // The copy takes over the query VQ1 but not RELEVANT_NR.
        assertNull(value("select RELEVANT_NR from XCNF_VIEW where VIEW_NAME='PERLA_PNST_KOPIE'"));
        assertEquals(1, count("select count(*) from XCNF_LINK where MASTER_VIEW='PERLA_PNST_KOPIE'"));
        assertEquals(1, count("select count(*) from XCNF_KEY where VIEW_NAME='PERLA_PNST_KOPIE'"));
    }

    @Test
    void deleteRemovesTheViewFromEveryMetaTable() throws Exception {
        select("PERLA_PNST");
        press("Löschen");
        assertEquals("Ausgewählte XCNF-View wirklich löschen?", answer("Löschen", "Löschen"));
        await("deleted", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST'", 0));
        // Each entry of ViewPanelView.TABLES gives a table and its view-name column, and none may
        // still hold PERLA_PNST; the assertion message names the table.
        for (String[] t : ViewPanelView.TABLES) {
            assertEquals(0, count("select count(*) from " + t[0] + " where " + t[1] + "='PERLA_PNST'"), t[0]);
        }
    }

    @Test
    void deleteDialogClosedKeepsTheView() throws Exception {
        select("PERLA_PNST");
        press("Löschen");
        close("Löschen");
        assertEquals(1, count("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"));
    }

    @Test
    void copyOfADiffViewAsksForTheName() throws Exception {
        // A view whose name ends in -diff is inserted and shown through Aktualisieren, and copying
        // it asks for a name like any other view.
        sql("insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VQ1) values ('PERLA_PNST-diff',1,'select 1 from dual')");
        press("Aktualisieren");
        select("PERLA_PNST-diff");
        press("Kopieren");
        enterName("PERLA_PNST_VERGLEICH");
        await("copied", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST_VERGLEICH'", 1));
    }

    @Test
    void renameFollowsTheNameInEveryMetaTableAndRefusesAnExistingOne() throws Exception {
        // The column count is taken before the rename so that the renamed view can be compared
        // with it.
        int columns = count(PNST_ROWS);
        select("PERLA_PNST");
        press("Rename");
        enterName("PERLA_MST");
        // PERLA_MST already exists, so the first name is refused.
        assertEquals("View 'PERLA_MST' existiert bereits", answer("Eingabe-Fehler", "OK"));
        enterName("PERLA_STELLE");
        await("renamed", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_STELLE'", 1));
        assertEquals(columns, count("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_STELLE'"));
        assertEquals(0, count(PNST_ROWS));
        assertEquals(1, count("select count(*) from XCNF_LINK where MASTER_VIEW='PERLA_STELLE'"));
    }

    // ------------------------------------------------------------------ command panel

    @Test
    void showOpensTheViewWithoutRowsAndDataWithItsRows() throws Exception {
        // One data row tells Show and Data apart: Show opens the view with no rows, Data opens it
        // with this row.
        sql("insert into PERLA_PNST(PNST_NR,AUFTRAG_NR,EXPORT_NR,MST_NR) values (1,1,1,1)");
        select("PERLA_PNST");
        press("Show");
        ViewFrame shown = waitFrame("PERLA_PNST");
        assertEquals(0, onEdt(() -> shown.getViewModel().getRowCount()));
        onEdt(() -> {
            // The first frame is disposed so that waitFrame can only find the frame that Data
            // opens.
            shown.dispose();
            return null;
        });
        press("Data");
        ViewFrame data = waitFrame("PERLA_PNST");
        assertEquals(1, onEdt(() -> data.getViewModel().getRowCount()));
    }

    /**
     * Polls the desktop for a visible view frame of viewName other than the view list itself; if
     * several match, the last in desktop order is returned.
     */
    private ViewFrame waitFrame(String viewName) throws Exception {
        AtomicReference<ViewFrame> found = new AtomicReference<>();
        await("frame " + viewName, () -> {
            for (javax.swing.JInternalFrame f : ViewFrame.getDesktop().getAllFrames()) {
                if (f instanceof ViewFrame && f != frame && f.isVisible()
                        && viewName.equals(((ViewFrame) f).getViewPanel().getViewDesc().viewName)) {
                    found.set((ViewFrame) f);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    void buildRebuildsTheColumnsFromAChangedQuery() throws Exception {
        // The new query has three columns, one of them computed, with no table column behind it.
        sql("update XCNF_VIEW set VQ1='select S.PNST_NR, S.PNST, cast(S.MST_NR*2 as double precision) as DOPPEL from PERLA_PNST S'"
                + " where VIEW_NAME='PERLA_PNST'");
        press("Aktualisieren");
        select("PERLA_PNST");
        press("Build");
        // Build first asks in an Achtung dialog, and OK lets it replace the column rows.
        answer("Achtung", "OK");
        await("rebuilt", counts(PNST_ROWS, 3));
        // The stored columns must follow the order of the select list, going by RS_INDEX.
        assertEquals("PNST_NR,PNST,DOPPEL", SqlExecutor.selectList(context,
                "select COLUMN_NAME from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' order by RS_INDEX", String.class)
                .stream().collect(Collectors.joining(",")));
        // PNST is expected with DATA_SIZE 200, the computed DOPPEL with no DB_COLUMN and the type
        // Double, and PNST_NR is marked NOT_NULL x.
        assertEquals("200", value("select DATA_SIZE from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST'"));
        assertNull(value("select DB_COLUMN from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='DOPPEL'"));
        assertEquals("Double", value("select DATA_TYPE from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='DOPPEL'"));
        assertEquals("x", value("select NOT_NULL from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST_NR'"));
        // Each rebuilt column gets one access row.
        assertEquals(3, count("select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='PERLA_PNST'"));
    }

    @Test
    void buildDialogClosedKeepsTheColumns() throws Exception {
        sql("update XCNF_COLUMN set COLUMN_LABEL='Eigen' where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST'");
        select("PERLA_PNST");
        press("Build");
        // Closing the Achtung dialog instead of pressing OK leaves the edited label in place.
        close("Achtung");
        assertEquals("Eigen", value("select COLUMN_LABEL from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST'"));
    }

    @Test
    void upgradeAddsNewColumnsKeepsEditedOnesAndMarksTheWhereClause() throws Exception {
        // PNST gets its own label, and the new query has three columns, NEU among them, plus a
        // where clause.
        sql("update XCNF_COLUMN set COLUMN_LABEL='Eigen' where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST'",
                "update XCNF_VIEW set VQ1='select S.PNST_NR, S.PNST, 1 as NEU from PERLA_PNST S"
                + " where S.PNST_NR > 0' where VIEW_NAME='PERLA_PNST'");
        press("Aktualisieren");
        select("PERLA_PNST");
        press("Upgrade");
        // After Upgrade the view must have exactly three column rows, with NEU at RS_INDEX 2,
        // while PNST keeps its edited label.
        await("upgraded", counts(PNST_ROWS, 3));
        assertEquals(1, count("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='NEU' and RS_INDEX=2"));
        assertEquals("Eigen", value("select COLUMN_LABEL from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='PNST'"));
        await("where", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST' and CONTAINS_WHERE='x'", 1));
    }

    @Test
    void newUpgradeMergesParentAndModifierIntoTheChild() throws Exception {
        select("PERLA_PNST");
        press("Upgrade");
        // Upgrade first gives each column of PERLA_PNST an access row, so the copy below must end
        // with the same number of access rows.
        await("access rows", counts("select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='PERLA_PNST'", count(PNST_ROWS)));
        press("Kopieren");
        enterName("PERLA_PNST_KIND");
        await("copied", counts("select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='PERLA_PNST_KIND'", count(PNST_ROWS)));
        // The child gets RELEVANT_NR 1 and is saved before the modifier view is inserted.
        select("PERLA_PNST_KIND");
        set("RELEVANT_NR", 1);
        press("Speichern");
        await("relevant", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST_KIND' and RELEVANT_NR=1", 1));
        // PERLA_PNST_MOD links the parent PERLA_PNST with the child PERLA_PNST_KIND, and the
        // parent's MST_NR label becomes Neu.
        sql("insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VQ1,PARENT_VIEW,CHILD_VIEW)"
                + " values ('PERLA_PNST_MOD',1,'select 1 from dual','PERLA_PNST','PERLA_PNST_KIND')",
                "update XCNF_COLUMN set COLUMN_LABEL='Neu' where VIEW_NAME='PERLA_PNST' and COLUMN_NAME='MST_NR'");
        select("PERLA_PNST");
        press("New upgrade");
        // New upgrade must create one modifier row per parent column and carry the parent's label
        // Neu into the child.
        await("modifier rows", counts("select count(*) from XCNF_MOD_COLUMN where VIEW_NAME='PERLA_PNST_MOD'", count(PNST_ROWS)));
        await("parent value", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST_KIND' and COLUMN_LABEL='Neu'", 1));

        // A modifier value wins over the parent's, as Anders for PNST shows, and <default> makes
        // the child's value null, as for MST_NR.
        sql("update XCNF_MOD_COLUMN set COLUMN_LABEL='Anders' where VIEW_NAME='PERLA_PNST_MOD' and COLUMN_NAME='PNST'",
                "update XCNF_MOD_COLUMN set COLUMN_LABEL='<default>' where VIEW_NAME='PERLA_PNST_MOD' and COLUMN_NAME='MST_NR'");
        press("New upgrade");
        await("modifier value", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST_KIND' and COLUMN_LABEL='Anders'", 1));
        await("reset", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST_KIND' and COLUMN_NAME='MST_NR'"
                + " and COLUMN_LABEL is null", 1));
    }

    @Test
    void generateWritesIndexAndMetaDataClassesThatCompile() throws Exception {
        Path project = Files.createDirectories(dir.resolve("project"));
        // With PROJEKTDIR at the temp folder and CLASS_PATH set to project, the sources are
        // expected under project/src/main/java.
        System.setProperty("PROJEKTDIR", dir.toString());
        VariableManager variables = context.getInstance(VariableManager.class);
        // VIEW_PATH and IX_PATH both point at the project folder.
        for (String name : new String[] { "VIEW_PATH", "IX_PATH" }) {
            variables.createVariable(name);
            variables.setValue(name, project.toString());
        }
        sql("update XCNF_VIEW set SRC_PACKAGE='gen.test', CLASS_PATH='project',"
                + " GENERATE_CONSTANTS='x', GENERATE_DESCS='x', GENERATE_DATA='x' where VIEW_NAME='PERLA_PNST'",
                "update XCNF_VIEW set GENERATE_CONSTANTS='x' where VIEW_NAME='PERLA_MST'",
                "update XCNF_COLUMN set INDEX_GENERATE='x' where VIEW_NAME='PERLA_MST' and COLUMN_NAME='GCODE'");
        press("Aktualisieren");
        select("PERLA_PNST", "PERLA_MST");
        press("Generate");
        Path src = project.resolve("src/main/java");
        Path metaData = src.resolve("gen/test/PerlaPnst.java");
        await("generated", () -> Files.exists(metaData) && Files.exists(src.resolve("index/Ix.java")));
        String text = new String(Files.readAllBytes(metaData), "UTF-8");
        // The meta data class must hold PNST as constant 4, and IxSa must set GCODE of PERLA_MST
        // to 2.
        assertTrue(text.contains("public static final int PNST = 4;"), text);
        assertTrue(Files.exists(src.resolve("gen/test/PerlaPnst.data")));
        assertTrue(new String(Files.readAllBytes(src.resolve("index/IxSa.java")), "UTF-8").contains("Ix.PerlaMst_GCODE = 2;"));
        // All generated sources are compiled against the test class path into a classes folder,
        // and a result of 0 from the compiler means no errors.
        List<String> args = new ArrayList<>(List.of("-d", dir.resolve("classes").toString(), "-cp", System.getProperty("java.class.path")));
        try (Stream<Path> files = Files.walk(src)) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
    }

    @Test
    void generateKeepsTheLastIndexLineOfAnotherViewInOrder() throws Exception {
        sql("update XCNF_VIEW set GENERATE_CONSTANTS='x' where VIEW_NAME='PERLA_MST'",
                "update XCNF_COLUMN set INDEX_GENERATE='x' where VIEW_NAME='PERLA_MST' and COLUMN_NAME='GCODE'");
        // The existing IxSa holds one line for another view, Aaa_ID, and the generator reads it as
        // its input file.
        Path old = Files.writeString(dir.resolve("IxSa.java"), "package index;\n\nimport index.Ix;\n"
                + "import xcnf.basicPackage.IIndexInitializer;\n\npublic final class IxSa implements IIndexInitializer\n{"
                + "\n  public static void init()\n  {\n    Ix.Aaa_ID = 0;\n  }\n}");
        IndexGenerate ixg = new IndexGenerate(context);
        StringWriter out = new StringWriter();
        ixg.setIxPackage("index");
        ixg.setPackage("index");
        ixg.setClassName("IxSa");
        ixg.setWriter(out);
        // Gives the generator the model of XViewFrame to read its views from.
        ixg.setModel(ViewModelGenerator.generator(context).viewName("XViewFrame").generateViewModel());
        ixg.setInputFilePath(old.toString());
        // The new line must come after the kept line, separated by a blank line, so the old
        // content stays first.
        ixg.generate(null);
        assertTrue(out.toString().contains("Ix.Aaa_ID = 0;\n\n    Ix.PerlaMst_GCODE = 2;"), out.toString());
    }

    @Test
    void exportedViewImportsBackAfterItsDeletion() throws Exception {
        int columns = count(PNST_ROWS);
        // Export, then deletion with confirmation, then Import of the same file must restore the
        // columns, the view and its link.
        Path file = exportPnst("Export", "pnst.txt");
        press("Löschen");
        answer("Löschen", "Löschen");
        await("deleted", counts(PNST_ROWS, 0));
        press("Import");
        chooseFile(file);
        await("imported", counts(PNST_ROWS, columns));
        assertEquals(1, count("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"));
        assertEquals(1, count("select count(*) from XCNF_LINK where MASTER_VIEW='PERLA_PNST'"));
    }

    @Test
    void importPlusRemembersItsOptions() throws Exception {
        int columns = count(PNST_ROWS);
        Path file = exportPnst("Export", "pnst.txt");
        press("Löschen");
        answer("Löschen", "Löschen");
        await("deleted", counts(PNST_ROWS, 0));
        // Import ++ asks for options first, and the first cell of the options table is ticked.
        press("Import ++");
        JDialog options = dialog("Import-Optionen");
        onEdt(() -> {
            for (Component k : components(options, new ArrayList<>())) {
                if (k instanceof JTable) {
                    ((JTable) k).getModel().setValueAt(Boolean.TRUE, 0, 0);
                }
            }
            return null;
        });
        press(options, "OK");
        chooseFile(file);
        await("imported", counts(PNST_ROWS, columns));
        // The choice must be stored as a parameter row of $view-import for profile 0 with the
        // value 1 0.
        await("options", counts("select count(*) from XCNF_PARAMETER where VIEW_NAME='$view-import' and NAME='options'"
                + " and CONTEXT='view-import' and PROFILE_NR=0 and VALUE='1 0'", 1));
    }

    @Test
    void xmlExportWritesTheDefinitionFile() throws Exception {
        // The XML folder is set on Environment before the export writes PERLA_PNST.xml into it.
        Environment.appXmlDir = dir.resolve("xml").toString();
        select("PERLA_PNST");
        press("XML-Export");
        Path file = dir.resolve("xml").resolve("PERLA_PNST.xml");
        await("written", () -> Files.exists(file));
        // The file is read again and again until it contains VORSCHRIFT_NR, because it can exist
        // before it is complete; a read error counts as not yet.
        await("complete", () -> {
            try {
                return new String(Files.readAllBytes(file), "UTF-8").contains("VORSCHRIFT_NR");
            } catch (Exception exc) {
                return false;
            }
        });
    }

    @Test
    void filterAndPasteButtonsFillTheTemplatesOfTheRow() throws Exception {
        select("PERLA_PNST");
        // Set filter and Set paste fill MODEL_TYPE, SEL_PANEL_TYPE and PASTE_DESC of the selected
        // row, and nothing is stored until Speichern.
        press("Set filter");
        press("Set paste");
        press("Speichern");
        await("filter", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"
                + " and MODEL_TYPE='xcnf.xfilterPackage.FilterModel' and SEL_PANEL_TYPE='xcnf.xfilterPackage.FilterPanel'"
                + " and PASTE_DESC like '<srcView>%'", 1));
        // Rem filter clears the filter fields again, which is checked after the next Speichern.
        press("Rem filter");
        press("Speichern");
        await("removed", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST' and MODEL_TYPE is null"
                + " and SEL_PANEL_TYPE is null and SEL_PANEL_PARAMS is null", 1));
    }

    @Test
    void setImportableMarksViewAndColumns() throws Exception {
        select("PERLA_PNST");
        press("Set importable");
        // Set importable is checked in the database without any Speichern.
        await("importable", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"
                + " and IMPORT_ACTION='xcnf.io.DefaultViewImportWizard' and PASTE_DESC is null", 1));
        assertEquals(count(PNST_ROWS), count("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and IMPORTABLE='x'"));
        // Afterwards the selected row must still be PERLA_PNST.
        assertEquals("PERLA_PNST", onEdt(() -> frame.getViewPanel().getViewModel().getValueAt(
                frame.getViewPanel().getJTable().getSelectedRow(), frame.getViewPanel().getViewModel().findColumn("VIEW_NAME"))),
                "the view stays selected");
    }

    @Test
    void searchReplacesTheHitInADetailView() throws Exception {
        select("PERLA_PNST");
        press("Search");
        JDialog search = dialog("Suchen und Ersetzen");
        onEdt(() -> {
            for (Component k : components(search, new ArrayList<>())) {
                // Row 0 of the search table takes the search text in column 0 and the replacement
                // in column 1.
                if (k instanceof JTable) {
                    ((JTable) k).getModel().setValueAt("Probenahmestelle", 0, 0);
                    ((JTable) k).getModel().setValueAt("Messpunkt", 0, 1);
                }
            }
            return null;
        });
        press(search, "OK");
        press(dialog(""), "Search"); // the view title "Probenahmestellen" is skipped
        press(dialog(""), "Replace"); // the column label of PNST
        await("replaced", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST' and COLUMN_LABEL='Messpunkt'", 1));
        assertEquals("Probenahmestellen", value("select VIEW_TITLE from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"));
    }

    @Test
    void xdeExportedRowsComeBackWithXdeImport() throws Exception {
        // Two data rows are exported; then one is deleted and the other changed, so the import
        // must bring back both original values.
        sql("insert into PERLA_PNST(PNST_NR,AUFTRAG_NR,EXPORT_NR,MST_NR,PNST) values (1,1,1,1,'eins'),(2,1,1,1,'zwei')");
        Path file = exportPnst("XDE-Export", "pnst.xde");
        sql("delete from PERLA_PNST where PNST_NR=2",
                "update PERLA_PNST set PNST='EINS' where PNST_NR=1");
        press("XDE-Import");
        chooseFile(file);
        await("imported", counts("select count(*) from PERLA_PNST where PNST in ('eins','zwei')", 2));
    }

    @Test
    void adjustSortRenumbersTheLinksOfTheView() throws Exception {
        // The link positions of XViewFrame are spread out; for example 0, 1, 2 become 5, 15, 25.
        sql("update XCNF_LINK set PANE_POS=PANE_POS*10+5 where MASTER_VIEW='XViewFrame'");
        select("XViewFrame");
        press("Adjust sort");
        // The having clause yields a row only when the lowest position is 0, and max - min + 1 -
        // count is 0 for consecutive positions, for example 2 - 0 + 1 - 3 = 0 for 0, 1, 2.
        await("renumbered", counts("select max(PANE_POS) - min(PANE_POS) + 1 - count(*) from XCNF_LINK where MASTER_VIEW='XViewFrame'"
                + " having min(PANE_POS)=0", 0));
    }

    @Test
    void upgradeVersionReportsViewsWhoseColumnsLeftTheQuery() throws Exception {
        // Messages are switched on so that the report appears in the Views vergleichen dialog.
        Global.suppressErrMsg = false;
        // The query keeps only PNST_NR, so AUFTRAG_NR and the other columns have left it.
        sql("update XCNF_VIEW set VQ1='select S.PNST_NR from PERLA_PNST S' where VIEW_NAME='PERLA_PNST'");
        press("Upgrade version");
        String report = answer("Views vergleichen", "OK");
        assertTrue(report.contains("PERLA_PNST: nicht in der Abfrage [AUFTRAG_NR"), report);
    }

    @Test
    void makeDiffCreatesTheDiffViewWhichComparesWithAnXdeFile() throws Exception {
        sql("insert into PERLA_PNST(PNST_NR,AUFTRAG_NR,EXPORT_NR,MST_NR,PNST) values (1,1,1,1,'eins'),(2,1,1,1,'zwei'),(3,1,1,1,'drei')");
        Path file = exportPnst("XDE-Export", "pnst.xde");
        sql("update PERLA_PNST set PNST='EINS' where PNST_NR=1",
                "delete from PERLA_PNST where PNST_NR=2");

        press("Make diff");
        await("diff view", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST-diff'"
                + " and PANEL_TYPE='xcnf.xdev.diff.CmpViewPanel' and VQ1 like '%SRC_PNST,%DST_PNST,%'", 1));
        // The diff view gets two columns for each source column, SRC_ and DST_, plus two more, one
        // of which is DIFFERENT.
        assertEquals(2 * count(PNST_ROWS) + 2, count("select count(*) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST-diff'"));
        press("Aktualisieren");
        // RELEVANT_NR is set before Upgrade, after which every column must have its own RS_INDEX.
        select("PERLA_PNST-diff");
        set("RELEVANT_NR", 1);
        press("Upgrade");
        await("indexed", counts("select count(distinct RS_INDEX) from XCNF_COLUMN where VIEW_NAME='PERLA_PNST-diff'",
                2 * count(PNST_ROWS) + 2));

        ViewFrame diff = onEdt(() -> {
            ViewFrame f = ViewFrameGenerator.generator(context).viewName("PERLA_PNST-diff").findMakeViewFrame(null, false);
            f.setVisible(true);
            return f;
        });
        assertTrue(diff.getViewPanel() instanceof CmpViewPanel);
        press(diff, "Vergleichen");
        chooseFile(file);
        // Row 1 was changed and row 2 deleted, so two rows differ, while the model holds all three
        // rows.
        assertEquals("2 Zeile(n) mit Unterschieden", answer("Vergleich", "OK"));
        IViewModel m = diff.getViewModel();
        assertEquals(3, (int) onEdt(m::getRowCount));
        // The row whose SRC_PNST is the current value EINS must have the exported eins as DST_PNST
        // and be marked DIFFERENT.
        int row = onEdt(() -> m.getRowByString("EINS", m.findColumn("SRC_PNST")));
        assertEquals("eins", onEdt(() -> m.getValueAt(row, m.findColumn("DST_PNST"))));
        assertEquals(Boolean.TRUE, onEdt(() -> m.getValueAt(row, m.findColumn("DIFFERENT"))));
    }

    @Test
    void aStoredViewWithoutRelevantNumberIsRefused() throws Exception {
        // Clearing RELEVANT_NR must colour that cell red in the base model.
        select("PERLA_PNST");
        set("RELEVANT_NR", null);
        assertEquals(java.awt.Color.red, onEdt(() -> ((ViewModel) frame.getViewModel().getBaseModel()).getTableColor(
                frame.getViewPanel().getJTable().getSelectedRow(), frame.getViewModel().findColumn("RELEVANT_NR"))));
        set("VIEW_TITLE", "geändert");
        press("Speichern");
        // The save is refused, so the title in the database stays as it was; the fixed sleep gives
        // the save time before the check.
        Thread.sleep(1500);
        assertEquals("Probenahmestellen", value("select VIEW_TITLE from XCNF_VIEW where VIEW_NAME='PERLA_PNST'"));
        set("RELEVANT_NR", 2);
        // With RELEVANT_NR 2 the same edited title is stored.
        press("Speichern");
        await("stored", counts("select count(*) from XCNF_VIEW where VIEW_NAME='PERLA_PNST' and RELEVANT_NR=2"
                + " and VIEW_TITLE='geändert'", 1));
    }
}
