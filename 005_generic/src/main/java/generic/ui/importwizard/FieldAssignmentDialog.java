/*
 * Shows a modal dialog that holds a FieldAssignmentPanel above OK and Cancel buttons.
 * showFieldAssignmentDialog blocks while the dialog is visible, disposes it afterwards and returns
 * the status set by doOK or doCancel. Closing the window counts as Cancel.
 */
package generic.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.table.TableCellRenderer;

final class FieldAssignmentDialog extends JDialog {
	
	
	private static final long serialVersionUID = 9029324738714403526L;


	
	public static final int OK_OPTION = 0;
	
	public static final int CANCEL_OPTION = 2;
	
	
	FieldAssignmentPanel fieldAssignmentPanel;
	
	JButton okButton;
	
	JButton cancelButton;
	
	/**
	 * Starts at 0, which equals OK_OPTION, until doOK or doCancel sets it.
	 */
	int status;
	
	
	
	public FieldAssignmentDialog( Dialog owner, 
								  TableCellRenderer defaultTableCellRenderer )  {
		// The dialog is modal, so setVisible(true) in showFieldAssignmentDialog blocks until the
		// dialog is hidden.
		super( owner, true );
		init( defaultTableCellRenderer );
		// Because the default close does nothing, the window-close button goes only through the
		// listener, which calls doCancel.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
			addWindowListener( new WindowAdapter() {
	    	
	    	public void windowClosing( WindowEvent e ) {
	    		doCancel();
	    	}
		});
	}

	
	
	private void init( TableCellRenderer defaultTableCellRenderer ) {
		
		fieldAssignmentPanel = new FieldAssignmentPanel( defaultTableCellRenderer );
		fieldAssignmentPanel.setBorder( BorderFactory.createEmptyBorder( 13, 13, 7, 7 ) );

		okButton = new JButton( new AbstractAction( "OK" ) {

			private static final long serialVersionUID = -5738842865828025798L;

			public void actionPerformed( ActionEvent e ) {
				doOK();
			}	 	
		});
		
		cancelButton = new JButton( new AbstractAction( "Abbrechen" ) {

			private static final long serialVersionUID = -2137746883893401716L;

			public void actionPerformed( ActionEvent e ) {
				doCancel();
			}
		});
		
		JPanel buttonPanel = makeButtonPanel( okButton, cancelButton );

		// Values between 0 and 1 are fractions of the height. The banner and the button row each
		// get 10%, the separators their preferred height, and the panel the rest.
		double[][] sizes = {
        	{ TableLayout.FILL },
        	{ 0.1, TableLayout.PREFERRED,
        		   TableLayout.FILL,
        		   TableLayout.PREFERRED,
        		   0.1
        	}
        };
         
		getContentPane().setLayout( new TableLayout( sizes ) );
		JLabel banner = new JLabel( "Ziehen Sie die Felder der Quelle von links auf das entsprechende Feld des Ziels rechts." );
		banner.setBorder( BorderFactory.createEmptyBorder( 0, 13, 0, 0 ) );
		getContentPane().add( banner, "0, 0" );
		getContentPane().add( new JSeparator(), "0, 1" );
		getContentPane().add( fieldAssignmentPanel, "0, 2" );
	    getContentPane().add( new JSeparator(), "0, 3" );
		getContentPane().add( buttonPanel, "0, 4" );

	}
	
	
	/**
	 * Column 0 fills the spare width and pushes the buttons right. Only columns 1 and 2 are used.
	 */
	JPanel makeButtonPanel( JButton okButton, JButton cancelButton ) {
    	
		double[][] sizes = {
    	    { TableLayout.FILL,
    	      TableLayout.PREFERRED, TableLayout.PREFERRED, 
    	      TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
    	    },
    	    { TableLayout.PREFERRED }
        };
    	
    	JPanel buttonPanel = new JPanel( new TableLayout( sizes ) );
    	buttonPanel.setBorder( BorderFactory.createEmptyBorder(7, 0, 0 , 4) );
    	
    	buttonPanel.add( okButton, "1, 0" );
   		buttonPanel.add( cancelButton, "2, 0" );
   		
   		return buttonPanel;
     }	

	
	/**
	 * Returns once doOK or doCancel hides the dialog. Because the dialog is disposed, this call is
	 * meant to be made once per dialog.
	 */
	public int showFieldAssignmentDialog() {
		setVisible( true );
		dispose();
		return status;
	}
	

	
	void doOK() {
		setVisible( false );
		status = OK_OPTION;
	}
	
	void doCancel() {
		setVisible( false );
		status = CANCEL_OPTION;
	}
	
	
}
