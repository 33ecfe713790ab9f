package xcnf.basicPackage;

/**
 * database side of a view model
 */
public interface IViewModelDbi {

    /** initialises the model for the given number of rows */
    void init(int rows);
}
