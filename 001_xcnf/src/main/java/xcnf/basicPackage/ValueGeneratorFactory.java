package xcnf.basicPackage;

/**
 * creates a value generator from the column's parameter string
 */
public interface ValueGeneratorFactory {

    /**
     * May throw, so a parameter string that cannot be used fails here.
     */
    ValueGenerator newGenerator(ViewContext ctx, String params) throws Exception;
}
