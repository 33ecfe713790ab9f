package xcnf.editorPackage;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import xcnf.basicPackage.IEditor;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ModelRowTable;

/**
* Base of the cell editors of view columns: knows the model row and column being edited and the
* editor that is active at the moment.
*/
public abstract class AbstractEditor extends AbstractCellEditor implements TableCellEditor, IEditor {
    private static final long serialVersionUID = 1L;

    /**
     * At most one editor of these is active; set when an edit starts, cleared only by stop or
     * cancel of that same editor.
     */
    private static AbstractEditor theActive;

    protected transient JTable myTable;
    protected transient IViewModel myModel;
    protected int myRow = -1;
    protected int myColumn = -1;

    /**
    * end whatever cell edit of these editors is running
    * @return false if the value was refused, the caller must abort
    */
    public static boolean stopEditing() {
        AbstractEditor active = theActive;
        // With no edit running there is nothing to refuse, so the answer is true.
        return active == null || active.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        myTable = table;
        if (table instanceof ModelRowTable) {
            ModelRowTable t = (ModelRowTable) table;
            myModel = t.getViewPanel().getViewModel();
            // ModelRowTable maps its indices itself; other tables use the JTable conversion, which
            // follows sorting and moved columns.
            myRow = t.getModelRow(row);
            myColumn = t.getModelColumn(column);
        } else {
            myModel = table.getModel() instanceof IViewModel ? (IViewModel) table.getModel() : null;
            myRow = table.convertRowIndexToModel(row);
            myColumn = table.convertColumnIndexToModel(column);
        }
        // Set before getComponent, so a subclass that starts its dialog there is already the
        // active editor.
        theActive = this;
        return getComponent(value);
    }

    /**
    * @return the editing component showing the value
    */
    protected abstract Component getComponent(Object value);

    @Override
    public boolean stopCellEditing() {
        if (!super.stopCellEditing()) {
            return false;
        }
        // Released only once the value is accepted; a refused value keeps this editor active.
        release();
        return true;
    }

    @Override
    public void cancelCellEditing() {
        super.cancelCellEditing();
        release();
    }

    private void release() {
        // Another editor may have become active meanwhile; it is left as it is.
        if (theActive == this) {
            theActive = null;
        }
    }
}
