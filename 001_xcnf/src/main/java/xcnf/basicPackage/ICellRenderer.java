package xcnf.basicPackage;

import java.awt.Component;

/**
* Cell renderer of a column that knows the view model
*/
public interface ICellRenderer {

    /**
     * Unlike a Swing TableCellRenderer, this also gets the view model, so rendering can use other
     * cells.
     */
    Component getModelCellRendererComponent(IViewModel model, Object value, int row, int column);

    /** @return the text shown for the value */
    String getText(IViewModel model, Object value, int row, int column);
}
