package generic.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * A {@link TableModelDecorator} which redirects requests from the
 * receivers column index to one or more decorated columns.
 */
public class RedirectorTableModelDecorator<T extends TableModel> extends
		TableModelDecorator<T> {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -3497091830148473820L;

    /**
     * The actual column names of {@code getColumnName(int)}.
     */
    protected Object[] columnNames;

    /**
     * The column redirections from the wrapper to the wrapped.
     */
    protected int[][] redirections;

    /**
     * Creates an empty {@code RedirectorTableModelDecorator}.
     */
    public RedirectorTableModelDecorator() {
    }

    /**
     * Creates a {@code RedirectorTableModelDecorator} wrapping the given
     * {@link TableModel}.
     * @param tableModel the table model to decorate
     */
    public RedirectorTableModelDecorator(T tableModel)
    {
        super(tableModel);
    }

    /**
     * Sets the column count, i.e. the column names.
     * @param columnNames the column names to use
     * @see #getColumnCount()
     */
    public void setColumnNames(Object[] columnNames)
    {
        // The array is copied, so later changes to the caller's array do not change the header.
        // The elements themselves are shared.
        this.columnNames = columnNames.clone();
        fireTableStructureChanged();
    }

    /**
     * Sets the column redirections.
     * @param redirections the column redirections to use
     * @see #getRowCount()
     */
    public void setRedirections(int[][] redirections)
    {
        // Only the outer array is copied, and the inner per-redirection arrays stay shared with
        // the caller. A null redirections array makes getRowCount and the row mapping throw, so
        // this must be set before the table is used.
        this.redirections = redirections.clone();
        fireTableDataChanged();
    }

    /**
     * Converts a column index from the receiver to the decorated model's
     * column index.
     * @param redirectionIndex the index of the redirection to use
     * @param columnIndex the column index to convert
     * @return the column index in the decorated model, or {@code -1} if none
     */
    public int convertColumnIndexToWrapped(int redirectionIndex, int columnIndex)
    {
    	int mappedIndex = -1;
        // A missing mapping, or a column beyond the end of this redirection's array, gives -1. A
        // negative columnIndex is not checked and fails in the array access.
        if (redirections != null &&
            columnIndex < redirections[redirectionIndex].length)
        {
            mappedIndex = redirections[redirectionIndex][columnIndex];
        }
		return mappedIndex;
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the number of rows in the model.
     */
    @Override
    public int getRowCount()
    {
        // Each source row appears once for every redirection, e.g. 10 rows and 3 redirections give
        // 30 rows.
        return super.getRowCount() * redirections.length;
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the number of columns in the model.
     */
    @Override
    public int getColumnCount()
    {
        return columnNames == null ? 0 : columnNames.length;
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the column name of the column at
     * {@code columnIndex}.
     */
    @Override
    public String getColumnName(int columnIndex)
    {
    	if (columnIndex >= getColumnCount()) {
    		throw new IllegalArgumentException();
    	}
    	Object value = columnNames[columnIndex];
        return value == null ? null : value.toString();
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the column class of the column at
     * {@code columnIndex}.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
    	if (columnIndex >= getColumnCount()) {
    		throw new IllegalArgumentException();
    	}
    	int mappedColumnIndex = convertColumnIndexToWrapped(0, columnIndex);
        // The class is taken from redirection 0 only. Other redirections that map this column to a
        // different source column do not affect it.
        return mappedColumnIndex == -1 ? Object.class :
        	super.getColumnClass(mappedColumnIndex);
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return if the cell at
     * {@code rowIndex} and {@code columnIndex} is editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    	if (columnIndex >= getColumnCount()) {
    		throw new IllegalArgumentException();
    	}
    	// Rows are grouped per source row. For example, with 3 redirections, row 7 reads source
    	// row 2 through redirection 1.
    	int sourceRowIndex = rowIndex / redirections.length;
    	int redicrectionIndex = rowIndex % redirections.length;
    	int mappedColumnIndex =
    		convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Unmapped cells are read-only.
        return mappedColumnIndex == -1 ? false : super.isCellEditable(
        		sourceRowIndex, mappedColumnIndex);
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to return the table cell value at
     * {@code rowIndex} and {@code columnIndex}.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
    	if (columnIndex >= getColumnCount()) {
    		throw new IllegalArgumentException();
    	}
    	int sourceRowIndex = rowIndex / redirections.length;
    	int redicrectionIndex = rowIndex % redirections.length;
    	int mappedColumnIndex =
    		convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Unmapped cells show null, with no call to the decorated model.
        return mappedColumnIndex == -1 ? null : super.getValueAt(
        		sourceRowIndex, mappedColumnIndex);
    }

    /**
     * {@inheritDoc}
     * 
     * Calls this implementation to set the table cell at
     * {@code rowIndex} and {@code columnIndex} to {@code aValue}.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
    	if (columnIndex >= getColumnCount()) {
    		throw new IllegalArgumentException();
    	}
    	int sourceRowIndex = rowIndex / redirections.length;
    	int redicrectionIndex = rowIndex % redirections.length;
    	int mappedColumnIndex =
    		convertColumnIndexToWrapped(redicrectionIndex, columnIndex);
        // Writes to unmapped cells are silently dropped.
        if (mappedColumnIndex != -1) {
            super.setValueAt(aValue, sourceRowIndex, mappedColumnIndex);
        }
    }
}
