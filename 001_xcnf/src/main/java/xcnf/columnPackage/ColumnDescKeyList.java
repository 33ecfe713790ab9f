package xcnf.columnPackage;

import java.awt.Component;

import javax.swing.JLabel;

import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.keyListPackage.KeyListManager;

/**
 * column of integer keys of a key list; TYPE_PARAMS names the key list (XCNF_KEYLIST.SL_NAME),
 * the renderer shows the value of the key
 */
public class ColumnDescKeyList extends ColumnDescInteger implements ICellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * One label reused for every cell; transient, so it is rebuilt after deserialization.
     */
    private transient JLabel label;

    /** a key-list column without key list is shown as plain column */
    @Override
    public boolean check() {
        // True means ColumnDescManager replaces this descriptor with a text column.
        return typeParams == null || typeParams.trim().isEmpty();
    }

    /** @return the key list of the column, null without context */
    public IKeyList getKeyList() {
        // Without a view context there is no key list, and the cell shows the key itself.
        return viewContext == null ? null : viewContext.getInstance(KeyListManager.class).getKeylist(typeParams.trim());
    }

    @Override
    public ICellRenderer getRenderer() {
        return this;
    }

    @Override
    public String getText(IViewModel model, Object value, int row, int column) {
        if (value == null) {
            return "";
        }
        IKeyList kl = getKeyList();
        Object text = kl == null ? null : kl.getValue(value);
        // A key without an entry shows as itself: key 7 shows "7".
        return text == null ? String.valueOf(value) : text.toString();
    }

    @Override
    public Component getModelCellRendererComponent(IViewModel model, Object value, int row, int column) {
        if (label == null) {
            label = new JLabel();
            // Opaque, so a background set on the label is painted.
            label.setOpaque(true);
        }
        label.setText(getText(model, value, row, column));
        // The shared label is overwritten by the next call.
        return label;
    }

    @Override
    protected int exportTag() {
        return 8;
    }
}
