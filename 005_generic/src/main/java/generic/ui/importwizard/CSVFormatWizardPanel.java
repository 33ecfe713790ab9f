/*
 * Lets the user choose CSV delimiters, a quote character, Excel mode, a header row and comment
 * indicators. Each choice is stored in the wizard's Properties under "csv.delims", "csv.quotes",
 * "csv.excel", "header" or "comments", and update() is called after every change. update()
 * rebuilds the preview, and that path ends in makeDataScanner, which delegates to the static
 * createDataScanner; createDataScanner reads the same properties back and configures a CSVChopper
 * or a CSVChopper4Excel. Delimiters typed into the "Andere" field are stored in their escaped form
 * and are turned into real characters only when the scanner is built.
 */
package generic.ui.importwizard;

import generic.io.CSVChopper;
import generic.io.CSVChopper4Excel;
import generic.io.CSVDataScanner;
import generic.io.DataScanner;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.apache.commons.io.input.CharSequenceReader;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * The panel for selecting the data format of the input data.
 */
final class CSVFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 713798968429832499L;

	/**
	 * These four boxes map to the standard delimiter characters tab, semicolon, comma and space;
	 * all other delimiters go through othersTextField.
	 */
	protected JCheckBox tabCheckBox;
	protected JCheckBox semicolonCheckBox;
	protected JCheckBox commaCheckBox;
	protected JCheckBox spaceCheckBox;
	
	protected JCheckBox othersCheckBox;
	protected JTextField othersTextField;
	protected JLabel othersTextLabel;
	/**
	 * Holds the two quote characters plus a "(Keins)" entry, which is stored as an empty quote
	 * string.
	 */
	protected JComboBox<String> quotesComboBox;
	
	protected JCheckBox excelCheckBox;
	
	/**
	 * Constructor with the <code>ImportWizardComponents</code> passed
	 * as initialization parameter.
	 * @param wizardComponents the wizard components.
	 */
	public CSVFormatWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	} // constructor

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	} // writeObject

	/**
	 * Initializes this panel by building the user interface of this panel.
	 */
	private void init() {
		
		setBannerTitle("Trennzeichen");
		setBannerText("Legen Sie die Trennzeichen fest mit denen Ihre Daten versehen sind.");

		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties             props            = wizardComponents.getProperties();

		/**************** delimiters selection start ****************/
		
		String delims = props.getProperty("csv.delims", "\t");
		// From the first escape on ("\\" or "&") the text belongs to the other delimiters as
		// typed, so ";&#124;" keeps "&#124;" whole and checks only Semikolon.
		int escape = 0;
		while (escape < delims.length() && "\\&".indexOf(delims.charAt(escape)) == -1) escape++;
		// For the stored value ";x\\t" (a backslash followed by t), the loop stops at index 2, so
		// typed becomes "\\t" and delims keeps ";x".
		String typed = delims.substring(escape);
		delims = delims.substring(0, escape);

		tabCheckBox = new JCheckBox();
		tabCheckBox.setSelected(delims.indexOf('\t') != -1);
		JLabel tabLabel = new JLabel("Tabstopp");

		semicolonCheckBox = new JCheckBox();
		semicolonCheckBox.setSelected(delims.indexOf(';') != -1);
		JLabel semicolonLabel = new JLabel("Semikolon");

		commaCheckBox = new JCheckBox();
		commaCheckBox.setSelected(delims.indexOf(',') != -1);
		JLabel commaLabel = new JLabel("Komma");

		spaceCheckBox = new JCheckBox();
		spaceCheckBox.setSelected(delims.indexOf(' ') != -1);
		JLabel spaceLabel = new JLabel("Leerzeichen");

		othersCheckBox = new JCheckBox();
		StringBuilder others = new StringBuilder();
		// Splitting on the four standard characters leaves only the non-standard ones: ";x" yields
		// "x", and appending typed gives "x\\t" for the text field.
		StringTokenizer tokenizer = new StringTokenizer(delims, "\t;, ");
		while (tokenizer.hasMoreTokens()) others.append(tokenizer.nextToken());
		others.append(typed);
		othersCheckBox.setSelected(others.length() > 0);
		JLabel othersLabel = new JLabel("Andere:");

		othersTextField = new JTextField(others.toString());
		// The label shows the unescaped form of the field text, so the user sees the characters
		// that will actually be used.
		othersTextLabel = new JLabel(unescapeDelimiters(others.toString()));

		JLabel quotesLabel = new JLabel("Texterkennungszeichen:");

		String[] quotes = new String[] {"\"", "'", "(Keins)"};
		quotesComboBox = new JComboBox<String>(quotes);
		String quote = props.getProperty("csv.quotes", "\""); 
		quotesComboBox.setSelectedItem(quote);
		
		String excel = props.getProperty("csv.excel", Parameters.CSV_EXCEL_DEFAULT.toString());
		boolean wantExcel = Boolean.parseBoolean(excel);
		excelCheckBox = new JCheckBox();
		excelCheckBox.setSelected(wantExcel);
		JLabel excelLabel = new JLabel("Excel-Standard (Leerzeichen sind signifikant)");

		ActionListener delimActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The delimiter string is rebuilt from scratch on each event, with the checked
				// standard characters first and the others text after them. This order lets init
				// split the value again at the first backslash or ampersand.
				StringBuilder delims = new StringBuilder();
				if (tabCheckBox.isSelected()) delims.append('\t');
				if (semicolonCheckBox.isSelected()) delims.append(';');
				if (commaCheckBox.isSelected()) delims.append(',');
				if (spaceCheckBox.isSelected()) delims.append(' ');
				if (othersCheckBox.isSelected()) {
					String others = othersTextField.getText();
					// escaped is true when unescaping changes the text, meaning it holds a Java or
					// HTML escape. In that case every character is appended as typed, because
					// skipping a duplicate inside an escape would cut the sequence apart before
					// createDataScanner unescapes it.
					boolean escaped = !unescapeDelimiters(others).equals(others);
					for (int i=0,len=others.length(); i<len; i++) {
						char other = others.charAt(i);

						// determine whether delimiter has already been added
						boolean found = false;
						
						// Duplicates are skipped unless the text holds escapes, so typing ","
						// while Komma is checked adds it only once.
						for (int j=0,count=delims.length(); j<count; j++) {
							if (delims.charAt(j) == other) {
								found = true;
								break;
							}
						}
		
						if (!found || escaped) {
							delims.append(other);
						}
					}
				}

				ImportWizardComponents wizardComponents = getImportWizardComponents();
				Properties props = wizardComponents.getProperties();
				props.setProperty("csv.delims", delims.toString());

				update();

			}

		};
		tabCheckBox.addActionListener(delimActionListener);
		semicolonCheckBox.addActionListener(delimActionListener);
		commaCheckBox.addActionListener(delimActionListener);
		spaceCheckBox.addActionListener(delimActionListener);
		othersCheckBox.addActionListener(delimActionListener);
		othersTextField.addKeyListener(
			new KeyAdapter() {
				// The timer fires delimActionListener 500 ms after the last keystroke, and each
				// keyTyped restarts it. Fast typing therefore leads to one property write and one
				// preview update.
				Timer enterTimer = new Timer(500, delimActionListener);
			    {
			    	enterTimer.setRepeats(false);
					// A second listener on the same timer refreshes the unescaped preview label at
					// the same moment the delimiters are committed.
					enterTimer.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							othersTextLabel.setText(unescapeDelimiters(othersTextField.getText()));
						}
					});
			    }
			    public void keyTyped(KeyEvent e) {
			    	enterTimer.restart();
		    	}
			}			
		);
		quotesComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImportWizardComponents wizardComponents = getImportWizardComponents();
				Properties props = wizardComponents.getProperties();
				String quotes = quotesComboBox.getSelectedItem().toString();
				// Only the "(Keins)" item starts with '(', and every item is non-empty, so
				// charAt(0) is safe. That choice is stored as an empty quote string.
				if (quotes.charAt(0) == '(') quotes = "";
				props.setProperty("csv.quotes", quotes);
				update();
			}
			
		});
		excelCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ImportWizardComponents wizardComponents = getImportWizardComponents();
				Properties props = wizardComponents.getProperties();
				Boolean wantExcel;
				if (excelCheckBox.isSelected()) wantExcel = Boolean.TRUE;
				else wantExcel = Boolean.FALSE;
				props.setProperty("csv.excel", wantExcel.toString());
				update();
			}
			
		});
		
		/**************** delimiters selection end ****************/

		/**************** layout start ****************/

		double sizes[][] = {
			new double[]{22,65,22,65,22,65,22,125,55,TableLayout.FILL},
			new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
					     TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
	    };
		// The grid has ten columns, made of narrow check-box and label pairs and then wider
		// quote-control columns, and seven rows. The last row is FILL, so the preview takes all
		// remaining height.
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(tabCheckBox, "0,0");
		getWizardPane().add(tabLabel, "1,0");
		getWizardPane().add(semicolonCheckBox, "2,0");
		getWizardPane().add(semicolonLabel, "3,0");
		getWizardPane().add(commaCheckBox, "4,0");
		getWizardPane().add(commaLabel, "5,0");
		
		getWizardPane().add(quotesLabel, "7,0");
		getWizardPane().add(quotesComboBox, "8,0");
		
		getWizardPane().add(spaceCheckBox, "0,1");
		getWizardPane().add(spaceLabel, "1,1");
		getWizardPane().add(othersCheckBox, "2,1");
		getWizardPane().add(othersLabel, "3,1");
		// The others field spans columns 4 to 5, filling horizontally and aligned to the top.
		getWizardPane().add(othersTextField, "4,1,5,1,f,t");		
		getWizardPane().add(othersTextLabel, "7,1");
		
		getWizardPane().add(createDefaultSeparator(), "0,2,9,2");
		
		getWizardPane().add(excelCheckBox, "0,3");
		getWizardPane().add(excelLabel, "1,3,9,3");

		getWizardPane().add(createDefaultSeparator(), "0,4,9,4");

		getWizardPane().add(fieldCheckBox, "0,5");
		getWizardPane().add(fieldLabel, "1,5,3,5");
		getWizardPane().add(commentLabel, "7,5");
		getWizardPane().add(commentIndicatorsTextField, "8,5");
		
		// The preview spans all ten columns of the FILL row.
		getWizardPane().add(previewScrollPane, "0,6,9,6");
		
		/**************** layout end ****************/
		
	} // init

	/**
	 * The work is delegated to the static method, which depends only on its arguments and on no
	 * panel state.
	 */
	@Override
	DataScanner makeDataScanner(
		CharSequence in,
		Properties   props
	) {
		return createDataScanner(in, props);
	} // makeDataScanner

	/**
	 * Creates a CSV data scanner for the given character sequence, configured
	 * by the comment, delimiter, quote and Excel properties.
	 * @param in the character sequence to scan.
	 * @param props the properties configuring the scanner.
	 * @return the configured data scanner.
	 */
	static DataScanner createDataScanner(CharSequence in, Properties props) {
		
		Reader reader = new CharSequenceReader(in);
		
		// csv.excel selects the scanner class; when the property is absent, the default from
		// Parameters applies.
		String excel = props.getProperty("csv.excel", Parameters.CSV_EXCEL_DEFAULT.toString());
		boolean wantExcel = Boolean.parseBoolean(excel);
		
		CSVDataScanner dataScanner;
		if (wantExcel) {
			dataScanner = new CSVChopper4Excel(reader);
		} else {
			dataScanner = new CSVChopper(reader);
		}

		// When no comment indicators are set, an empty string is passed.
		String cind = props.getProperty("comments", "");
		dataScanner.setCommentIndicators(cind);

		String delims = props.getProperty("csv.delims", "\t");
		// Delimiters are stored as typed and unescaped only here, so "\t" or "&#124;" reach the
		// scanner as real characters.
		delims = unescapeDelimiters(delims);
		// The unescaped string is handed over as is; duplicates, if any, are not removed here.
		dataScanner.setDelimiters(delims);

		// An empty value, stored when "(Keins)" is chosen, is passed straight through to the
		// scanner.
		String quotes = props.getProperty("csv.quotes", "\"");
		dataScanner.setQuotes(quotes);

		return dataScanner;
		
	} // createDataScanner
	
	/**
	 * Applies Java escapes first, then HTML entities, so the field may mix both kinds; for example
	 * "\\t;" becomes a real tab followed by ';'. If a step throws, the result of the step before
	 * it is kept, so invalid escapes fall back to the text as typed.
	 */
	protected static String unescapeDelimiters(String delims) {
		String s = delims;
		try {
			s = StringEscapeUtils.unescapeJava(s);
		} catch (Exception ex) {
			// no handling necessary, keep the delimiters as they are
		}
		try {
			s = StringEscapeUtils.unescapeHtml(s);
		} catch (Exception ex) {
			// no handling necessary, keep the delimiters as they are
		}
		return s;
	}

} // CSVFormatWizardPanel
