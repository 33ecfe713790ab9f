/*
 * Builds the controls that all format panels share: a header-row check box and a comment-indicator
 * text field, both bound to the wizard's shared Properties. Each change writes its property,
 * "header" or "comments", and then calls update(), which subclasses use to rebuild the preview.
 * next() always moves on to the expand panel.
 */
package generic.ui.importwizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * The panel for selecting the data format of the input data.
 */
abstract class AbstractFormatWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 778412620408519541L;

	protected JCheckBox fieldCheckBox;
	protected JLabel fieldLabel;
	
	protected JLabel commentLabel;
	protected JTextField commentIndicatorsTextField;
	
	/**
	 * Constructor with the <code>ImportWizardComponents</code> passed
	 * as initialization parameter.
	 * @param wizardComponents the wizard components.
	 */
	public AbstractFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		// init runs after the superclass constructor, so the wizard components and hasHeaderRow
		// are usable here; subclass constructors then run their own init, which places these
		// fields in their layout.
		init();
	} // constructor
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	} // writeObject

	/**
	 * Initializes this panel by building the user interface of this panel.
	 */
	private void init() {

		Properties props = getImportWizardComponents().getProperties();

		fieldCheckBox = new JCheckBox();
		fieldCheckBox.setSelected(hasHeaderRow());
		fieldCheckBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The property is written before update() so that update rereads the new
					// header setting.
					assumeHeaderRow(fieldCheckBox.isSelected());
					update();
				}
			}
		);

		fieldLabel = new JLabel("Erste Zeile enthält Feldnamen");

		commentLabel = new JLabel("Kommentarkennzeichen:");
		
		commentIndicatorsTextField = new JTextField();
		String cind = props.getProperty("comments", "");
		commentIndicatorsTextField.setText(cind);
		commentIndicatorsTextField.addKeyListener(
			new KeyAdapter() {
				// This single-shot 500 ms timer is restarted on every key, so the property is
				// written and update() runs once, only after typing pauses for half a second. The
				// text is read when the timer fires rather than in keyTyped, so it already
				// includes the last typed character.
				Timer enterTimer = new Timer(500, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						Properties props = getImportWizardComponents().getProperties();
						props.setProperty("comments", commentIndicatorsTextField.getText());
						update();
					} // actionPerformed
				});
			    {enterTimer.setRepeats(false);}
			    public void keyTyped(KeyEvent e) {
			    	enterTimer.restart();
		    	}
			} // KeyAdapter
		);
		
	} // init
	
    @Override
    public void next() {
    	this.switchPanel(getImportWizardComponents().getExpandWizardPanel());
    }

} // AbstractFormatWizardPanel
