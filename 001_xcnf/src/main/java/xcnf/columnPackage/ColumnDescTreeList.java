package xcnf.columnPackage;

/**
 * key-list column whose key list is a tree (the TreeEditor shows it); the cell shows the value of
 * the key like any key-list column
 */
public class ColumnDescTreeList extends ColumnDescKeyList {

    /**
     * Same conversion, display and export tag 8 as ColumnDescKeyList.
     */
    private static final long serialVersionUID = 1L;
}
