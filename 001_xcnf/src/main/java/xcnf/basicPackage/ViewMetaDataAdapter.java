package xcnf.basicPackage;

/**
 * base class of the generated classes with the column index constants of a view
 */
public class ViewMetaDataAdapter {
}
