/*
 * Exposes only chosen rows of the wrapped table model, mapping each visible row index through the
 * selection array before reading, writing or checking editability.
 */
package de.fendedor.iitb.imt.c4x;

import javax.swing.table.TableModel;

public class SelectionTableModel extends DecoratedTableModel {

    /**
     * Entry i is the underlying row shown as row i; e.g. {4, 1} shows row 4 first and row 1
     * second.
     */
    protected int[] selection;
    
    public SelectionTableModel(TableModel tableModel, int[] selection) {
        super(tableModel);
        this.selection = selection;
    }

    @Override
    public int getRowCount() {
        return selection.length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return super.isCellEditable(selection[rowIndex], columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return super.getValueAt(selection[rowIndex], columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        super.setValueAt(aValue, selection[rowIndex], columnIndex);
    }
}
