package xcnf.exportPackage;

import xcnf.basicPackage.ICellRenderer;
import xcnf.basicPackage.ISeqViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

/**
 * Renders the key of a key-list column as the text of the key list.
 */
public class ExpKeyList extends PlainExportRenderer {

    @Override
    public String renderString(ISeqViewModel model, Object value, int col) {
        // column and this.model come from the base class; without a model or renderer the plain
        // text is used.
        final ICellRenderer renderer = this.model == null ? null : this.model.getColumnDesc(column).getRenderer();
        if (value == null || renderer == null) {
            return super.renderString(model, value, col);
        }
        // The key is rendered by the column's renderer with row -1.
        return renderer.getText(this.model, value, -1, column);
    }
}
