package xcnf.exportPackage.renderer;

import xcnf.basicPackage.ISeqViewModel;
import xcnf.basicPackage.IViewModel;

/**
 * Renders the values of one column of an export; the plain renderer writes the value as text.
 */
public class PlainExportRenderer {

    /** the model and column exported, set by the exporter before the first row */
    protected IViewModel model;
    protected int column;

    public void setColumn(IViewModel model, int column) {
        this.model = model;
        this.column = column;
    }

    /**
     * null is written as an empty text. model gives a subclass the other values of the same row.
     */
    public String renderString(ISeqViewModel model, Object value, int col) {
        return value == null ? "" : value.toString();
    }

    /**
     * True if the rendered text is to be written as a number.
     */
    public boolean isNumber() {
        // The exporter still writes Number values of the plain renderer as numbers.
        return false;
    }
}
