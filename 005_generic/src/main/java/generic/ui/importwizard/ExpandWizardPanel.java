/*
 * Adds constant-value columns to the import preview and saves them in the wizard properties. The
 * preview model from the previous page is wrapped in an AppendixTableModelDecorator. The append
 * button adds columns and the delete button removes selected added columns. Column names are
 * edited in the header and values in row 0. Names and values are stored as numbered keys
 * expand1.name, expand1.value, and so on. updatePreviewTableModel wraps the model and loads the
 * saved columns, storeOptions writes them back, and back unwraps the model again.
 * makeExpandDataObjectDecorator reads the same keys to add the columns to a DataObject.
 */
package generic.ui.importwizard;

import generic.io.DataObject;
import generic.io.ExpandDataObjectDecorator;
import generic.ui.swing.table.AppendixTableModelDecorator;
import generic.ui.swing.table.EditableHeaderSupport;

import info.clearthought.layout.TableLayout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

final class ExpandWizardPanel extends
		AbstractPreviewWizardPanel {
	
	
	private static final long serialVersionUID = 5023408023954121850L;
	
	
	
	/**
	 * Wraps the previous page's preview model. updatePreviewTableModel makes it the shared preview
	 * model, and back puts the wrapped model back.
	 */
	protected AppendixTableModelDecorator<TableModel> expansionTableModel;
	
	/**
	 * Number of expandN entries in the properties as of the last load or store. -1 before any
	 * load, so the cleanup loop in storeOptions does not run.
	 */
	protected int oldAddedColumnCount;
	

    	
	public ExpandWizardPanel( ImportWizardComponents wizardComponents ) {
		super( wizardComponents );
		init();
	}

    /**
     * Any attempt to serialize this Swing panel fails with an IOException.
     */
    private void writeObject (ObjectOutputStream oos) throws IOException
    {
        throw new IOException ("This class is NOT serializable!");
    }

    
	
	private void init() {
		 
		setBannerTitle( "Erweitern" );
		setBannerText( "Drücken Sie die Einfügen Taste um Spalten mit konstantem Wert hinzuzufügen." );
        
        
        
        expansionTableModel = new AppendixTableModelDecorator<>();
        oldAddedColumnCount = -1;
        
        // A header name can be edited only when hasHeaderRow() holds and row 0 of that column is
        // editable in the decorator. An IndexOutOfBoundsException from the model counts as not
        // editable.
        new EditableHeaderSupport( previewTable ) {

			public boolean isColumnNameEditable( int columnIndex ) {
				boolean ret = false;
				try {
					ret = hasHeaderRow() && expansionTableModel.isCellEditable( 0, columnIndex );
				}
				catch ( IndexOutOfBoundsException e ) {
				}
				return ( ret );
			}

			public void setColumnName( int columnIndex, Object name ) {
				expansionTableModel.setColumnName( columnIndex, name );
			}	        	
	    };
           
		
		
		// Several columns can be selected at once, so the delete action can remove more than one.
		previewTable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        previewTable.setColumnSelectionAllowed( true );
        
        // Clicking a header selects its column; shift-click deselects it
        previewTable.getTableHeader().addMouseListener( new MouseAdapter() {

			public void mouseClicked( MouseEvent e ) {
				
				if ( e.getSource()  instanceof JTableHeader ){
					JTableHeader header = (JTableHeader) e.getSource();
					int column = header.columnAtPoint( e.getPoint() );
					// columnAtPoint gives -1 when the click falls outside every column.
					if ( column == -1 )
						return; 
					if ( e.isShiftDown() ) {
						previewTable.getColumnModel().getSelectionModel().removeSelectionInterval( column, column );
					}
					else {
						previewTable.getColumnModel().getSelectionModel().setSelectionInterval( column, column );						
					}
				}
			}
        	
        });
        
                
        
        JButton appendButton = new JButton();
        // Only the width is set; the current height is kept.
        appendButton.setSize( 33, appendButton.getSize().height );
        appendButton.setAction( 
        		new AbstractAction( null, new ImageIcon( getClass().getResource( "append.gif" ) ) ) {
        			
					private static final long serialVersionUID = -3542517336586406219L;
					
        			public void actionPerformed( ActionEvent e ) {
        				expansionTableModel.addColumn();
        				// The new column is taken to be the last view column. It is selected and
        				// scrolled into view.
        				int columnIndex = previewTable.getColumnCount() - 1;
        				previewTable.getColumnModel().getSelectionModel().setSelectionInterval( columnIndex, columnIndex );
        				ExpandWizardPanel.scrollToVisible( previewTable, 0, columnIndex );      				
        			}        			
        		}
        );
        appendButton.setToolTipText( "Neue Spalte am Ende einfügen." );

        
        JButton deleteButton = new JButton();
        deleteButton.setSize( 33, appendButton.getSize().height );
        deleteButton.setAction( 
        		new AbstractAction( null, new ImageIcon( getClass().getResource( "delete.gif" ) ) ) {
        			
					private static final long serialVersionUID = -687067248941775625L;
					
        			public void actionPerformed( ActionEvent e ) {
	        			
	
	        			// View indices are mapped to model indices and sorted so the removal loop
	        			// can run from the highest down.
	        			int[] selected = previewTable.getSelectedColumns();
	        			for ( int i = 0; i < selected.length; i++ ) {
	        				selected[i] = previewTable.convertColumnIndexToModel( selected[i] );
	        			}
	        			Arrays.sort( selected );
	        				        			
	        			// Remove from the highest index down so lower indices stay valid
	        			for ( int i = selected.length; --i >= 0; ) {
	        				int columnIndex = selected[i];
	                    	expansionTableModel.removeColumn( columnIndex );
		    			}
	
						
						// Selects the column left of the lowest removed one. Removing columns 3
						// and 5 selects column 2. When column 0 was removed, nothing is selected.
						if ( selected.length > 0 ) {
							int columnIndex = selected[0];
							if ( columnIndex > 0 ) {
								columnIndex--;  
								previewTable.getColumnModel().getSelectionModel().setSelectionInterval( columnIndex, columnIndex );
							}
						}
        			}
        		}
        );
        deleteButton.setToolTipText( "Eingefügte Spalte löschen." );
        deleteButton.setEnabled( false );
        
        // Only added (editable) columns may be deleted
        previewTable.getColumnModel().getSelectionModel().addListSelectionListener( new ListSelectionListener(){

			// Delete is enabled only while row 0 is editable for every selected column. The loop
			// stops at the first column that is not editable, and an empty selection leaves the
			// button disabled.
			public void valueChanged( ListSelectionEvent e ) {
				
				boolean deletable = false;
				int[] selected = previewTable.getSelectedColumns();
				for ( int columnIndex : selected ) {
					try {
						deletable = previewTable.isCellEditable( 0, columnIndex );
						if ( !deletable ) {
							break;
						}
					}
					catch ( IndexOutOfBoundsException ex ) {
					}
				}
				deleteButton.setEnabled( deletable );
			}	
        	
        });    
        

        JPanel tableCmdPanel = new JPanel();
        Border border = BorderFactory.createEmptyBorder( 7, 5, 0, 0 );
        tableCmdPanel.setBorder( border );
        
        tableCmdPanel.add( appendButton );
        tableCmdPanel.add( deleteButton );
        
        // In TableLayout, -1 is FILL and -2 is PREFERRED. The table fills row 0 across both
        // columns, and the button panel sits at preferred size in the bottom-left cell.
        double[][] sizes = {{ -2.0d, -1.0d }, { -1.0d, -2.0d }};
        getWizardPane().setLayout(new TableLayout( sizes ));
		
		getWizardPane().add( previewScrollPane, "0, 0, 1, 0" );
		getWizardPane().add( tableCmdPanel, "0, 1" );
	}
	
	/**
	 * Cancelling still writes the added columns to the properties.
	 */
	public void cancelling() {
		storeOptions();
	}
	
	public void update() {
		updatePreviewTableModel();
	}

	/**
	 * After storing, the undecorated model is handed back, the columns are cleared and the counter
	 * is reset. The next update then wraps the model again and reloads from the properties.
	 */
	public void back() {
		storeOptions();
		
		TableModel wrappedTableModel = expansionTableModel.getTableModel();
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		wizardComponents.setPreviewTableModel( wrappedTableModel );
		
		oldAddedColumnCount = -1;
		expansionTableModel.removeAllColumns();
		
		super.back();
	}
	
	public void next() {
		// removeEditor drops any cell edit in progress without committing it, so storeOptions
		// reads only values already in the model.
		if ( previewTable.isEditing() ) {
			previewTable.removeEditor();
		}
		storeOptions();
		switchPanel( getImportWizardComponents().getTypeWizardPanel() );
	}
	
	
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		// The identity check skips rewrapping and reloading when the shared model is already the
		// decorator, for example on returning from a later page, so the user's edits are kept.
		if ( previewTableModel != expansionTableModel ) {
			expansionTableModel.setTableModel( previewTableModel );
            previewTable.setModel( expansionTableModel );
            wizardComponents.setPreviewTableModel( expansionTableModel );
            loadOptions();
            // Records the loaded count so storeOptions knows how many keys may later need
            // removing.
            oldAddedColumnCount = expansionTableModel.getAddedColumnCount();
		}
	}

	
	
	
	/**
	 * Reads expand1, expand2 and so on until the first missing name. Each entry adds a column and
	 * puts its value into row 0. A missing value key gives null.
	 */
	protected void loadOptions() {
		
		Properties props = getImportWizardComponents().getProperties();
		String name;
		int i = 0;
		while ( ( name = props.getProperty( "expand" + ( i + 1 ) + '.' + "name" ) ) != null ) {
			String value = props.getProperty( "expand" + ( i + 1 ) + '.' + "value" );
    		int column = expansionTableModel.addColumn( name );
    		expansionTableModel.setValueAt( value, 0, column );
			i++;
		}
	}
	
	/**
	 * Writes entries 1..n in the order of getAddedColumns, with null names or values stored as
	 * empty strings. Keys left over from a larger earlier count are then removed. If 3 were loaded
	 * and 1 remains, expand2 and expand3 are dropped.
	 */
	protected void storeOptions() {
    	
		Properties props = getImportWizardComponents().getProperties();
		int[] added = expansionTableModel.getAddedColumns();
		for ( int i = 0; i < added.length; i++ ) {
			int column = added[i];
			Object name = expansionTableModel.getColumnName( column );
			Object value = expansionTableModel.getValueAt( 0, column );
        	props.setProperty( "expand" + ( i + 1 ) + '.' + "name", ( name == null ? "" : name.toString() ) );
			props.setProperty( "expand" + ( i + 1 ) + '.' + "value", ( value == null ? "" : value.toString() ) );
		}		
		// Drop entries of columns that were removed since loading
		if ( added.length < oldAddedColumnCount ) {				
			for ( int i = added.length; i < oldAddedColumnCount; i++ ) {
				props.remove( "expand" + ( i + 1 ) + '.' + "name" );
				props.remove( "expand" + ( i + 1 ) + '.' + "value" );
			}
		}
		oldAddedColumnCount = added.length;
		
	}
	
	
	
	/**
	 * getCellRect returns table coordinates. Subtracting the view position turns them into
	 * viewport coordinates for JViewport.scrollRectToVisible. The method does nothing when the
	 * table is not inside a viewport.
	 */
	public static void scrollToVisible( JTable table, int rowIndex, int vColIndex ) {
		if ( !( table.getParent() instanceof JViewport ) ) {
			return;
		}
		JViewport viewport = ( JViewport ) table.getParent();
		
		
		Rectangle rect = table.getCellRect( rowIndex, vColIndex, true );
		
		Point pt = viewport.getViewPosition();
	
		rect.setLocation( rect.x - pt.x, rect.y - pt.y );
		
		viewport.scrollRectToVisible( rect );
	}	

	
	/**
	 * Reads the same expandN keys as loadOptions. Each name is added as an attribute with its
	 * stored value, so the imported objects get the same constant columns as the preview.
	 */
	static ExpandDataObjectDecorator makeExpandDataObjectDecorator( Properties props, DataObject dob ) {
		
		ExpandDataObjectDecorator ddob = new ExpandDataObjectDecorator( dob );
		String name;
		int i = 0;
		while ( ( name = props.getProperty( "expand" + ( i + 1 ) + '.' + "name" ) ) != null ) {
			String value = props.getProperty( "expand" + ( i + 1 ) + '.' + "value" );
    		int attribute = ddob.addAttribute( name );
    		ddob.setObject( attribute, value );
			i++;
		}
		
		return ddob;
	}


}
