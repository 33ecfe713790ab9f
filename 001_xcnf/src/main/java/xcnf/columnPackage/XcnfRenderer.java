/*
 * Renders table cells and mask fields: it maps the view row and column to model indices, asks the
 * column descriptor's renderer for the shown value, and shows a Boolean as a centred checkbox and
 * anything else as the inherited label. background layers the table colour, the model's cell
 * colour and the edit colour. The borders sit in static fields shared by every instance; they are
 * built once when the class loads and rebuilt by recreateBorders.
 */
package xcnf.columnPackage;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import xcnf.app.XCNFSettings;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ModelRowTable;
import xcnf.viewModelPackage.SimpleViewModel;

/**
* Cell renderer of the view tables and masks: the column's ICellRenderer gives the text (key lists
* show the value of the key); with the settings columnColor the model colours the cells
* (SimpleViewModel.getTableColor / getMaskColor), editColor marks editable cells, columnAlign puts
* numbers to the right.
*/
public class XcnfRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all renderers: after a look-and-feel change, cells keep the old focus border until
     * recreateBorders runs.
     */
    private static Border theFocusBorder;
    private static Border theNoFocusBorder;

    static {
        recreateBorders();
    }

    private final boolean myMask;
    /**
     * One checkbox per renderer is reused for each Boolean cell, so every call sets its state,
     * colour and border anew.
     */
    private final JCheckBox myCheckBox = new JCheckBox();

    public XcnfRenderer() {
        this(false);
    }

    /**
    * @param mask renders a field of a mask
    */
    public XcnfRenderer(boolean mask) {
        myMask = mask;
        myCheckBox.setHorizontalAlignment(CENTER);
    }

    /**
    * rebuild the cached cell borders from the look and feel
    */
    public static void recreateBorders() {
        Border b = UIManager.getBorder("Table.focusCellHighlightBorder");
        theFocusBorder = b != null ? b : BorderFactory.createLineBorder(Color.GRAY);
        theNoFocusBorder = BorderFactory.createEmptyBorder(1, 2, 1, 2);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        IViewModel model = null;
        int modelRow = row;
        int modelColumn = column;
        // ModelRowTable maps indices itself, and other tables with an IViewModel use the standard
        // sorter conversion. With any other table, model stays null and the view indices are used
        // as they are.
        if (table instanceof ModelRowTable) {
            ModelRowTable t = (ModelRowTable) table;
            model = t.getViewPanel().getViewModel();
            modelRow = t.getModelRow(row);
            modelColumn = t.getModelColumn(column);
        } else if (table.getModel() instanceof IViewModel) {
            model = (IViewModel) table.getModel();
            modelRow = table.convertRowIndexToModel(row);
            modelColumn = table.convertColumnIndexToModel(column);
        }
        Object shown = value;
        // A negative model column yields no descriptor, and the value is shown unchanged.
        AbstractColumnDesc cd = model == null || modelColumn < 0 ? null : model.getColumnDesc(modelColumn);
        if (cd != null) {
            ICellRenderer r = cd.getRenderer();
            if (r != null) {
                shown = r.getText(model, value, modelRow, modelColumn);
            }
        }
        // The check is made on the shown value, so a column renderer that turns a Boolean into
        // text gets a label, not a checkbox.
        if (shown instanceof Boolean) {
            myCheckBox.setSelected((Boolean) shown);
            // The checkbox bypasses super, so it picks the selection colour or the computed
            // background itself.
            myCheckBox.setBackground(isSelected ? table.getSelectionBackground() : background(table, model, modelRow, modelColumn));
            myCheckBox.setBorder(hasFocus ? theFocusBorder : theNoFocusBorder);
            myCheckBox.setBorderPainted(true);
            return myCheckBox;
        }
        super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
        setBorder(hasFocus ? theFocusBorder : theNoFocusBorder);
        // Right alignment needs the setting and a value that is still a Number after the column
        // renderer; a key-list cell shows text and stays on the left.
        setHorizontalAlignment(XCNFSettings.isColumnAlign() && shown instanceof Number ? RIGHT : LEFT);
        // Selected cells keep the selection colour that super has set.
        if (!isSelected) {
            setBackground(background(table, model, modelRow, modelColumn));
        }
        return this;
    }

    private Color background(JTable table, IViewModel model, int row, int column) {
        // Guards against index mapping that yields -1 or a row past the end, falling back to the
        // table colour.
        if (model == null || row < 0 || row >= model.getRowCount() || column < 0) {
            return table.getBackground();
        }
        Color c = table.getBackground();
        if (XCNFSettings.isColumnColor() && model instanceof SimpleViewModel) {
            SimpleViewModel m = (SimpleViewModel) model;
            // A null model colour keeps the table background.
            Color mc = myMask ? m.getMaskColor(row, column) : m.getTableColor(row, column);
            c = mc != null ? mc : c;
        }
        Color edit = XCNFSettings.getEditColor();
        // Only a plain white background is replaced, so a model-coloured editable cell keeps its
        // colour. A white table with no model colour on an editable cell shows the edit colour.
        if (edit != null && Color.white.equals(c) && model.isCellEditable(row, column)) {
            c = edit;
        }
        return c;
    }
}
