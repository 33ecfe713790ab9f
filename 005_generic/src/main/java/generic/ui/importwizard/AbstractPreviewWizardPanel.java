package generic.ui.importwizard;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.jdesktop.swingx.JXTable;

/**
 * Provides a preview on the input data.
 */
abstract class AbstractPreviewWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = -6919597623340261916L;
	/**
	 * Clicking a header cycles ascending, descending, then back to the original row order.
	 */
	private static final SortOrder[] SORT_ORDER_CYCLE = new SortOrder[]{
		SortOrder.ASCENDING,
		SortOrder.DESCENDING,
		SortOrder.UNSORTED
	};

	protected JXTable previewTable;
	protected JScrollPane previewScrollPane;
	
	/**
	 * Constructor with the <code>ImportWizardComponents</code> passed
	 * as initialization parameter.
	 * @param wizardComponents the wizard components.
	 */
	public AbstractPreviewWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		throw new IOException("This class is NOT serializable!");
	} // writeObject

	/**
	 * Initializes this panel by building the user interface of this panel.
	 */
	private void init() {
		
		previewTable = new JXTable();
		previewTable.setSortOrderCycle(SORT_ORDER_CYCLE);
		previewTable.setDefaultRenderer(Object.class, getImportWizardComponents().getWizard().getDefaultRenderer());
		previewTable.getTableHeader().setReorderingAllowed(false);
        Font tableFont = previewTable.getFont();
        // A monospaced font at the table's own size keeps characters aligned in columns for
        // judging offsets and delimiters.
        tableFont = new Font(Font.MONOSPACED, Font.PLAIN, tableFont.getSize());
        previewTable.setFont(tableFont);
		previewTable.setBackground(Color.WHITE);
		previewTable.setRowSelectionAllowed(false);
		// Resizing is off so wide rows scroll horizontally instead of squeezing columns.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		previewScrollPane = new JScrollPane(previewTable);
		previewScrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		// The empty part of the border indents the preview by the same amounts the banner uses.
		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(AbstractImportWizardPanel.BORDER_TOP, AbstractImportWizardPanel.BORDER_LEFT, 0, 0),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED)
		);
		previewScrollPane.setBorder(border);
		
	} // init

	/**
	 * Updates the preview table model data according to the current
	 * configuration property set. If an exception happens only part of
	 * the table or no data may be presented. In case of an exception
	 * it is recommended to present an error message or warning to the
	 * user.
	 * @throws Exception if an exception happens while updating the
	 *         preview table model data.
	 */
	abstract void updatePreviewTableModel() throws Exception;
	
	/**
	 * Returns true if the data has a header row, otherwise false.
	 * @return true if the data has a header row, otherwise false.
	 */
	protected boolean hasHeaderRow() {
		Properties props = getImportWizardComponents().getProperties();
		// An unset or unparsable value counts as false, as Boolean.parseBoolean returns false for
		// anything but "true".
		String headerRow = props.getProperty("header", Parameters.HEADER_ROW_DEFAULT.toString());
		return Boolean.parseBoolean(headerRow);
	} // hasHeaderRow

	/**
	 * Indicates whether or not the data is assumed to have a header row.
	 * @param present if passed true, then the data is assumed to have a
	 *        header row, otherwise not.
	 */
	protected void assumeHeaderRow(boolean present) {
		Boolean headerRow;
		if (present) headerRow = Boolean.TRUE;
		else headerRow = Boolean.FALSE;
		// Stored as the string "true" or "false" so hasHeaderRow can parse it back.
		getImportWizardComponents().getProperties().setProperty("header", headerRow.toString());
	} // assumeHeaderRow

} // AbstractPreviewWizardPanel
