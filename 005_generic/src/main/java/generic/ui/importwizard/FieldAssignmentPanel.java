/*
 * Lets the user map fields of a source table model onto fields of a target table model, where each
 * field is a column of the wrapped model and is shown as one row. The left table lists the source
 * fields with a usage count and the value from the current source record, and the right table
 * lists the target fields with a mandatory flag and the assigned source index. Assignments are
 * made with the two arrow buttons or by dragging between the tables. Every change keeps two pieces
 * of state in step: the target row's mapping and the usage count of the source row it points to.
 * reset supplies the models before the panel is used, and getAssignments reads the result back as
 * one source index (or -1) per target field.
 */
package generic.ui.importwizard;

import generic.ui.swing.Separator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Package-private panel built entirely in the constructor. The two table models and tables are
 * held in fields so that the buttons, the listeners and addAssignment can reach them after init
 * returns.
 */
final class FieldAssignmentPanel extends JPanel
{
	//##################################################################################################################
	// class variables ///////////////////////////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 7868353114139524856L;

	//##################################################################################################################
	// instance variables ////////////////////////////////////////////////////////////////////////////////////////////

	static final String BANNER_TITLE = "Feldzuordnung";

	/**
	 * Instruction text that goes with BANNER_TITLE: it asks the user to drag the source fields on
	 * the left onto the matching target fields on the right.
	 */
	static final String BANNER_TEXT = "Ziehen Sie die Felder der "
			                        + "Quelle von links auf das entsprechende Feld des "
			                        + "Ziels rechts.";

    /**
     * Created by createSourceColumnsTablePanel. It is empty (zero rows) until reset gives it a
     * source model.
     */
    protected FieldAssignmentSourceColumnsTableModel sourceColumnsTableModel;

    /**
     * Source table, sortable. Its view rows are converted to model rows before any mapping or
     * usage call.
     */
    protected FieldAssignmentSourceColumnsTable sourceColumnsTable;

    /**
     * Created by createTargetColumnsTable. Its assignment column holds, for each target field, the
     * model index of a source field or null.
     */
    protected FieldAssignmentTargetColumnsTableModel targetColumnsTableModel;

    /**
     * Target table, also sortable. Mappings are read and written through getMapping, addMapping
     * and removeMapping by model row.
     */
    protected FieldAssignmentTargetColumnsTable targetColumnsTable;

	//##################################################################################################################
	// interface Serializable ////////////////////////////////////////////////////////////////////////////////////////

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		// Any attempt to serialize the panel fails here with an IOException, even though JPanel is
		// Serializable.
		throw new IOException("This class is NOT serializable!");
	}

	//##################################################################################################################
	// constructor ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new FieldAssignmentPanel object.
     */
	FieldAssignmentPanel(TableCellRenderer defaultTableCellRenderer)
	{
		// The given renderer is used only as the default renderer of the source table. The target
		// table keeps its own defaults.
		init(defaultTableCellRenderer);
	}

	private void init(TableCellRenderer defaultTableCellRenderer)
	{
		// These header panels are the label text followed by a horizontal line. See
		// createLabeledSeparator.
		JPanel sourceHeader = createLabeledSeparator("Quelle");
		JPanel targetHeader = createLabeledSeparator("Ziel");
		// This call also assigns sourceColumnsTableModel. The listener registered on that model
		// further down depends on it, so this call must stay ahead of that registration.
		sourceColumnsTable = createSourceColumnsTablePanel(defaultTableCellRenderer);
		sourceColumnsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane sourceScrollPane = new JScrollPane(sourceColumnsTable);
		sourceScrollPane.setPreferredSize(new Dimension(200, 100));
		// Both scrollbars are always shown, and auto-resize is off, so the fixed column widths set
		// in the create methods are kept and wide content scrolls sideways.
		sourceScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		sourceScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// Previous and next step through the records of the source model without wrapping, so the
		// value column shows the fields of another record. At the first or last record the click
		// does nothing.
		JButton prevButton = new JButton(new AbstractAction(null, new ImageIcon(getClass().getResource("prev.gif")))
		{
			private static final long	serialVersionUID	= -1894965392183471366L;

			public void actionPerformed(ActionEvent e)
			{
				sourceColumnsTableModel.switchToPreviousSourceRecord(false);
			}
		});
		JButton nextButton = new JButton(new AbstractAction(null, new ImageIcon(getClass().getResource("next.gif")))
		{
			private static final long	serialVersionUID	= 1519385016899304398L;

			public void actionPerformed(ActionEvent e)
			{
				sourceColumnsTableModel.switchToNextSourceRecord(false);
			}
		});
		// The label reads "Datensatz" and the one-based record number. It is updated by the model
		// listener below, so it stays blank until the first model event, which reset fires.
		final JLabel recordLabel = new JLabel();
		// Layout columns: 16 px prev button, 2 px gap, 16 px next button, 4 px gap, then the label
		// filling the rest. There is a single row of preferred height.
		JPanel switchPanel = new JPanel(new TableLayout(new double[][] { { 16d, 2d, 16d, 4d, TableLayout.FILL },
																		 { TableLayout.PREFERRED } } ));
		switchPanel.add(prevButton, "0,0");
		switchPanel.add(nextButton, "2,0");
		switchPanel.add(recordLabel, "4,0,l,f");
		// Every change event refreshes the record label. For example, currentSourceRecord 0 shows
		// "Datensatz 1", and -1, which means the source has no records, shows "Datensatz -".
		sourceColumnsTableModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				int currentSourceRecord = sourceColumnsTableModel.getCurrentSourceRecord();
				recordLabel.setText("Datensatz " + (currentSourceRecord == -1 ? "-" : String.valueOf(currentSourceRecord + 1)));
			}
		});
		final JButton rightButton = new JButton();
		JPanel sourcePanel = new JPanel(new BorderLayout());
		sourcePanel.add(sourceScrollPane, BorderLayout.CENTER);
		targetColumnsTable = createTargetColumnsTable();
		targetColumnsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		JScrollPane targetScrollPane = new JScrollPane(targetColumnsTable);
		targetScrollPane.setPreferredSize(new Dimension(200, 100));
		targetScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		targetScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);		
		final JButton leftButton = new JButton();
		// Shared by both selection models. The right-arrow button is enabled only when a source
		// row and a target row are both selected. This listener only ever enables the button.
		ListSelectionListener listener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (   (sourceColumnsTable.getSelectedRow() != -1)
					&& (targetColumnsTable.getSelectedRow() != -1))
				{
					rightButton.setEnabled(true);
				}
			}
		};
		sourceColumnsTable.getSelectionModel().addListSelectionListener(listener);
		targetColumnsTable.getSelectionModel().addListSelectionListener(listener);
		// A second listener, on the target selection only. Any target selection enables the
		// left-arrow button, whose action itself checks whether that row has a mapping to clear.
		listener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (targetColumnsTable.getSelectedRow() != -1)
				{
					leftButton.setEnabled(true);
				}
			}
		};
		targetColumnsTable.getSelectionModel().addListSelectionListener(listener);
		// The right arrow assigns the selected source field to the selected target field. Both
		// selections are view rows, so they are converted to model rows before addAssignment,
		// which replaces any earlier mapping of that target.
		rightButton.setAction(new AbstractAction(null, new ImageIcon(getClass().getResource("t2r.gif")))
		{
			private static final long	serialVersionUID	= -1991698203478741180L;

			public void actionPerformed(ActionEvent e)
			{
				int sourceRow = -1;
				int targetRow = -1;
				// Assignments inside the condition let the short-circuit skip reading the target
				// selection when no source row is selected.
				if (   ((sourceRow = sourceColumnsTable.getSelectedRow()) != -1)
					&& ((targetRow = targetColumnsTable.getSelectedRow()) != -1))
				{
					int modelSourceRow = sourceColumnsTable.convertRowIndexToModel(sourceRow);
					int modelTargetRow = targetColumnsTable.convertRowIndexToModel(targetRow);
					addAssignment(modelTargetRow, modelSourceRow);
				}
			}
		});
		// The left arrow clears the mapping of the selected target row and gives back one usage of
		// its source field. Removing the usage first keeps the count in step with the mapping that
		// is about to disappear.
		leftButton.setAction(new AbstractAction(null, new ImageIcon(getClass().getResource("t2l.gif")))
		{
			private static final long	serialVersionUID	= -7554039811848763991L;

			public void actionPerformed(ActionEvent e)
			{
				int targetRow = -1;
				int modelTargetRow = -1;
				int modelSourceRow = -1;
				// Each step runs only if the previous one gave a valid index. A target row with no
				// mapping (-1) ends the chain, so nothing changes.
				if (   ((targetRow = targetColumnsTable.getSelectedRow()) != -1)
					&& ((modelTargetRow = targetColumnsTable.convertRowIndexToModel(targetRow)) != -1)
					&& ((modelSourceRow = targetColumnsTable.getMapping(modelTargetRow)) != -1))
				{
					sourceColumnsTable.removeUsage(modelSourceRow);
					targetColumnsTable.removeMapping(modelTargetRow);
				}
			}
		});
		JPanel targetPanel = new JPanel(new BorderLayout());
		targetPanel.add(targetScrollPane, BorderLayout.CENTER);
        // Columns: two halves of the leftover width at the outer edges, plus fixed 33, 14 and 33
        // px in the middle. Each table spans one half plus the 33 px next to it, with the 14 px
        // column between them as a gap. Rows: headers, 14 px gap, the tables filling the height, 7
        // px gap, then the controls.
        double[][] sizes = { { 0.5d, 33d, 14d, 33d, 0.5d },
								    { TableLayout.PREFERRED, 14d, TableLayout.FILL, 7d, TableLayout.PREFERRED } };
		this.setLayout(new TableLayout(sizes));
		this.add(sourceHeader, "0,0,1,0");
		this.add(targetHeader, "3,0,4,0");
		this.add(sourcePanel, "0,2,1,2");
		this.add(targetPanel, "3,2,4,2");
		// The record switcher takes only the left column, aligned left. The arrow buttons sit in
		// the 33 px columns, right under the inner edges of the two tables.
		this.add(switchPanel, "0,4,l,f");
		this.add(rightButton, "1,4");
		this.add(leftButton, "3,4");
	}

	/**
	 * Must be called before the panel is used. Both models rebuild their per-field lists from the
	 * new models and fire full data changes, so all usage counts are reset to zero and all
	 * mappings are cleared. The mandatory array is indexed by target field.
	 */
	void reset(TableModel sourceTableModel, TableModel targetTableModel, boolean[] mandatory)
	{
		sourceColumnsTableModel.reset(sourceTableModel);
		targetColumnsTableModel.reset(targetTableModel, mandatory);		
	}
	
	//##################################################################################################################
	// UI methods ///////////////////////////////////////////////////////////////////////////////////////////////////

	protected Separator createDefaultSeparator()
	{
		// A separator with 7 px of empty space above and below it.
		return new Separator(BorderFactory.createEmptyBorder(7, 0, 7, 0));
	}

	/**
	 * Builds a header made of a plain-font label and a line. The trailing space in the label text
	 * keeps the line from touching the text.
	 */
	public static JPanel createLabeledSeparator(String text)
	{
		JLabel headerLabel = new JLabel(text + " ");
		headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.PLAIN));
		headerLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		JSeparator separator = new JSeparator();
        double[][] sizes = { { TableLayout.PREFERRED, TableLayout.FILL },
							        { 14d, TableLayout.PREFERRED } };		
		JPanel panel = new JPanel(new TableLayout(sizes));
		// The label spans both rows of column 0 and sits at the bottom, while the line sits at the
		// bottom of the 14 px top row and fills the rest of the width.
		panel.add(headerLabel, "0,0,0,1");
		panel.add(separator, "1,0,f,b");
		return panel;		
	}

	/**
	 * One entry per target field, holding the assigned source field index or -1. See
	 * FieldAssignmentTargetColumnsTableModel.getAssignments.
	 */
	int[] getAssignments()
	{
		return targetColumnsTableModel.getAssignments();
	}

    /**
     * Assigns the source row <code>assignments[i]</code> to the target row <code>i</code>.
     */
	void addAssignments(int[] assignments)
	{
		// A null array assigns nothing. Entries of -1 or out of range are skipped by
		// addAssignment, and target fields without an entry keep their current mapping. For
		// example, {2, -1, 0} maps target 0 to source 2, leaves target 1 as it is, and maps target
		// 2 to source 0.
		if (null != assignments)
		{
			for (int i = 0; i < assignments.length; i++)
			{
				int targetRow = i;
				int sourceRow = assignments[i];
				addAssignment(targetRow, sourceRow);
			}
		}
	}

	void addAssignment(int targetRow, int sourceRow)
	{
		// Indexes are model rows and are checked against the tables' row counts, and -1 means no
		// assignment, so invalid input is ignored quietly. A negative target row other than those
		// is not caught here.
		if (   (targetRow >= targetColumnsTable.getRowCount())
			|| (sourceRow == -1)
			|| (sourceRow >= sourceColumnsTable.getRowCount()))
		{
			return;
		}
		// Reassigning a target first gives back one usage of its old source field. For example, if
		// target 1 maps to source 3 and source 5 is now assigned, source 3 goes down by one,
		// source 5 goes up by one, and target 1 then holds 5.
		int prevSourceRow = targetColumnsTable.getMapping(targetRow);
		if (prevSourceRow != -1)
		{
			sourceColumnsTable.removeUsage(prevSourceRow);
		}
		sourceColumnsTable.addUsage(sourceRow);
		targetColumnsTable.addMapping(targetRow, sourceRow);
	}

	//##################################################################################################################
	// other methods /////////////////////////////////////////////////////////////////////////////////////////////////

	private FieldAssignmentSourceColumnsTable createSourceColumnsTablePanel(TableCellRenderer defaultTableCellRenderer)
    {
        sourceColumnsTableModel = new FieldAssignmentSourceColumnsTableModel();
        FieldAssignmentSourceColumnsTable table = new FieldAssignmentSourceColumnsTable(sourceColumnsTableModel);
        // Sorting by header click is on, so view rows and model rows can differ. That is why every
        // action converts selections with convertRowIndexToModel.
        table.setAutoCreateRowSorter(true);
        table.setDefaultRenderer(Object.class, defaultTableCellRenderer);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDragEnabled(true);
        // The source table is a drag source and a drop target at once. The handler exports this
        // table itself and accepts drops of the target table, and such a drop clears that target's
        // mapping.
        table.setTransferHandler(new FieldAssignmentSourceColumnsTableTransferHandler());
        TableColumn usedColumn = table.getColumnModel().getColumn(FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX);
        if (usedColumn instanceof TableColumnExt)
        {
        	((TableColumnExt)usedColumn).setToolTipText("Feld wird verwendet");
        }
        // Min, preferred and max are all 30 px, so the usage column cannot be resized. Its
        // renderer shows a flag for any nonzero count instead of the number.
        usedColumn.setMinWidth(30);
        usedColumn.setPreferredWidth(30);
        usedColumn.setMaxWidth(30);
        table.getColumnModel().getColumn(FieldAssignmentSourceColumnsTableModel.NAME_COLUMN_INDEX).setPreferredWidth(100);
        table.getColumnModel().getColumn(FieldAssignmentSourceColumnsTableModel.VALUE_COLUMN_INDEX).setPreferredWidth(140);
        table.getColumnModel().getColumn(FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX).setCellRenderer(new FlagIconTableCellRenderer());
        return table;
    }

	private FieldAssignmentTargetColumnsTable createTargetColumnsTable()
    {
        // This call assigns targetColumnsTableModel, which the assignment renderer below and
        // addAssignment read.
        targetColumnsTableModel = new FieldAssignmentTargetColumnsTableModel();
        FieldAssignmentTargetColumnsTable table = new FieldAssignmentTargetColumnsTable(targetColumnsTableModel);
        table.setAutoCreateRowSorter(true);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDragEnabled(true);
        table.setTransferHandler(new FieldAssignmentTargetColumnsTableTransferHandler());
        // The mandatory column gets the same fixed-width treatment as the source usage column, at
        // 40 px, and shows a flag for true.
        TableColumn mandatoryColumn = table.getColumnModel().getColumn(FieldAssignmentTargetColumnsTableModel.MANDATORY_COLUMN_INDEX);
        if (mandatoryColumn instanceof TableColumnExt)
        {
        	((TableColumnExt)mandatoryColumn).setToolTipText("Pflichtfeld");
        }
        mandatoryColumn.setMinWidth(40);
        mandatoryColumn.setPreferredWidth(40);
        mandatoryColumn.setMaxWidth(40);
        table.getColumnModel().getColumn(FieldAssignmentTargetColumnsTableModel.NAME_COLUMN_INDEX).setPreferredWidth(100);
        table.getColumnModel().getColumn(FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX).setPreferredWidth(100);
        table.getColumnModel().getColumn(FieldAssignmentTargetColumnsTableModel.MANDATORY_COLUMN_INDEX).setCellRenderer(new FlagIconTableCellRenderer());
        // shows the name of the assigned source field instead of its index
        table.getColumnModel().getColumn(FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX).setCellRenderer(new DefaultTableCellRenderer()
        {			
			private static final long	serialVersionUID	= -7575797208123421714L;

			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
			{
				// For a null value, meaning no assignment, the default renderer leaves the cell
				// text empty.
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				JLabel label = (JLabel)c;
				if (value instanceof Number)				
				{
					int rowIndex = ((Number)value).intValue();
					// The stored value is a model row of the source table, so the name is read
					// straight from the source model. That gives the masked name, for example
					// "Feld3" for an unnamed third field.
					String fieldName = (String)sourceColumnsTableModel.getValueAt(rowIndex, FieldAssignmentSourceColumnsTableModel.NAME_COLUMN_INDEX);
					label.setText(fieldName);
				}
				return c;
			}
        });
        return table;
    }

    /** Constant that represents the flavor of the <code>TransferHandler</code>. */
    static final DataFlavor FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; class=" + FieldAssignmentSourceColumnsTable.class.getName(), "FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR");
    /**
     * Both flavors use the JVM-local object reference MIME type, so a transfer hands over the
     * dragged table object itself and works only inside this JVM. Each handler accepts only the
     * other table's flavor, so a table does not accept drops of its own rows.
     */
    static final DataFlavor[] FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_TRANSFER_FLAVORS = { FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR };
    
    /** Constant that represents the flavor of the <code>TransferHandler</code>. */
    static final DataFlavor FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; class=" + FieldAssignmentTargetColumnsTable.class.getName(), "FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR");
    static final DataFlavor[] FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_TRANSFER_FLAVORS = { FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR };

    //##################################################################################################################
	// inner classes /////////////////////////////////////////////////////////////////////////////////////////////////

	static final class FieldAssignmentSourceColumnsTableModel extends AbstractTableModel
	{
		private static final long	serialVersionUID	= 6822138482201784378L;

		/**
		 * The source model transposes the wrapped model: each of its rows is one column of the
		 * source model. Its three columns are the usage count, the field name, and the field's
		 * value in the current record.
		 */
		static final int USED_COLUMN_INDEX = 0;
		static final int NAME_COLUMN_INDEX = 1;
		static final int VALUE_COLUMN_INDEX = 2;

		static final String COLUMN_NAMES[] = { "OK", "Feld", "Wert" };

		/**
		 * Returns the name, or a generated one if the name is missing or blank.
		 */
		public static String maskFieldName(int index, String name)
		{
			// Falls back to a one-based name. For example, index 2 with a null or all-blank name
			// gives "Feld3", while any other name is returned unchanged.
			return ((name == null) || (name.trim().length() == 0) ? "Feld" + (index + 1) : name);
		}

        /**
         * Null until reset. While it is null, getRowCount is 0.
         */
        TableModel sourceTableModel = null;

        /**
         * Usage counts, one Integer per source field. It is sized by reset and changed only
         * through setValueAt on the usage column.
         */
        ArrayList<Object> usedColumn = new ArrayList<Object>();

        /**
         * Row of the wrapped model whose values fill the value column, or -1 when there is none.
         */
        int currentSourceRecord = -1;

        /**
         * Creates a new FieldAssignmentSourceColumnsTableModel object.
         */
        public FieldAssignmentSourceColumnsTableModel()
        {}

        public final int getCurrentSourceRecord()
        {
            return currentSourceRecord;
        }

        public void reset(TableModel sourceTableModel)
        {
            this.sourceTableModel = sourceTableModel;
            // Row count comes from the new model's column count, so the list gets one zero entry
            // per source field. For example, a source model with 4 columns and 10 rows gives four
            // counts of 0 and record 0.
            int size = getRowCount();
            usedColumn.clear();
            Integer defaultval = 0;
            for (int i = 0; i < size; i++)
            {
                usedColumn.add(defaultval);
            }
            // The first record is selected when the source model has rows. Otherwise the value
            // column shows null.
            currentSourceRecord = (sourceTableModel.getRowCount() > 0) ? 0 : -1;
            fireTableDataChanged();
        }

        public void switchToPreviousSourceRecord(boolean wrap)
        {
            // Without wrapping, going back from record 0 is ignored. With wrapping it jumps to the
            // last record, for example from 0 to 9 when there are 10 records.
            int previous = currentSourceRecord - 1;
            if (previous < 0)
            {
                if (!wrap)
                {
                    return;
                }
                // With wrapping and an empty source model, this yields -1, the same marker reset
                // uses for no record.
                previous = sourceTableModel.getRowCount() - 1;
            }
            currentSourceRecord = previous;
            fireTableDataChanged();
        }

        public void switchToNextSourceRecord(boolean wrap)
        {
            int next = currentSourceRecord + 1;
            // Without wrapping, stepping past the last record is ignored. With wrapping it goes
            // back to record 0.
            if (next >= sourceTableModel.getRowCount())
            {
                if (!wrap)
                {
                    return;
                }
                next = 0;
            }
            currentSourceRecord = next;
            fireTableDataChanged();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount()
        {
            return COLUMN_NAMES.length;
        }

        /**
         * @see javax.swing.table.TableModel#getRowCount()
         */
        public int getRowCount()
        {
            // Rows are the source model's columns, not its rows.
            return sourceTableModel == null
                   ? 0
                   : sourceTableModel.getColumnCount();
        }

        /**
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class<?> getColumnClass(int columnIndex)
        {
            Class<?> clazz;
            switch (columnIndex)
            {
                case USED_COLUMN_INDEX:
                    // Integer here matches the type setValueAt requires for the usage column.
                    clazz = Integer.class;
                    break;
                case NAME_COLUMN_INDEX:
                    clazz = String.class;
                    break;
                case VALUE_COLUMN_INDEX:
                    clazz = Object.class;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return clazz;
        }

        /**
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            Object value;
            switch (columnIndex)
            {
                case USED_COLUMN_INDEX:
                    value = usedColumn.get(rowIndex);
                    break;
                case NAME_COLUMN_INDEX:
                    // rowIndex is a column index of the source model, so its column name is used,
                    // masked when blank.
                    value = maskFieldName(rowIndex, sourceTableModel.getColumnName(rowIndex));
                    break;
                case VALUE_COLUMN_INDEX:
                    // Reads the cell at the current record and this field's column. With no
                    // record, the cell is empty.
                    value = (currentSourceRecord >= 0)
                            ? sourceTableModel.getValueAt(currentSourceRecord, rowIndex)
                            : null;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            return value;
        }

        /**
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            switch (columnIndex)
            {
                case USED_COLUMN_INDEX:

                    // The usage column is the only writable column and accepts only Integer. Any
                    // other column throws, and so does any other value type.
                    if (!(aValue instanceof Integer))
                    {
                        throw new IllegalArgumentException("illegal type encountered");
                    }
                    usedColumn.set(rowIndex, aValue);
                    fireTableCellUpdated(rowIndex, columnIndex);
                    break;
                default:
                    throw new IllegalArgumentException("illegal column encountered");
            }
        }

        /**
         * @see javax.swing.table.TableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex)
        {
            return COLUMN_NAMES[columnIndex];
        }
    }
	
    /**
     * Table showing the fields of the source and how often each of them is assigned.
     */
    static final class FieldAssignmentSourceColumnsTable extends JXTable 
    {	
		private static final long	serialVersionUID	  = 2521965047756054059L;
	
	    /**
	     * Clicking a header cycles through ascending, descending and back to unsorted.
	     */
	    private static final SortOrder[] SORT_ORDER_CYCLE = { 
	    	SortOrder.ASCENDING, 
	    	SortOrder.DESCENDING, 
	    	SortOrder.UNSORTED };
	
		/** 
		 * Creates a new instance of FieldAssignmentSourceColumnsTable 
		 */
	    public FieldAssignmentSourceColumnsTable(TableModel tm) 
	    {
	        super(tm);
	
	        setSortOrderCycle(SORT_ORDER_CYCLE);
	    	
	    	// Row structure changes only through reset, which fires a full data change. An insert
	    	// or delete event from the model is treated as a broken invariant and throws.
	    	tm.addTableModelListener(new TableModelListener()
	    	{
				public void tableChanged(TableModelEvent e)
				{
					int type = e.getType();
					if (   (type == TableModelEvent.INSERT)
						|| (type == TableModelEvent.DELETE))
					{
						throw new IllegalStateException();
					}
				}    		
	    	});
	    }	    
	    
	    /**
	     * Increments the usage count of a model row by one. A null count counts as 0, and the
	     * autoboxed result satisfies the Integer check in setValueAt.
	     */
	    public void addUsage(int sourceColumn)
	    {
	    	TableModel tm = getModel();
	    	Number val = (Number)tm.getValueAt(sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX);
		    int usageCount = val == null ? 0 : val.intValue();
		    tm.setValueAt(usageCount + 1, sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX);	    	
	    }

	    public void removeUsage(int sourceColumn)
	    {
	    	TableModel tm = getModel();
	    	Number val = (Number)tm.getValueAt(sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX);
		    int usageCount = val == null ? 0 : val.intValue();
		    // Counts are decremented without a lower bound. Keeping them correct depends on each
		    // removal pairing with an earlier addUsage.
		    tm.setValueAt(usageCount - 1, sourceColumn, FieldAssignmentSourceColumnsTableModel.USED_COLUMN_INDEX);
	    }
    }

	/**
	 * The target model is also transposed: one row per column of the wrapped target model, with
	 * columns for the mandatory flag, the field name and the assigned source row.
	 */
	static final class FieldAssignmentTargetColumnsTableModel extends AbstractTableModel
	{
		private static final long	serialVersionUID	     = -451285242436966336L;

		static final int MANDATORY_COLUMN_INDEX  = 0;
		static final int NAME_COLUMN_INDEX       = 1;
		static final int ASSIGNMENT_COLUMN_INDEX = 2;

		static final String COLUMN_NAMES[] = { "Muss", "Feld", "Zugeordnet" };

		TableModel targetTableModel = null;

		/**
		 * Mandatory flags indexed by target field. It may be null or shorter than the row count,
		 * and missing entries read as not mandatory.
		 */
		boolean[] manadatory;
		
		/**
		 * One entry per target field: a source model row as an Integer, or null when the field is
		 * unassigned.
		 */
		ArrayList<Object> assignmentColumn = new ArrayList<Object>();

		/**
		 * Creates a new FieldAssignmentTargetColumnsTableModel object.
		 */
		public FieldAssignmentTargetColumnsTableModel()
		{}
		
        int[] getAssignments()
        {
        	int[] assignments = new int[assignmentColumn.size()];
        	for (int i = 0; i < assignments.length; i++)
        	{
        		// Every entry is null or an Integer, which setValueAt enforces. Null becomes -1.
        		// For example, [3, null] gives {3, -1}.
        		Number sourceColumnIndex = (Integer)assignmentColumn.get(i);
        		assignments[i] = (sourceColumnIndex == null ? -1 : sourceColumnIndex.intValue());        			
        	}
        	return assignments;
        }

		public void reset(TableModel targetTableModel, boolean[] mandatory)
		{
			this.targetTableModel = targetTableModel;
			this.manadatory = mandatory;
			// Every mapping starts out null, one per column of the new target model.
			int size = getRowCount();
			assignmentColumn.clear();
			for (int i = 0; i < size; i++)
			{
				assignmentColumn.add(null);
			}
			fireTableDataChanged();
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount()
		{
			return COLUMN_NAMES.length;
		}

		/**
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount()
		{
			// Rows are the target model's columns.
			return targetTableModel == null
			       ? 0
			       : targetTableModel.getColumnCount();
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class<?> getColumnClass(int columnIndex)
		{
			Class<?> clazz;
			switch (columnIndex)
			{
				case MANDATORY_COLUMN_INDEX:
					clazz = Boolean.class;
					break;
				case NAME_COLUMN_INDEX:
					clazz = String.class;
					break;
				case ASSIGNMENT_COLUMN_INDEX:
					clazz = Integer.class;
					break;
				default:
					throw new IllegalArgumentException();
			}
			return clazz;
		}

		/**
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			Object value;
			switch (columnIndex)
			{
				case MANDATORY_COLUMN_INDEX:
					value = Boolean.FALSE;
					// False unless the array exists, reaches this row, and is true there. For
					// example, with {true} only row 0 is mandatory.
					if (   (manadatory != null)
						&& (manadatory.length > rowIndex)
						&& (manadatory[rowIndex]))
					{
						value = Boolean.TRUE;
					}
					break;
				case NAME_COLUMN_INDEX:
					value = targetTableModel.getColumnName(rowIndex);
					if (value == null)
					{
						// Unlike the source side, this fallback uses the zero-based index, so row
						// 2 with no name shows "Feld2".
						value = "Feld" + rowIndex;
					}
					break;
				case ASSIGNMENT_COLUMN_INDEX:
					value = assignmentColumn.get(rowIndex);
					break;
				default:
					throw new IllegalArgumentException();
			}
			return value;
		}

		/**
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			switch (columnIndex)
			{
				case ASSIGNMENT_COLUMN_INDEX:

					// Null is allowed here so that removeMapping can clear an assignment. Any
					// non-null value must be an Integer.
					if ((aValue != null) && (!(aValue instanceof Integer)))
					{
						throw new IllegalArgumentException("illegal type encountered");
					}
					assignmentColumn.set(rowIndex, aValue);
					fireTableCellUpdated(rowIndex, columnIndex);
					break;
				default:
					throw new IllegalArgumentException("illegal column encountered");
			}
		}

		/**
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		public String getColumnName(int columnIndex)
		{
			return COLUMN_NAMES[columnIndex];
		}
	}	
	
    /**
     * Table showing the fields of the target and the source fields assigned to them.
     */
    static final class FieldAssignmentTargetColumnsTable extends JXTable 
    {	
		private static final long	serialVersionUID	  = 1616487666671146985L;
	
	    private static final SortOrder[] SORT_ORDER_CYCLE = { 
	    	SortOrder.ASCENDING, 
	    	SortOrder.DESCENDING, 
	    	SortOrder.UNSORTED };
	
		/** 
		 * Creates a new instance of FieldAssignmentTargetColumnsTable 
		 */
	    public FieldAssignmentTargetColumnsTable(TableModel tm) 
	    {
	        super(tm);
	
	        setSortOrderCycle(SORT_ORDER_CYCLE);
	        
	        // Same guard as on the source table: the model must never fire row insert or delete
	        // events.
	        tm.addTableModelListener(new TableModelListener()
	        {
				public void tableChanged(TableModelEvent e)
				{
					int type = e.getType();
					if (   (type == TableModelEvent.INSERT)
						|| (type == TableModelEvent.DELETE))
					{
						throw new IllegalStateException();
					}
				}	        	
	        });
	    }
	    
	    /**
	     * Takes a model row, not a view row. It returns the assigned source row, or -1 when none
	     * is assigned.
	     */
	    public int getMapping(int targetColumn)
	    {
	    	Object val = getModel().getValueAt(targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX);
	    	return val != null ? ((Number)val).intValue() : -1;	    	
	    }
	    
	    public void addMapping(int targetColumn, int sourceColumn)
	    {
	    	// Only overwrites the mapping. The caller is responsible for adjusting usage counts on
	    	// the source table.
	    	getModel().setValueAt(sourceColumn, targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX);
	    }

	    public void removeMapping(int targetColumn)
	    {
	    	// Storing null marks the target field as unassigned. getMapping then returns -1, and
	    	// the assignment cell renders empty.
	    	getModel().setValueAt(null, targetColumn, FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX);
	    }
    }

    
    /**
     * Handles drags out of the source table and drops onto it. Dragging a source row onto the
     * target table assigns it there, and dropping a target row here removes that target's
     * assignment.
     */
    static final class FieldAssignmentSourceColumnsTableTransferHandler extends TransferHandler
    {	
		private static final long serialVersionUID = -255750091571828966L;

		/** Remember what's being dragged. */
        protected int[] rows = null;
        
        /**
         * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
         */
        protected Transferable createTransferable(final JComponent c)
        {
            // The transferable reads the selection lazily. The dragged rows are recorded only when
            // the drop side calls getTransferData, through exportTable.
            return new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    DataFlavor[] flavors = FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_TRANSFER_FLAVORS;
                    return flavors.clone();
                }

                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    if (flavor != null)
                    {
                        DataFlavor[] flavors = FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_TRANSFER_FLAVORS;
                        for (DataFlavor element : flavors)
                        {
                            if (flavor.equals(element))
                            {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                public Object getTransferData(DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException
                {
                	// Returns the table component itself whatever flavor is asked for, so callers
                	// must only request the advertised flavor.
                	return exportTable(c);
                }
            };
        }

        /**
         * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
         */
        public int getSourceActions(JComponent c)
        {
            // COPY_OR_MOVE allows either action. exportDone treats every action except NONE as a
            // completed transfer.
            return COPY_OR_MOVE;
        }

        /**
         * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
         */
        public boolean importData(JComponent c, Transferable t)
        {
            try
            {            	
                // A drop onto the source table must carry the target table. Flavor or I/O failures
                // are swallowed and reported as a rejected import.
                FieldAssignmentTargetColumnsTable table = (FieldAssignmentTargetColumnsTable)t.getTransferData(FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR);
                importTable(c, table);                
                return true;            	
            }
            catch (UnsupportedFlavorException ufe)
            {
            }
            catch (IOException ioe)
            {
            }
            return false;
        }

        /**
         * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
         */
        protected void exportDone(JComponent c, Transferable data, int action)
        {
            // Nothing to update if the drag ended without a transfer.
            if (action != TransferHandler.NONE)
            {
				FieldAssignmentSourceColumnsTable table = (FieldAssignmentSourceColumnsTable)c;
				// Counts one more use of the dragged source field once a drop succeeded. The usage
				// for the new mapping is added here on the drag side, not in the target table's
				// importTable. rows[0] is a view index taken from getSelectedRows and is
				// converted to the model.
				table.addUsage(table.convertRowIndexToModel(rows[0]));		                
            }
            cleanup(c, action == TransferHandler.MOVE);
        }

        /**
         * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors)
        {
            // rows is non-null only between exportTable and cleanup, while this table's own export
            // is in progress. During that time it refuses drops.
            if (rows != null)
            {
                return false;
            }
            // Only the target table's flavor is accepted.
            for (DataFlavor element : flavors)
            {
                if (FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_FLAVOR.equals(element))
                {
                	return true; 
                }
            }
            return false;
        }
           
        protected FieldAssignmentSourceColumnsTable exportTable(JComponent c)
        {
            FieldAssignmentSourceColumnsTable table = (FieldAssignmentSourceColumnsTable)c;
            // The selected view rows at drop time. exportDone later uses the first entry as the
            // dragged field.
            rows = table.getSelectedRows();	
            return table;
        }

        protected void importTable(JComponent c, FieldAssignmentTargetColumnsTable dragSource)
        {               	
			FieldAssignmentSourceColumnsTable dropTarget = (FieldAssignmentSourceColumnsTable)c;									

    		// The dragged target row is taken from its current selection. If it was mapped, that
    		// source field loses one usage, and the target's exportDone then clears the mapping
    		// itself.
    		int row = dragSource.getSelectedRow();
			int modelRow = dragSource.convertRowIndexToModel(row);
			int sourceColumn = dragSource.getMapping(modelRow);
			if (sourceColumn != -1)
			{
				dropTarget.removeUsage(sourceColumn);
			}							
        }

        protected void cleanup(JComponent c, boolean remove)
        {
        	// Clearing rows ends the export, so canImport accepts drops again.
        	rows = null;
        }
    }
    
    /**
     * Mirror of the source handler. Dragging a source row onto this table assigns it to a target
     * field, and dragging a target row out onto the source table clears its assignment.
     */
    static final class FieldAssignmentTargetColumnsTableTransferHandler extends TransferHandler
    {	
		private static final long serialVersionUID = -2412477671753281531L;

		/** Remember what's being dragged. */
        protected int[] rows = null;
        
        /**
         * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
         */
        protected Transferable createTransferable(final JComponent c)
        {
            return new Transferable()
            {
                public DataFlavor[] getTransferDataFlavors()
                {
                    DataFlavor[] flavors = FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_TRANSFER_FLAVORS;
                    return flavors.clone();
                }

                public boolean isDataFlavorSupported(DataFlavor flavor)
                {
                    if (flavor != null)
                    {
                        DataFlavor[] flavors = FIELD_ASSIGNMENT_TARGET_COLUMNS_TABLE_TRANSFER_FLAVORS;
                        for (DataFlavor element : flavors)
                        {
                            if (flavor.equals(element))
                            {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                public Object getTransferData(DataFlavor flavor)
                        throws UnsupportedFlavorException, IOException
                {
                	return exportTable(c);
                }
            };
        }

        /**
         * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
         */
        public int getSourceActions(JComponent c)
        {
            return COPY_OR_MOVE;
        }

        /**
         * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
         */
        public boolean importData(JComponent c, Transferable t)
        {
            try
            {            	
                // A drop onto the target table must carry the source table. Any failure leaves
                // both tables unchanged and returns false.
                FieldAssignmentSourceColumnsTable table = (FieldAssignmentSourceColumnsTable)t.getTransferData(FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR);
                importTable(c, table);                
                return true;            	
            }
            catch (UnsupportedFlavorException ufe)
            {
            }
            catch (IOException ioe)
            {
            }
            return false;
        }

        /**
         * @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int)
         */
        protected void exportDone(JComponent c, Transferable data, int action)
        {
            // Nothing to update if the drag ended without a transfer.
            if (action != TransferHandler.NONE)
            {
				// Runs on the drag source once a drop succeeded: the dragged target row loses its
				// mapping, so dragging an assignment out of the target table clears it. rows[0] is
				// a view index taken from getSelectedRows and is converted to the
				// model.
				FieldAssignmentTargetColumnsTable table = (FieldAssignmentTargetColumnsTable)c;
				table.removeMapping(table.convertRowIndexToModel(rows[0]));		                
            }
            cleanup(c, action == TransferHandler.MOVE);
        }

        /**
         * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors)
        {
            // Same guard as in the source handler: no drops are accepted while this table is being
            // exported.
            if (rows != null)
            {
                return false;
            }
            for (DataFlavor element : flavors)
            {
                if (FIELD_ASSIGNMENT_SOURCE_COLUMNS_TABLE_FLAVOR.equals(element))
                {
                	return true; 
                }
            }
            return false;
        }
           
        protected FieldAssignmentTargetColumnsTable exportTable(JComponent c)
        {
            FieldAssignmentTargetColumnsTable table = (FieldAssignmentTargetColumnsTable)c;
            // Records the selected view rows of the target table for exportDone.
            rows = table.getSelectedRows();	
            return table;
        }

        protected void importTable(JComponent c, FieldAssignmentSourceColumnsTable dragSource)
        {               	
			FieldAssignmentTargetColumnsTable dropTarget = (FieldAssignmentTargetColumnsTable)c;									

    		// Both rows come from the tables' selections, not from a drop point, and each is
    		// converted from view to model before use.
    		int targetColumn = dropTarget.getSelectedRow();
    		int sourceColumn = dragSource.getSelectedRow();
			int modelTargetColumn = dropTarget.convertRowIndexToModel(targetColumn);
			int modelSourceColumn = dragSource.convertRowIndexToModel(sourceColumn);
			// A target that already had an assignment gives back one usage of its old source field
			// before it is overwritten. The usage for the new source is added by the source
			// handler's exportDone.
			int prevSourceColumn = dropTarget.getMapping(modelTargetColumn);
			if (prevSourceColumn != -1)
			{
				dragSource.removeUsage(prevSourceColumn);
			}
			// For example, if target row 2 held source 1 and source 4 is dropped on it, source 1
			// loses one usage, target 2 then holds 4, and source 4 gains one usage after the drag
			// ends.
			dropTarget.addMapping(modelTargetColumn, modelSourceColumn);
        }

        protected void cleanup(JComponent c, boolean remove)
        {
        	rows = null;
        }
    }

    /**
     * Replaces a flag or count with a centered flag icon. It serves both the Boolean mandatory
     * column and the Integer usage column.
     */
    static final class FlagIconTableCellRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = -528135401322349162L;

        /**
         * Loaded once per renderer from flag.gif, next to this class.
         */
        protected Icon icon = new ImageIcon(getClass().getResource("flag.gif"));
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            JLabel label = (JLabel)c;
            // A Boolean value shows the flag only for true, and the text is cleared so only the
            // icon remains.
            if (value instanceof Boolean)
            {
            	setIcon(((Boolean)value).booleanValue() ? icon : null);
            	label.setText("");
            	label.setHorizontalAlignment(SwingConstants.CENTER);
            }
            else
            if (value instanceof Number)
            {
            	// Any nonzero number shows the flag. For example, a usage count of 2 shows it and
            	// 0 leaves the cell empty.
            	setIcon((((Number)value).longValue() != 0 ? icon : null));
            	label.setText("");
            	label.setHorizontalAlignment(SwingConstants.CENTER);
            }
            else
            {
            	// Other values keep the text set by the default renderer, without an icon and
            	// aligned left.
            	setIcon(null);
            	label.setHorizontalAlignment(SwingConstants.LEFT);
            }
            return c;
        }
        
    }

}
