/*
 * Sets up a key list view XSL_TREE over an inline values table whose OBER column holds parent
 * keys. The PANE_POS column of the XButton view is then made a TreeList edited by a TreeEditor.
 * The test edits that cell in the Buttons detail of the Admin application, picks a node in the
 * JTree of the dialog that opens, and checks which key stays stored after OK and after Abbrechen.
 * The helpers open, sql, dialog, press, await, detail, select and onEdt come from
 * AdminTestSupport.
 */
package xcnf.editorPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * A tree-list column (Set treelist of the admin tool): its key is picked in the tree of the key list.
 */
public class TreeEditorTest extends AdminTestSupport {

    /** picks the node in the tree and gives the text of its parent node */
    private String choose(IViewPanel panel, String node, String button) throws Exception {
        // Editing the cell in the first row opens the tree dialog, which dialog("XSL_TREE") then
        // looks up.
        onEdt(() -> {
            JTable t = panel.getJTable();
            // findColumn gives a model index, and editCellAt needs the view index, because the
            // table can show its columns in another order.
            int c = t.convertColumnIndexToView(panel.getViewModel().findColumn("PANE_POS"));
            return t.editCellAt(0, c);
        });
        JDialog d = dialog("XSL_TREE");
        String parent = onEdt(() -> {
            for (Component k : components(d, new ArrayList<>())) {
                if (k instanceof JTree) {
                    JTree tree = (JTree) k;
                    // getRowCount counts only the rows the tree shows. setSelectionRow replaces
                    // the selection, so if several rows match the node text, the last one stays
                    // selected.
                    for (int i = 0; i < tree.getRowCount(); i++) {
                        if (node.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                            tree.setSelectionRow(i);
                        }
                    }
                    // The parent node's text is read on the EDT before the button closes the
                    // dialog.
                    return String.valueOf(tree.getSelectionPath().getParentPath().getLastPathComponent());
                }
            }
            // Returned only when the dialog holds no JTree.
            return null;
        });
        press(d, button);
        // Waits until the dialog is gone, so the caller reads the value only after the edit has
        // ended.
        await("closed", () -> !d.isShowing());
        return parent;
    }

    @Test
    void theKeyIsPickedInTheTreeUnderItsParentAndAbbrechenKeepsIt() throws Exception {
        open("XApplication");
        // The inline table has three keys: 1 Wasser with no parent, and 2 Fluss and 3 See, both
        // under key 1.
        sql("insert into XCNF_VIEW(VIEW_NAME,RELEVANT_NR,VQ1) values ('XSL_TREE',1,'select K.KNZ,K.BEZEICHNUNG,K.OBER from"
                + " (values (1,''Wasser'',null),(2,''Fluss'',1),(3,''See'',1)) K(KNZ,BEZEICHNUNG,OBER)')",
                "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,RS_INDEX,DATA_TYPE,SQL_TYPE) values ('XSL_TREE','KNZ',0,'Long',2),"
                        + " ('XSL_TREE','BEZEICHNUNG',1,'String',12), ('XSL_TREE','OBER',2,'Integer',4)",
                "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN) values ('XSL_TREE','XSL_TREE','KNZ','BEZEICHNUNG')",
                "update XCNF_COLUMN set DATA_TYPE='TreeList', TYPE_PARAMS='XSL_TREE', EDITOR_TYPE='xcnf.editorPackage.TreeEditor',"
                        + " EDITOR_PARAMS='XSL_TREE OBER 200 200' where VIEW_NAME='XButton' and COLUMN_NAME='PANE_POS'");
        closeAll();
        // The application is opened again after the configuration rows are written, so the changed
        // column definition is in effect.
        open("XApplication");
        // Selecting the Admin application row fills the Buttons detail with its buttons.
        select(frame.getViewPanel(), "APP_NAME", "Admin");
        IViewPanel buttons = detail("Buttons");
        IViewModel m = buttons.getViewModel();
        int column = m.findColumn("PANE_POS");
        // the NUMBER key is Long, the parent column Integer
        assertEquals("Wasser", choose(buttons, "See", "OK"));
        // OK stores the key of See, 3, as a Long.
        assertEquals(3L, onEdt(() -> m.getValueAt(buttons.getJTable().convertRowIndexToModel(0), column)));
        choose(buttons, "Fluss", "Abbrechen");
        // Fluss, key 2, was selected but the dialog was cancelled, so the value stays 3.
        assertEquals(3L, onEdt(() -> m.getValueAt(buttons.getJTable().convertRowIndexToModel(0), column)));
    }
}
