/*
 * Lets the user choose how imported text is split into fields, where the import starts and which
 * charset decodes the file, and shows a preview of the raw lines. All choices live in the shared
 * properties of ImportWizardComponents under "format", "start.line", "start.char" and "charenc",
 * and the decoded file is held there as the input sequence. update() rereads the file only while
 * that sequence is null, rebuilds the line format factory and the preview, and then loadOptions()
 * copies the properties back into the controls. Picking a charset or going back clears the
 * sequence, so the next update decodes the file again. next() opens the panel that matches the
 * selected option.
 */
package generic.ui.importwizard;

import generic.io.DataFormatContext;
import generic.io.ExcelDataFormat;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;
import generic.io.LineInputDataFormat;
import generic.ui.swing.JAutoCompleteComboBox;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Properties;
import java.util.SortedMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultHighlighter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class FormatChooserWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = -2790490075696192985L;

	private static final Logger LOG = LoggerFactory.getLogger(ExcelDataFormat.class);

	/**
	 * Preview of the decoded input: column 0 shows line numbers and column 1 shows the line text,
	 * as configured in init().
	 */
	protected InputDataFormatPreviewTableModel previewModel;

	/**
	 * Optionbuttons to choose the format.
	 */
	protected JRadioButton optionSRadioButton;
	/**
	 * Each visible button writes its letter ("S", "F" or "R") to the "format" property when
	 * selected; "N" means none is chosen.
	 */
	protected JRadioButton optionFRadioButton;
	protected JRadioButton optionRRadioButton;

	/**
	 * Helper optionbutton for visually indicating no optionbutton being selected.
	 */
	protected JRadioButton clearRadioButton;

	/**
	 * inputspinner for in which line the import should begin.
	 */
	protected JSpinner lineSpinner;

	/**
	 * inputspinner for from which character the import should begin.
	 */
	protected JSpinner charSpinner;

	/**
	 * combobox for input character encoding.
	 */
	protected JAutoCompleteComboBox<Charset> charsetEncodingComboBox;
	protected CharsetEncodingComboBoxModel charsetEncodingComboBoxModel;

	FormatChooserWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		init();
	}

	/**
	 * Builds the controls, listeners and layout once; only the button state comes from the
	 * properties here, while spinners and charset are filled in later by loadOptions().
	 */
	private void init() {
		setBannerTitle("Format");
		setBannerText("Wählen Sie das Format, das Ihre Daten am besten beschreibt.");

		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		// A missing "format" defaults to "N", which leaves all three visible buttons unselected.
		String format = props.getProperty("format", "N");

		optionSRadioButton = new JRadioButton();
		optionSRadioButton.setSelected("S".equals(format));

		optionFRadioButton = new JRadioButton();
		optionFRadioButton.setSelected("F".equals(format));

		optionRRadioButton = new JRadioButton();
		optionRRadioButton.setSelected("R".equals(format));

		// Invisible group member: selecting it deselects the three visible buttons, which
		// loadOptions() does for "N" or any other unknown format.
		clearRadioButton = new JRadioButton();
		clearRadioButton.setVisible(false);

		ButtonGroup bg = new ButtonGroup();
		bg.add(optionSRadioButton);
		bg.add(optionFRadioButton);
		bg.add(optionRRadioButton);
		bg.add(clearRadioButton);

		// add explanations and information
		final JLabel optionSLabelShort = new JLabel("Getrennt");
		final JLabel optionSLabelLong = new JLabel(
			"- Zeichen wie z.B. Kommas oder Tabstopps trennen Felder.");

		final JLabel optionFLabelShort = new JLabel("Feste Breite");
		final JLabel optionFLabelLong =
			new JLabel("- Felder sind als Spalten fester Breite angeordnet.");

		final JLabel optionRLabelShort = new JLabel("Muster");
		final JLabel optionRLabelLong =
			new JLabel("- Felder sind Gruppen eines regulären Ausdrucks.");

		// Clicking either label of an option calls doClick() on its button, which selects it and
		// fires the same item listener as a direct click.
		MouseListener optionSMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				optionSRadioButton.doClick();
			}
		};
		optionSLabelShort.addMouseListener(optionSMouseListener);
		optionSLabelLong.addMouseListener(optionSMouseListener);

		MouseListener optionFMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				optionFRadioButton.doClick();
			}
		};
		optionFLabelShort.addMouseListener(optionFMouseListener);
		optionFLabelLong.addMouseListener(optionFMouseListener);

		MouseListener optionRMouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				optionRRadioButton.doClick();
			}
		};
		optionRLabelShort.addMouseListener(optionRMouseListener);
		optionRLabelLong.addMouseListener(optionRMouseListener);

		// add listeners to optionbuttons
		optionSRadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED acts, so the DESELECTED event sent to the previously chosen button
				// is ignored; when update() later re-selects this already selected button, no
				// further event fires.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Properties props = getImportWizardComponents().getProperties();
					props.setProperty("format", "S");
					update();
				}
			}
		});
		optionFRadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Properties props = getImportWizardComponents().getProperties();
					props.setProperty("format", "F");
					update();
				}
			}
		});
		optionRRadioButton.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Properties props = getImportWizardComponents().getProperties();
					props.setProperty("format", "R");
					update();
				}
			}
		});

		// additional components (spinners and combobox)
		double[][] configPaneSizes = new double[][] {
			{ TableLayoutConstants.PREFERRED, 2, 50, 4, TableLayoutConstants.PREFERRED, 2, 50, 4,
				TableLayoutConstants.PREFERRED, 2, TableLayoutConstants.PREFERRED,
				TableLayoutConstants.FILL },
			{ TableLayoutConstants.PREFERRED } };
		// Columns alternate label, 2 px gap, 50 px spinner and 4 px gap, so cells "0,0" to "10,0"
		// hold label, spinner, label, spinner, label and combo box, and the last FILL column takes
		// the leftover width.
		JPanel configPane = new JPanel(new TableLayout(configPaneSizes));

		JLabel label = new JLabel("Import beginnen in Zeile:");
		configPane.add(label, "0,0");

		// Both spinners are 1-based and run from 1 to 9999 in steps of 1; the renderer subtracts 1
		// to get row and character indexes.
		lineSpinner =
			new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
		configPane.add(lineSpinner, "2,0");

		configPane.add(new JLabel("ab Zeichen:"), "4,0");

		charSpinner =
			new JSpinner(new SpinnerNumberModel(1, 1, 9999, 1));
		configPane.add(charSpinner, "6,0");

		configPane.add(new JLabel("mit Zeichensatz:"), "8,0");

		charsetEncodingComboBoxModel = new CharsetEncodingComboBoxModel();
		charsetEncodingComboBox = new JAutoCompleteComboBox<>(charsetEncodingComboBoxModel);
		// Editable with autocompletion, so the selected item can be typed text rather than a
		// Charset.
		charsetEncodingComboBox.setEditable(true);
		charsetEncodingComboBox.setDefaultItem(charsetEncodingComboBoxModel.getDefaultItem());
		charsetEncodingComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt) {
				Object item = charsetEncodingComboBox.getSelectedItem();
				// Non-Charset items, such as partly typed text, leave the property and the loaded
				// input untouched.
				if (item instanceof Charset) {
					// drop the input char sequence so it is reread with the new encoding
					ImportWizardComponents wizardComponents = getImportWizardComponents();
					Properties props = getImportWizardComponents().getProperties();
					// Charset.toString() gives the canonical name, which Charset.forName()
					// resolves again when the file is reread.
					props.setProperty("charenc", item.toString());
					wizardComponents.setIn(null);
					// update() checks for a null input first, so this call decodes the file again,
					// rebuilds the preview and then syncs the controls.
					update();
				}
			}
		});
		configPane.add(charsetEncodingComboBox, "10,0");

		// preview
		previewModel = new InputDataFormatPreviewTableModel(1000) {
			private static final long serialVersionUID = 3460937581624347685L;

			{
				setLineno(true);
			}

			@Override
			public int getColumnCount() {
				// inc. line numbers and rows and text
				return lineno + 1;
			}
		};
		JTable previewTable = new JTable(previewModel);
		previewTable.getTableHeader().setReorderingAllowed(false);
		// Columns are fixed from here on, so the widths and renderers set below are not replaced
		// by default columns if the model reports a structure change.
		previewTable.setAutoCreateColumnsFromModel(false);
		Font tableFont = previewTable.getFont();
		// A monospaced font at the table's size gives every character the same width, so character
		// positions line up across lines when choosing the start character.
		tableFont = new Font("Monospaced", Font.PLAIN, tableFont.getSize());
		previewTable.setFont(tableFont);
		previewTable.setBackground(Color.WHITE);
		previewTable.setShowGrid(false);
		previewTable.setRowSelectionAllowed(false);
		// With auto-resize off, the 4000 px preferred width of the text column is kept and long
		// lines scroll horizontally instead of being squeezed.
		previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		final TableColumn lineNoColumn = previewTable.getColumnModel().getColumn(0);
		lineNoColumn.setMaxWidth(20);
		DefaultTableCellRenderer lineNoCellRenderer = new DefaultTableCellRenderer();
		lineNoCellRenderer.setBackground(getBackground());
		lineNoColumn.setCellRenderer(lineNoCellRenderer);

		final TableColumn lineColumn = previewTable.getColumnModel().getColumn(1);
		lineColumn.setPreferredWidth(4000);
		lineColumn.setCellRenderer(new LineTableCellRenderer());

		JScrollPane previewScrollPane = new JScrollPane(previewTable);
		previewScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// add change listeners for spinner
		lineSpinner.addChangeListener(new SpinnerChangeListener(previewTable));
		// Stores the start character and repaints so the grey highlight moves; unlike the line
		// spinner, it does not scroll.
		charSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				Number charno = (Number) charSpinner.getValue();
				Properties props = getImportWizardComponents().getProperties();
				props.setProperty("start.char", charno.toString());
				previewModel.fireTableDataChanged();
			}
		});

		// layout wizard pane
		double[][] sizes = new double[][] { { TableLayoutConstants.PREFERRED, 70, TableLayoutConstants.FILL },
			{ TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED,
				TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED, TableLayoutConstants.FILL } };
		// Three columns (button, 70 px short label, long label filling the rest) and six rows:
		// three options, separator, settings row, and the preview taking the remaining height.
		getWizardPane().setLayout(new TableLayout(sizes));

		// option buttons
		getWizardPane().add(optionSRadioButton, "0,0");
		getWizardPane().add(optionSLabelShort, "1,0");
		getWizardPane().add(optionSLabelLong, "2,0");

		getWizardPane().add(optionFRadioButton, "0,1");
		getWizardPane().add(optionFLabelShort, "1,1");
		getWizardPane().add(optionFLabelLong, "2,1");

		getWizardPane().add(optionRRadioButton, "0,2");
		getWizardPane().add(optionRLabelShort, "1,2");
		getWizardPane().add(optionRLabelLong, "2,2");

		// "0,3,2,3" spans columns 0 to 2 in row 3; the settings row and the preview span the same
		// way.
		getWizardPane().add(createDefaultSeparator(), "0,3,2,3");

		getWizardPane().add(configPane, "0,4,2,4");

		Border border = BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(7, 5, 0, 0), BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		previewScrollPane.setBorder(border);

		getWizardPane().add(previewScrollPane, "0,5,2,5");
	}

	@Override
	public void update() {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		if (wizardComponents.getIn() == null) {
			// only when in == null = InputCharSequence not already in memory

			try {
				updateInputCharSequence();
			} catch (Exception ex) {
				// On a read or decode failure the input stays null, so the following steps run
				// without input and a later update retries the read.
				JOptionPane.showMessageDialog(
					this,
					"Es ist ein Fehler beim Einlesen aufgetreten.\n"
						+ "Bitte wählen Sie einen passenden Zeichensatz aus.",
					"Zeichensatzauswahl", JOptionPane.WARNING_MESSAGE);
			}

			updateInputDataFormatFactory();
			updatePreviewTableModel();
		}

		loadOptions();
	}

	/**
	 * Pushes the stored properties into the controls; the spinner listeners fire only when a value
	 * actually changes, and they write it back to the same property.
	 */
	protected void loadOptions() {
		// format option buttons
		Properties props = getImportWizardComponents().getProperties();
		String format = props.getProperty("format", "N");

		switch (format) {
			case "S":
				optionSRadioButton.setSelected(true);
				break;
			case "F":
				optionFRadioButton.setSelected(true);
				break;
			case "R":
				optionRRadioButton.setSelected(true);
				break;
			default:
				clearRadioButton.setSelected(true);
				break;
		}

		// Next is enabled for every stored format except "N"; next() itself acts only when one of
		// the three visible buttons is selected.
		setNextButtonEnabled(!"N".equals(format));

		// start line spinner
		// start char spinner

		String startLine = props.getProperty("start.line");
		// Stored values are parsed with Integer.valueOf, so a non-numeric property throws
		// NumberFormatException; missing ones fall back to the Parameters defaults.
		Number linepos = startLine == null ? Parameters.START_LINE_DEFAULT : Integer.valueOf(startLine);
		lineSpinner.setValue(linepos);

		String startChar = props.getProperty("start.char");
		Number charpos = startChar == null ? Parameters.START_CHAR_DEFAULT : Integer.valueOf(startChar);
		charSpinner.setValue(charpos);

		// charenc option
		String charEnc = props.getProperty("charenc", Parameters.CHARENC_DEFAULT);
		// An unknown name throws here, because getItemForName() uses Charset.forName; an alias
		// resolves to a Charset equal to the list entry, since charsets compare by canonical name.
		Object newItem = charsetEncodingComboBoxModel.getItemForName(charEnc);
		charsetEncodingComboBoxModel.setSelectedItem(newItem);
	}

	/**
	 * Reads the file by using the already chosen charenc and stores the data into the in property
	 * in the {@link ImportWizardComponents}.
	 */
	void updateInputCharSequence() throws IOException {
		ImportWizardComponents wizardComponents = getImportWizardComponents();
		Properties props = wizardComponents.getProperties();
		// FileInputStream throws if this property is missing or the file cannot be opened.
		String filename = props.getProperty("file.name");

		try (FileInputStream fis = new FileInputStream(filename); FileChannel fc = fis.getChannel();) {
			// Maps the whole file read-only in one go, so its size must fit in an int; the decoder
			// copies the chars out before the stream and channel close.
			MappedByteBuffer mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, (int) fc.size());
			String charsetName = props.getProperty("charenc", Parameters.CHARENC_DEFAULT);
			Charset cs = Charset.forName(charsetName);
			CharsetDecoder cd = cs.newDecoder();
			// Unmappable characters are dropped, but malformed input keeps the decoder's default
			// REPORT action and throws a CharacterCodingException, which update() turns into the
			// charset warning.
			cd.onUnmappableCharacter(CodingErrorAction.IGNORE);
			CharBuffer cb = cd.decode(mbb).asReadOnlyBuffer();
			wizardComponents.setIn(cb);
		}
	}

	/**
	 * Makes a fresh format from the current factory, initialises it, hands it to the preview model
	 * and destroys it in finally, whether or not the update succeeded.
	 */
	void updatePreviewTableModel() {
		InputDataFormatFactory factory = null;
		InputDataFormat format = null;
		try {
			factory = getImportWizardComponents().inputDataFormatFactory;
			format = factory.makeInputDataFormat();
			factory.initInputDataFormat(format);
			previewModel.updateData(format);
		} catch (Exception e) {
			// keep old model
			LOG.warn("Preview update failed!", e);
		} finally {
			// Nothing is destroyed when no factory exists or makeInputDataFormat() threw, since
			// there is no format then.
			if (factory != null && format != null) {
				try {
					factory.destroyInputDataFormat(format);
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	void updateInputDataFormatFactory() {
		// Replaced on each call; the factory reads getIn() when a format is made, so each format
		// sees the input current at that moment.
		getImportWizardComponents().inputDataFormatFactory = new InputDataFormatFactory() {

			@Override
			public InputDataFormat makeInputDataFormat() {
				CharSequence in = getImportWizardComponents().getIn();
				return new LineInputDataFormat(in);
			}

			@Override
			public void initInputDataFormat(InputDataFormat format) throws Exception {
				format.init(new DataFormatContext() {

					/**
					 * {@inheritDoc}
					 */
					@Override
					public Object getDataFormatProperty(String key) {
						// "SIZE" is the only key answered, with the input length in chars; with a
						// null input this throws NullPointerException, which
						// updatePreviewTableModel() catches and logs.
						if ("SIZE".equals(key)) {
							return getImportWizardComponents().getIn().length();
						}
						return null; // not supported
					}
				});
			}

			@Override
			public void destroyInputDataFormat(InputDataFormat format) throws Exception {
				format.destroy();
			}

		};
	}

	@Override
	public void back() {
		getImportWizardComponents().setIn(null); // invalidates input char sequence for next step in
													// wizard!
		super.back();
	}

	@Override
	public void next() {
		if (optionSRadioButton.isSelected()) {
			switchPanel(getImportWizardComponents().getCsvFormatWizardPanel());
		} else if (optionFRadioButton.isSelected()) {
			switchPanel(getImportWizardComponents().getFixedWidthFormatWizardPanel());
		} else if (optionRRadioButton.isSelected()) {
			switchPanel(getImportWizardComponents().getRegexFormatWizardPanel());
		}
	}

	/**
	 * Handles line spinner changes: stores "start.line", scrolls the chosen line into view and
	 * repaints the grey highlight.
	 */
	private final class SpinnerChangeListener implements ChangeListener {

		private final JTable table;

		private SpinnerChangeListener(JTable table) {
			this.table = table;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			Number lineno = (Number) lineSpinner.getValue();

			ImportWizardComponents wizardComponents = getImportWizardComponents();
			Properties props = wizardComponents.getProperties();
			props.setProperty("start.line", lineno.toString());

			// scroll to selected line

			int row = lineno.intValue() - 1; // line numbers start with 1
			if (row < table.getRowCount() && table.getParent() instanceof JViewport) {
				JViewport viewport = ((JViewport) table.getParent());
				Rectangle rect = table.getCellRect(row, 0, true);
				Rectangle viewrect = viewport.getViewRect();
				if (rect.y > viewrect.y) {
					// scroll down
					rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
					int originY = viewrect.height - rect.height;
					rect.translate(0, originY);
				} else {
					// scroll up
					rect.setLocation(rect.x - viewrect.x, rect.y - viewrect.y);
				}
				// When scrolling up, the relative y is zero or negative, so the row also ends at
				// the top edge of the view.
				viewport.scrollRectToVisible(rect);
			}

			// Repaints every row, since the greyed region depends on the start line.
			previewModel.fireTableDataChanged();
		}
	}

	/**
	 * Renders each line as a JTextField so its Highlighter can paint a grey background behind
	 * characters; one instance paints every cell of the text column.
	 */
	final class LineTableCellRenderer extends JTextField implements TableCellRenderer {

		private static final long serialVersionUID = -512178580610157183L;

		protected Border noFocusBorder;

		LineTableCellRenderer() {
			noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// Uses the table's selection colours, and the UIManager focus colours when the focused
			// cell is editable.
			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}

			setFont(table.getFont());

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column)) {
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			} else {
				setBorder(noFocusBorder);
			}

			// The shared instance still carries highlights from the last cell it painted, so they
			// are cleared first.
			getHighlighter().removeAllHighlights();

			setValue(value);

			// color characters before the start position light grey
			if (lineSpinner != null && charSpinner != null) {
				int firstRow = ((Number) lineSpinner.getValue()).intValue() - 1;
				int firstColumn = ((Number) charSpinner.getValue()).intValue() - 1;

				if (row <= firstRow) {
					String text = getText();
					int textlen = text == null ? 0 : text.length();
					if (textlen > 0) {
						// Rows above the start row are greyed in full, and the start row only up
						// to firstColumn, clamped to its length: with firstColumn 4, row 2 greys
						// characters 0 to 3, or all of "ab". Rows after it get no highlight.
						int end = row < firstRow ? textlen : Math.min(firstColumn, textlen);
						// end is 0 when the start character is 1, so the start row then stays
						// unhighlighted.
						if (end > 0) {
							try {
								getHighlighter().addHighlight(0, end,
									new DefaultHighlighter.DefaultHighlightPainter(Color.lightGray));
							} catch (Exception ignored) {
								// A failed highlight only loses the grey tint; the cell still
								// shows its text.
								LOG.debug("Ignored exception.", ignored);
							}
						}
					}
				}
			}

			return this;
		}

		/**
		 * Set the value of the renderer component.
		 * 
		 * @param value
		 *            The value to set.
		 */
		protected void setValue(Object value) {
			setText(value == null ? "" : value.toString());
		}
	}

	/**
	 * Combobox model showing and managing a list of available character sets and their encoding.
	 */
	final static class CharsetEncodingComboBoxModel extends AbstractListModel<Charset> implements ComboBoxModel<Charset> {

		private static final long serialVersionUID = -3787408032783119827L;

		/**
		 * Every charset from Charset.availableCharsets(), in that map's order by canonical name.
		 */
		protected ArrayList<Charset> charsets;

		protected Charset defaultItem;

		/**
		 * Held as Object because the editable combo box may set a value that is not a Charset.
		 */
		protected Object selected;

		CharsetEncodingComboBoxModel() {
			final SortedMap<String, Charset> charsetmap = Charset.availableCharsets();
			charsets = new ArrayList<>(charsetmap.values());

			// Charset.forName throws if the default name is unknown, so construction fails in that
			// case.
			defaultItem = getItemForName(Parameters.CHARENC_DEFAULT);
			selected = defaultItem;
		}

		/**
		 * Resolves the name through Charset.forName instead of searching the list, so aliases work
		 * and unknown names throw.
		 */
		public Charset getItemForName(String charsetName) {
			return Charset.forName(charsetName);
		}

		@Override
		public int getSize() {
			return charsets.size();
		}

		@Override
		public Charset getElementAt(int index) {
			return charsets.get(index);
		}

		@Override
		public void setSelectedItem(Object anItem) {
			// A null item never clears the selection and an equal item fires nothing; the index
			// pair -1, -1 tells listeners that the selection changed.
			if ((anItem != null && !anItem.equals(selected)) || (selected == null && anItem != null)) {
				selected = anItem;
				fireContentsChanged(this, -1, -1);
			}
		}

		@Override
		public Object getSelectedItem() {
			return selected;
		}

		public Charset getDefaultItem() {
			return defaultItem;
		}
	}
}
