package xcnf.report.helper;

/**
 * the rows of a view model, for reports
 */
public interface IViewTableModel extends Iterable<IViewRowModel> {

    /**
     * The number of rows the iteration of this model covers.
     */
    int getRowCount();
}
