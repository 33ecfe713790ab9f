package xcnf.xdev.keylist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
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
        // The output folder is CLASS_PATH plus SRC_PACKAGE as a path, so it holds only the classes
        // this test writes and can be counted.
        src = Files.createDirectories(dir.resolve("src/gen/kl"));
        // Only XSL_TTYPES is marked for generation, which is what Generate all has to honour.
        sql("update XCNF_KEYLIST set CLASS_PATH='" + dir.resolve("src") + "', SRC_PACKAGE='gen.kl'",
                "update XCNF_KEYLIST set GENERATE='x' where SL_NAME='XSL_TTYPES'");
        lists = frame.getViewPanel();
        // The refresh shows the updated rows; nothing signals its end, so a fixed pause follows.
        press(lists, "Aktualisieren");
        Thread.sleep(500);
        select(lists, "SL_NAME", "SLI_ProfileType");
    }

    @Test
    void generateWritesAKeyListClassThatCompilesAndAnswers() throws Exception {
        press(lists, "Generate");
        await("written", () -> src.toFile().list().length == 1);
        File file = src.toFile().listFiles()[0];
        // Compiled against the test class path so the generated class finds IKeyList; 0 means no
        // compile errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(),
                "-cp", System.getProperty("java.class.path"), file.getPath()));
        // The test's loader is the parent, so IKeyList in the loaded class is the same type the
        // cast uses.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { dir.resolve("classes").toUri().toURL() }, getClass().getClassLoader())) {
            // The class name is taken from the written file, since the test does not fix it.
            IKeyList list = (IKeyList) loader.loadClass("gen.kl." + file.getName().replace(".java", ""))
                    .getDeclaredConstructor().newInstance();
            // SLI_ProfileType maps key 2 to "layout" and has exactly the keys 1 and 2, in this
            // order.
            assertEquals("layout", list.getValue(2));
            assertArrayEquals(new Object[] { 1, 2 }, list.getKeys());
        }
    }

    @Test
    void generateAllWritesOnlyTheMarkedLists() throws Exception {
        press(lists, "Generate all");
        await("written", () -> src.toFile().list().length == 1);
        // After the first file, a further pause and count, so a second list written late still
        // fails the test.
        Thread.sleep(500);
        assertEquals(1, src.toFile().list().length);
        // The one file must not start with "Sli": the selected list is not what Generate all
        // writes.
        assertFalse(src.toFile().list()[0].startsWith("Sli"));
    }

    @Test
    void openShowsTheViewOfTheList() throws Exception {
        press(lists, "Open");
        await("opened", () -> {
            for (JInternalFrame f : ViewFrame.getDesktop().getAllFrames()) {
                // Skips the key-list frame itself; the view opened for the list must show its two
                // rows.
                if (f != frame && f instanceof ViewFrame
                        && "SLI_ProfileType".equals(((ViewFrame) f).getViewPanel().getViewDesc().viewName)) {
                    return ((ViewFrame) f).getViewModel().getRowCount() == 2;
                }
            }
            return false;
        });
    }
}
