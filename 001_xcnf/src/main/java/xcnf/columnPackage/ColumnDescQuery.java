package xcnf.columnPackage;

/**
 * text column whose value refers to rows that exist only after the first save; importers leave
 * it empty on insert and set it after saving
 */
public class ColumnDescQuery extends ColumnDescString {

    /**
     * Same conversion, storage and display as ColumnDescString; only its class differs.
     */
    private static final long serialVersionUID = 1L;
}
