/*
 * Key-list column with String keys; transform replaces the inherited numeric parsing and keeps any
 * value as its toString, with null staying null.
 */
package xcnf.columnPackage;

/**
 * key-list column with text keys
 */
public class ColumnDescKeyListString extends ColumnDescKeyList {

    private static final long serialVersionUID = 1L;

    @Override
    protected Class<?> valueClass() {
        return String.class;
    }

    @Override
    public Object transform(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    protected int exportTag() {
        return 4;
    }
}
