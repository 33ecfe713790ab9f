package generic.ui.importwizard;

import generic.io.DataObject;
import generic.io.DataObjectMetaData;
import generic.io.InputDataFormat;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The data model of all the rows to display in the preview table.
 */
class InputDataFormatPreviewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -8038067288630136605L;
	
	public static final int LINE_NO_COLUMN = 0;
	
	/**
	 * Number of rows to read from the data file into this model,
	 * 50 by default
	 */
	protected int prevsize;
	
	/**
	 * Should the line number column be displayed in JTable
	 */
	protected int lineno = 0;
	
	/**
	 * Should the contents of first row be displayed as column headers
	 */
	protected int headerRow;
	
	/**
	 * List of data objects that this model includes for display in the preview table.
	 */
	protected ArrayList<DataObject> list;
	
	/**
	 * number of columns in each row. 
	 */
	private int columnCount;
	
	/**
	 * Creates a new instance that reads up to 50 rows.
	 */
	public InputDataFormatPreviewTableModel() {
		this(50, false);
	}

	public InputDataFormatPreviewTableModel(int prevsize) {
		this(prevsize, false);
	}
	
	public InputDataFormatPreviewTableModel(boolean wantLineno) {
		this(50, wantLineno);
	}
	
	public InputDataFormatPreviewTableModel(int prevsize, boolean wantLineno) {
		this.list = new ArrayList<DataObject>();
		this.prevsize = prevsize;
		setLineno(wantLineno);
	}
	
	public void setLineno(boolean wantLineno) {
		// Kept as 0 or 1 rather than a boolean so it can be added straight to column counts and
		// subtracted from column indexes.
		this.lineno = wantLineno ? 1 : 0;
		fireTableStructureChanged();
	}
	
	public boolean getLineno() {
		return (this.lineno == 1);
	}

	public void setHeaderRow(boolean hasHeaderRow) {
		this.headerRow = hasHeaderRow ? 1 : 0;
		fireTableStructureChanged();
	}
	
	public void updateData(InputDataFormat format) throws Exception {
	    list.clear();
        // Resetting to 0 makes getColumnCount recompute the width from the first row of the new
        // data.
        this.columnCount = 0;
        try {
            DataObject dataObject = null;
            while ((dataObject = format.read()) != null && list.size() < prevsize) {
                list.add(dataObject);
            }
        }
        finally {
            // Fires even if read() throws, so the table redraws with whatever rows were loaded
            // before the failure.
            fireTableStructureChanged();
        }
	}

	@Override
	public int getColumnCount() {
		// compute the number of columns
		if (columnCount == 0 && list.size() > 0) {
			DataObject object = list.get(0);
			columnCount = object.size();
		}
		return lineno + columnCount;
	}

	@Override
	public int getRowCount() {
		// The header row is not counted as data; max keeps an empty list at 0 rows rather than -1.
		return Math.max((list.size() - headerRow), 0);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		Class<?> clazz = null;
		if (lineno == 1 && columnIndex == LINE_NO_COLUMN) {
			clazz = Integer.class;
		} else if (columnIndex < getColumnCount()) {
			clazz = Object.class;
		} else {
			throw new IllegalArgumentException();
		}
		return clazz;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		if (lineno == 1 && columnIndex == LINE_NO_COLUMN) {
			// Line numbers start at 1 and count from the first data row, after any header row.
			value = Integer.valueOf(rowIndex + 1);
		} else if (columnIndex < getColumnCount()) {
			// With line numbers and a header row on, rowIndex 0 and columnIndex 2 read list entry
			// 1, attribute 1.
			int row = rowIndex + headerRow;
			DataObject dataObject = list.get(row);
			int attributeIndex = columnIndex - lineno;
			value = dataObject.getObject(attributeIndex);
		}
		else {
			throw new IllegalArgumentException();
		}
		return value;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The preview is read-only.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex >= getColumnCount()) {
			throw new IllegalArgumentException();
		}
		String name = null;
		// Null is returned when there is no data, for the line-number column, or when the header
		// cell or label is null.
		if (headerRow == 1) {
			if (columnIndex >= lineno && list.size() > 0) {
				DataObject dataObject = list.get(0);
				int attributeIndex = columnIndex - lineno;
				Object value = dataObject.getObject(attributeIndex);
				if (value != null) {
					name = value.toString();
				}
			}
		} else { // !headerRow
			if (columnIndex >= lineno && list.size() > 0) {
				DataObject dataObject = list.get(0);
				DataObjectMetaData metaData = dataObject.getMetaData();
				if (metaData != null) {
					int attributeIndex = columnIndex - lineno;
					name = dataObject.getMetaData().getAttributeLabel(attributeIndex);
				}
			}
		}
		return name;
	}
	
}
