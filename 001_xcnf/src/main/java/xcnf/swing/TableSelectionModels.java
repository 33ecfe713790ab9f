package xcnf.swing;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
* Helpers for the row selection of tables
*/
public final class TableSelectionModels {

    private TableSelectionModels() {
    }

    /**
    * replace the selection by the rows; entries of -1 (or beyond the table) are skipped
    */
    public static void setRowSelection(JTable table, int[] rows) {
        ListSelectionModel sm = table.getSelectionModel();
        // Listeners can skip the intermediate changes. The finally block resets the flag even if
        // an exception is thrown.
        sm.setValueIsAdjusting(true);
        try {
            // An empty array or one with only invalid entries leaves no selection and does not
            // scroll.
            sm.clearSelection();
            int first = -1;
            for (int row : rows) {
                if (row >= 0 && row < table.getRowCount()) {
                    sm.addSelectionInterval(row, row);
                    if (first == -1) {
                        first = row;
                    }
                }
            }
            if (first != -1) {
                // The scroll goes to the first valid entry in array order, not to the smallest
                // row: {5, 2} scrolls to row 5.
                table.scrollRectToVisible(table.getCellRect(first, 0, true));
            }
        } finally {
            sm.setValueIsAdjusting(false);
        }
    }
}
