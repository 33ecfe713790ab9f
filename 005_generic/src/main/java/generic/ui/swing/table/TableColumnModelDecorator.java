package generic.ui.swing.table;

import java.util.Enumeration;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A decorator for a {@link TableColumnModel}.
 */
public class TableColumnModelDecorator<T extends TableColumnModel>
		implements TableColumnModel {

    /** The decorated table column model. */
	protected T decoratedTableColumnModel;

    /**
     * Creates an empty {@code TableColumnModelDecorator}.
     */
    public TableColumnModelDecorator()
    {
    }

    /**
     * Creates a {@code TableColumnModelDecorator} wrapping the given
     * {@link TableColumnModel}.
     * @param tableColumnModel the table column model to decorate
     */
    public TableColumnModelDecorator(T tableColumnModel)
    {
        // The argument is validated before any delegation can happen. The no-argument constructor
        // leaves the decorated model null, so every delegating method throws until setTableModel
        // is called.
        setTableModel(tableColumnModel);
    }

    /**
     * Sets the decorated {@link TableColumnModel}.
     * @param tableColumnModel the table column model to decorate
     */
    public final void setTableModel(T tableColumnModel)
    {
    	if (tableColumnModel == null) {
    		// A null model would only fail later, at the first delegated call.
    		throw new IllegalArgumentException(
    				"Table column model must not be null.");
    	}
    	if (tableColumnModel == this) {
    		// Wrapping itself would make every delegated call recurse until the stack overflows.
    		throw new IllegalArgumentException(
    				"Table column model must not be myself.");
    	}
		// Listeners registered earlier stay on the previous model, because addColumnModelListener
		// goes straight to the decorated model and nothing moves them across.
		decoratedTableColumnModel = tableColumnModel;
    }

    /**
     * Returns the decorated {@link TableColumnModel}.
     * @return the table column model that is decorated
     * @see #setTableModel(TableColumnModel)
     */
    public final T getTableColumnModel()
    {
    	return decoratedTableColumnModel;
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void addColumn(TableColumn aColumn)
    {
		decoratedTableColumnModel.addColumn(aColumn);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void removeColumn(TableColumn column)
    {
		decoratedTableColumnModel.removeColumn(column);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void moveColumn(int columnIndex, int newIndex)
    {
		decoratedTableColumnModel.moveColumn(columnIndex, newIndex);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void setColumnMargin(int newMargin)
    {
		decoratedTableColumnModel.setColumnMargin(newMargin);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getColumnCount()
    {
    	return decoratedTableColumnModel.getColumnCount();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public Enumeration<TableColumn> getColumns()
    {
    	return decoratedTableColumnModel.getColumns();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getColumnIndex(Object columnIdentifier)
    {
    	return decoratedTableColumnModel.getColumnIndex(columnIdentifier);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public TableColumn getColumn(int columnIndex)
    {
    	return decoratedTableColumnModel.getColumn(columnIndex);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getColumnMargin()
    {
    	return decoratedTableColumnModel.getColumnMargin();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getColumnIndexAtX(int xPosition)
    {
    	return decoratedTableColumnModel.getColumnIndexAtX(xPosition);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getTotalColumnWidth()
    {
    	return decoratedTableColumnModel.getTotalColumnWidth();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void setColumnSelectionAllowed(boolean flag)
    {
		decoratedTableColumnModel.setColumnSelectionAllowed(flag);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public boolean getColumnSelectionAllowed()
    {
    	return decoratedTableColumnModel.getColumnSelectionAllowed();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int[] getSelectedColumns()
    {
    	return decoratedTableColumnModel.getSelectedColumns();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public int getSelectedColumnCount()
    {
    	return decoratedTableColumnModel.getSelectedColumnCount();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void setSelectionModel(ListSelectionModel newModel)
    {
		decoratedTableColumnModel.setSelectionModel(newModel);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public ListSelectionModel getSelectionModel()
    {
    	return decoratedTableColumnModel.getSelectionModel();
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void addColumnModelListener(TableColumnModelListener x)
    {
		// Listeners are registered on the decorated model, so the events they receive carry that
		// model as their source, not this decorator.
		decoratedTableColumnModel.addColumnModelListener(x);
    }

    /**
     * Calls the equivalent method on the {@link #decoratedTableColumnModel}.
     * 
     * {@inheritDoc}
     */
	@Override
	public void removeColumnModelListener(TableColumnModelListener x)
    {
		decoratedTableColumnModel.removeColumnModelListener(x);
    }
}
