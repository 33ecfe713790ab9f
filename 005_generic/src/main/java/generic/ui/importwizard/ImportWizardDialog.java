/*
 * Wizard dialog that hosts the import pages through ImportWizardComponents built from the given
 * properties, and records how the wizard ended in status. Construction links the components back
 * to this dialog and creates the profile-chooser page first. Callers then supply target metadata
 * and the output format factory, usually through showImportDialog, which blocks while the modal
 * dialog is open and returns the status set by doFinish or doCancel. Closing the window takes the
 * same path as cancelling. The dialog also supplies German-style number and date formatting for
 * its default table cell renderer.
 */
package generic.ui.importwizard;

import generic.io.DataObjectMetaData;
import generic.io.OutputDataFormatFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jwizardcomponent.JWizardPanel;
import jwizardcomponent.Utilities;
import jwizardcomponent.dialog.SimpleJWizardDialog;

/**
 * Ein konkreter, generischer Import-Dialog, der an die konkrete Benutzung anzupassen ist.
 * 
 */
public class ImportWizardDialog extends SimpleJWizardDialog implements DictionaryLoader {
	private static final long serialVersionUID = 6837789930603221136L;
    /**
     * One NumberFormat per thread, since NumberFormat instances are not thread-safe; German
     * locale, no grouping, 1 to 10 fraction digits, so 3 renders as '3,0' and 1234.5 as '1234,5'.
     */
    public static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = new ThreadLocal<NumberFormat>() {
        protected synchronized NumberFormat initialValue() {
        	NumberFormat nf = NumberFormat.getInstance(Locale.GERMAN);
        	nf.setGroupingUsed(false);
        	nf.setMaximumFractionDigits(10);
        	nf.setMinimumFractionDigits(1);
            return nf;
        }
    };	
    /**
     * One SimpleDateFormat per thread for the same reason; it renders day.month.year followed by
     * 24-hour time with seconds.
     */
    public static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        protected synchronized DateFormat initialValue() {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        }
    };	
	public static final int EXCEL_WIDTH = 514;
	public static final int EXCEL_HEIGHT = 368;
	
	/**
	 * Possible values of status after the dialog closes; status stays 0 until doFinish or doCancel
	 * runs.
	 */
	public final static int FINISHED_OPTION = 1;
	public final static int CANCEL_OPTION = 2;
	
	protected boolean multiFieldAssignmentEnabled;
	protected int status;
	protected TableCellRenderer defaultRenderer;
	
	public ImportWizardDialog(Window owner, boolean modal) {
		this(owner,modal, null);
	}
	public ImportWizardDialog(Window owner, boolean modal, Properties properties) {
		// true maps to the dialog's default modality type, false to modeless.
		this(owner, modal?DEFAULT_MODALITY_TYPE:ModalityType.MODELESS, properties);
	}
	public ImportWizardDialog(Window owner, Dialog.ModalityType modalityType, Properties properties) {
		super(owner, modalityType, new ImportWizardComponents(properties));
		init();
	}

	/**
	 * Creating the profile-chooser page here makes it the first page registered. The window-close
	 * handler routes through doCancel instead of simply hiding the dialog, so the save prompt
	 * still appears.
	 */
	private void init() {
		setTitle("Import-Assistent");
		getImportWizardComponents().setWizard(this);
		getImportWizardComponents().getProfileChooserWizardPanel();
		setSize(EXCEL_WIDTH, EXCEL_HEIGHT);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doCancel();
			}
		});

	}

	public void setTargetMetaData(DataObjectMetaData targetMetaData) {
		getImportWizardComponents().setTargetMetaData(targetMetaData);
	}

	public void setOutputDataFormatFactory(
			OutputDataFormatFactory outputDataFormatFactory) {
		getImportWizardComponents().setOutputDataFormatFactory(outputDataFormatFactory);
	}

	public ImportWizardComponents getImportWizardComponents() {
		return (ImportWizardComponents) getWizardComponents();
	}
	
	public static int showImportDialog(
			Window parentWindow,
			Properties props,
			DataObjectMetaData targetMetaData,
			OutputDataFormatFactory outputDataFormatFactory) {
		// Modal, so setVisible below blocks until doFinish or doCancel hides the dialog; status is
		// read only after that.
		ImportWizardDialog d = new ImportWizardDialog(parentWindow, true, props);
		d.setTargetMetaData(targetMetaData);
		d.setOutputDataFormatFactory(outputDataFormatFactory);
		Utilities.centerComponentOnScreen(d);
		d.setVisible(true);
		d.dispose();
		return d.status;
	}

	/**
	 * Lets the current page react first, then offers to save changed settings, and hides the
	 * dialog only after that prompt is answered.
	 */
	protected void doCancel() {
		final JWizardPanel currentPanel = getImportWizardComponents().getCurrentPanel();
		if(currentPanel instanceof AbstractImportWizardPanel) {
			((AbstractImportWizardPanel)currentPanel).cancelling();
		}
		getImportWizardComponents().showAskSaveProfileDialog(currentPanel);
		setVisible(false);
		status = CANCEL_OPTION;
	}
	
	protected void doFinish() {
		setVisible(false);
		status = FINISHED_OPTION;
	}
	
	/**
	 * Replaces the default button panel with ImportWizardButtonPanel built from the shared
	 * components.
	 */
	protected JPanel makeButtonPanel() {
		return new ImportWizardButtonPanel(getImportWizardComponents());
	}

	public void setMultiFieldAssignmentEnabled(boolean multiFieldAssignmentEnabled) {
		this.multiFieldAssignmentEnabled = multiFieldAssignmentEnabled;
	}

	public boolean isMultiFieldAssignmentEnabled() {
		return multiFieldAssignmentEnabled;
	}

	public int getStatus() {
		return status;
	}
	
	/**
	 * Creates the renderer lazily on first call. Numbers and dates are passed through
	 * getNumberFormat or getDateFormat before the default rendering. Other values, and any value
	 * whose format getter returns null, are rendered unchanged.
	 */
	protected TableCellRenderer getDefaultRenderer() {
		if(null==defaultRenderer) {
			defaultRenderer = new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 2446529417804387932L;

				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
						int column) {
					return super.getTableCellRendererComponent(table, formatValue(value), isSelected, hasFocus, row, column);
				}

				private Object formatValue(Object valueToFormat) {
					if(valueToFormat instanceof Number) {
						NumberFormat nf = getNumberFormat();
						if(null!=nf) {
							return nf.format(valueToFormat);
						}
					} else if(valueToFormat instanceof Date) {
						DateFormat df = getDateFormat();
						if(null!=df) {
							return df.format(valueToFormat);
						}
					}
					return valueToFormat;
				}
				
				
			};
		}
		return defaultRenderer;
	}
	
	
	/**
	 * Overriding these two getters changes how the default renderer formats dates and numbers.
	 */
	protected DateFormat getDateFormat() {
		return THREAD_LOCAL_DATE_FORMAT.get();
	}
	
	protected NumberFormat getNumberFormat() {
		return THREAD_LOCAL_NUMBER_FORMAT.get();
	}
	
	protected Profile showSelectProfileDialog(Component parentComponent) {
		// TODO: implement
		JOptionPane.showMessageDialog(this, "Die Auswahl von Profilen wird in dieser Version nicht unterstützt.");
		return null;
	}

	protected boolean doSaveProfile(Profile profile) {
		// TODO: implement
		JOptionPane.showMessageDialog(this, "Das Speichern wird in dieser Version nicht unterstützt.");
		return false;
	}

	protected Dictionary showSelectDictionaryDialog(
			Component parentComponent) {
		// TODO: implement
		JOptionPane.showMessageDialog(this, "Die Auswahl von Wörterbüchern wird in dieser Version nicht unterstützt.");
		return null;
	}
	
	public Dictionary doLoadDictionary(String id) {
		// TODO: implement
		JOptionPane.showMessageDialog(this, "Das Laden wird in dieser Version nicht unterstützt.");
		return null;
	}
	/**
	 * Sets the profile that showAskSaveProfileDialog compares against and that the save dialog
	 * prefills.
	 */
	public void setDefaultProfile(Profile profile) {
		getImportWizardComponents().setProfile(profile);
	}


}
