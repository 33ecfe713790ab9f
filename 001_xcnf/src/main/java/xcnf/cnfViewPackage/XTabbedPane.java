/*
 * Builds one tab per mask row of the view's tab model and fills each with label and field pairs
 * for the view columns assigned to that tab. Each field is a MaskTable, a one-cell table whose
 * model reads and writes the view model at myRow, which every field shares. setRow switches that
 * row after committing or dropping open edits, and a listener on the view model refreshes fields
 * not under edit. Until build runs, myFields is empty and the other methods do nothing.
 */
package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewDesc;
import xcnf.columnPackage.XcnfRenderer;

/**
* The mask tabs of a view panel (XCNF_TAB rows with FILTER_VALUE 1): each tab shows the fields of
* the columns whose MASK_PANE names the tab, ordered by MASK_POSITION, for the selected row.
*/
public class XTabbedPane extends JPanel {
    private static final long serialVersionUID = 1L;

    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    private final ViewPanel myPanel;
    private final JTabbedPane myTabbedPane = new JTabbedPane();
    /**
     * Every field of every tab, walked by setRow, fill, stopEditing and the model listener.
     */
    private final List<MaskTable> myFields = new ArrayList<MaskTable>();
    /**
     * The shown model row, -1 for none, read by every MaskTable model.
     */
    private int myRow = -1;

    public XTabbedPane(ViewPanel panel) {
        super(new BorderLayout());
        myPanel = panel;
        add(myTabbedPane, BorderLayout.CENTER);
    }

    public JTabbedPane getTabbedPane() {
        return myTabbedPane;
    }

    /**
    * build the tabs from the tab model of the view
    */
    void build() {
        final IViewModel model = myPanel.getViewModel();
        final ViewDesc vd = myPanel.getViewDesc();
        IViewModel tabModel;
        try {
            tabModel = TabModelGenerators.createCnfTabModel(myPanel.getViewContext(), vd.viewName, 1, false,
                    vd.selectMask, vd.maskMask);
        } catch (Exception exc) {
            Global.err("Die Masken von " + vd.viewName + " können nicht geladen werden.", exc);
            // On a load error the user is told and no tab or listener is added.
            return;
        }
        if (tabModel == null) {
            return;
        }
        int paneIndex = tabModel.findColumn("MASK_PANE");
        int columnsIndex = tabModel.findColumn("PANE_COLUMNS");
        for (int t = 0; t < tabModel.getRowCount(); t++) {
            String pane = String.valueOf(tabModel.getValueAt(t, paneIndex));
            Object c = columnsIndex == -1 ? null : tabModel.getValueAt(t, columnsIndex);
            // Missing, non-numeric or non-positive PANE_COLUMNS gives one pair per line; 3 gives
            // three label and field pairs side by side.
            int perLine = c instanceof Number && ((Number) c).intValue() > 0 ? ((Number) c).intValue() : 1;
            List<Integer> columns = new ArrayList<Integer>();
            for (int k = 0; k < model.getColumnCount(); k++) {
                AbstractColumnDesc cd = model.getColumnDesc(k);
                if (cd != null && pane.equals(cd.maskPane)) {
                    columns.add(k);
                }
            }
            // List.sort is stable, so columns with equal MASK_POSITION keep their model order.
            columns.sort(Comparator.comparingInt(k -> model.getColumnDesc(k).maskPosition));
            myTabbedPane.addTab(pane, new JScrollPane(makeMask(model, columns, perLine)));
        }
        logger.debug("{} masks for {}", myTabbedPane.getTabCount(), vd.viewName);
        // Any change in the view model refreshes the one cell of each field, skipping fields under
        // edit so typed text is not replaced.
        model.addTableModelListener(e -> {
            for (MaskTable f : myFields) {
                if (!f.isEditing()) {
                    ((AbstractTableModel) f.getModel()).fireTableCellUpdated(0, 0);
                }
            }
        });
    }

    private JPanel makeMask(IViewModel model, List<Integer> columns, int perLine) {
        JPanel mask = new JPanel(new GridBagLayout());
        mask.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 4, 2, 4);
        gc.anchor = GridBagConstraints.WEST;
        for (int i = 0; i < columns.size(); i++) {
            int column = columns.get(i);
            AbstractColumnDesc cd = model.getColumnDesc(column);
            String label = cd.maskLabel != null ? cd.maskLabel : cd.columnLabel != null ? cd.columnLabel : cd.columnName;
            // Pair i goes to grid row i / perLine with the label at column (i % perLine) * 2 and
            // the field beside it; with perLine 2, i = 3 puts the label at (2,1) and the field at
            // (3,1).
            gc.gridx = (i % perLine) * 2;
            gc.gridy = i / perLine;
            gc.weightx = 0;
            gc.fill = GridBagConstraints.NONE;
            mask.add(new JLabel(cd.notNull ? label + " *" : label), gc);
            MaskTable field = new MaskTable(column);
            myFields.add(field);
            gc.gridx++;
            gc.weightx = 1;
            gc.fill = GridBagConstraints.HORIZONTAL;
            mask.add(field, gc);
        }
        gc.gridx = 0;
        // An empty label below the last row takes the spare height through weighty 1 and keeps the
        // fields at the top; 4 columns in pairs of 2 fill rows 0 and 1, so it goes to row 3.
        gc.gridy = columns.size() / perLine + 1;
        gc.weighty = 1;
        mask.add(new JLabel(), gc);
        return mask;
    }

    /**
    * show the row of the model, -1 for none
    */
    void setRow(int row) {
        // If an editor refuses to stop, as on an invalid value, every edit is cancelled so no
        // editor carries over to the next row.
        if (!stopEditing()) {
            fill(true);
        }
        myRow = row;
        for (MaskTable f : myFields) {
            ((AbstractTableModel) f.getModel()).fireTableCellUpdated(0, 0);
        }
    }

    /**
    * refill the fields from the shown row; with cancel a field being edited drops its edit first
    */
    public void fill(boolean cancel) {
        for (MaskTable f : myFields) {
            if (cancel && f.isEditing()) {
                f.getCellEditor().cancelCellEditing();
            }
            ((AbstractTableModel) f.getModel()).fireTableCellUpdated(0, 0);
        }
    }

    boolean stopEditing() {
        for (MaskTable f : myFields) {
            // Stops at the first editor that refuses and reports false, leaving later fields still
            // editing.
            if (f.isEditing() && !f.getCellEditor().stopCellEditing()) {
                return false;
            }
        }
        return true;
    }

    /**
    * One field of a mask: a one-cell table on a column of the selected row, so that the column's
    * renderer and editor work here as in the data table.
    */
    private final class MaskTable extends JTable implements ModelRowTable {
        private static final long serialVersionUID = 1L;

        private final int myColumn;
        private final XcnfRenderer myRenderer = new XcnfRenderer(true);

        MaskTable(final int column) {
            myColumn = column;
            final IViewModel model = myPanel.getViewModel();
            // Cell indexes are ignored: the single cell maps to myRow and this field's column of
            // the view model.
            setModel(new AbstractTableModel() {
                private static final long serialVersionUID = 1L;

                @Override
                public int getRowCount() {
                    return 1;
                }

                @Override
                public int getColumnCount() {
                    return 1;
                }

                @Override
                public Class<?> getColumnClass(int c) {
                    return model.getColumnClass(column);
                }

                @Override
                public Object getValueAt(int r, int c) {
                    // A row outside the model, as after rows were removed, shows as null.
                    return myRow < 0 || myRow >= model.getRowCount() ? null : model.getValueAt(myRow, column);
                }

                @Override
                public boolean isCellEditable(int r, int c) {
                    return myRow >= 0 && myRow < model.getRowCount() && model.isCellEditable(myRow, column);
                }

                @Override
                public void setValueAt(Object value, int r, int c) {
                    // Writes only while a row is shown; with myRow -1 the value is dropped.
                    if (myRow >= 0) {
                        model.setValueAt(value, myRow, column);
                    }
                }
            });
            setTableHeader(null);
            setRowSelectionAllowed(false);
            setRowHeight(22);
            setBorder(BorderFactory.createEtchedBorder());
            setPreferredScrollableViewportSize(new Dimension(180, 22));
            setSurrendersFocusOnKeystroke(true);
            // JTable stops the edit when focus leaves the field.
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        @Override
        public Dimension getPreferredSize() {
            // A fixed size gives each field the same base width in GridBagLayout, with weightx 1
            // stretching it.
            return new Dimension(180, 22);
        }

        @Override
        public ViewPanel getViewPanel() {
            return myPanel;
        }

        @Override
        public int getModelRow(int viewRow) {
            // Code using this table as a ModelRowTable gets the shown view row and column instead
            // of the cell's 0,0.
            return myRow;
        }

        @Override
        public int getModelColumn(int viewColumn) {
            return myColumn;
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // The panel's editor for the column makes editing here match the data table; without
            // one, JTable's default editor for the column class applies.
            TableCellEditor editor = myPanel.getColumnEditor(myColumn);
            return editor != null ? editor : super.getCellEditor(row, column);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            return myRenderer;
        }
    }
}
