/*
 * Tests drive the view-usage panel: they open XCNF_VIEW_INFO, select rows, press the search
 * buttons and read the panel's model. cell runs cellNow through onEdt; cellNow finds a row by the
 * view name in column 0 and a column by its name. Menu and Code search a chosen file or folder for
 * the selected view name and fill MENU_INFO and CODE_INFO, and Speichern writes the results to
 * XCNF_VIEW. Keylist, Lov, Link, Other and BDO search the stored definitions.
 */
package xcnf.xdev.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The view-usage view XCNF_VIEW_INFO (CmdPanelInfo): where a view is named.
 */
public class CmdPanelInfoTest extends AdminTestSupport {

    private IViewPanel info;

    @BeforeEach
    void openInfo() throws Exception {
        open("XCNF_VIEW_INFO");
        info = frame.getViewPanel();
    }

    private Object cell(String view, String column) throws Exception {
        // Goes through onEdt so that the model is read through that helper rather than straight
        // from the test thread.
        return onEdt(() -> cellNow(view, column));
    }

    private Object cellNow(String view, String column) {
        IViewModel m = info.getViewModel();
        return m.getValueAt(m.getRowByString(view, 0), m.findColumn(column));
    }

    @Test
    void menuAndCodeFindTheViewInFiles() throws Exception {
        // The menu file names XButton on its second line.
        Path menu = Files.write(dir.resolve("menu.xml"), "<menu>\n  <item view=\"XButton\"/>\n</menu>\n".getBytes("UTF-8"));
        Path src = Files.createDirectories(dir.resolve("src/a"));
        Files.write(src.resolve("Foo.java"), "package a;\nclass Foo { String v = \"XButton\"; }\n".getBytes("UTF-8"));
        select(info, "VIEW_NAME", "XButton");
        press(info, "Menu");
        chooseFile(menu);
        // MENU_INFO holds the line number, a colon and the matching line, with its double quotes
        // shown as single quotes.
        await("menu", () -> "2: <item view='XButton'/>".equals(info.getViewModel().getValueAt(
                info.getJTable().getSelectedRow(), XcnfViewInfo.MENU_INFO)));
        press(info, "Code");
        chooseFile(dir.resolve("src"));
        // The code search reports the class a.Foo for the file a/Foo.java under the chosen src
        // folder.
        await("code", () -> "a.Foo".equals(info.getViewModel().getValueAt(info.getJTable().getSelectedRow(), XcnfViewInfo.CODE_INFO)));
        press(info, "Speichern");
        // Saving must store both flags, RELEVANT_NR 1 and the class found for the XButton row, so
        // exactly one row matches.
        await("stored", counts("select count(*) from XCNF_VIEW where VIEW_NAME='XButton' and MENU_VIEW=1 and CODE_VIEW=1"
                + " and RELEVANT_NR=1 and CODE_INFO='a.Foo'", 1));
    }

    @Test
    void menuSearchesTheJavaFilesOfAChosenDirectory() throws Exception {
        Path src = Files.createDirectories(dir.resolve("menu/a"));
        Files.write(src.resolve("Menu.java"), "package a;\nclass Menu { String v = \"XButton\"; }\n".getBytes("UTF-8"));
        select(info, "VIEW_NAME", "XButton");
        press(info, "Menu");
        chooseFile(dir.resolve("menu"));
        await("menu", () -> "2: class Menu { String v = 'XButton'; }".equals(info.getViewModel().getValueAt(
                info.getJTable().getSelectedRow(), XcnfViewInfo.MENU_INFO)));
    }

    @Test
    void keylistLovLinkAndOtherFindTheViewInTheDefinitions() throws Exception {
        // XButton's APP_NAME gets a LovEditor whose parameters name XApplication, and XViewFrame
        // is marked as a menu view.
        sql("update XCNF_COLUMN set EDITOR_TYPE='xcnf.editorPackage.LovEditor', EDITOR_PARAMS='XApplication APP_NAME APP_NAME'"
                + " where VIEW_NAME='XButton' and COLUMN_NAME='APP_NAME'", "update XCNF_VIEW set MENU_VIEW=1 where VIEW_NAME='XViewFrame'");
        press(info, "Aktualisieren");
        Thread.sleep(500);
        // Three rows are selected so that one run of the buttons sets the result columns for each
        // of them.
        select(info, "VIEW_NAME", "XApplication", "SLI_ProfileType", "XCNF_COLUMN");
        for (String button : new String[] { "Keylist", "Lov", "Link", "Other", "BDO" }) {
            press(info, button);
        }
        // Waits on XApplication's OTHER_VIEW before reading the remaining cells.
        await("other", () -> Boolean.TRUE.equals(cellNow("XApplication", "OTHER_VIEW")));
        assertEquals(Boolean.TRUE, cell("SLI_ProfileType", "KEYLIST_VIEW"));
        assertEquals(Boolean.FALSE, cell("XApplication", "KEYLIST_VIEW"));
        // LOV_INFO names the column that uses the view, XButton.APP_NAME, taken from the editor
        // parameters set above.
        assertEquals("XButton.APP_NAME", cell("XApplication", "LOV_INFO"));
        assertEquals(Boolean.TRUE, cell("XCNF_COLUMN", "LINK_VIEW"));
        assertEquals(Boolean.FALSE, cell("SLI_ProfileType", "LINK_VIEW"));
        // OTHER_INFO reports the meta column that names XApplication, EDITOR_PARAMS, and the view
        // that holds it, XButton.
        assertTrue(String.valueOf(cell("XApplication", "OTHER_INFO")).contains("meta column: EDITOR_PARAMS\nrelevant view: XButton"));
        assertEquals(Boolean.FALSE, cell("XApplication", "BDO_VIEW"));
    }
}
