package generic.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.filechooser.FileFilter;

/**
 * This is the first panel of the import wizard, which lets the user choose the
 * file to be imported and gives a selection of formatting used to read the
 * file's content depending on the file type.
 */
final class FileChooserWizardPanel extends AbstractImportWizardPanel {
	private static final long serialVersionUID = 914345514493633424L;
	protected JTextField filename;
	protected transient FileFilter latestFileFilter;

	public FileChooserWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	private void init() {
		setBannerTitle("Importdaten");
		setBannerText("W\u00e4hlen Sie die zu importierende Datei aus.");

		Properties props = getImportWizardComponents().getProperties();

		filename = new JTextField();
		String filepath = props.getProperty("file.name", "");
		filename.setText(filepath);
		filename.addKeyListener(new KeyAdapter() {
			// Every keystroke restarts this one-shot timer, so the property is stored and update()
			// runs only after typing has paused for 300 ms, not once per key.
			Timer enterTimer = new Timer(300, new ActionListener() {
				public void actionPerformed(ActionEvent e) { // nur nach dem
																// letzten Key
																// pro Interval
																// (Nachdem Tasten
																// die Wiederholungsrate
																// erreicht
																// hatten)
					int pos = filename.getCaretPosition();
					Properties props = getImportWizardComponents()
							.getProperties();
					props.setProperty("file.name", filename.getText());
					FileChooserWizardPanel.this.update();
					// update() replaces the field text, which moves the caret; restoring the saved
					// position and focus lets the user keep typing where they were.
					filename.setCaretPosition(pos);
					filename.requestFocusInWindow();
				}
			});
			{
				enterTimer.setRepeats(false);
			}

			public void keyTyped(KeyEvent e) { // wird regelmass
												// aufgerufen
				enterTimer.restart();
			}
		});
		JButton browse = new JButton(new AbstractAction("Durchsuchen...") {
			private static final long serialVersionUID = 4169884675644960645L;

			public void actionPerformed(ActionEvent e) {
				JFileChooser browser = new JFileChooser();
				browser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				browser.setMultiSelectionEnabled(false);
				String filepath = filename.getText();
				File file = null;
				// A blank or whitespace-only path presets no file, and then no filter is matched
				// against it below.
				if (filepath != null && (filepath = filepath.trim()).length() > 0) {
					file = new File(filepath);
					browser.setSelectedFile(file);
				}
				browser.addChoosableFileFilter(new FileFilter() {
					public boolean accept(File f) {
						// Accepts only names containing a dot, so files without any extension are
						// hidden under this filter.
						return f.isDirectory() || f.getName().indexOf('.') != -1;
					}

					public String getDescription() {
						return "Alle Dateien (*.*)";
					}
				});
				FileFilter textFileFilter = new FileFilter() {
					public boolean accept(File f) {
						String name = f.getName();
						return f.isDirectory() || name.endsWith(".txt")
								|| name.endsWith(".csv") || name.endsWith(".prn");
					}

					public String getDescription() {
						return "Textdateien (*.prn; *.txt; *.csv)";
					}
				};
				browser.addChoosableFileFilter(textFileFilter);
				FileFilter excelFileFilter = new FileFilter() {
					public boolean accept(File f) {
						if (f.isDirectory()) {
							return true;
						}
						String filename = f.getName();
						// With no dot, lastIndexOf gives -1 and the suffix is the whole name, so a
						// file literally named "xls" also matches.
						String suffix = filename.substring(filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
						switch (suffix) {
						case "xls":
						case "xlsx":
							return true;
						default:
							return false;
						}
					}

					public String getDescription() {
						return "Excel-Dateien (*.xls; *.xlsx)";
					}
				};
				browser.addChoosableFileFilter(excelFileFilter);
				browser.addChoosableFileFilter(new FileFilter() {
					public boolean accept(File f) {
						return f.isDirectory() || f.getName().endsWith(".dbf");
					}

					public String getDescription() {
						return "dBASE-Dateien (*.dbf)";
					}
				});
				if (null != file) {
					// search the added filters from the last one down, skipping index 0
					FileFilter[] ffs = browser.getChoosableFileFilters();
					// Walks down from the last filter and stops before index 0, so the chooser's
					// own accept-all filter is never picked; the first match from the end wins, so
					// a name matching several filters gets the one added last.
					for (int i = ffs.length; --i > 0;) {
						if (ffs[i].accept(file)) {
							latestFileFilter = ffs[i];
							break;
						}
					}
				}
				// Keeps the filter chosen in an earlier dialog when the current text matches none;
				// only on the very first open does it fall back to the Excel filter.
				if (latestFileFilter == null) {
					latestFileFilter = excelFileFilter;
				}
				browser.setFileFilter(latestFileFilter);
				int returnVal = browser.showOpenDialog(FileChooserWizardPanel.this);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File selectedFile = browser.getSelectedFile();
					// Remembers the filter active when the dialog closed so the next opening
					// starts with it.
					latestFileFilter = browser.getFileFilter();
					if (selectedFile != null) {
						Properties props = getImportWizardComponents()
								.getProperties();
						props.setProperty("file.name",
								selectedFile.getAbsolutePath());
						update();
					}
				}
			}
		});

		final double[][] sizes = { { 87, TableLayout.FILL, 7, TableLayout.PREFERRED },
				{ TableLayout.PREFERRED, TableLayout.FILL } };
		getWizardPane().setLayout(new TableLayout(sizes));

		getWizardPane().add(new JLabel("Datei:"), "0,0");
		getWizardPane().add(filename, "1,0");

		getWizardPane().add(browse, "3,0");

		// gui done
	}

	/**
	 * Is used to update relevant GUI components of this panel's wizard pane.
	 * E.g. text fields and buttons concerning file selection are updated here.
	 */
	@Override
	public void update() {
		Properties props = getImportWizardComponents().getProperties();
		String filepath = props.getProperty("file.name");
		filename.setText(filepath);
		// The property may be missing, so null is treated as empty before the checks.
		filepath = filepath == null ? "" : filepath.trim();
		File f;
		// Next is enabled only for a non-blank path naming a readable regular file; directories
		// and missing files keep it disabled.
		setNextButtonEnabled(filepath.length() > 0 && (f = new File(filepath)).canRead()
				&& f.isFile());
	}

	/**
	 * Is invoked when the "back button" is pressed. First it asks if the
	 * current preferences may be saved as a profile with the method
	 * ImportWizardComponents.showAskSaveProfileDialog().
	 */
	@Override
	public void back() {
		// The save-profile prompt comes before leaving the panel so the current settings are still
		// in place when asked.
		getImportWizardComponents().showAskSaveProfileDialog(this);
		super.back();
	}

	/**
	 * Is invoked when the "next button" is pressed and jumps to the next panel
	 * concerning the formatting of the selected file by simply switching the
	 * target panel.
	 */
	@Override
	public void next() {
		Properties props = getImportWizardComponents().getProperties();
		String filename = props.getProperty("file.name");
		// The check ignores the case of the text after the last dot, so "DATA.XLS" goes to the
		// Excel panel; a name without a dot goes to the format chooser, and a missing file.name
		// would throw here.
		String suffix = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
		switch (suffix) {
		case "dbf":
			switchPanel(getImportWizardComponents().getDbaseFormatWizardPanel());
			break;
		case "xls":
		case "xlsx":
			switchPanel(getImportWizardComponents()
					.getExcelFormatStartWizardPanel());
			break;
		default:
			switchPanel(getImportWizardComponents().getFormatChooserWizardPanel());
		}
	}
}
