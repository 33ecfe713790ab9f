package generic.ui.importwizard;

import generic.functors.DateTransformer;
import generic.functors.NumberTransformer;
import generic.functors.TransformerDecorator;
import generic.io.DataObject;
import generic.io.TransformDataObjectDecorator;
import generic.ui.swing.DisengageableListSelectionModel;
import generic.ui.swing.JAutoMemoryComboBox;
import generic.ui.swing.table.TableModelDecorator;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections.Transformer;
import org.jdesktop.swingx.JXTableHeader;

/**
 * The wizard panel that allows you to change the representation of the data. At
 * the moment only the representation of columns can be manipulated. The data
 * can be numeric, a date or string. Where the data is numeric and date data,
 * the input data can be parsed to specify the data on how to interpret and
 * format it for the output.
 * 
 * The options are stored in following key-value pairs:
 * <table>
 * <tr><th>key</th><th>value</th></tr>
 * <tr><td>type&lt;column&gt;</td><td>S, N, D</td><td>data types of the column: Standard, Numeric, Date</td></tr>
 * <tr><td>type&lt;column&gt;.N.grouping</td><td>.,' '</td><td>number grouping: period, comma, space, apostrophe or nothing</td></tr>
 * <tr><td>type&lt;column&gt;.N.decimal</td><td>,.</td><td>the decimal-point-string: comma, period or nothing</td></tr>
 * <tr><td>type&lt;column&gt;.D</td><td>yyyy.MM.dd HH:mm:ss&hellip;</td><td>The format string that's used by SimpleDateFormat</td></tr>
 * </table>
 * 
 * If a grouping or date value is missing, a default value is used.
 * 
 *
 */
final class TypeWizardPanel extends AbstractPreviewWizardPanel {
	private static final long serialVersionUID = 7656465061194581226L;

	/** Standard decimal format patterns. */
	protected static final String[] decimalFormats = { "#,###.#; -#,###.#" };
	
	/** Standard values for the grouping separator, the first value is the default */
	protected static final ComboEntry[] groupingSeparators = {
		new ComboEntry("(Keins)", ""),
		new ComboEntry(".", "."),
		new ComboEntry(",", ","),
		new ComboEntry("Leerzeichen", " "),
		new ComboEntry("'", "'")
	};
	protected static final String defaultGroupingSeparator = groupingSeparators[0].value;
	
	/** Standard values for the decimal separator, the first value is the default */
	protected static final ComboEntry[] decimalSeparators = {
		new ComboEntry(",", ","),
		new ComboEntry(".", "."),
		new ComboEntry("(Keins)", "")
	};
	/**
	 * The default must be non-empty: its first character is the decimal symbol used when no
	 * single-character separator is stored.
	 */
	protected static final String defaultDecimalSeparator = decimalSeparators[0].value;

	/** Default for first entry of the date-format combo box. */
	protected static final String defaultDatePattern = "yyyy.MM.dd HH:mm:ss";
	/** Standard values for the date format combo box. */
	protected static final String[] datePatterns = {
			defaultDatePattern, "dd.MM.yyyy", "dd.MM.yy",
			"dd.MM.yyyy HH:mm", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm:ss.SSS", "dd.MM.yyyy HH:mm:ss.SSSZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ" };
	
	/** Standard transformer that just passes the data unchanged. */
	protected static final Transformer PASS_THROUGH_TRANSFORMER = new Transformer() {
		public Object transform(Object input) {
			return input;
		}
		public String toString() {
			return "Standard";
		}
	};
	
	/** The decorator of the preview table model that applies the column transformers. */
	protected InfoTransformerTableModelDecorator<TableModel> transformerTableModel;
	
	/** The selection model. */
	protected DisengageableListSelectionModel columnSelectionModel;
	
	/** Specify the type for the selected columns. */
	protected JRadioButton optionSRadioButton, optionNRadioButton, optionDRadioButton, clearRadioButton;

	/** The grouping separator, default is none. */
	protected JComboBox<ComboEntry> groupingSeparatorComboBox;

	/** The decimal separator, default is the comma. */
	protected JComboBox<ComboEntry> decimalSeparatorComboBox;
	
	/** The date formats. */
	protected JAutoMemoryComboBox dateFormatComboBox;

	
	/**
	 * Constructor.
	 * 
	 * @param wizardComponents the components of the import wizard
	 */
	TypeWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}
	
	void init() {
		setBannerTitle("Datenformat der Spalten");
		setBannerText("Markieren Sie eine Spalte um deren Format festzulegen.");

        columnSelectionModel = new DisengageableListSelectionModel();
        previewTable.getColumnModel().setSelectionModel(columnSelectionModel);

        /* Custom version of the xTable header. */
		previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()) {
			private static final long serialVersionUID = 6602717594252315913L;

			@Override
			public String getToolTipText(MouseEvent event) {
				if (event == null) {
					return null;
				}
				int tableColumnIndex = columnAtPoint(event.getPoint());
				if (tableColumnIndex == -1) {
					return null;
				}
				
				String toolTipText = null;
				JTable t =  getTable();
				int columnIndex = t.convertColumnIndexToModel(tableColumnIndex);
				TableModel tm = t.getModel();
				// Under the decorator the header text may include type info, so the tooltip shows
				// the wrapped model's plain column name; otherwise the default tooltip is used.
				if (tm instanceof TableModelDecorator) {
					tm = TableModelDecorator.class.cast(tm).getTableModel();
					toolTipText = tm.getColumnName(columnIndex);
				}
				return toolTipText == null ? super.getToolTipText(event) : toolTipText;
			}
		});
		previewTable.getTableHeader().setReorderingAllowed(false);
		
		transformerTableModel = new InfoTransformerTableModelDecorator<>();
		transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);
		
		
		optionSRadioButton = new JRadioButton("Standard");
		optionNRadioButton = new JRadioButton("Numerisch:");
		optionDRadioButton = new JRadioButton("Datum:");
		clearRadioButton = new JRadioButton();
		clearRadioButton.setVisible(false);

		ButtonGroup bg = new ButtonGroup();
		bg.add(optionSRadioButton);
		bg.add(optionNRadioButton);
		bg.add(optionDRadioButton);
		bg.add(clearRadioButton); 			// invisible button used to deselect the others

		final ItemListener standardFormatEventProcessor = new ItemListener() {			
			public void itemStateChanged(ItemEvent e) {
				if (optionSRadioButton.isSelected()) {
					storeStandardColumnType();
					update();
				}
			}
		};
		final ItemListener numberFormatEventProcessor = new ItemListener() {			
			public void itemStateChanged(ItemEvent e) {
				// These listeners also fire on deselection events, so the isSelected check makes
				// only the newly selected type store its options. The separator combos share this
				// listener, so changing a separator while "Numerisch" is selected rewrites the
				// stored options for every selected column.
				if (optionNRadioButton.isSelected()) {
					storeNumericColumnType();
					update();
				}
			}
		};
		final ItemListener dateFormatEventProcessor = new ItemListener() {			
			public void itemStateChanged(ItemEvent e) {
				if (optionDRadioButton.isSelected()) {
					storeDateColumnType();
					update();
				}
			}
		};

		optionSRadioButton.addItemListener(standardFormatEventProcessor);
		optionNRadioButton.addItemListener(numberFormatEventProcessor);
		optionDRadioButton.addItemListener(dateFormatEventProcessor);
		
		// Fill the combo-boxes and give their item-select-events a handler. 
		groupingSeparatorComboBox = new JComboBox<>(groupingSeparators);
		decimalSeparatorComboBox = new JComboBox<>(decimalSeparators);

		/* Changing a separator updates the numeric format of the selected columns. */
		groupingSeparatorComboBox.addItemListener(numberFormatEventProcessor);
		decimalSeparatorComboBox.addItemListener(numberFormatEventProcessor);

		JPanel decimalFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		decimalFormatPanel.add(new JLabel("1000er-Trennzeichen:"));
		decimalFormatPanel.add(groupingSeparatorComboBox);
		decimalFormatPanel.add(new JLabel("Dezimal-Trennzeichen:"));
		decimalFormatPanel.add(decimalSeparatorComboBox);

		dateFormatComboBox = new JAutoMemoryComboBox(datePatterns) {
			private static final long serialVersionUID = 2262907660137198122L;
			@Override
			public void addItem(Object item) {
				// Any other item is accepted only if SimpleDateFormat takes it as a pattern; an
				// invalid one shows an error dialog and is not added.
				if (item == null || item instanceof DateFormat) {
					// allow always null or DateFormat
				} else {
					try {
						new SimpleDateFormat(item.toString());
					} catch (IllegalArgumentException ex) {
						JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(),
							"Formatfehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				super.addItem(item);
			}
		};
		// Effectively unlimited memory, so user patterns are kept along with the built-in ones.
		dateFormatComboBox.setMemsize(Short.MAX_VALUE);
		dateFormatComboBox.addItemListener(dateFormatEventProcessor);
		JPanel dateFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		dateFormatPanel.add(dateFormatComboBox);

		previewTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		previewTable.setColumnSelectionAllowed(true);
		previewTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			    if (e.getSource() instanceof JTableHeader) {
			        JTableHeader header = (JTableHeader) e.getSource();
					int column = header.columnAtPoint(e.getPoint());
					if (column == -1) {
						return;
					}
					if (e.isShiftDown()) {
						// Shift-click removes the clicked column from the selection; a plain click
						// makes it the only selected column.
						previewTable.getColumnModel().getSelectionModel().removeSelectionInterval(column, column);
					} else {
						previewTable.getColumnModel().getSelectionModel().setSelectionInterval(column, column);
					}
				}
			}
		});
		
		columnSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				try {
					int[] selected = previewTable.getSelectedColumns();
					// Disengages the selection model while the option widgets are set from the
					// stored column, so the radio-button and combo listeners that those changes
					// fire do not feed back into the selection. Re-enabled in finally even if
					// restoring throws.
					columnSelectionModel.setDisengaged(true);
					if (selected.length == 1) {
						// Shows the stored options only when exactly one column is selected; with
						// several or none, the invisible button clears every radio button so no
						// single type appears to apply to all of them.
						restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
					} else {
						resetOptionIndicator();
					}
				} finally {
					columnSelectionModel.setDisengaged(false);
				}
			}
		});

		double[][] sizes = new double[][] {
				{
						TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL
				},
				{
						TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL
				}
		};
        getWizardPane().setLayout(new TableLayout(sizes));

        getWizardPane().add(optionSRadioButton, "0,0");
        getWizardPane().add(optionNRadioButton, "0,1");
        getWizardPane().add(decimalFormatPanel,	"1,1");
        getWizardPane().add(optionDRadioButton, "0,2");
        getWizardPane().add(dateFormatPanel, "1,2,left,center");

        getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
        getWizardPane().add(previewScrollPane, "0,4,2,4");
 	}

	public void cancelling() {
		// Cancelling also stores the options, so every column ends up with at least type "S".
		storeOptions();
	}

	public void update() {
		try {
			// Disengaged for the same reason: rebuilding the model and reloading the transformers
			// must not disturb the current column selection; finally always re-engages it.
			columnSelectionModel.setDisengaged(true);
			updatePreviewTableModel();
		} finally {
			columnSelectionModel.setDisengaged(false);
		}
	}
	
	public void back() {
		storeOptions();
		// Hands the undecorated model back before leaving, so the previous panel sees the raw data
		// and the next update() wraps it again.
		TableModel wrappedTableModel = transformerTableModel.getTableModel();
		ImportWizardComponents	wizardComponents = getImportWizardComponents();
		wizardComponents.setPreviewTableModel(wrappedTableModel);
		super.back();
	}
	
	public void next() {
		storeOptions();
		// Turns off the per-column type info in the header names before the transform panel uses
		// the model.
		transformerTableModel.setInfoColumnNames(false);
		switchPanel(getImportWizardComponents().getTransformWizardPanel());
	}

	void updatePreviewTableModel() {
		ImportWizardComponents	wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();
		transformerTableModel.setInfoColumnNames(true);
		// The decorator is inserted only once; later calls see it already set as the wizard's
		// preview model and only reload the transformers, so it never wraps itself.
		if (previewTableModel != transformerTableModel) {
			// put decorator between original table model and the preview table
			transformerTableModel.setTableModel(previewTableModel);
			previewTable.setModel(transformerTableModel);
			wizardComponents.setPreviewTableModel(transformerTableModel);
		}
		loadOptions();
	}
	
	/**
	 * Load the settings from config-object into the table model transformer.
	 */
	protected void loadOptions() {
		Properties props = getImportWizardComponents().getProperties();

		int count = transformerTableModel.getColumnCount();
		for (int i = 0; i < count; i++) {
			restoreColumnType(i);
		}
		
		// Remove all older type values, store only the list of columns 0..(n-1).
		String key;
		// Deletes "type" keys from count upward until the first missing one. This keeps the keys
		// contiguous for makeTransformDataObjectDecorator, which reads them until the first gap;
		// with 3 columns it removes type3, type4, … but the ".N.*" and ".D" subkeys stay.
		for (int i = count; props.getProperty(key = "type" + i) != null; ++i) {
			props.remove(key);
		}
	}
	
	/**
	 * Store the settings for each column in the properties object. All columns
	 * that are not configured otherwise will remain with the S (standard)
	 * representation.
	 */
	protected void storeOptions() {
		Properties props = getImportWizardComponents().getProperties();

		int columns = transformerTableModel.getColumnCount();
		for (int i = 0; i < columns; ++i) {
			String key = "type" + i;
			// Only fills in missing keys; columns already typed keep their settings.
			if (props.getProperty(key) == null) {
				props.setProperty(key, "S");
			}
		}
	}
	
	/**
	 * Store all selected columns as type "Standard".
	 */
	void storeStandardColumnType() {
		// save all selections
		int[] selected = previewTable.getSelectedColumns();
		for (int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeStandardColumnType(columnIndex);
		}
	}

	void storeStandardColumnType(int columnIndex) {
		// set new type value for column (required)
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "S");
	}
	
	/**
	 * Set all selected columns to the numeric type.
	 */
	void storeNumericColumnType() {
		// save all selections
		int[] selected = previewTable.getSelectedColumns();
		for (int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeNumericColumnType(columnIndex);
		}
	}
	
	void storeNumericColumnType(int columnIndex) {
		// set new type value for column (required)
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("type" + columnIndex, "N");

		// save grouping and decimal separators (optional)
		ComboEntry groupingSeparator = (ComboEntry) groupingSeparatorComboBox.getSelectedItem();
		// Every entry in the separator tables has a non-null value, so both keys are always
		// written; "none" is stored as an empty string.
		if (groupingSeparator.value != null) {
			String groupingSeparatorKey = "type" + columnIndex + '.' + "N" + '.' + "grouping";
			props.setProperty(groupingSeparatorKey, groupingSeparator.value);
		}
		ComboEntry decimalSeparator = (ComboEntry) decimalSeparatorComboBox.getSelectedItem();
		if (decimalSeparator.value != null) {
			String decimalSeparatorKey = "type" + columnIndex + '.' + "N" + '.' + "decimal";
			props.setProperty(decimalSeparatorKey, decimalSeparator.value);
		}
	}

	/**
	 * Save the date format for the selected columns if set in the comboBox.
	 */
	void storeDateColumnType() {
		// save all selections
		int[] selected = previewTable.getSelectedColumns();
		for (int element: selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
			storeDateColumnType(columnIndex);
		}
	}

	void storeDateColumnType(int columnIndex) {
		// save date format for nn-th-column, and a type-value (Standard,Number,Date) for nn-th-column:
		Properties props = getImportWizardComponents().getProperties();
		Object pattern = dateFormatComboBox.getSelectedItem();
		// With no pattern chosen the column keeps its previous type instead of becoming "D".
		if (pattern != null) {
			props.setProperty("type" + columnIndex, "D");
			props.setProperty("type" + columnIndex + '.' + "D", pattern.toString());
		}
	}

	/**
	 * Load all format settings of a column into the representation panel.
	 * 
	 * @param columnIndex the model column index of the preview table.
	 */
	void restoreColumnOptions(int columnIndex) {
		String groupingSeparator;
		String decimalSeparator;
		
		Properties props = getImportWizardComponents().getProperties();
		String type = props.getProperty("type" + columnIndex);
		
		if ("D".equals(type)) {
			String pattern = readDatePattern(props, columnIndex);
			dateFormatComboBox.setSelectedItem(pattern);
			optionDRadioButton.setSelected(true);
		} else if ("N".equals(type)) {
			groupingSeparator = readGroupingSeparator(props, columnIndex);
			decimalSeparator = readDecimalSeparator(props, columnIndex);

			groupingSeparatorComboBox.setSelectedItem(groupingSeparatorComboEntryOf(groupingSeparator));
			decimalSeparatorComboBox.setSelectedItem(decimalSeparatorComboEntryOf(decimalSeparator));

			optionNRadioButton.setSelected(true);
		} else {	// "S"
			optionSRadioButton.setSelected(true);
		}
	}
	
	void resetOptionIndicator() {
		clearRadioButton.setSelected(true);
	}

	void restoreColumnType(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		Transformer t = makeColumnTransformer(props, columnIndex);
		transformerTableModel.setTransformer(columnIndex, t);
	}
	
	/**
	 * Factory method for Transformer producing objects depending on the provided
	 * properties and given column index.
	 * 
	 * @param props the properties object containing the column interpretation
	 * @param columnIndex the column index
	 * @return a {@link Transformer} implementation, where <code>null</code> will be returned
	 * if no type is set for this column.
	 */
	private static Transformer makeColumnTransformer(Properties props, int columnIndex) {
		Transformer t;
		String type = props.getProperty("type" + columnIndex);
		if (type == null) {
			// A null return marks the end of the configured columns for
			// makeTransformDataObjectDecorator.
			return null; // stop transformer recording
		} else if ("D".equals(type)) {
			String pattern = readDatePattern(props, columnIndex);
			// SimpleDateFormat is not thread-safe, so each thread gets its own formatter; the
			// pattern is fixed when the transformer is created.
			final ThreadLocal<DateFormat> dateFormatter = new ThreadLocal<DateFormat>() {
				protected synchronized DateFormat initialValue() {
					return new SimpleDateFormat(pattern);
				}
			};
			t = new DateTransformer(dateFormatter) {
				public String toString() {
					return dateFormatter.get() instanceof SimpleDateFormat
							? ((SimpleDateFormat) dateFormatter.get()).toPattern()
							: "Datum";
				}
			};
		} else if ("N".equals(type)) {
			final String groupingSeparator = readGroupingSeparator(props, columnIndex);
			final String decimalSeparator = readDecimalSeparator(props, columnIndex);
			final DecimalFormatSymbols sym = new DecimalFormatSymbols();
			// Only a single-character separator can go into DecimalFormatSymbols; the empty "none"
			// entry keeps the locale default here and disables grouping further down.
			if (groupingSeparator.length() == 1) {
				sym.setGroupingSeparator(groupingSeparator.charAt(0));
			}
			// A missing decimal key reads as the default, and an empty value falls back to
			// the comma; parsing is then limited to integers, so the comma symbol is never used to
			// read a fraction.
			sym.setDecimalSeparator(decimalSeparator.length() == 1
					? decimalSeparator.charAt(0)
					: defaultDecimalSeparator.charAt(0));
			// DecimalFormat is not thread-safe, so each thread that transforms data builds its own
			// instance from the captured symbols and flags.
			final ThreadLocal<NumberFormat> decimalFormatter = new ThreadLocal<NumberFormat>() {
				protected synchronized NumberFormat initialValue() {
					DecimalFormat df = new DecimalFormat();
					// With no decimal separator, "1234,5" parses only as far as the integer part,
					// giving 1234.
					if (decimalSeparator.isEmpty()) {
						df.setParseIntegerOnly(true);
					}
					df.setDecimalFormatSymbols(sym);
					df.setGroupingUsed(groupingSeparator.length() == 1);
					df.setDecimalSeparatorAlwaysShown(decimalSeparator.length() == 1);
					return df;
				}
			};
			t = new TransformerDecorator(new NumberTransformer(decimalFormatter)) {
				public Object transform(Object input) {
					try {
						// A value the column's number format cannot parse becomes null instead of
						// aborting the whole preview or import.
						return getTransformer().transform(input);
					} catch (NumberFormatException e) {
						return null;	// ignore formats not of the column's format
					}
				}
				public String toString() {
					return "Numerisch";
				}
			};
		} else {
			// Any other value, including "S", passes the data through unchanged.
			t = PASS_THROUGH_TRANSFORMER;
		}
		return t;
	}

	private static String readDatePattern(Properties props, int columnIndex) {
		String pattern = props.getProperty("type" + columnIndex + '.' + "D");
		if (pattern == null || pattern.length() == 0) {
			pattern = defaultDatePattern;
		}
		return pattern;
	}

	private static String readGroupingSeparator(Properties props, int columnIndex) {
		String groupingSeparator;
		{
			groupingSeparator = props.getProperty("type" + columnIndex + '.'
					+ "N" + '.' + "grouping");
			// An empty stored value also falls back, so "none" and a missing key both give the
			// default.
			if (groupingSeparator == null || groupingSeparator.length() == 0) {
				groupingSeparator = defaultGroupingSeparator;
			}
		}
		return groupingSeparator;
	}

	private static String readDecimalSeparator(Properties props, int columnIndex) {
		String decimalSeparator = null;
		{
			decimalSeparator = props.getProperty("type" + columnIndex + '.'
					+ "N" + '.' + "decimal", defaultDecimalSeparator);
		}
		return decimalSeparator;
	}

	static ComboEntry groupingSeparatorComboEntryOf(String groupingSeparator) {
		for (ComboEntry entry: groupingSeparators) {
			if (entry.value.equals(groupingSeparator)) {
				return entry;
			}
		}
		// Unknown or null values select the first entry, which is the default.
		return groupingSeparators[0];
	}

	static ComboEntry decimalSeparatorComboEntryOf(String decimalSeparator) {
		for (ComboEntry entry: decimalSeparators) {
			if (entry.value.equals(decimalSeparator)) {
				return entry;
			}
		}
		// Null or unknown values select the comma entry, the default.
		return decimalSeparators[0];
	}


	/**
	 * Entry class for combo boxes.
	 * 
	 */
	static class ComboEntry {
		String name;
		String value;
		
		ComboEntry(String name, String value) {
			this.name =name;
			this.value = value;
		}
		
		@Override
		public String toString() {
			return this.name;
		}
	}
	
	static TransformDataObjectDecorator makeTransformDataObjectDecorator(Properties props, DataObject dob) {
		ArrayList<Transformer> list = new ArrayList<>();
		Transformer t;
		// Builds one transformer per column starting at 0 and stops at the first index with no
		// "type" key, so the property keys must run contiguously; a gap at column k drops k and
		// every later column.
		for (int i = 0; (t = makeColumnTransformer(props, i)) != null; i++) {
			list.add(t);
		}
		Transformer[] transformers = new Transformer[list.size()];
		list.toArray(transformers);
		return new TransformDataObjectDecorator(dob, transformers);
	}
}
