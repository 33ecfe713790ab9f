package generic.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Helpers for {@link TableModel}s.
 */
public final class TableModelUtils {

	private TableModelUtils() {
	}

	/**
	 * Returns the names of all columns of the model, in column order.
	 */
	public static Object[] getColumnNamesFor(TableModel tableModel) {
		// An empty model yields an empty array. Names come from getColumnName, so a decorator's
		// own names are used.
		Object[] names = new Object[tableModel.getColumnCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = tableModel.getColumnName(i);
		}
		return names;
	}
}
