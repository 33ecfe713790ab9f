/*
 * Integer column; the shared numeric transform rejects parsed text whose intValue differs from the
 * number, so "2,5" or values beyond the int range fail.
 */
package xcnf.columnPackage;

/**
 * column of Integer values
 */
public class ColumnDescInteger extends AbstractColumnDescNumber {

    private static final long serialVersionUID = 1L;

    public ColumnDescInteger() {
    }

    public ColumnDescInteger(String columnName) {
        super(columnName);
    }

    @Override
    protected Class<?> valueClass() {
        return Integer.class;
    }

    @Override
    protected Object fromNumber(Number n) {
        return n.intValue();
    }

    @Override
    protected int exportTag() {
        return 2;
    }
}
