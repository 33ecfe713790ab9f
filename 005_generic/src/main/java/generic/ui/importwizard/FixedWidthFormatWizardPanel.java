/*
 * Provides the wizard step for importing fixed-width text. The user types field widths into a
 * filtered text field, and a debounced key timer stores them under the "widths" property and calls
 * update(). The static createDataScanner turns the same properties into a FixedWidthDataScanner
 * reading the in-memory text. The comment controls and preview pane placed in the layout are
 * inherited fields.
 */
package generic.ui.importwizard;

import generic.io.DataScanner;
import generic.io.FixedWidthDataScanner;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.text.DefaultFormatter;

import org.apache.commons.io.input.CharSequenceReader;

/**
 * This is the panel used to import data from a file with field widths as
 * separators.
 */
final class FixedWidthFormatWizardPanel extends AbstractCharacterFormatWizardPanel {
	private static final long serialVersionUID = -7625418054450724283L;
	protected JFormattedTextField widthsTextField;

	public FixedWidthFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	private void init() {
		setBannerTitle("Feldbreiten");
		setBannerText("Legen Sie die Spaltenumbr\u00fcche fest, durch die die Felder getrennt sind.");

		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();

		JLabel widthsLabel = new JLabel("Feldbreiten:");
		DefaultFormatter formatter = new FieldWidthPatternFormatter();
		widthsTextField = new JFormattedTextField(formatter);
		String widths = props.getProperty("widths", Parameters.WIDTHS_DEFAULT.toString());
		widthsTextField.setText(widths);
		widthsTextField.addKeyListener(new KeyAdapter() {
			// Each keystroke restarts a 500 ms one-shot timer, so the property is written only
			// after typing pauses; typing "10,20" quickly fires one update instead of five.
			Timer enterTimer = new Timer(500, new ActionListener() {
				public void actionPerformed(ActionEvent e) { // nur nach dem
																// letzten Key
																// pro Interval
																// (Nachdem Tasten
																// die Wiederholungsrate
																// erreicht
																// hatten)
					String widths = widthsTextField.getText();
					// A blank entry falls back to the default widths rather than storing an empty
					// width list.
					if (widths == null || widths.trim().length() == 0) {
						widths = Parameters.WIDTHS_DEFAULT.toString();
					}
					ImportWizardComponents wizardComponents = getImportWizardComponents();
					Properties props = wizardComponents.getProperties();
					props.setProperty("widths", widths);
					update();
				}
			});
			{
				// Without this the timer would keep firing every 500 ms after the first keystroke.
				enterTimer.setRepeats(false);
			}

			public void keyTyped(KeyEvent e) { // wird regelmass
												// aufgerufen
				enterTimer.restart();
			}
		});
		// fertig

		final double[][] sizes = { { 22, 65, 22, 65, 22, 65, 22, 125, 55, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.FILL } };
		getWizardPane().setLayout(new TableLayout(sizes));

		getWizardPane().add(widthsLabel, "0,0,2,0");
		// Columns 3 to 8 hold the widths field, while the separator and preview rows span all ten
		// columns, 0 to 9.
		getWizardPane().add(widthsTextField, "3,0,8,0");

		getWizardPane().add(createDefaultSeparator(), "0,1,9,1");

		getWizardPane().add(fieldCheckBox, "0,2");
		getWizardPane().add(fieldLabel, "1,2,3,2");
		getWizardPane().add(commentLabel, "7,2");
		getWizardPane().add(commentIndicatorsTextField, "8,2");

		getWizardPane().add(previewScrollPane, "0,3,9,3");

		// gui done
	}

	/**
	 * Makes a new DataScanner for the given input, configured from the given
	 * properties.
	 */
	@Override
	DataScanner makeDataScanner(CharSequence in, Properties props) {
		return createDataScanner(in, props);
	}

	/**
	 * Needs no panel instance and reads only the "comments" and "widths" properties, so a scanner
	 * can be built from saved properties alone.
	 */
	static DataScanner createDataScanner(CharSequence in, Properties props) {
		CharSequenceReader reader = new CharSequenceReader(in);
		FixedWidthDataScanner dataScanner = new FixedWidthDataScanner(reader);

		// set comments
		String cind = props.getProperty("comments", "");
		dataScanner.setCommentIndicators(cind);

		String widths = props.getProperty("widths", Parameters.WIDTHS_DEFAULT.toString());
		// Space, tab, form feed and ",;.:#*" all separate widths, the same characters the
		// formatter admits; "5;10 3" yields {5, 10, 3}.
		StringTokenizer tokenizer = new StringTokenizer(widths, " \t\f,;.:#*");
		// The array is sized from the token count before parsing, so each slot is either filled or
		// the method throws.
		int[] width = new int[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens()) {
			try {
				// Negative values are clamped to 0; a token that is not a valid int, such as one
				// too large, is rethrown as IllegalArgumentException naming the whole widths
				// string.
				width[i++] = Math.max(0, Integer.parseInt(tokenizer.nextToken()));
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException("Can not parse parameter widths: "
						+ widths);
			}
		}
		dataScanner.setWidth(width);
		return dataScanner;
	}

	/**
	 * To be used by the formattedTextField for the field width pattern. Disallows invalid
	 * characters in the field to be entered by the user.
	 */
	private static final class FieldWidthPatternFormatter extends DefaultFormatter {
		private static final long serialVersionUID = 466191675667926978L;

		/**
		 * Valid characters: digits for the widths and the separator characters.
		 */
		final static String validCharacters = "0123456789 \t\f,;.:#*";

		private FieldWidthPatternFormatter() {
			// With invalid edits disallowed, an edit that makes stringToValue throw is rejected,
			// so the field only ever holds digits and separator characters.
			setAllowsInvalid(false);
			setOverwriteMode(false);
		}

		public Object stringToValue(String string) throws ParseException {
			if (string != null) {
				int len = string.length();
				for (int i = 0; i < len; i++) {
					char c = string.charAt(i);
					// The exception offset is the first offending character, for example 2 for
					// "10a".
					if (validCharacters.indexOf(c) == -1) {
						throw new ParseException("Pattern did not match", i);
					}
				}
			}
			return super.stringToValue(string);
		}
	}
}
