/*
 * Drives the column detail of the view list through its command buttons and checks the stored
 * XCNF_COLUMN rows with SQL. Every test works on the TYPE row of view XLayoutProfile, which the
 * setup selects after opening XViewFrame and its Columns detail. A test presses a button, confirms
 * or cancels the pick dialog it opens, presses Speichern, and then waits until the database shows
 * the expected row.
 */
package xcnf.xdev.column;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The buttons of the column detail (XCNF_COLUMN under the view list), pressed as a user does.
 */
public class CmdPanelColumnTest extends AdminTestSupport {

    /**
     * The Columns detail that the setup opens; every test presses its buttons and reads its model.
     */
    private IViewPanel columns;

    @BeforeEach
    void openColumns() throws Exception {
        open("XViewFrame");
        select(frame.getViewPanel(), "VIEW_NAME", "XLayoutProfile");
        columns = detail("Columns");
        select(columns, "COLUMN_NAME", "TYPE");
    }

    /**
     * Reads one field of the TYPE row of XLayoutProfile. The name goes into the select list as it
     * is, so it must be a plain column name.
     */
    private String column(String name) throws Exception {
        return value("select " + name + " from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='TYPE'");
    }

    private void save() throws Exception {
        press(columns, "Speichern");
    }

    @Test
    void setKeylistTakesTheTypeOfTheKeyColumnAndCancelChangesNothing() throws Exception {
        press(columns, "Set keylist");
        pick("Abbrechen", "SL_NAME", "SLI_ProfileType");
        // After the cancelled pick, the short sleep gives any late change time to arrive before
        // the check that the DATA_TYPE cell of the selected row is still unmodified.
        Thread.sleep(300);
        assertEquals(false, onEdt(() -> columns.getViewModel().isModified(columns.getJTable().getSelectedRow(),
                columns.getViewModel().findColumn("DATA_TYPE"))));
        press(columns, "Set keylist");
        // Confirming the same key list must set DATA_TYPE, TYPE_PARAMS, EDITOR_PARAMS and the key
        // list editor class, and all of them must be stored in one saved row.
        pick("OK", "SL_NAME", "SLI_ProfileType");
        save();
        await("keylist", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='TYPE'"
                + " and DATA_TYPE='KeyList' and TYPE_PARAMS='SLI_ProfileType' and EDITOR_PARAMS='SLI_ProfileType'"
                + " and EDITOR_TYPE='xcnf.keyListPackage.KeyListEditor'", 1));
    }

    @Test
    void setTreelistAndSetEditorFillTheEditor() throws Exception {
        press(columns, "Set treelist");
        pick("OK", "SL_NAME", "SLI_ProfileType");
        save();
        await("tree", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='TYPE'"
                + " and DATA_TYPE='TreeList' and EDITOR_TYPE='xcnf.editorPackage.TreeEditor'", 1));
        // The tree editor params are the list name followed by placeholders for the parent column,
        // width and height, with two spaces after the name.
        assertEquals("SLI_ProfileType  <parentColumn> <width> <height>", column("EDITOR_PARAMS"));
        // Set editor then replaces both the editor class and its params template, as the following
        // wait checks.
        press(columns, "Set editor");
        pick("OK", "EDITOR_TYPE", "xcnf.editorPackage.LovEditor");
        save();
        await("editor", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='TYPE'"
                + " and EDITOR_TYPE='xcnf.editorPackage.LovEditor' and EDITOR_PARAMS='<lovView> <lovColumn> <column>'", 1));
    }

    @Test
    void copyFromViewTakesTheColumnOfTheSameName() throws Exception {
        press(columns, "Copy from view");
        pick("OK", "VIEW_NAME", "XCNF_PROFILE");
        save();
        await("copied", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='TYPE'"
                + " and DATA_TYPE='KeyList' and EDITOR_TYPE='xcnf.keyListPackage.KeyListEditor'", 1));
    }

    @Test
    void renameFollowsTheColumnIntoKeysAndCaps() throws Exception {
        // A caption row for TYPE is added first, so the rename can be seen to reach
        // XCNF_COLUMN_CAP as well.
        sql("insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR) values ('XLayoutProfile','TYPE',0)");
        press(columns, "Rename");
        // The rename dialog has an empty title, and every editable text field in it gets the new
        // name ART.
        JDialog d = dialog("");
        onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                if (k instanceof JTextComponent && ((JTextComponent) k).isEditable()) {
                    ((JTextComponent) k).setText("ART");
                }
            }
            return null;
        });
        press(d, "OK");
        await("renamed", counts("select count(*) from XCNF_COLUMN where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='ART'", 1));
        // After the rename, a key row of XLayoutProfile with COLUMN_SYN ART must exist, so the
        // rename also reaches XCNF_KEY.
        assertEquals(1, count("select count(*) from XCNF_KEY where VIEW_NAME='XLayoutProfile' and COLUMN_SYN='ART'"));
        assertEquals(1, count("select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='XLayoutProfile' and COLUMN_NAME='ART'"));
    }
}
