package generic.ui.importwizard;

import generic.io.DataFormatContext;
import generic.io.DataScanner;
import generic.io.DataScannerInputDataFormat;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;
import generic.io.Utilities;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

/**
 * The panel for selecting the data format of the input data.
 */
abstract class AbstractCharacterFormatWizardPanel extends AbstractFormatWizardPanel {

	private static final long serialVersionUID = 7486685661512688742L;

	private InputDataFormatPreviewTableModel previewTableModel;
	
	/**
	 * Constructor with the <code>ImportWizardComponents</code> passed
	 * as initialization parameter.
	 * @param wizardComponents the wizard components.
	 */
	public AbstractCharacterFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
	} // constructor

	/**
	 * Serialization always fails; these panels hold live Swing components and wizard state that
	 * are never meant to be written out.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	} // writeObject

	/**
	 * Generates a <code>DataScanner</code> for putting the data in the given
	 * character sequence into a form scannable by the data import wizard.
	 * @param in the character sequence that contains the data the import wizard
	 *        will scan.
	 * @param props a set of properties that configure the data scanner in
	 *        respect to the given input data.
	 * @return a <code>DataScanner</code> instance for putting the data in the
	 *         given character sequence into a form scannable by the data
	 *         import wizard.
	 */
	abstract DataScanner makeDataScanner(
		CharSequence in,
		Properties   props
	);

	@Override
	public void update() {

		// Re-reads the header flag from the properties so the checkbox matches even when the
		// property was changed elsewhere.
		fieldCheckBox.setSelected(hasHeaderRow());

		Properties props = getImportWizardComponents().getProperties();
		String cind = props.getProperty("comments", "");
		commentIndicatorsTextField.setText(cind);

		// The factory must be replaced before the preview is rebuilt, because the preview reads it
		// from the wizard components.
		updateInputDataFormatFactory();
		
		try {
			updatePreviewTableModel();
		} catch (PatternSyntaxException pse) {
			// The index is -1 when the pattern error has no position; then only a period ends the
			// message.
			int    idx     = pse.getIndex();
			String details = ".";
			if (idx != -1) {
				details  = ":\n";
				// The column is shown 1-based and the pattern text is cut just before the failing
				// index, e.g. index 3 of "ab(c" shows column 4 after "ab(".
				details += "in oder bei Spalte " + (idx + 1) + " nach " + pse.getPattern().substring(0, idx);
			}
			String message = "Fehlerhafter regul\u00e4rer Ausdruck" + details;
			String title   = "Fehler";
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE, null);
		} catch (Exception ex) {
			String message = "Fehler beim Aktualisieren der Vorschau.";
			String title   = "Fehler";
			JOptionPane.showMessageDialog(this, "Fehler beim Aktualisieren der Vorschau.", title, JOptionPane.ERROR_MESSAGE, null);
		}

	} // update

	/**
	 * Updates the preview table model data according to the current
	 * configuration property set. If an exception happens only part of
	 * the table or no data may be presented. In case of an exception
	 * it is recommended to present an error message or warning to the
	 * user. 
	 * @throws Exception if an exception happens while updating the
	 *         preview table model data.
	 */
	@Override
	void updatePreviewTableModel() throws Exception {
		
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		
		// The model is created once and reused, holding at most Constants.MAX_PREVIEW_SIZE rows.
		if (previewTableModel == null) {
			previewTableModel = new InputDataFormatPreviewTableModel(Constants.MAX_PREVIEW_SIZE);
		}

		// Registers the model with the wizard only when it differs, so repeated updates do not
		// reset it.
		if (previewTableModel != wizardComponents.getPreviewTableModel()) {
			wizardComponents.setPreviewTableModel(previewTableModel);
		}

		InputDataFormatFactory factory = null;
		InputDataFormat          format  = null;

		try {
			factory = wizardComponents.inputDataFormatFactory;
			format  = factory.makeInputDataFormat();
			// The format must be initialised before the preview reads data from it.
			factory.initInputDataFormat(format);
			
			previewTableModel.updateData(format);
			// The header flag is set after the data so the first row can be taken as field names.
			previewTableModel.setHeaderRow(hasHeaderRow());

			previewTable.setModel(previewTableModel);
			
		} finally {
			// release the data format, also if updating the preview failed
			if (factory != null && format != null) {
				try {
					factory.destroyInputDataFormat(format);
				} catch (Exception ex) {
					// ignore exceptions which are thrown by
					// InputDataFormat#destroy() at this point
				}
			}
		}
	}
	
	/**
	 * Updates the input data format factory in the wizard components in
	 * respect to the given input data and the current values of the
	 * properties that describe the data format.
	 */
	void updateInputDataFormatFactory() {
		// A fresh factory is installed each time; its methods read the input and properties at
		// call time, not at install time.
		getImportWizardComponents().inputDataFormatFactory =
			new InputDataFormatFactory() {

				@Override
				public InputDataFormat makeInputDataFormat() {
					ImportWizardComponents wizardComponents = getImportWizardComponents();
					CharSequence           in                        = wizardComponents.getIn();
					Properties             props                     = wizardComponents.getProperties();
					return AbstractCharacterFormatWizardPanel.this.makeInputDataFormat(in, props);
				} // makeInputDataFormat
			
				/*
				 * (non-Javadoc)
				 * @see generic.io.InputDataFormatFactory#initInputDataFormat(generic.io.InputDataFormat)
				 */
				@Override
				public void initInputDataFormat(InputDataFormat format) throws Exception {
					format.init(new DataFormatContext() {
						/* (non-Javadoc)
						 * @see generic.io.DataFormatContext#getDataFormatProperty(java.lang.String)
						 */
						@Override
						public Object getDataFormatProperty(String key) {
							// Only the SIZE key is answered, with the current input length in
							// characters; every other key yields null.
							if ("SIZE".equals(key)) {
								return getImportWizardComponents().getIn().length();
							} else {
								return null;
							}
						}
					});
				} // initInputDataFormat

				/*
				 * (non-Javadoc)
				 * @see generic.io.InputDataFormatFactory#destroyInputDataFormat(generic.io.InputDataFormat)
				 */
				@Override
				public void destroyInputDataFormat(InputDataFormat format) throws Exception {
					format.destroy();
				} // destroyInputDataFormat
				
			};
	} // updateInputDataFormatFactory
	
	/**
	 * Returns an instance of <code>InputDataFormat</code> for the given
	 * character sequence. All the format specific properties must be given in
	 * the property set passed as second parameter.
	 * @param in the character sequence containing the data the import wizard
	 *        will scan.
	 * @param props a set of properties configuring the data format in respect
	 *        to the given input data.
	 * @return an instance of <code>InputDataFormat</code> for the given character
	 *         sequence.
	 */
	InputDataFormat makeInputDataFormat(
		CharSequence in,
		Properties   props
	) {
		
		int    lineOffset = 0;
		String startline  = props.getProperty("start.line", Parameters.START_LINE_DEFAULT.toString());
		try {
			// start.line is 1-based in the properties and turned into a 0-based offset, so "1"
			// gives 0.
			lineOffset = Integer.parseInt(startline) - 1;
		} catch (NumberFormatException nfe) {
			// A non-numeric value is reported as an illegal argument naming the offending text.
			throw new IllegalArgumentException("Can not parse parameter start.line: " + startline);
		}
		
		int    charOffset = 0;
		String startchar  = props.getProperty("start.char", Parameters.START_CHAR_DEFAULT.toString());
		try {
			// start.char is 1-based as well, so "3" gives an offset of 2.
			charOffset = Integer.parseInt(startchar) - 1;
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Can not parse parameter start.char: " + startchar);
		}

		int offset; 
		offset = Utilities.windOffsetFor(in, lineOffset, charOffset);
		// Only a positive offset trims the input; an offset of zero keeps the whole sequence.
		if (offset > 0) in = in.subSequence(offset, in.length());

		// The scanner sees only the text from the start position on, so skipped leading lines
		// never reach the preview.
		DataScanner     scanner = makeDataScanner(in, props);
		InputDataFormat format  = new DataScannerInputDataFormat(scanner);

		return format;
	} // makeInputDataFormat
	
} // AbstractCharacterFormatWizardPanel
