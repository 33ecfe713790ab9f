package generic.ui.importwizard;

import generic.io.DataObjectMetaData;

import javax.swing.table.AbstractTableModel;

/**
 * Exposes only the column structure of the metadata: every attribute becomes one column, and the
 * model never has rows.
 */
class DataObjectMetaDataTableModelAdaptor extends AbstractTableModel
{
	private static final long serialVersionUID = -7273399272989485399L;
	
	protected DataObjectMetaData metaData;

	    /**
	     * Erzeugt einen Adapter fuer die angegebenen Metadaten.
	     */
	    public DataObjectMetaDataTableModelAdaptor(DataObjectMetaData metaData) 
	    {
	        this.metaData = metaData;
	    }
		
	    // ---------------------------------------------------------- AbstractTableModel methods
	
	    /*
	     *  (non-Javadoc)
	     * @see javax.swing.table.TableModel#getColumnCount()
	     */
	    public int getColumnCount() { // Spalten am TableModel sind Attribute am DataObjectMetaData
	        return metaData.getAttributeCount();
	    }
		
	    /*
	     *  (non-Javadoc)
	     * @see javax.swing.table.TableModel#getRowCount()
	     */
	    public int getRowCount() {
	        // Always empty, so a table using this model shows headers and column types but no
	        // data.
	        return 0;
	    }

	    /*
	     *  (non-Javadoc)
	     * @see javax.swing.table.TableModel#getValueAt(int, int)
	     */
	    public Object getValueAt(int rowIndex, int columnIndex) {
	        return null;
	    }
	  
	    /*
	     *  (non-Javadoc)
	     * @see javax.swing.table.TableModel#getColumnName(int)
	     */
	    public String getColumnName(int column) {
	        // The column index is passed straight through as the attribute index; callers must
	        // keep it below getColumnCount().
	        return metaData.getAttributeLabel(column);
	    }
	
	    /*
	     *  (non-Javadoc)
	     * @see javax.swing.table.TableModel#getColumnClass(int)
	     */
	    public Class<?> getColumnClass(int columnIndex) {
	        return metaData.getAttributeClass(columnIndex);
	    }
}
