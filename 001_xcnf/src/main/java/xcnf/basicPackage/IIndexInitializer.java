package xcnf.basicPackage;

/**
 * registers generated index constants at start-up (class named by INDEXCLASS)
 */
public interface IIndexInitializer {
    /**
     * Runs at start-up, before the generated index constants are used.
     */
    void initIndizes();
}
