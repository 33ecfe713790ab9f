package generic.ui.importwizard;

import generic.io.DataFormatContext;
import generic.io.ExcelDataFormat;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;
import generic.io.XlsDataFormat;
import generic.io.XlsxDataFormat;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.util.Locale;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DefaultHighlighter;

import org.jdesktop.swingx.JXTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Excel Startwizard of the ImportWizard. This wizard panel allows
 * the selection of the line to start the import (!= 1 if there are banner/headline
 * rows above the table maybe?).
 * 
 * Preview table shows all lines, starting with line #1 (& banner lines 
 * will be visible (!)
 * 
 * 
 */
final class ExcelFormatStartWizardPanel extends AbstractImportWizardPanel
{
	private static final long serialVersionUID = -2790490075696192985L;

	/**
	 * The logger is registered under ExcelDataFormat, not under this panel's class.
	 */
	private static final Logger LOG = LoggerFactory
			.getLogger(ExcelDataFormat.class);

	protected JXTable previewTable;

	protected InputDataFormatPreviewTableModel previewTableModel;

	protected JSpinner lineSpinner;

	// ---------------------------------------------------------- constructors

	/**
	 * Erzeugt ein neues WizardPanel.
	 */
	ExcelFormatStartWizardPanel(ImportWizardComponents wizardComponents)
	{
		super(wizardComponents);
		init();
	}

	// ---------------------------------------------------------- private methods

	/**
	 * Initialisiert das WizardPanel
	 */
	private void init()
	{
		setBannerTitle("Excel Format");
		setBannerText("Wählen Sie, in welcher Zeile der Import beginnen soll.");

		// In TableLayout -2 means preferred and -1 means fill; the numbers are pixel gaps and
		// widths.
		double[][] configPaneSizes = { { -2, 2, 50, 4, -2, 2, 50, 4, -2, 2,
				-2, -1 }, { -2 } };

		JPanel configPane = new JPanel(new TableLayout(configPaneSizes));
		JLabel label = new JLabel("Import beginnen in Zeile:");
		configPane.add(label, "0,0");

		// Start line is 1-based, from 1 to 9999, starting at 1.
		lineSpinner = new JSpinner(new SpinnerNumberModel(
				1, 1, 9999, 1));
		configPane.add(lineSpinner, "2,0");

		// Built here, so the null check in updatePreviewTableModel never creates a second model
		// for this panel.
		previewTableModel = new InputDataFormatPreviewTableModel(1000, true);
		previewTable = new JXTable(previewTableModel);
		previewTable.setSortable(false);
		previewTable.getTableHeader().setReorderingAllowed(false);

		previewTable.setDefaultRenderer(Object.class,
				new HighlightTableCellRenderer());

		previewTableModel.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(TableModelEvent e)
			{
				// Reacts only to a header-row update, which signals a change in column structure;
				// the line number column must then be set up again.
				if (e.getType() != TableModelEvent.UPDATE)
					return;

				if (e.getFirstRow() != TableModelEvent.HEADER_ROW)
					return;

				// Deferred so the column model has been rebuilt before column 0 is read.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						initLineNoColumn();
					}
				});
			}

			void initLineNoColumn()
			{
				TableColumn lineNoColumn = previewTable.getColumnModel()
						.getColumn(0);
				// Column 0 holds the line number and is kept narrow, with the panel background so
				// it stands apart from the data cells.
				lineNoColumn.setMaxWidth(20);
				DefaultTableCellRenderer lineNoCellRenderer = new DefaultTableCellRenderer();
				lineNoCellRenderer.setBackground(getBackground());
				lineNoColumn.setCellRenderer(lineNoCellRenderer);
			}
		});

		JScrollPane previewScrollPane = new JScrollPane(previewTable);
		previewScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		lineSpinner.addChangeListener(new SpinnerChangeListener(previewTable));

		double[][] sizes = {
				{ TableLayout.PREFERRED, 70.0, TableLayout.FILL },
				{ TableLayout.PREFERRED, TableLayout.FILL } };
		getWizardPane().setLayout(new TableLayout(sizes));
		getWizardPane().add(configPane, "0,0,2,0");

		Border border = BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(7, 5, 0, 0),
				BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		previewScrollPane.setBorder(border);
		getWizardPane().add(previewScrollPane, "0,1,2,1");
	}

	// ---------------------------------------------------------- AbstractImportWizardPanel methods
	public void update()
	{
		updateInputDataFormatFactory();
		try
		{
			updatePreviewTableModel();
			// Runs after the preview load so the spinner's change listener can scroll within rows
			// that already exist.
			loadOptions();
		}
		catch (Exception e)
		{
			LOG.warn("Excel preview failed. Try to fallback to standard format processing.", e);
			switchPanel(getImportWizardComponents().getFormatChooserWizardPanel());
		}
	}

    protected void loadOptions()
    {
        final Properties props = getImportWizardComponents().getProperties();

        final String startLine = props.getProperty("start.line");
        // Throws NumberFormatException if "start.line" is not an integer; update() then falls back
        // to the format chooser.
        Number linepos = startLine == null ?
            Parameters.START_LINE_DEFAULT : Integer.valueOf(startLine);
        lineSpinner.setValue(linepos);
    }

	void updatePreviewTableModel() throws Exception
	{

		InputDataFormatFactory factory = null;
		InputDataFormat format = null;

		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		if (previewTableModel == null)
		{
			previewTableModel = new InputDataFormatPreviewTableModel(1000);
			wizardComponents.setPreviewTableModel(previewTableModel);
			previewTable.setModel(previewTableModel);
		}

		try
		{
			factory = wizardComponents.inputDataFormatFactory;
			format = factory.makeInputDataFormat();
			factory.initInputDataFormat(format);
			previewTableModel.updateData(format);
		}
		finally
		{
			if (factory != null && format != null)
			{
				try
				{
					factory.destroyInputDataFormat(format);
				}
                catch (final Exception ignored)
                {
                    LOG.debug("Ignored failure while destroying input data format.", ignored);
                }
			}
		}
	}

	/**
	 * Unlike ExcelFormatWizardPanel, this factory skips no rows, so the preview always starts at
	 * line 1 and the banner lines stay visible.
	 */
	void updateInputDataFormatFactory()
	{
		getImportWizardComponents().inputDataFormatFactory = new InputDataFormatFactory()
		{
			@Override
			public InputDataFormat makeInputDataFormat()
			{
				ImportWizardComponents wizardComponents = getImportWizardComponents();

				final Properties props = wizardComponents.getProperties();
				final String filename = props.getProperty("file.name");

				try
				{
					File file = new File(filename);
					// Names ending in ".xls", in any letter case, are read as XLS; every other
					// name is read as XLSX.
					ExcelDataFormat excelDataFormat = filename.toLowerCase(Locale.ROOT).endsWith(".xls") ? new XlsDataFormat(
							file) : new XlsxDataFormat(file);
					return excelDataFormat;
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void initInputDataFormat(InputDataFormat format)
					throws Exception
			{
				format.init(new DataFormatContext()
				{
					@Override
					public Object getDataFormatProperty(String key)
					{
						if ("SIZE".equals(key))
							return getImportWizardComponents().getIn().length();

						return null;
					}
				});
			}

			@Override
			public void destroyInputDataFormat(InputDataFormat format)
					throws Exception
			{
				format.destroy();
			}
		};
	}

	// ---------------------------------------------------------- AbstractWizardPanelBase methods

	/*
	 *  (non-Javadoc)
	 * @see generic.ui.importwizard.AbstractWizardPanelBase#back()
	 */
	public void back()
	{
		// set input back to null
		getImportWizardComponents().setIn(null);

		// ok, switch back
		super.back();
	}

	/*
	 *  (non-Javadoc)
	 * @see generic.ui.importwizard.AbstractWizardPanelBase#next()
	 */
	public void next()
	{
		switchPanel(getImportWizardComponents().getExcelFormatWizardPanel());
	}

	// ---------------------------------------------------------- inner types

	private final class SpinnerChangeListener implements ChangeListener
	{
		private final JTable table;

		private SpinnerChangeListener(JTable table)
		{
			this.table = table;
		}

		/*
		 *  (non-Javadoc)
		 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
		 */
		public void stateChanged(ChangeEvent e)
		{

			// The spinner value is stored at once, so the next panel reads the chosen start line
			// from the properties.
			Number lineno = (Number) lineSpinner.getValue();

			ImportWizardComponents wizardComponents = getImportWizardComponents();
			Properties props = wizardComponents.getProperties();
			props.setProperty("start.line", lineno.toString());

			// Converts the 1-based line to a 0-based row: line 3 becomes row 2.
			int row = lineno.intValue() - 1;
			// Scrolling happens only when that row exists and the table sits in a viewport.
			if (row < table.getRowCount() && table.getParent() instanceof JViewport)
			{
			    JViewport viewport = (JViewport) table.getParent();

			    // This rectangle is relative to the table where the
			    // northwest corner of cell (0,0) is always (0,0).
			    Rectangle rect = table.getCellRect(row, 0, true);

			    // The location of the view relative to the table
			    Rectangle viewrect = viewport.getViewRect();

			    // the rectangle in table coordinates
			    if (rect.y > viewrect.y)
			    {
			    	// rectangle is below the view
			    	rect.setLocation(rect.x-viewrect.x, rect.y-viewrect.y);
			    	// Moves the target so the row ends up at the bottom edge of the view. Example:
			    	// view height 400 and row height 16 shift it down by 384.
			    	int originY = viewrect.height - rect.height;
			    	rect.translate(0, originY);
			    }
			    else
			    {
			    	// rectangle is above the view
			    	rect.setLocation(rect.x-viewrect.x, rect.y-viewrect.y);
			    }

			    // The rectangle was made relative to the current view position, which is what
			    // scrollRectToVisible on the viewport expects.
			    viewport.scrollRectToVisible(rect);
			}

			// Forces a repaint so the renderer updates which rows are grayed.
			previewTableModel.fireTableDataChanged();
		}
	}


	/**
	 * Cell renderer that highlights the text of all rows above the
	 * selected import start line in light gray.
	 */
	final class HighlightTableCellRenderer extends JTextField implements
			TableCellRenderer
	{
		private static final long serialVersionUID = -512178580610157183L;

		/**
		 * The <code>Border</code> to use for the perimeter if the cell
		 * does not have the focus.
		 */
		protected Border noFocusBorder;

		/**
		 * Creates the highlighting table cell renderer.
		 */
		HighlightTableCellRenderer()
		{
			super();
			this.setOpaque(true);
			this.noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			this.setBorder(this.noFocusBorder);
		}

		// Implementing TableCellRenderer interface
		// ----------------------------------------
		/**
		 * Returns the renderer component for the given cell.
		 * @param table  the <code>JTable</code>
		 * @param value  the value to assign to the cell at <code>[row,
		 *               column]</code>
		 * @param isSelected true if cell is selected
		 * @param hasFocus true if cell has focus
		 * @param row  the row of the cell to render
		 * @param column the column of the cell to render
		 * @return this renderer component
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
		{

			if (isSelected)
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}

			setFont(table.getFont());

			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column))
				{
					super.setForeground(UIManager
							.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager
							.getColor("Table.focusCellBackground"));
				}
			}
			else
			{
				setBorder(this.noFocusBorder);
			}

			// The renderer component is reused for every cell, so highlights from the previous
			// cell must be cleared first.
			getHighlighter().removeAllHighlights();

			setValue(value);

			if (ExcelFormatStartWizardPanel.this.lineSpinner != null)
			{
				// Rows before the chosen start line (0-based row < line - 1) are grayed. With
				// start line 3, rows 0 and 1 are gray.
				int firstRow = ((Number) ExcelFormatStartWizardPanel.this.lineSpinner
						.getValue()).intValue() - 1;

				if (row < firstRow)
				{
					// not in import area. Highlight!
					String text = getText();
					int textlen = text == null ? 0 : text.length();
					// An empty cell gets no highlight, since a zero-length range would paint
					// nothing.
					if (textlen > 0)
					{
						try
						{
							getHighlighter().addHighlight(
									0,
									textlen,
									new DefaultHighlighter.DefaultHighlightPainter(
											Color.lightGray));
						}
						catch (Exception ignored)
						{
							LOG.debug("Ignored exception.", ignored);
						}
					}
				}
			}
			
			return this;
		}

		/**
		 * Sets the <code>String</code> object for the cell being rendered to
		 * <code>value</code>.
		 * @param value  the string value for this cell; if value is
		 * <code>null</code> it sets the text value to an empty string
		 */
		protected void setValue(Object value)
		{
			this.setText((value == null) ? "" : value.toString());
		}
	}
}
