package de.fendedor.iitb.imt.c4x;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import xcnf.basicPackage.IErrorHandler;
import xcnf.basicPackage.IViewPanel;
import xcnf.dt.ui.Functions;
import xcnf.editorPackage.AbstractEditor;

/**
 * Helper class to be used within a <code>BusinessObjectViewPanel</code>. Coordinates the state of certain actions that manipulate WFGis.
 * 
 * The <code>BusinessObjectViewPanelGISHelper</code> must be initialized like
 * <code>
 * BusinessObjectViewPanelGISHelper gisHelper = new BusinessObjectViewPanelGISHelper(this);<br>
 * gisHelper.setEastColumn(BusinessObject.EASTING_COLUMN_ID)
 * ...
 * </code>
 *
 */
public class BusinessObjectViewPanelGISHelper {
	/**
	 * The associated view panel.
	 */
	protected IViewPanel viewPanel; // das 'owning' panel

	/**
	 * Model column index of the business object keys.
	 */
	protected int[] keyColumns;

	/**
	 * Model column index of the easting column.
	 */
	protected int eastColumn;

	/**
	 * Model column index of the northing column. 
	 */
	protected int northColumn;

	/**
	 * Model column index of the label (something like its formated name or identifier).
	 */
	protected int labelColumn;
	
	/**
	 * Actions to be invoked after edit operations within the GIS system.
	 */
	private Action[] postEditActions;

	/**
	 * Created lazily by getShowAllInGISAction and shared afterwards; the error handler of the
	 * first call is the one kept.
	 */
	protected Action showAllInGISAction;
	
	protected Action showSelectionInGISAction;
	
	protected Action editSelectionInGISAction;

	/**
	 * Create a <code>BusinessObjectViewPanelGISHelper</code> instance for the specified <code>IViewPanel</code>
	 * @param bovp the IViewPanel instance this object shall be associated with
	 */
	public BusinessObjectViewPanelGISHelper(IViewPanel bovp) {
		if (null == bovp)
			throw new IllegalArgumentException("null");
		viewPanel = bovp;
	}

	/**
	 * Sets the model columns representing the key attributes of the <code>BusinessObject</code>
	 * represented by this view.
	 * @param keyColumns
	 * @see BusinessObject
	 */
	public void setKeyColumns(int[] keyColumns) {
		this.keyColumns = keyColumns;
	}

	public int[] getKeyColumns() {
		return keyColumns;
	}

	/**
	 * Sets the model column index of the easting column.
	 * @param eastColumn
	 */
	public void setEastColumn(int eastColumn) {
		this.eastColumn = eastColumn;
	}

	public int getEastColumn() {
		return eastColumn;
	}

	/**
	 * Sets the model column index of the northing column. 
	 * @param northColumn
	 */
	public void setNorthColumn(int northColumn) {
		this.northColumn = northColumn;
	}

	public int getNorthColumn() {
		return northColumn;
	}
	
	/**
	 * Sets the model column index of the label (something like its formated name or identifier). 
	 * @param labelColumn
	 */
	public void setLabelColumn(int labelColumn) {
		this.labelColumn = labelColumn;
	}

	public int getLabelColumn() {
		return labelColumn;
	}

	public void setPostEditActions(Action[] postEditActions) {
		this.postEditActions = postEditActions;
	}
	
	/**
	 * Gets an <code>Action</code> that is initialized with the view panel assuming that all items are related to a GIS layer.
	 * The action shows all entities of the table view. 
	 * 
	 * @return The shared <code>Action</code> instance
	 */
	public Action getShowAllInGISAction(final IErrorHandler errorHandler) {
		// Only the first call builds the action, so a different errorHandler passed later is
		// ignored.
		if (null == showAllInGISAction) {
			showAllInGISAction = new AbstractAction("Alle in Karte zeigen...") {
				/**
				 * Deze-/serialization support.
				 */
				private static final long serialVersionUID = 7210671868877462447L;

				public void actionPerformed(ActionEvent e) {
					try {
						// A pending cell edit must be committed first; if stopping it fails the
						// action does nothing.
						if (!AbstractEditor.stopEditing())
							return;
						doShowAllInGIS(e);
					} catch (Exception ex) {
						// Without an error handler the exception is dropped silently.
						if (errorHandler != null) errorHandler.handle(ex, ex);
					}
				}
			};
		}
		return showAllInGISAction;
	}

	public Action getShowSelectionInGISAction(final IErrorHandler errorHandler) {
		if (null == showSelectionInGISAction) {
			showSelectionInGISAction = new AbstractAction("Auswahl in Karte zeigen...") {
				/**
				 * Deze-/serialization support.
				 */
				private static final long serialVersionUID = -7436831691113978793L;

				public void actionPerformed(ActionEvent e) {
					try {
						if (!AbstractEditor.stopEditing())
							return;
						doShowSelectionInGIS(e);
					} catch (Exception ex) {
						if (errorHandler != null) errorHandler.handle(ex, ex);
					}
				}
			};
		}
		return showSelectionInGISAction;
	}

	public Action getEditSelectionInGISAction(final IErrorHandler errorHandler) {
		if (null == editSelectionInGISAction) {
			editSelectionInGISAction = new AbstractAction("Erfasse in Karte...") {
				/**
				 * Deze-/serialization support.
				 */
				private static final long serialVersionUID = 8024902643557394402L;

				public void actionPerformed(ActionEvent e) {
					try {
						if (!AbstractEditor.stopEditing())
							return;
						doEditSelectionInGIS(e);
					} catch (Exception ex) {
						if (errorHandler != null) errorHandler.handle(ex, ex);
					}
				}
			};
		}
		return editSelectionInGISAction;
	}
	

	/**
	 * Substituted for null coordinates in the edit model so rows without a position can still be
	 * edited.
	 */
	final Double dummyNorthValue = Double.valueOf(0d); 
	final Double dummyEastValue = Double.valueOf(0d); 

	void doShowAllInGIS(ActionEvent e) throws Exception {
		TableModel model = viewPanel.getJTable().getModel();
		// Works on a copy, so later changes to the table do not alter the layer; the copy already
		// drops rows lacking easting or northing.
		doShowInGIS(e, viewPanel.getViewModel().getCurrentTitle(), cloneTableModel(model),
				viewPanel.getViewModel().getViewDesc().copyDesc, true);
	}

	void doEditSelectionInGIS(ActionEvent e) throws Exception {
		// Null when nothing is selected, in which case doEditInGIS does nothing.
		TableModel model = getTableModelForEdit();
		doEditInGIS(e, viewPanel.getViewModel().getCurrentTitle() + " (Erfassen)", model, 
				viewPanel.getViewModel().getViewDesc().copyDesc, true);
	}
	
	void doShowSelectionInGIS(ActionEvent e) throws Exception {
		TableModel model = getTableModelForSelection();
		// The selection view is copied so the layer no longer depends on the current selection.
		doShowInGIS(e, viewPanel.getViewModel().getCurrentTitle() + " (Auswahl)", model == null ? null : cloneTableModel(model),
				viewPanel.getViewModel().getViewDesc().copyDesc, true);
	}

	/**
	 * A null model or a missing GIS client makes this a no-op; cbTag is not used here.
	 */
	void doShowInGIS(ActionEvent e, String layerLabel, TableModel tableModel, String cbTag, boolean zoomToExtent) throws Exception {
		if (null != tableModel) {
			Window owner = getOwner(e);
			GisClient gis = WFGClient.getGisClient(owner);
			if (null != gis) {
				gis.show(owner);
				// Rows without coordinates are dropped again here because the selection path may
				// pass rows with null positions.
				TableModel filteredTableModel = filterTableModel(tableModel);
				gis.addBusinessObjectLayer(new BusinessObjectContextViewAdapter(viewPanel.getViewModel()), layerLabel,
						new BusinessObjectViewTableModelWrapper(viewPanel.getViewModel(), filteredTableModel),
						getEastColumn(), getNorthColumn(), getLabelColumn(), getKeyColumns(), zoomToExtent);
			}
		}
	}

	void doEditInGIS(ActionEvent e, String layerLabel, TableModel tableModel, String cbTag, boolean zoomToExtent)
			throws Exception {
		if (null != tableModel) {
			Window owner = getOwner(e);
			GisClient gis = WFGClient.getGisClient(owner);
			if (null != gis) {
				gis.show(owner);
				gis.editBusinessObjectLayer(new BusinessObjectContextViewAdapter(viewPanel.getViewModel()),
						layerLabel, new BusinessObjectViewTableModelWrapper(viewPanel.getViewModel(), tableModel),
						getEastColumn(), getNorthColumn(), getLabelColumn(), getKeyColumns(), zoomToExtent,
						postEditActions);
			}
		}
	}

	/**
	 * @return <code>null</code> if no row of the table is selected
	 */
	TableModel getTableModelForSelection() {
		TableModel selectionModel = null;
		JTable table = viewPanel.getJTable();
		if (!table.getSelectionModel().isSelectionEmpty()) {
			int[] selectedRows = table.getSelectedRows();
			// selectedRows are view indices from JTable.getSelectedRows, passed as they are to the
			// model wrapper.
			selectionModel = new SelectionTableModel(table.getModel(), selectedRows);
		}
		return selectionModel;
	}

	/**
	 * @return <code>null</code> if no row of the table is selected
	 */
	TableModel getTableModelForEdit() {
		TableModel selectionModel = null;
		JTable table = viewPanel.getJTable();
		if (!table.getSelectionModel().isSelectionEmpty()) {
			int[] selectedRows = table.getSelectedRows();
			final int eastColumn = getEastColumn();
			final int northColumn = getNorthColumn();
			// Only null values in the easting or northing column are replaced; all other nulls
			// pass through.
			selectionModel = new SelectionTableModel(table.getModel(), selectedRows) {
				public Object getValueAt(int rowIndex, int columnIndex) {
					Object result = super.getValueAt(rowIndex, columnIndex);
					if (result == null) {
						if (columnIndex == eastColumn)
							return dummyEastValue;
						if (columnIndex == northColumn)
							return dummyNorthValue;
					}
					return result;
				}
			};
		}
		return selectionModel;
	}

	/**
	 * Removes rows with <code>null</code> values in eastint or northing column and creates an implicit clone of <code>tableModel</code>.
	 * @param tableModel
	 * @return The filtered clone or <code>tableModel</code> if not filter has removed any rows.
	 */
	TableModel filterTableModel(TableModel tableModel) {
		int rowCount = tableModel.getRowCount();
		// determine if the filter has to be applied
		boolean match = false;
		// First pass only checks whether any row lacks a coordinate, so the common case returns
		// the input without copying.
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			boolean isRowThatDoesNotProvidePointCoordiantes = (null == tableModel.getValueAt(rowIndex, eastColumn))
					|| (null == tableModel.getValueAt(rowIndex, northColumn));
			if (isRowThatDoesNotProvidePointCoordiantes) {
				match = true;
				break;
			}
		}
		if (match) {
			// create new model containing no rows with null easting/northing values
			ArrayList<Object[]> rows = new ArrayList<Object[]>(rowCount);
			int columnCount = tableModel.getColumnCount();
			String[] columnNames = new String[columnCount];
			for (int i = 0; i < columnCount; i++) {
				columnNames[i] = tableModel.getColumnName(i);
			}
			for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
				boolean isRowThatDoesNotProvidePointCoordiantes = (null == tableModel.getValueAt(rowIndex, eastColumn))
						|| (null == tableModel.getValueAt(rowIndex, northColumn));
				if (!isRowThatDoesNotProvidePointCoordiantes) {
					Object[] column = new Object[columnCount];
					rows.add(column);
					for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
						column[columnIndex] = tableModel.getValueAt(rowIndex, columnIndex);
					}
				}
			}
			// Column classes are taken from the source model because DefaultTableModel would
			// otherwise report Object for every column.
			return new DefaultTableModel(rows.toArray(new Object[rows.size()][columnCount]), columnNames) {
				private static final long serialVersionUID = -302372398821609760L;

				@Override
				public Class<?> getColumnClass(int columnIndex) {
					return tableModel.getColumnClass(columnIndex);
				}
			};
		} else {
			// Returned as is, not copied, when every row has both coordinates.
			return tableModel;
		}
	}

	private TableModel cloneTableModel(TableModel tableModel) {
		int rowCount = tableModel.getRowCount();
		// create new model containing no rows with null easting/northing values
		ArrayList<Object[]> rows = new ArrayList<Object[]>(rowCount);
		int columnCount = tableModel.getColumnCount();
		String[] columnNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnNames[i] = tableModel.getColumnName(i);
		}
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			// Despite the name this also drops rows whose easting or northing is null, as
			// filterTableModel does.
			boolean isRowThatDoesNotProvidePointCoordiantes = (null == tableModel.getValueAt(rowIndex, eastColumn))
					|| (null == tableModel.getValueAt(rowIndex, northColumn));
			if (!isRowThatDoesNotProvidePointCoordiantes) {
				Object[] column = new Object[columnCount];
				rows.add(column);
				for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
					column[columnIndex] = tableModel.getValueAt(rowIndex, columnIndex);
				}
			}
		}
		return new DefaultTableModel(rows.toArray(new Object[rows.size()][columnCount]), columnNames) {
			private static final long serialVersionUID = -302372398821609760L;

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return tableModel.getColumnClass(columnIndex);
			}
		};
	}

	private Window getOwner(ActionEvent e) {
		Component comp = Functions.getComponent(e);
		// Falls back to the panel's component when the event carries none, so a window owner can
		// still be found.
		if (comp == null)
			comp = viewPanel.getComp();
		return Functions.getWindow(comp);
	}
}
