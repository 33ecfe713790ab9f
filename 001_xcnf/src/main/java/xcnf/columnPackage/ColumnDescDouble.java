/*
 * Double column: numbers, Booleans and parsed text all become Double through fromNumber, and
 * export writes plain decimal notation.
 */
package xcnf.columnPackage;

/**
 * column of Double values
 */
public class ColumnDescDouble extends AbstractColumnDescNumber {

    private static final long serialVersionUID = 1L;

    public ColumnDescDouble() {
    }

    public ColumnDescDouble(String columnName) {
        super(columnName);
    }

    @Override
    protected Class<?> valueClass() {
        return Double.class;
    }

    @Override
    protected Object fromNumber(Number n) {
        return n.doubleValue();
    }

    @Override
    protected int exportTag() {
        return 7;
    }

    /** always with a decimal point: -3.5, 2.0 */
    @Override
    protected String exportText(Object value) {
        // toPlainString avoids exponents, so 1.0E7 becomes "10000000" and then gets ".0" appended,
        // while 2.0 stays "2.0".
        String text = java.math.BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString();
        return text.indexOf('.') < 0 ? text + ".0" : text;
    }
}
