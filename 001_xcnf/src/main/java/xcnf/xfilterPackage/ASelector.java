package xcnf.xfilterPackage;

import java.io.Serializable;

import xcnf.basicPackage.IViewModel;

/**
 * row condition of a FilterModel over the rows of the model it wraps
 */
public abstract class ASelector implements Serializable {

    private static final long serialVersionUID = 1L;

    protected IViewModel model;
    protected int column;
    /** value the rows are compared with (set when the selector is enabled) */
    protected Object value;

    protected ASelector() {
        // Column -1 and a null model mean "not set yet"; addSelector fills both in from the filter
        // model.
        this(null, -1);
    }

    /**
     * rowSelected is given row indices of this model, not of the filtered view.
     */
    protected ASelector(IViewModel model, int column) {
        this.model = model;
        this.column = column;
    }

    /** @return true if the row of the wrapped model passes */
    public abstract boolean rowSelected(int row);

    /** @return a selector of the same kind without model */
    protected abstract ASelector makeEmptyClone();
}
