package xcnf.basicPackage;

/**
 * generates the value of a cell of a new row
 */
public interface ValueGenerator {

    /**
     * Called for a cell of a new row; the returned object is the generated value.
     */
    Object makeValue(IViewModel model, int row, int column, Object value) throws Exception;
}
