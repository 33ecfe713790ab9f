package generic.ui.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A decorator for a {@link TableModel}. Every request goes to the decorated model; its changes
 * are passed on to the listeners of the decorator, a structure change as a structure change and
 * any other change as a change of all data, because subclasses may map rows and columns.
 */
public class TableModelDecorator<T extends TableModel> extends AbstractTableModel {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 3301263513522431416L;

	/** The decorated table model. */
	protected T decoratedTableModel;

	/** Passes the changes of the decorated model on. */
	private final TableModelListener forwarder = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// A first row of HEADER_ROW marks a structure change. Inserts, deletes and updates all
			// become a full data change, because subclasses may map rows differently.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
		}
	};

	/**
	 * Creates an empty {@code TableModelDecorator}; {@link #setTableModel(TableModel)} must be
	 * called before it is used.
	 */
	public TableModelDecorator() {
	}

	/**
	 * Creates a {@code TableModelDecorator} wrapping the given {@link TableModel}.
	 * @param tableModel the table model to decorate
	 */
	public TableModelDecorator(T tableModel) {
		// setTableModel is final, so calling it from the constructor runs no subclass override.
		setTableModel(tableModel);
	}

	/**
	 * Sets the decorated {@link TableModel} and reports a structure change.
	 * @param tableModel the table model to decorate
	 */
	public final void setTableModel(T tableModel) {
		if (tableModel == null) {
			throw new IllegalArgumentException("Table model must not be null.");
		}
		if (tableModel == this) {
			// A model decorating itself would pass every request back to itself without end.
			throw new IllegalArgumentException("Table model must not be myself.");
		}
		// The forwarder is removed from the old model so that its later changes no longer reach
		// this decorator's listeners.
		if (decoratedTableModel != null) {
			decoratedTableModel.removeTableModelListener(forwarder);
		}
		decoratedTableModel = tableModel;
		decoratedTableModel.addTableModelListener(forwarder);
		// A structure change makes views rebuild their columns from the new model.
		fireTableStructureChanged();
	}

	/**
	 * Returns the decorated {@link TableModel}.
	 * @return the table model that is decorated
	 */
	public final T getTableModel() {
		return decoratedTableModel;
	}

	@Override
	public int getRowCount() {
		return decoratedTableModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return decoratedTableModel.getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return decoratedTableModel.getColumnName(columnIndex);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return decoratedTableModel.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return decoratedTableModel.isCellEditable(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return decoratedTableModel.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		decoratedTableModel.setValueAt(aValue, rowIndex, columnIndex);
	}
}
