/*
 * Tests drive the key-list admin view through its buttons. The setup opens the view, sends every
 * list's generated source to a temp src folder in package gen.kl, marks only XSL_TTYPES for bulk
 * generation, refreshes and selects SLI_ProfileType. The generate helper presses Generate, waits
 * for the single written file, compiles it with the system compiler against the test class path
 * and loads it through a child class loader, so a test can call the new IKeyList directly. The
 * tests check the generated values, row width for a view with a date column, that Generate all
 * writes only marked lists, and that Open shows the list's view.
 */
package xcnf.xdev.keylist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JInternalFrame;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewPanel;
import xcnf.cnfViewPackage.ViewFrame;
import xcnf.keyListPackage.IntKeyList;
import xcnf.xdev.AdminTestSupport;

/**
 * The key-list view XCNF_KEYLIST: Open, and Generate / Generate all of key-list classes.
 */
public class CmdPanelKeyListTest extends AdminTestSupport {

    private IViewPanel lists;
    private Path src;

    @BeforeEach
    void openKeyLists() throws Exception {
        open("XCNF_KEYLIST");
        // The folder must equal CLASS_PATH plus SRC_PACKAGE set below (src and gen.kl give
        // src/gen/kl), because the helper and the waits look for the written file here.
        src = Files.createDirectories(dir.resolve("src/gen/kl"));
        // The first update has no where clause, so it applies to every key-list row; the second
        // marks only XSL_TTYPES, which the Generate all test depends on.
        sql("update XCNF_KEYLIST set CLASS_PATH='" + dir.resolve("src") + "', SRC_PACKAGE='gen.kl'",
                "update XCNF_KEYLIST set GENERATE='x' where SL_NAME='XSL_TTYPES'");
        lists = frame.getViewPanel();
        // Refreshing makes the panel reload the rows changed by SQL, and the pause comes before a
        // row is selected.
        press(lists, "Aktualisieren");
        Thread.sleep(500);
        select(lists, "SL_NAME", "SLI_ProfileType");
    }

    /** presses Generate, then compiles the one class written and makes an instance of it */
    private IKeyList generate() throws Exception {
        press(lists, "Generate");
        // The source folder starts empty in each test, so a count of one means the generated class
        // has been written.
        await("written", () -> src.toFile().list().length == 1);
        File file = src.toFile().listFiles()[0];
        // Exit code 0 means the file compiled; the classes go to a separate folder that the loader
        // below reads.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(),
                "-cp", System.getProperty("java.class.path"), file.getPath()));
        // The test's own loader is the parent, so IKeyList resolves to the same interface and the
        // cast works; the loader is closed once the instance exists.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL() }, getClass().getClassLoader())) {
            // The class name comes from the file name without .java; for example, Foo.java loads
            // gen.kl.Foo.
            return (IKeyList) loader.loadClass("gen.kl." + file.getName().replace(".java", "")).getDeclaredConstructor().newInstance();
        }
    }

    @Test
    void generateWritesAKeyListClassThatCompilesAndAnswers() throws Exception {
        IKeyList list = generate();
        assertEquals("layout", list.getValue(2));
        assertArrayEquals(new Object[] { 1, 2 }, list.getKeys());
    }

    @Test
    void otherColumnOfADateKeepsTheRowInLineWithTheDescriptors() throws Exception {
        // ZDATES returns four columns, the third a date (SQL type 91) and the fourth APP_ID + 5,
        // while the key list uses only APP_ID and APP_NAME.
        sql("insert into XCNF_VIEW (VIEW_NAME, VQ1, RELEVANT_NR) values ('ZDATES',"
                + " 'select A.APP_ID, A.APP_NAME, current_date D, A.APP_ID + 5 N from XCNF_APPLICATION A', 1)",
                "insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, RS_INDEX, DATA_TYPE, SQL_TYPE) values ('ZDATES', 'APP_ID', 0, 'Integer', 4),"
                + " ('ZDATES', 'APP_NAME', 1, 'String', 12), ('ZDATES', 'D', 2, 'Date', 91), ('ZDATES', 'N', 3, 'Integer', 4)",
                "insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN, CLASS_PATH, SRC_PACKAGE)"
                + " values ('ZDATES', 'ZDATES', 'APP_ID', 'APP_NAME', '" + dir.resolve("src") + "', 'gen.kl')");
        press(lists, "Aktualisieren");
        Thread.sleep(500);
        select(lists, "SL_NAME", "ZDATES");
        IKeyList list = generate();
        // The private myData field is declared on IntKeyList, so reading it needs the generated
        // list to be an IntKeyList.
        Field data = IntKeyList.class.getDeclaredField("myData");
        data.setAccessible(true);
        Object[] row = ((Object[][]) data.get(list))[0];
        // The row keeps all four columns and the date does not shift them: N is APP_ID + 5, so 5
        // at index 3 belongs to the row whose APP_ID is 0.
        assertEquals(4, row.length);
        assertEquals(5, row[3]);
    }

    @Test
    void generateAllWritesOnlyTheMarkedLists() throws Exception {
        press(lists, "Generate all");
        await("written", () -> src.toFile().list().length == 1);
        // After the first file appears, the pause and the second count make sure no later file
        // follows.
        Thread.sleep(500);
        assertEquals(1, src.toFile().list().length);
        // The single file written must not be one whose name starts with Sli.
        assertFalse(src.toFile().list()[0].startsWith("Sli"));
    }

    @Test
    void openShowsTheViewOfTheList() throws Exception {
        press(lists, "Open");
        await("opened", () -> {
            // Scans the desktop for a ViewFrame other than the test's own frame that shows
            // SLI_ProfileType; the wait ends once its model holds two rows, matching the keys 1
            // and 2 seen above.
            for (JInternalFrame f : ViewFrame.getDesktop().getAllFrames()) {
                if (f != frame && f instanceof ViewFrame
                        && "SLI_ProfileType".equals(((ViewFrame) f).getViewPanel().getViewDesc().viewName)) {
                    return ((ViewFrame) f).getViewModel().getRowCount() == 2;
                }
            }
            return false;
        });
    }
}
