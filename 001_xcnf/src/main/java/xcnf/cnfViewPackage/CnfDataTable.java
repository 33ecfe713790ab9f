/*
 * Shows the rows of an IViewModel as the data table of a view panel. Headers take the column
 * labels, every cell is drawn by one shared XcnfRenderer, and editors come from the owning panel
 * by model column. View rows and columns are mapped to model indexes for editors through
 * ModelRowTable.
 */
package xcnf.cnfViewPackage;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.IViewModel;
import xcnf.columnPackage.XcnfRenderer;

/**
* The data table of a view panel: cells are shown by XcnfRenderer and edited by the column's editor
*/
public class CnfDataTable extends JTable implements ModelRowTable {
    private static final long serialVersionUID = 1L;

    private final ViewPanel myPanel;
    private final XcnfRenderer myRenderer = new XcnfRenderer();

    public CnfDataTable(ViewPanel panel, IViewModel model) {
        super(model);
        myPanel = panel;
        setAutoResizeMode(AUTO_RESIZE_OFF);
        setSurrendersFocusOnKeystroke(true);
        // Swing's client property ends a running edit when the table loses focus, so a typed value
        // is not left pending when the user clicks elsewhere.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        for (int i = 0; i < getColumnCount(); i++) {
            // The width is the header text plus 24 pixels, at least 80: a 40 px label gives 64, so
            // 80; a 100 px label gives 124.
            int w = getFontMetrics(getFont()).stringWidth(String.valueOf(getColumnModel().getColumn(i).getHeaderValue())) + 24;
            getColumnModel().getColumn(i).setPreferredWidth(Math.max(w, 80));
        }
    }

    /** the header of a column shows its label (COLUMN_LABEL) */
    @Override
    public void addColumn(TableColumn column) {
        AbstractColumnDesc cd = ((IViewModel) getModel()).getColumnDesc(column.getModelIndex());
        // An explicitly set header is kept; without a descriptor, JTable falls back to the model's
        // column name.
        if (cd != null && column.getHeaderValue() == null) {
            column.setHeaderValue(cd.getColumnLabel());
        }
        super.addColumn(column);
    }

    /**
    * append a row to the model
    * @return its index in the table
    */
    public int insertRow() {
        int row = ((IViewModel) getModel()).insertRow();
        // A negative result means no row was appended and is passed through; otherwise the model
        // index is mapped because sorting may place the row elsewhere.
        return row < 0 ? row : convertRowIndexToView(row);
    }

    @Override
    public ViewPanel getViewPanel() {
        return myPanel;
    }

    @Override
    public int getModelRow(int viewRow) {
        return convertRowIndexToModel(viewRow);
    }

    @Override
    public int getModelColumn(int viewColumn) {
        return convertColumnIndexToModel(viewColumn);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // The lookup uses the model column, so a moved column keeps its editor; null falls back to
        // JTable's default for the column class.
        TableCellEditor editor = myPanel.getColumnEditor(convertColumnIndexToModel(column));
        return editor != null ? editor : super.getCellEditor(row, column);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return myRenderer;
    }
}
