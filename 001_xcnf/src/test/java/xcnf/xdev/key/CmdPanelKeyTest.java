/*
 * Tests the Keys detail of XLayoutProfile in the view list. A row inserted through the panel comes
 * with TABLE_SYN filled and can be stored. The button that reads keys from the database fails on
 * this database with a Fehler dialog and leaves the existing key rows as they were. The setup
 * opens XViewFrame, selects XLayoutProfile and opens the Keys detail that both tests use.
 */
package xcnf.xdev.key;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The key detail (XCNF_KEY under the view list): its model and initializer take the table synonym
 * from the view query; "Key(s) from DB" reads the Oracle dictionary.
 */
public class CmdPanelKeyTest extends AdminTestSupport {

    private IViewPanel keys;

    @BeforeEach
    void openKeys() throws Exception {
        open("XViewFrame");
        select(frame.getViewPanel(), "VIEW_NAME", "XLayoutProfile");
        keys = detail("Keys");
    }

    @Test
    void aNewKeyTakesItsTableSynonymFromTheQuery() throws Exception {
        press(keys, "Einfügen");
        IViewModel m = keys.getViewModel();
        // XLayoutProfile has two key rows, so the inserted row is the third, at index 2, and its
        // TABLE_SYN is expected to be P.
        await("new row", () -> m.getRowCount() == 3);
        assertEquals("P", onEdt(() -> m.getValueAt(2, m.findColumn("TABLE_SYN"))));
        onEdt(() -> {
            // The cell is set to * here, yet the stored row is expected with TABLE_SYN P, so
            // saving must replace the star with the synonym taken from the query.
            m.setValueAt("*", 2, m.findColumn("TABLE_SYN"));
            m.setValueAt("P_NAME", 2, m.findColumn("COLUMN_SYN"));
            m.setValueAt("P_NAME", 2, m.findColumn("DB_COLUMN"));
            return null;
        });
        press(keys, "Speichern");
        await("stored", counts("select count(*) from XCNF_KEY where VIEW_NAME='XLayoutProfile' and TABLE_SYN='P'"
                + " and COLUMN_SYN='P_NAME'", 1));
    }

    @Test
    void keysFromDbNeedsTheOracleDictionaryAndKeepsTheKeys() throws Exception {
        // Messages are switched on so that the failure appears as a Fehler dialog whose text the
        // test can read.
        Global.suppressErrMsg = false;
        press(keys, "Key(s) from DB");
        JDialog error = dialog("Fehler");
        String message = onEdt(() -> {
            for (Component k : components(error, new ArrayList<>())) {
                if (k instanceof JOptionPane) {
                    return String.valueOf(((JOptionPane) k).getMessage());
                }
            }
            return null;
        });
        // The dialog is closed before the assertions, so a failing assertion does not leave a
        // modal dialog open.
        press(error, "OK");
        assertTrue(message.startsWith("can't get keys from DB"), message);
        // Both the panel and the table must still hold the two key rows, so the failed read has
        // removed nothing.
        assertEquals(2, (int) onEdt(() -> keys.getViewModel().getRowCount()));
        assertEquals(2, count("select count(*) from XCNF_KEY where VIEW_NAME='XLayoutProfile'"));
    }
}
