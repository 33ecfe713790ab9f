package xcnf.core;

import javax.swing.table.TableModel;

/**
 * helpers on table models
 */
public final class TableModels {

    private TableModels() {
    }

    /** @return the value, null for a missing column (index -1) */
    public static Object getValueAtQuietly(TableModel model, int row, int column) {
        // Any negative column gives null; the row is passed on unchecked.
        return column < 0 ? null : model.getValueAt(row, column);
    }
}
