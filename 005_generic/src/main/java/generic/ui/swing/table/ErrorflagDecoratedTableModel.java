package generic.ui.swing.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * A {@link TableModelDecorator} with a leading column 0 that shows the mark "!" in each row that
 * has an error flag; the decorated columns follow from column 1 on.
 */
public class ErrorflagDecoratedTableModel<T extends TableModel> extends TableModelDecorator<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -2203934914516744096L;

	/** The error flags by row. */
	protected Map<Integer, Object> errorflags = new HashMap<Integer, Object>();

	public ErrorflagDecoratedTableModel(T tableModel) {
		super(tableModel);
	}

	/**
	 * Returns the error flag of the row, or null if it has none.
	 */
	public Object getErrorflagAt(int rowIndex) {
		// Flags are keyed by row index.
		return errorflags.get(rowIndex);
	}

	/**
	 * Sets the error flag of the row, e.g. the exception met while reading it.
	 */
	public void setErrorflagAt(Object errorflag, int rowIndex) {
		// A null flag removes the mark, but its key stays in the map.
		errorflags.put(rowIndex, errorflag);
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	@Override
	public int getColumnCount() {
		return super.getColumnCount() + 1;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Column n of this model is column n - 1 of the decorated model. For example, column 3
		// reads decorated column 2.
		return columnIndex == 0 ? "" : super.getColumnName(columnIndex - 1);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? Object.class : super.getColumnClass(columnIndex - 1);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The flag column is never editable, and setValueAt ignores writes to it.
		return columnIndex != 0 && super.isCellEditable(rowIndex, columnIndex - 1);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// Only the mark "!" is shown here; getErrorflagAt returns the flag itself.
			return getErrorflagAt(rowIndex) == null ? null : "!";
		}
		return super.getValueAt(rowIndex, columnIndex - 1);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex != 0) {
			super.setValueAt(aValue, rowIndex, columnIndex - 1);
		}
	}
}
