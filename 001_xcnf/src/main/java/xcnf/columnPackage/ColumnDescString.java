/*
 * Plain text column: transform keeps null and turns anything else into its toString without
 * trimming, so " a " stays as entered; ColumnDescManager also falls back to this class.
 */
package xcnf.columnPackage;

import xcnf.basicPackage.AbstractColumnDesc;

/**
 * text column
 */
public class ColumnDescString extends AbstractColumnDesc {

    private static final long serialVersionUID = 1L;

    public ColumnDescString() {
    }

    public ColumnDescString(String columnName) {
        super(columnName);
    }

    @Override
    protected Class<?> valueClass() {
        return String.class;
    }

    @Override
    public Object transform(Object value) {
        return value == null ? null : value.toString();
    }
}
