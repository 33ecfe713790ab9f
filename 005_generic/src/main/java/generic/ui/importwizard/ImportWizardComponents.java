/*
 * Holds the state that the import wizard's pages share and builds those pages on demand. Each page
 * getter constructs its panel with this object as argument on the first call, hands it to
 * addWizardPanel, and returns the same instance afterwards. The pages read and write the input
 * text, preview table model, target metadata, output format factory, profile and properties
 * through the accessors here. updateComponents shows and enables the profile button only while the
 * current page is a ReadWizardPanel. That button, and a cancel through showAskSaveProfileDialog,
 * lead to showSaveProfileDialog, which copies the current properties into a profile and passes it
 * to the owning dialog's doSaveProfile.
 */
package generic.ui.importwizard;

import generic.io.DataObjectMetaData;
import generic.io.InputDataFormatFactory;
import generic.io.OutputDataFormatFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import jwizardcomponent.DefaultRetraceableJWizardComponents;

/**
 * Das Interface für die Austauschbarkeit von UI-Komponenten und Funktionalität
 * die von den Wizard-Seiten aufgegriffen wird.
 * 
 */
final class ImportWizardComponents extends DefaultRetraceableJWizardComponents {

	
	/**
	 * Owning dialog, assigned by setWizard after construction; the save action calls doSaveProfile
	 * on it, so it must be set before the save dialog can be used.
	 */
	protected ImportWizardDialog wizard;
	/**
	 * Each page field stays null until its getter first builds and registers the page.
	 */
	protected ProfileChooserWizardPanel profileChooserWizardPanel;
	protected FileChooserWizardPanel fileChooserWizardPanel;
	protected FormatChooserWizardPanel formatChooserWizardPanel;
	protected DbaseFormatWizardPanel dbaseFormatWizardPanel;
	protected ExcelFormatStartWizardPanel excelFormatStartWizardPanel;
	protected ExcelFormatWizardPanel excelFormatWizardPanel;
	protected CSVFormatWizardPanel csvFormatWizardPanel;
	protected FixedWidthFormatWizardPanel fixedWidthFormatWizardPanel;
	protected RegexFormatWizardPanel regexFormatWizardPanel;
	protected ExpandWizardPanel expandWizardPanel;
	protected TypeWizardPanel typeWizardPanel;
	protected TransformWizardPanel transformWizardPanel;
	protected FieldAssignmentWizardPanel fieldAssignmentWizardPanel;
	protected MultiFieldAssignmentWizardPanel multiFieldAssignmentWizardPanel;
	protected ReadWizardPanel readWizardPanel;
	/**
	 * Profile currently in use; null until setProfile is called or the save action creates one.
	 */
	protected Profile profile;
	/**
	 * Settings collected by the pages; may be null, in which case getProperties falls back to the
	 * JVM system properties.
	 */
	protected Properties properties; 
	/**
	 * Raw input text passed between pages through setIn and getIn.
	 */
	protected CharSequence in;
	protected InputDataFormatFactory inputDataFormatFactory;
	protected TableModel previewTableModel;
	protected DataObjectMetaData targetMetaData;
	protected OutputDataFormatFactory outputDataFormatFactory;
	
	protected Action selectProfileAction;
	protected Action saveProfileAction;
	protected JButton profileButton;
	protected Action selectDictionaryAction;
	
	/**
	 * properties may be null here; see getProperties for what is used then.
	 */
	public ImportWizardComponents(Properties properties) {
		init();
		this.properties = properties;
	}
	
	/**
	 * Labels the finish button and creates the profile button hidden and disabled;
	 * updateComponents reveals it only on the last page.
	 */
	private void init() {
		getFinishButton().setText("Einlesen");
		// The mnemonic is the key of the numeric keypad 5, not the letter E.
		getFinishButton().setMnemonic(KeyEvent.VK_NUMPAD5);
		// The anonymous action reads profileButton when clicked, by which time the field is
		// assigned, and uses it as the parent for the save dialog.
		profileButton = new JButton(
				new AbstractAction("Profil...") {
					private static final long serialVersionUID = -6277765729698204978L;
					public void actionPerformed(ActionEvent e) {
						showSaveProfileDialog(profileButton);
					}
				});
		profileButton.setVisible(false);
		profileButton.setEnabled(false);
	}

	public void setWizard(ImportWizardDialog wizard) {
		this.wizard = wizard;
	}

	public ImportWizardDialog getWizard() {
		return wizard;
	}
	
	/**
	 * True only when the current page is a ReadWizardPanel or a subclass of it.
	 */
	public boolean onLastPanel()
	{
		return getCurrentPanel() instanceof ReadWizardPanel;
	}
	
	/**
	 * The profile button's visibility and enabled state follow the current page, on for the read
	 * page and off elsewhere; the superclass then refreshes the standard navigation buttons.
	 */
	public void updateComponents() {
		final boolean onLastPanel = onLastPanel();
		profileButton.setVisible(onLastPanel);
		profileButton.setEnabled(onLastPanel);
		super.updateComponents();
	}


	public ProfileChooserWizardPanel getProfileChooserWizardPanel()
	{
		// A second call returns the stored page without adding it again, so each page reaches
		// addWizardPanel at most once.
		if(null==profileChooserWizardPanel)
		{
			profileChooserWizardPanel = new ProfileChooserWizardPanel(this);
			addWizardPanel(profileChooserWizardPanel);
		}
		return profileChooserWizardPanel;
	}

	/**
	 * The order in which these getters are first called decides the order in which the pages are
	 * passed to addWizardPanel.
	 */
	public FileChooserWizardPanel getFileChooserWizardPanel()
	{
		if(null==fileChooserWizardPanel)
		{
			fileChooserWizardPanel = new FileChooserWizardPanel(this);
			addWizardPanel(fileChooserWizardPanel);
		}
		return fileChooserWizardPanel;
	}

	public FormatChooserWizardPanel getFormatChooserWizardPanel()
	{
		if(null==formatChooserWizardPanel)
		{
			formatChooserWizardPanel = new FormatChooserWizardPanel(this);
			addWizardPanel(formatChooserWizardPanel);
		}
		return formatChooserWizardPanel;
	}

	public DbaseFormatWizardPanel getDbaseFormatWizardPanel()
	{
		if(null==dbaseFormatWizardPanel)
		{
			dbaseFormatWizardPanel = new DbaseFormatWizardPanel(this);
			addWizardPanel(dbaseFormatWizardPanel);
		}
		return dbaseFormatWizardPanel;
	}
	
	public ExcelFormatStartWizardPanel getExcelFormatStartWizardPanel()
	{
		if(null==excelFormatStartWizardPanel)
		{
			excelFormatStartWizardPanel = new ExcelFormatStartWizardPanel(this);
			addWizardPanel(excelFormatStartWizardPanel);
		}
		return excelFormatStartWizardPanel;
	}
	
	public ExcelFormatWizardPanel getExcelFormatWizardPanel()
	{
		if(null==excelFormatWizardPanel)
		{
			excelFormatWizardPanel = new ExcelFormatWizardPanel(this);
			addWizardPanel(excelFormatWizardPanel);
		}
		return excelFormatWizardPanel;
	}

	public CSVFormatWizardPanel getCsvFormatWizardPanel()
	{
		if(null==csvFormatWizardPanel)
		{
			csvFormatWizardPanel = new CSVFormatWizardPanel(this);
			addWizardPanel(csvFormatWizardPanel);
		}
		return csvFormatWizardPanel;
	}

	
	public FixedWidthFormatWizardPanel getFixedWidthFormatWizardPanel()
	{
		if(null==fixedWidthFormatWizardPanel)
		{
			fixedWidthFormatWizardPanel = new FixedWidthFormatWizardPanel(this);
			addWizardPanel(fixedWidthFormatWizardPanel);
		}
		return fixedWidthFormatWizardPanel;
	}

	public RegexFormatWizardPanel getRegexFormatWizardPanel()
	{
		if(null==regexFormatWizardPanel)
		{
			regexFormatWizardPanel = new RegexFormatWizardPanel(this);
			addWizardPanel(regexFormatWizardPanel);
		}
		return regexFormatWizardPanel;
	}
	
	public ExpandWizardPanel getExpandWizardPanel()
	{
		if(null==expandWizardPanel)
		{
			expandWizardPanel = new ExpandWizardPanel(this);
			addWizardPanel(expandWizardPanel);
		}
		return expandWizardPanel;
	}

	public TypeWizardPanel getTypeWizardPanel()
	{
		if(null==typeWizardPanel) {
			typeWizardPanel = new TypeWizardPanel(this);
			addWizardPanel(typeWizardPanel);
		}
		return typeWizardPanel;
	}
	
	public TransformWizardPanel getTransformWizardPanel()
	{
		if(null==transformWizardPanel)
		{
			transformWizardPanel = new TransformWizardPanel(this);
			addWizardPanel(transformWizardPanel);
		}
		return transformWizardPanel;
	}
	
	public FieldAssignmentWizardPanel getFieldAssignmentWizardPanel()
	{
		if(null==fieldAssignmentWizardPanel)
		{
			fieldAssignmentWizardPanel = new FieldAssignmentWizardPanel(this);
			addWizardPanel(fieldAssignmentWizardPanel);
		}
		return fieldAssignmentWizardPanel;
	}
	
	public MultiFieldAssignmentWizardPanel getMultiFieldAssignmentWizardPanel()
	{
		if(null==multiFieldAssignmentWizardPanel)
		{
			multiFieldAssignmentWizardPanel = new MultiFieldAssignmentWizardPanel(this);
			addWizardPanel(multiFieldAssignmentWizardPanel);
		}
		return multiFieldAssignmentWizardPanel;
	}
	
	/**
	 * This is the page onLastPanel recognises; while it is current the profile button is shown.
	 */
	public ReadWizardPanel getReadWizardPanel()
	{
		if(null==readWizardPanel)
		{
			readWizardPanel = new ReadWizardPanel(this);
			addWizardPanel(readWizardPanel);
		}
		return readWizardPanel;
	}
	
	public void setTargetMetaData(DataObjectMetaData targetMetaData) {
		this.targetMetaData = targetMetaData;
	}

	public DataObjectMetaData getTargetMetaData() {
		return targetMetaData;
	}

	public void setOutputDataFormatFactory(
			OutputDataFormatFactory outputDataFormatFactory) {
		this.outputDataFormatFactory = outputDataFormatFactory;
	}

	public OutputDataFormatFactory getOutputDataFormatFactory() {
		return outputDataFormatFactory;
	}

	protected void setProfile(Profile profile) {
		this.profile = profile;
	}

	protected Profile getProfile() {
		return profile;
	}
	
	protected void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Never returns null in practice: with no properties set it returns System.getProperties(), so
	 * the save action would then clone the JVM-wide properties into the profile.
	 */
	protected Properties getProperties() {
		return properties==null?System.getProperties():properties;
	}

	
	/**
	 * Package-private so only classes in this package, such as the pages, exchange the input text.
	 */
	void setIn(CharSequence in) {
		this.in = in;
	}

	CharSequence getIn() {
		return in;
	}

	protected void setPreviewTableModel(TableModel previewTableModel) {
		this.previewTableModel = previewTableModel;
	}

	protected TableModel getPreviewTableModel() {
		return previewTableModel;
	}

	public JButton getProfileButton() {
		return profileButton;
	}
	
	/**
	 * Prompts only when there is something to keep: with no profile, if the properties are
	 * non-empty; with a profile, if the current properties differ from those stored in the
	 * profile.
	 */
	public void showAskSaveProfileDialog(Component parentComponent) {
		Profile profile = getProfile();
		Properties properties = getProperties();
		// Starts as CANCEL_OPTION, so every path that shows no prompt, and a NO answer, skips the
		// save dialog below.
		int opt = JOptionPane.CANCEL_OPTION;
		if(null==profile) {
			if(null!=properties && false==properties.isEmpty()) {
				String title = "Einstellungen speichern";
				String message = "Wollen Sie die vorgenommenen Einstellungen\n"+
						"in einem Profil abspeichern?";
				opt = JOptionPane.showConfirmDialog(
						parentComponent, message, title, 
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			}
		} else if(false==properties.equals(profile.getProperties())) {
			String title = "Einstellungen speichern";
			// A profile without a title is called 'unbenannt' in the message.
			String pt = profile.getTitle()==null? "'unbenannt'": profile.getTitle();
			String message = "Das Profil "+pt+" wurde von Ihnen geändert.\n"+
					"Wollen Sie diese Änderungen abspeichern?";
			opt = JOptionPane.showConfirmDialog(parentComponent, message, title, 
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		}
		if(opt == JOptionPane.YES_OPTION) {
			showSaveProfileDialog(parentComponent);
		}

	}
	
	/**
	 * Builds a modal save dialog owned by the Dialog that contains the current page, or, failing
	 * that, by the Frame around parentComponent. Title and comment are prefilled from the current
	 * profile if one exists.
	 */
	public void showSaveProfileDialog(Component parentComponent) {
		final Dialog parentDialog = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, getCurrentPanel());
		String profileDialogTitle = "Profil speichern";
		final JDialog profileDialog = null!=parentDialog? 
				new JDialog(parentDialog, profileDialogTitle, true):
					new JDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentComponent), profileDialogTitle, true);

		// Two columns of 80 and 220 pixels; the rows are the title line at preferred height, a
		// 7-pixel gap and a 90-pixel comment area.
		double[][] sizes =
			{
				{ 80, 220 }, // Columns
				{ TableLayout.PREFERRED, 7.0, 90 }, // Rows
			};
		JPanel profilePanel = new JPanel(new TableLayout(sizes));
		profilePanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
			
		// TableLayout constraints read column,row, optionally followed by horizontal and vertical
		// alignment, here left and top.
		profilePanel.add(new JLabel("Titel:"), "0,0,l,t");
		final JTextField titleField = new JTextField();
		titleField.setBorder(BorderFactory.createLoweredBevelBorder());
		profilePanel.add(titleField, "1,0");
		
		profilePanel.add(new JLabel("Kommentar:"), "0,2,l,t");
		final JTextArea commentTextArea = new JTextArea();
		commentTextArea.setLineWrap(true);
		commentTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
		profilePanel.add(commentTextArea, "1,2");

		JTabbedPane profileTab = new JTabbedPane();
		profileTab.add("Profil", profilePanel);
		

		Profile profile = getProfile();
		if(profile!=null) {
			titleField.setText(profile.getTitle());
			commentTextArea.setText(profile.getComment());
		}
		// Creates and stores a SimpleProfile when none exists yet. It then gives the profile a
		// clone of the current properties, so later puts into the wizard's properties don't show
		// up in it, plus the entered title and comment. The dialog closes only if doSaveProfile
		// returns true; otherwise it stays open with the entered values.
		final Action saveAction = new AbstractAction("Speichern") {
			private static final long serialVersionUID = -9069870028946358409L;
			public void actionPerformed(ActionEvent e)
			{
				Profile profile = getProfile();
				if(null==profile) {
					profile = new SimpleProfile();
					setProfile(profile);
				}
				profile.setProperties((Properties)getProperties().clone());
				profile.setTitle(titleField.getText());
				profile.setComment(commentTextArea.getText());
				boolean saved = getWizard().doSaveProfile(profile);
				if(saved) {
					profileDialog.setVisible(false);
				}
			}
		};
		// Save starts enabled only for a title with at least one non-blank character; a prefilled
		// '   ' keeps it disabled.
		saveAction.setEnabled((titleField.getText() != null) && (titleField.getText().trim().length() > 0));
		// Rechecks the title 300 ms after the last keystroke: each key restarts the timer, so a
		// burst of typing triggers a single check after the pause.
		titleField.addKeyListener(new KeyAdapter() {
			Timer enterTimer = new Timer(300, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveAction.setEnabled((titleField.getText() != null) && (titleField.getText().trim().length() > 0));						
				}
			});
			{
				// Instance initializer of the anonymous listener, making the timer fire once per
				// restart instead of periodically.
				enterTimer.setRepeats(false);
			}
			public void keyTyped(KeyEvent e)
			{
				enterTimer.restart();
			}
		});

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton saveButton = new JButton(saveAction);
		JButton cancelButton = new JButton(new AbstractAction("Abbrechen")
		{
			private static final long serialVersionUID = -4810966829749007506L;
			public void actionPerformed(ActionEvent e)
			{
				profileDialog.setVisible(false);
			}
		});
		buttonPane.add(saveButton);
		buttonPane.add(cancelButton);

		profileDialog.getContentPane().setLayout(new BorderLayout());
		JPanel profilePane = new JPanel();
		profilePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		profilePane.add(profileTab);
		profileDialog.getContentPane().add(profilePane, BorderLayout.CENTER);
		profileDialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		// Pressing Enter in the dialog triggers the save button, which only acts while it is
		// enabled.
		profileDialog.getRootPane().setDefaultButton(saveButton);
		profileDialog.pack();
		profileDialog.setResizable(false);
		profileDialog.setLocationRelativeTo(getCurrentPanel());
		// Blocks here while the modal dialog is open; dispose runs once Save succeeds or Cancel
		// hides it.
		profileDialog.setVisible(true);
		profileDialog.dispose();
	}

	
}
