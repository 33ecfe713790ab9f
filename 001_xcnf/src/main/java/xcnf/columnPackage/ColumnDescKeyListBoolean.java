package xcnf.columnPackage;

/**
 * three-state yes/no column of a key list: 0 no, 1 yes, 2 take the default (of the parent view)
 */
public class ColumnDescKeyListBoolean extends ColumnDescKeyList {

    /**
     * Keys 0, 1 and 2 are converted and shown like integer key-list keys.
     */
    private static final long serialVersionUID = 1L;
}
