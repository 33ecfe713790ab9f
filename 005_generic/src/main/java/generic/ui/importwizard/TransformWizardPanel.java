/*
 * Lets the user choose, for each column of the import preview, no transformation, a Groovy
 * expression or a dictionary lookup. The choices are kept in the wizard's shared Properties under
 * "transformN" ("N", "E" or "D"), with the expression or dictionary ID under "transformN.E" or
 * "transformN.D", keyed by model column index. The radio buttons and the combo box write these
 * keys for the selected columns and then call update(). update() wraps the wizard's preview model
 * in an InfoTransformerTableModelDecorator and rebuilds each column's transformer from the keys.
 * makeTransformDataObjectDecorator turns the same keys into transformers for a DataObject, so
 * storeOptions must run before the wizard leaves the panel.
 */
package generic.ui.importwizard;

import generic.functors.GroovyScriptTransformer;
import generic.functors.TransformerDecorator;
import generic.io.DataObject;
import generic.io.TransformDataObjectDecorator;
import generic.ui.swing.DisengageableListSelectionModel;
import generic.ui.swing.JAutoMemoryComboBox;
import generic.ui.swing.SeparatorFeaturedComboBoxModel;
import generic.ui.swing.table.TableModelDecorator;

import info.clearthought.layout.TableLayout;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.functors.MapTransformer;
import org.jdesktop.swingx.JXTableHeader;

/**
 * The basic panel to choose a transformator for any column of a preview table.
 *
 */
final class TransformWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 4239224307738475907L;

	/** The prototype value for the combo-box. */
	protected final static String prototypeDisplayValue = "0123456789012345678901234";

	/** The default column transformation expression. */
	protected final static String defaultExpression = "x";

	/**
	 *  The predefined column transformation expressions.
	 */
	protected final static Object[] predefinedExpressions = {
		defaultExpression,
		null,
		"x+1",
		"x-1",
		null,
		"x*10",
		"x*100",
		"x*1000",
		null,
		"x/10",
		"x/100",
		"x/1000",
		null,
		"\"prefix\"+x",
		"\"\"+x+\"suffix\"",
		null,
		"(x==x) ? x : -1",
	};

	/**
	 * Stands in for "no dictionary chosen". storeDictionaryColumnTransformation writes an empty ID
	 * for it, and readDictionary maps an empty or missing ID back to this same instance, so the
	 * identity check holds after a round trip.
	 */
	protected final static Dictionary defaultDictionary = NOPDictionary.INSTANCE;

	/**
	 * Returns its input unchanged. It is the decorator's nop transformer, the result for any
	 * "transformN" value other than "E" or "D", and the base of the fallback for an expression
	 * that fails.
	 */
	protected final static Transformer PASS_THROUGH_TRANSFORMER = new Transformer() {

		/*
		 * @see org.apache.commons.collections.Transformer#transform(java.lang.Object)
		 */
		public Object transform(Object input) {
			return input;
		}

		/*
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			return "Keine";
		}
	};


	/**
	 * Wraps the wizard's preview model, and its per-column transformers are set by model column
	 * index. updatePreviewTableModel wraps the model only once.
	 */
	protected InfoTransformerTableModelDecorator<TableModel> transformerTableModel;

	protected DisengageableListSelectionModel columnSelectionModel;

	protected JRadioButton optionNRadioButton;
	protected JRadioButton optionERadioButton;
	protected JRadioButton optionDRadioButton;

	/**
	 * Hidden fourth member of the button group. Selecting it deselects the three visible buttons
	 * when zero or several columns are selected.
	 */
	protected JRadioButton clearRadioButton;

	/** Lets the user select a predefined function. */
	protected JAutoMemoryComboBox expressionElementsComboBox;

	/**
	 * Dictionary applied when "Wörterbuch" is chosen. It is replaced by the selection dialog or by
	 * the stored dictionary of a newly selected column.
	 */
	protected Dictionary dictionary;
	protected JTextField dictionaryTitle;



	/**
	 * Constructs a new TransformWizardPanel object.
	 *
	 * @param wizardComponents
	 */
	public TransformWizardPanel(ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	private void init() {
		// set titles
		setBannerTitle("Umrechnen oder Übersetzen");
		setBannerText("Markieren Sie eine Spalte um deren Umformung festzulegen.");

		// set up column selection model
		columnSelectionModel = new DisengageableListSelectionModel();

		// Header clicks and table selection both change this model, so its listener sees every
		// column-selection change.
		previewTable.getColumnModel().setSelectionModel(columnSelectionModel);

		previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()){
			private static final long serialVersionUID = 5434223613351464138L;

			@Override
			public String getToolTipText(MouseEvent event) {
				if(event == null)
					return null;

				// columnAtPoint gives -1 when the pointer is beyond the last column.
				int tableColumnIndex = columnAtPoint(event.getPoint());
				if(tableColumnIndex == -1)
					return null;

				String toolTipText = null;

				JTable t = getTable();
				// Property keys and the decorator use model indexes, so the view index is
				// converted first.
				int columnIndex = t.convertColumnIndexToModel(tableColumnIndex);
                TableModel tm = t.getModel();

                // Get underlying TableModel from InfoTransformerTableModelDecorator
                // to get the original column names and not the ones with the
                // transformation infos

                if (tm instanceof TableModelDecorator) {
                	// Unwraps one decorator level, so the tooltip shows the wrapped model's column
                	// name rather than the header that carries transformation info.
                	tm = ((TableModelDecorator<?>) TableModelDecorator.class.cast(tm)).getTableModel();
                	toolTipText = tm.getColumnName(columnIndex);
                }

                // When the model is not a decorator, or the name is null, the header's default
                // tooltip is used.
                return toolTipText == null ? super.getToolTipText(event) : toolTipText;
			}



		});

		previewTable.getTableHeader().setReorderingAllowed(false);
		transformerTableModel = new InfoTransformerTableModelDecorator<TableModel>();
		transformerTableModel.setNopTransformer(PASS_THROUGH_TRANSFORMER);

		optionNRadioButton = new JRadioButton("Keine");
		optionERadioButton = new JRadioButton("Funktion:");
		optionDRadioButton = new JRadioButton("Wörterbuch:");

		clearRadioButton = new JRadioButton();
		clearRadioButton.setVisible(false);

		ButtonGroup bg = new ButtonGroup();
		bg.add(optionNRadioButton);
		bg.add(optionERadioButton);
		bg.add(optionDRadioButton);
		bg.add(clearRadioButton);

		// An ItemListener fires for the button being deselected as well as for the one being
		// selected. The isSelected check makes each listener act only when its own option becomes
		// active.
		final ItemListener noopTransformationEventProcessor = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (optionNRadioButton.isSelected()) {
					storeNoopColumnTransformation();
					update();
				}
			}
		};
		final ItemListener expressionTransformationEventProcessor = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (optionERadioButton.isSelected()) {
					storeExpressionColumnTransformation();
					update();
				}
			}
		};
		final ItemListener dictionaryTransformationEventProcessor = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(optionDRadioButton.isSelected()) {
					storeDictionaryColumnTransformation();
					update();
				}
			}
		};

		optionNRadioButton.addItemListener(noopTransformationEventProcessor);
		optionERadioButton.addItemListener(expressionTransformationEventProcessor);
		optionDRadioButton.addItemListener(dictionaryTransformationEventProcessor);

		expressionElementsComboBox = new JAutoMemoryComboBox(new SeparatorFeaturedComboBoxModel(predefinedExpressions));
		expressionElementsComboBox.setPrototypeDisplayValue(prototypeDisplayValue);
		expressionElementsComboBox.setRenderer(SeparatorFeaturedComboBoxModel.createSeparatorFeaturedListCellRenderer());
		expressionElementsComboBox.setToolTipText("Auswahl vordefinierter Ausdrücke");
		expressionElementsComboBox.setMemsize(Short.MAX_VALUE);

		// Picking another expression reuses the expression listener, so the new expression is
		// stored only when the "Funktion" button is already selected.
		expressionElementsComboBox.addItemListener(expressionTransformationEventProcessor);

		JPanel functionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		functionPanel.add(expressionElementsComboBox);

		dictionary = defaultDictionary;
		// Sized to the prototype's 25 characters, matching the combo box width.
		dictionaryTitle = new JTextField(prototypeDisplayValue.length());
		dictionaryTitle.setEditable(false);
		dictionaryTitle.setText(maskDictionaryTitle(dictionary.getTitle()));

		JButton dictionaryButton = new JButton(new AbstractAction("Auswählen...") {

			private static final long serialVersionUID = -336835817224675925L;

			/*
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				Dictionary dictionary = getImportWizardComponents().getWizard()
				.showSelectDictionaryDialog(TransformWizardPanel.this);
				// A null result from the dialog leaves the current dictionary and the stored
				// properties untouched.
				if(null != dictionary) {
					TransformWizardPanel.this.dictionary = dictionary;
					String title = maskDictionaryTitle(dictionary.getTitle());
					dictionaryTitle.setText(title);
					// The listener ignores its event, so passing null is fine. It stores the new
					// dictionary for the selected columns only if the "Wörterbuch" button is
					// currently selected.
					dictionaryTransformationEventProcessor.itemStateChanged(null);
				}
			}
		});

		JPanel dictionaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
		dictionaryPanel.add(dictionaryTitle);
		dictionaryPanel.add(dictionaryButton);

		previewTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		previewTable.setColumnSelectionAllowed(true);
		// A header click selects that column; a shift-click removes it from the selection.
		previewTable.getTableHeader().addMouseListener(new MouseAdapter() {

			/*
			 * @see java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent)
			 */
			public void mouseClicked(MouseEvent e) {
				if (e.getSource() instanceof JTableHeader) {
					JTableHeader header = (JTableHeader) e.getSource();
					int column = header.columnAtPoint(e.getPoint());
					if (column == -1) return;

					if (e.isShiftDown())
						previewTable.getColumnModel().getSelectionModel().
								removeSelectionInterval(column, column);
					else
						previewTable.getColumnModel().getSelectionModel().
								setSelectionInterval(column, column);
				}
			}
		});

		columnSelectionModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				try {
					// With one column selected, its stored option is shown in the controls. With
					// zero or several selected, no option is indicated. Setting a radio button
					// here fires its item listener, which writes the option back and calls
					// update(). The finally block resets the disengaged flag even if restoring
					// throws.
					int[] selected = previewTable.getSelectedColumns();
					columnSelectionModel.setDisengaged(true);
					if (selected.length==1)
						restoreColumnOptions(previewTable.convertColumnIndexToModel(selected[0]));
					else
						resetOptionIndicator();
				} finally {
					columnSelectionModel.setDisengaged(false);
				}
			}
		});

		// Three layout columns and five rows: buttons in column 0, their controls in column 1, and
		// the separator and preview spanning all columns in rows 3 and 4.
		double[][] sizes = new double[][]{
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL},
				{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL}
		};
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(optionNRadioButton, "0,0");
		getWizardPane().add(optionERadioButton, "0,1");
		getWizardPane().add(functionPanel, "1,1");
		getWizardPane().add(optionDRadioButton, "0,2");
		getWizardPane().add(dictionaryPanel, "1,2");

		getWizardPane().add(createDefaultSeparator(), "0,3,2,3");
		getWizardPane().add(previewScrollPane, "0,4,2,4");

	}

	/*
	 * @see generic.ui.importwizard.AbstractPreviewWizardPanel#cancelling()
	 */
	public void cancelling() {
		// Fills in "N" for any column that has no choice yet before the wizard is cancelled.
		storeOptions();
	}

	/*
	 * @see generic.ui.importwizard.AbstractPreviewWizardPanel#update()
	 */
	public void update() {
		try {
			// The model swap and transformer rebuild happen with the selection model disengaged,
			// and the finally block resets the flag even on failure.
			columnSelectionModel.setDisengaged(true);
			updatePreviewTableModel();
		} finally {
			columnSelectionModel.setDisengaged(false);
		}
	}

	/*
	 * @see generic.ui.importwizard.PreviewWizardPanel#back()
	 */
	public void back() {
		// The previous panel gets the unwrapped model back, so it never sees the transformation
		// decorator.
		storeOptions();

		// Restore previous table model
		TableModel wrappedTableModel = transformerTableModel.getTableModel();
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		wizardComponents.setPreviewTableModel(wrappedTableModel);

		super.back();
	}

	public void next() {
		// storeOptions gives every column a "transformN" key. makeTransformDataObjectDecorator
		// stops at the first missing key, so without this, later columns would get no transformer.
		storeOptions();

		// Transformation is now implemented as part of the data object.
		// So we can drop the infos in the table header.
		transformerTableModel.setInfoColumnNames(false);
		switchPanel(getImportWizardComponents().getFieldAssignmentWizardPanel());
	}

	/**
	 * Updates the preview components of this import wizard.
	 */
	void updatePreviewTableModel() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		TableModel previewTableModel = wizardComponents.getPreviewTableModel();

		transformerTableModel.setInfoColumnNames(true);
		// The identity check keeps the decorator from wrapping itself when update() runs again
		// after the wizard already holds the decorator as its preview model.
		if (previewTableModel != transformerTableModel) {
			transformerTableModel.setTableModel(previewTableModel);
			previewTable.setModel(transformerTableModel);
			wizardComponents.setPreviewTableModel(transformerTableModel);
		}
		loadOptions();
	}

	protected void loadOptions() {
		Properties props = getImportWizardComponents().getProperties();
		// Every column gets its transformer rebuilt from the properties, so edits made through the
		// listeners appear in the preview.
		int count = transformerTableModel.getColumnCount();

		// Restore transformations of the table columns
		for (int i=0 ; i<count ; i++)
			restoreColumnTransformation(i);

		// Clear entries for data objects without table columns
		String key;
		// Removes "transformN" from N = count upward until the first missing key. For example,
		// with 3 columns and keys transform3 and transform4, both are removed and the loop stops
		// at transform5. makeTransformDataObjectDecorator therefore builds no transformers beyond
		// the table's columns.
		for (int i=count ; props.getProperty(key="transform" + i) != null ; i++)
			props.remove(key);
	}

	protected  void storeOptions() {
		Properties props = getImportWizardComponents().getProperties();
		int columns = transformerTableModel.getColumnCount();
		for (int i=0 ; i<columns ; i++) {
			String key = "transform" + i;
			// Only missing keys are filled, so existing choices are kept.
			if (props.getProperty(key) == null)
				props.setProperty(key, "N");
		}
	}

	void storeNoopColumnTransformation() {
		// Selected view columns are converted to model indexes because the property keys use model
		// indexes.
		int[] selected = previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeNoopColumnTransformation(columnIndex);
		}
	}

	void storeNoopColumnTransformation(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("transform"+columnIndex, "N");
	}

	void storeExpressionColumnTransformation() {
		int[] selected = previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeExpressionColumnTransformation(columnIndex);
		}
	}

	void storeExpressionColumnTransformation(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		Object expression = expressionElementsComboBox.getSelectedItem();
		// A null selection stores nothing and keeps the column's previous setting. For example,
		// "x*10" on model column 2 gives transform2=E and transform2.E=x*10.
		if (expression != null) {
			props.setProperty("transform"+columnIndex, "E");
			props.setProperty("transform" + columnIndex + '.' + "E", expression.toString());
		}
	}

	void storeDictionaryColumnTransformation() {
		int[] selected = previewTable.getSelectedColumns();
		for (int element : selected) {
			int columnIndex = previewTable.convertColumnIndexToModel(element);
            storeDictionaryColumnTransformation(columnIndex);
		}
	}

	void storeDictionaryColumnTransformation(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		props.setProperty("transform"+columnIndex, "D");
		// The default dictionary is stored as an empty ID.
		String dictionaryID = (dictionary == defaultDictionary) ? "" : dictionary.getID();
		props.setProperty("transform" + columnIndex + '.' + "D", dictionaryID);
	}

	void restoreColumnOptions(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		String transformation = props.getProperty("transform"+columnIndex);

		if("E".equals(transformation)) {
			String expression = readExpression(props, columnIndex);
			// The stored expression is handed to the combo box before "E" is selected, because
			// selecting "E" triggers the listener that reads the combo box's selected item.
			expressionElementsComboBox.addItem(expression);
			optionERadioButton.setSelected(true);
		} else if("D".equals(transformation)) {
			dictionary = readDictionary(getImportWizardComponents().getWizard(), props, columnIndex);
			// The loader may return null, so the controls fall back to the untitled default
			// dictionary.
			if (dictionary == null)
				dictionary = defaultDictionary;
			String title = maskDictionaryTitle(dictionary.getTitle());
			dictionaryTitle.setText(title);
			optionDRadioButton.setSelected(true);
		} else
			optionNRadioButton.setSelected(true);
	}

	void resetOptionIndicator() {
		// Selecting the hidden button fires only the deselect event of the previously active
		// button, which its listener ignores, so no properties change.
		clearRadioButton.setSelected(true);
	}

	void restoreColumnTransformation(int columnIndex) {
		Properties props = getImportWizardComponents().getProperties();
		// t is null when the column has no "transformN" key.
		Transformer t = makeColumnTransformer(getImportWizardComponents().getWizard(), props, columnIndex);
		transformerTableModel.setTransformer(columnIndex, t);
	}

	/**
	 * Returns null only when "transformN" is missing, and a pass-through for any value other than
	 * "E" or "D". Each decorated transformer's toString gives the label shown for the column: the
	 * expression, "(Formelfehler)" or the dictionary title.
	 */
	private static Transformer makeColumnTransformer(DictionaryLoader dictionaryLoader, Properties props, int columnIndex) {
		String transformation = props.getProperty("transform"+columnIndex);

		if(transformation == null)
			return null;

		Transformer t;
		if("E".equals(transformation)) {
			final String expression = readExpression(props, columnIndex);
			try {
				GroovyScriptTransformer transformer = new GroovyScriptTransformer();
				// Any exception while creating the Groovy transformer or resetting it with the
				// expression yields a pass-through labelled as a formula error, so the preview
				// still loads.
				transformer.reset(expression);
				t = new TransformerDecorator(transformer) {
					/*
					 * @see java.lang.Object#toString()
					 */
					public String toString() {
						return expression;
					}
				};
			} catch (Exception pe) {
				t = new TransformerDecorator(PASS_THROUGH_TRANSFORMER) {
					/*
					 * @see java.lang.Object#toString()
					 */
					public String toString() {
						return "(Formelfehler)";
					}
				};
			}
		}
		else if("D".equals(transformation)) {
			// A missing or empty ID yields defaultDictionary; only a non-empty ID goes to the
			// loader, which may return null.
			final Dictionary dictionary = readDictionary(dictionaryLoader, props, columnIndex);

			// A null dictionary from the loader gives a null map, and toString then shows the
			// untitled label.
			Map<?, ?> map = null;
			if(null != dictionary)
				map = dictionary.getMap();

			t = new TransformerDecorator(MapTransformer.getInstance(map)) {
				/*
				 * @see java.lang.Object#toString()
				 */
				public String toString() {
					return maskDictionaryTitle(dictionary == null ? null : dictionary.getTitle());
				}
			};
		}
		else {
			t = PASS_THROUGH_TRANSFORMER;
		}

		return t;
	}

	private static String readExpression(Properties props, int columnIndex) {
		String expression = props.getProperty("transform" + columnIndex + '.' + "E");

		// A missing or blank expression becomes "x", which the expression transformer is given in
		// place of the blank text.
		if(expression == null || expression.trim().length() == 0)
			expression = defaultExpression;

		return expression;
	}

	private static Dictionary readDictionary(DictionaryLoader dictionaryLoader, Properties props, int columnIndex) {
		String dictionaryID = props.getProperty( "transform" + columnIndex + '.' + "D");
		// The loader is consulted only for a non-empty ID; an empty or missing ID returns
		// defaultDictionary.
		return (dictionaryID != null && dictionaryID.length() > 0) ?
			dictionaryLoader.doLoadDictionary(dictionaryID) :
			/* defaults to nop-dictionary */ defaultDictionary;
	}

	private static String maskDictionaryTitle(String title) {
		// Null titles show "(Ohne Titel)" in the text field and in column labels.
		return title == null ? "(Ohne Titel)" : title;
	}

	static TransformDataObjectDecorator makeTransformDataObjectDecorator(DictionaryLoader dictionaryLoader, Properties props, DataObject dob) {
		List<Transformer> list = new ArrayList<Transformer>();
		Transformer t;
		// Array index i holds column i's transformer, and the loop stops at the first column
		// without a key. For example, transform0=N, transform1=E and no transform2 give two
		// transformers: a pass-through and the expression.
		for(int i = 0; (t = makeColumnTransformer(dictionaryLoader, props, i)) != null; i++)
			list.add(t);

		Transformer[] transformers = new Transformer[list.size()];
		list.toArray(transformers);

		return new TransformDataObjectDecorator(dob, transformers);
	}
}
