/*
 * Key-list column with Long keys: the inherited numeric transform narrows through longValue, so
 * text keys with fractions or beyond the long range are rejected.
 */
package xcnf.columnPackage;

/**
 * key-list column with long keys
 */
public class ColumnDescKeyListLong extends ColumnDescKeyList {

    private static final long serialVersionUID = 1L;

    @Override
    protected Class<?> valueClass() {
        return Long.class;
    }

    @Override
    protected Object fromNumber(Number n) {
        return n.longValue();
    }

    @Override
    protected int exportTag() {
        return 3;
    }
}
