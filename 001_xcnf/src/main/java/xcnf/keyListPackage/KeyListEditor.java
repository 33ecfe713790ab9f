/*
 * Edits a key-list cell with a combo box whose items are the keys and whose renderer shows each
 * key's value. getEditor, called on any instance, makes a new editor bound to the named key list.
 * getComponent refills the items each time editing starts, with an empty first item. myFilling
 * keeps that refill from ending the edit. Otherwise, a selection made with the popup closed, or
 * the closing of the popup, stops editing.
 */
package xcnf.keyListPackage;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.IEditor;
import xcnf.basicPackage.IEditorFactory;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.ViewContext;
import xcnf.editorPackage.AbstractEditor;

/**
* Cell editor of a key-list column (EDITOR_TYPE): a combo box of the key list's keys showing their
* values. EDITOR_PARAMS is the name of the key list.
*/
public class KeyListEditor extends AbstractEditor implements IEditorFactory {
    private static final long serialVersionUID = 1L;

    /**
     * Null in an instance made only to call getEditor; the renderer then shows blank items.
     */
    private transient IKeyList myKeyList;
    private final JComboBox<Object> myCombo = new JComboBox<Object>();
    private boolean myFilling;

    public KeyListEditor() {
        myCombo.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object key, int index, boolean isSelected,
                    boolean cellHasFocus) {
                // The blank first item and keys without a value render as a single space rather
                // than as empty text.
                Object value = key == null || myKeyList == null ? null : myKeyList.getValue(key);
                return super.getListCellRendererComponent(list, value == null ? " " : value, index, isSelected, cellHasFocus);
            }
        });
        myCombo.addActionListener(e -> {
            // Selections made while the popup is open are left to the popup listener, which stops
            // editing once the popup closes.
            if (!myFilling && "comboBoxChanged".equals(e.getActionCommand()) && !myCombo.isPopupVisible()) {
                stopCellEditing();
            }
        });
        myCombo.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
                // Deferred so the popup's selection is applied first; the check skips the stop
                // when the table is no longer editing or now uses another editor.
                SwingUtilities.invokeLater(() -> {
                    if (myTable != null && myTable.isEditing() && myTable.getCellEditor() == KeyListEditor.this) {
                        stopCellEditing();
                    }
                });
            }

            @Override
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
            }
        });
    }

    /**
    * @return an editor for the key list named by params
    */
    @Override
    public IEditor getEditor(ViewContext context, String params) {
        KeyListEditor editor = new KeyListEditor();
        // The manager keeps one key list per name, so editors of the same list share it.
        editor.myKeyList = context.getInstance(KeyListManager.class).getKeylist(params.trim());
        return editor;
    }

    @Override
    protected Component getComponent(Object value) {
        myFilling = true;
        try {
            Object[] keys = myKeyList.getKeys();
            // Item 0 stays null as the empty choice: keys A and B give the items null, A, B, and a
            // value of B selects index 2.
            Object[] items = new Object[keys.length + 1];
            System.arraycopy(keys, 0, items, 1, keys.length);
            myCombo.setModel(new DefaultComboBoxModel<Object>(items));
            int index = value == null ? 0 : Arrays.asList(items).indexOf(value);
            // A value not among the offered keys (indexOf gives -1, comparing by equals without
            // numeric normalization) selects the empty item.
            myCombo.setSelectedIndex(Math.max(index, 0));
        } finally {
            // Reset in finally so that a failing getKeys does not leave the action listener muted.
            myFilling = false;
        }
        return myCombo;
    }

    @Override
    public Object getCellEditorValue() {
        return myCombo.getSelectedItem();
    }

    /**
    * open the list of the keys
    */
    public void startCellEditing() {
        // Deferred so the combo is in place in the table before it takes focus and opens; if it is
        // not showing, nothing happens.
        SwingUtilities.invokeLater(() -> {
            if (myCombo.isShowing()) {
                myCombo.requestFocusInWindow();
                myCombo.showPopup();
            }
        });
    }
}
