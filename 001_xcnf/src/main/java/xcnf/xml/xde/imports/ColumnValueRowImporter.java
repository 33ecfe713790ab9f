/*
 * Writes each row into its view the way ViewModelFiller does and then keeps the named column of
 * that row as a string, so after a file getLastColumnValue holds the value from its last written
 * row. Rows of a skipped view change nothing.
 */
package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.util.Map;
import java.util.Optional;

import javax.xml.bind.JAXBElement;

import xcnf.basicPackage.ViewContext;
import xcnf.xml.XMLElementHandler;

/**
 * Writes the rows into their view like ViewModelFiller and remembers the value of one column in
 * the last row.
 */
public class ColumnValueRowImporter extends ViewModelFiller {

    private final String columnName;
    private Optional<String> lastColumnValue = Optional.empty();

    public ColumnValueRowImporter(ViewContext ctx, String columnName) {
        super(ctx);
        this.columnName = columnName;
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        if (isSkipView()) {
            return;
        }
        final Map<String, Object> dataMap = buildDataMap(element);
        fillRow(dataMap);
        final Object value = dataMap.get(columnName);
        // A row without the column, or with null in it, resets the value to empty instead of
        // keeping one from an earlier row.
        lastColumnValue = value == null ? Optional.empty() : Optional.of(value.toString());
    }

    public Optional<String> getLastColumnValue() {
        return lastColumnValue;
    }
}
