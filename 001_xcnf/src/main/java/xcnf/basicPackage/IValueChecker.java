package xcnf.basicPackage;

/**
 * checks a column value before it is saved; throws to refuse it
 */
public interface IValueChecker {

    /**
     * Receives the column's checker parameters; their type depends on the checker.
     */
    void setParams(Object params);

    /** @return the (possibly normalised) value */
    Object checkValue(ViewContext ctx, Object value, IDataModel dataModel, int row, int column) throws Exception;
}
