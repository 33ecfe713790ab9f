/*
 * Wizard page where the user maps source preview columns to target attributes. Mandatory flags
 * come from the target metadata at construction. Each update resets the panel with the current
 * preview and target models and reapplies the mappings stored in the properties. back and next
 * store the mappings under "mappings1" as name:columnIndex pairs separated by commas. next goes to
 * the multi-field page when that mode is enabled, otherwise to the read page.
 */
package generic.ui.importwizard;

import generic.io.DataObjectMetaData;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

import jwizardcomponent.JWizardPanel;

final class FieldAssignmentWizardPanel extends
		AbstractImportWizardPanel {
	
	
	private static final long serialVersionUID = -8183189535006736839L;

	/**
	 * Appended to "mappings" to form the key for the standard mappings.
	 */
	protected static final String STANDARD_MAPPINGS_SUFFIX = "1";
	

	/**
	 * One flag per target attribute, fixed when the page is built.
	 */
	protected boolean[] mandatory;
	
	protected FieldAssignmentPanel fieldAssignmentPanel;
	
    	
	public FieldAssignmentWizardPanel( ImportWizardComponents wizardComponents ) {
		super( wizardComponents );
		init();
	}
	
	
	
	private void init() {
		 
		setBannerTitle( "Feldzuordnung" );
		setBannerText( "Ziehen Sie die Felder der Quelle von links auf das entsprechende Feld des Ziels rechts." );
            
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
		
		this.mandatory = new boolean[ targetMetaData.getAttributeCount() ];
		for ( int i = 0; i < mandatory.length; i++ ) {
			mandatory[i] = targetMetaData.isMandatory( i ); 
		}
		
		fieldAssignmentPanel = new FieldAssignmentPanel( wizardComponents.getWizard().getDefaultRenderer() );
		
		getWizardPane().setLayout( new TableLayout( new double[][]{ { TableLayout.FILL }, { TableLayout.FILL } } ) );
		getWizardPane().add( fieldAssignmentPanel, "0, 0" );
	}
	
	public void update() {
		
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		
		DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
		
		TableModel targetTableModel = new DataObjectMetaDataTableModelAdaptor( targetMetaData );
		fieldAssignmentPanel.reset( previewTableModel, 
				                    targetTableModel,
				                    mandatory );
		
		// Loading comes after reset so the stored mappings are applied to the freshly reset panel.
		loadAssignments();
	}
	
	public void back() {
		storeAssignments();
		super.back();
	}

	public void next() {
		storeAssignments();
		boolean multi = getImportWizardComponents().getWizard().isMultiFieldAssignmentEnabled();
		JWizardPanel nextPanel = multi ? getImportWizardComponents().getMultiFieldAssignmentWizardPanel() :
			                             getImportWizardComponents().getReadWizardPanel();
		switchPanel( nextPanel );
	}

	

	protected void loadAssignments() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
		
		// Mappings stored without suffix are migrated to the suffixed key
		int[] deprecatedAssignments = FieldAssignmentWizardPanel.loadAssignments( props, null, targetMetaData );
		if ( deprecatedAssignments != null ) {
			FieldAssignmentWizardPanel.clearAssignments( props, null );
		}
		int[] assignments = FieldAssignmentWizardPanel.loadAssignments( props, STANDARD_MAPPINGS_SUFFIX, targetMetaData );
		// When no suffixed entry exists, the bare-key mappings are used. The next store writes
		// them under "mappings1".
		if ( assignments == null ) {
			assignments = deprecatedAssignments;  
		}
		if ( assignments != null ) {
			fieldAssignmentPanel.addAssignments( assignments );
		}		
	}
	
	protected void storeAssignments() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
			
		int[] assignments = fieldAssignmentPanel.getAssignments();
		FieldAssignmentWizardPanel.storeAssignments( props, STANDARD_MAPPINGS_SUFFIX, targetMetaData, assignments );
	}
	
	/**
	 * Returns null when the key is absent. Otherwise each target attribute gets a source column
	 * index, or -1 when unassigned, and names not in the metadata are ignored. Every token must
	 * contain a colon. An empty string yields all -1. With attributes [Ort, Name, PLZ],
	 * "Name:2,Ort:0" gives [0, 2, -1].
	 */
	static int[] loadAssignments( Properties props, String suffix, DataObjectMetaData targetMetaData ) {
		
		
	    String mappings = props.getProperty( "mappings" + ( suffix == null ? "" : suffix ) );
	    if ( mappings == null ) {
	    	return null;
	    }
	    int[] indices = new int[ targetMetaData.getAttributeCount() ];
	    Arrays.fill( indices, -1);
	    // Format: targetAttributeName:sourceColumnIndex,...
	    StringTokenizer tokenizer = new StringTokenizer( mappings, "," );
	    while ( tokenizer.hasMoreTokens() ) {
	        String token = tokenizer.nextToken();
	        int delimx = token.indexOf( ":" );
	        String targetAttributeName = token.substring( 0, delimx );
			int n = targetMetaData.getAttributeCount();
			for ( int i = 0; i < n; i++ ) {
				if ( targetAttributeName.equals( targetMetaData.getAttributeName( i ) ) ) {
					indices[i] = Integer.parseInt( token.substring( delimx + 1 ) );
					break;
				}
			}
	    }
	    return ( indices );
	}
	
	/**
	 * A null or blank suffix throws IllegalArgumentException. Entries of -1 are skipped, and the
	 * trailing comma is cut off. [0, 2, -1] with [Ort, Name, PLZ] becomes "Ort:0,Name:2". Null
	 * assignments store an empty string.
	 */
	static void storeAssignments( Properties props, String suffix, DataObjectMetaData targetMetaData, int[] assignments ) {
	
		if ( suffix == null || suffix.trim().length() == 0 ) {
			throw new IllegalArgumentException();
		}

		StringBuilder buf = new StringBuilder();
		if ( assignments != null ) {
			for ( int i = 0; i < assignments.length; i++ ) {
				int assignedColumnIndex = assignments[i];
				if ( assignedColumnIndex != -1 ) {
					String attributeName = targetMetaData.getAttributeName( i );
					buf.append( attributeName );
					buf.append( ':' );
					buf.append( assignedColumnIndex );
					buf.append( ',' );
				}
			}
			if ( buf.length() > 0 ) {
				buf.setLength( buf.length() - 1 );
			}
		}
		props.setProperty( "mappings" + suffix, buf.toString() );
	}
	
	/**
	 * With a null suffix this removes the bare "mappings" key.
	 */
	static void clearAssignments( Properties props, String suffix ) {
		props.remove( "mappings" + ( suffix == null ? "" : suffix ) );
	}

}
