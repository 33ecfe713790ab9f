package xcnf.basicPackage;

/**
 * hook called around storing a view model
 */
public interface IUpdater {

    void parseParams(String params);

    /**
     * These hooks run in the order of a save: before store, after store, then after commit.
     */
    void updateBeforeStore(IViewModel model) throws UpdaterException;

    void updateAfterStore(IViewModel model) throws UpdaterException;

    void updateAfterCommit(IViewModel model) throws UpdaterException;
}
