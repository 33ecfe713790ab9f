/*
 * Takes a snapshot of a table model's column names and cell values at construction, so later reads
 * no longer touch the source model; being an AbstractTableModel without setValueAt, the copy is
 * read-only.
 */
package xcnf.basicPackage;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * copy of the names and values of a table model, for the clipboard
 */
public class TableModelWrapper extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] names;
    private final Object[][] data;

    public TableModelWrapper(TableModel model) {
        int columns = model.getColumnCount();
        int rows = model.getRowCount();
        names = new String[columns];
        // Row and column counts are read once, so the copy keeps the size the model had at this
        // moment.
        data = new Object[rows][columns];
        // Only cell references are copied, so mutable cell objects stay shared with the source
        // model.
        for (int k = 0; k < columns; k++) {
            names[k] = model.getColumnName(k);
            for (int i = 0; i < rows; i++) {
                data[i][k] = model.getValueAt(i, k);
            }
        }
    }

    @Override
    public int getRowCount() {
        return data.length;
    }

    @Override
    public int getColumnCount() {
        return names.length;
    }

    @Override
    public String getColumnName(int column) {
        return names[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        return data[row][column];
    }
}
