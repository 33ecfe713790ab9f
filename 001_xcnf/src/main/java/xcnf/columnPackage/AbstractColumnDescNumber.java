package xcnf.columnPackage;

import xcnf.basicPackage.AbstractColumnDesc;

/**
 * column of numbers; text is converted with a comma accepted as decimal separator
 */
abstract class AbstractColumnDescNumber extends AbstractColumnDesc {

    private static final long serialVersionUID = 1L;

    AbstractColumnDescNumber() {
    }

    AbstractColumnDescNumber(String columnName) {
        super(columnName);
    }

    /** converts a number into the value class */
    protected abstract Object fromNumber(Number n);

    @Override
    public Object transform(Object value) {
        if (value == null) {
            return null;
        }
        // true becomes 1 and false becomes 0, then the column's own number type.
        if (value instanceof Boolean) {
            return fromNumber(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof Number) {
            return fromNumber((Number) value);
        }
        // A decimal comma is accepted: "1,5" reads as 1.5. A thousands separator is not: "1.000,5"
        // fails.
        String text = value.toString().trim().replace(',', '.');
        if (text.isEmpty()) {
            // Blank text is no value, not zero.
            return null;
        }
        try {
            java.math.BigDecimal number = new java.math.BigDecimal(text);
            Object result = fromNumber(number);
            if (((Number) result).doubleValue() != number.doubleValue()) {
                // a whole-number column takes no fraction (2,5) and no number beyond its range
                throw new NumberFormatException(text);
            }
            return result;
        } catch (NumberFormatException exc) {
            // Parse and range failures both surface as IllegalArgumentException naming the column.
            throw new IllegalArgumentException("'" + value + "' ist keine g\u00fcltige Zahl (Spalte " + getColumnLabel() + ")", exc);
        }
    }
}
