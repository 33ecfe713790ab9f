package xcnf.basicPackage;

/**
 * callback to modify the column descriptors of a view before the model is generated
 */
public interface IColumnDescModifier {

    /**
     * Nothing is returned, so changes are made in place on the array.
     */
    void modifyColumnDescs(String viewName, AbstractColumnDesc[] cd);
}
