/*
 * Long column; numbers, Booleans and text pass through the shared numeric transform, whose range
 * check rejects fractions and text beyond the long range.
 */
package xcnf.columnPackage;

/**
 * column of Long values
 */
public class ColumnDescLong extends AbstractColumnDescNumber {

    private static final long serialVersionUID = 1L;

    public ColumnDescLong() {
    }

    public ColumnDescLong(String columnName) {
        super(columnName);
    }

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
