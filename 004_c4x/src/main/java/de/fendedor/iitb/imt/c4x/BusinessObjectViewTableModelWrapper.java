/*
 * Presents a wrapped table model together with extra read-only columns appended after its own
 * columns. The constructor scans the view model's column descriptors once and records each whose
 * data type is KeyListLov, KeyList or MChoice. Each appended column shows the renderer's label
 * text for the value of one recorded column. Column names come from the view model's descriptors,
 * and recorded columns get a trailing '*'. Row count, editing of the wrapped columns and listener
 * registration all pass through to the wrapped model.
 */
package de.fendedor.iitb.imt.c4x;

import gnu.trove.list.array.TIntArrayList;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.IViewModel;

public class BusinessObjectViewTableModelWrapper implements TableModel {

	private final Logger log = LoggerFactory.getLogger(getClass());

	protected IViewModel viewModel;

	protected TableModel wrappedTableModel;

	/**
	 * View model column indexes of the coded columns, in descriptor order; entry k feeds appended
	 * column wrappedColumnCount + k.
	 */
	protected int[] encodedColumns;

	/**
	 * @param viewModel
	 * @param tableModel
	 */
	public BusinessObjectViewTableModelWrapper(IViewModel viewModel, TableModel tableModel) {
		super();
		this.viewModel = viewModel;
		this.wrappedTableModel = tableModel;
		// Must run before any column call, because the column count and the appended columns both
		// read encodedColumns.
		init();
		if (log.isTraceEnabled()) {
			int cc = wrappedTableModel.getColumnCount();
			for (int c = 0; c < cc; ++c) {
				String cn = wrappedTableModel.getColumnName(c);
				Class<?> cClass = wrappedTableModel.getColumnClass(c);
				log.trace("wrapoped column {} of class {}", cn, cClass);
			}
		}
	}

	private void init() {
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		// The capacity cds.length is an upper bound, since at most every descriptor can be coded.
		TIntArrayList columns = new TIntArrayList(cds.length, -1);
		for (int i = 0; i < cds.length; i++) {
			AbstractColumnDesc cd = cds[i];
			if (isEncoded(cd)) {
				columns.add(i);
			}
		}
		this.encodedColumns = columns.toArray();
	}

	private static boolean isEncoded(AbstractColumnDesc cd) {
		return "KeyListLov".equals(cd.dataType) || "KeyList".equals(cd.dataType) || "MChoice".equals(cd.dataType);
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Example: 5 wrapped columns and encodedColumns {1, 3} give 7 columns, where column 5
		// mirrors column 1 and column 6 mirrors column 3.
		return wrappedTableModel.getColumnCount() + encodedColumns.length;
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return wrappedTableModel.getRowCount();
	}

	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Appended columns are never editable, which matches setValueAt rejecting them.
		return columnIndex < wrappedTableModel.getColumnCount() ? wrappedTableModel.isCellEditable(rowIndex, columnIndex) : false;
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) {
		// Appended columns hold rendered text, so their class is always String.
		return columnIndex < wrappedTableModel.getColumnCount() ? wrappedTableModel.getColumnClass(columnIndex)
				: String.class;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object ret;
		if (columnIndex < wrappedTableModel.getColumnCount()) {
			ret = wrappedTableModel.getValueAt(rowIndex, columnIndex);
		} else {
			// Example: with 5 wrapped columns, column 6 reads encodedColumns[1], which is the view
			// column holding the coded value.
			int encColumnIndex = encodedColumns[columnIndex - wrappedTableModel.getColumnCount()];
			Object encValue = getValueAt(rowIndex, encColumnIndex);
			// try get lov code
			AbstractColumnDesc cd = viewModel.getColumnDesc(encColumnIndex);
			Component comp = null; 
			ICellRenderer tcr = cd.getRenderer();
			// Without a renderer, or when the renderer's component is not a JLabel, the raw coded
			// value is returned unchanged.
			if (tcr != null) comp = tcr.getModelCellRendererComponent(viewModel, encValue, rowIndex, encColumnIndex);
			ret = comp instanceof JLabel ? ((JLabel) comp).getText() : encValue;
		}
		return ret;
	}

	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex < wrappedTableModel.getColumnCount()) {
			wrappedTableModel.setValueAt(aValue, rowIndex, columnIndex);
		} else {
			throw new IllegalArgumentException("Column '" + columnIndex + "' is read only.");
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int columnIndex) {
		String ret;
		if (columnIndex < wrappedTableModel.getColumnCount()) {
			// The wrapped column index is used directly as the view model column index, so both
			// models must keep the same column order.
			AbstractColumnDesc cd = viewModel.getColumnDesc(columnIndex);
			ret = cd.columnLabel;
			if (isEncoded(cd)) {
				ret = ret + '*';
			}
		} else {
			int encodedColumnIndex = encodedColumns[columnIndex - wrappedTableModel.getColumnCount()];
			AbstractColumnDesc cd = viewModel.getColumnDesc(encodedColumnIndex);
			ret = cd.columnLabel;
		}
		return ret;
	}

	/**
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void addTableModelListener(TableModelListener l) {
		wrappedTableModel.addTableModelListener(l);
	}

	/**
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event.TableModelListener)
	 */
	public void removeTableModelListener(TableModelListener l) {
		// Listeners are registered only on the wrapped model.
		wrappedTableModel.removeTableModelListener(l);
	}

}
