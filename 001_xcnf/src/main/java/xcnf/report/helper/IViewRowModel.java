package xcnf.report.helper;

/**
 * one row of a view model, its values by column name and the rows linked to it
 */
public interface IViewRowModel {

    /**
     * The value of the named column in this row.
     */
    Object getValueAt(String columnName);

    /**
     * The index of this row in its table model.
     */
    int getRowIndex();

    /** @return the detail rows of the link of this row */
    IViewTableModel getLinkedModel(String linkName) throws Exception;
}
