package xcnf.xml.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBElement;

import xcnf.basicPackage.ViewContext;
import xcnf.xml.XMLElementHandler;

/**
 * Imports rows whose key column holds a number of the exporting system: the number is replaced by
 * the local one from the key map. Rows without a local number, or whose number is marked
 * "DO_NOT_IMPORT", are skipped. By default the rows are merged into the view of the file.
 */
public class MappingImporter extends AbstractRowImporter {

    private static final String DO_NOT_IMPORT = "DO_NOT_IMPORT";

    private final Map<String, String> keyMap;
    private final String mappedColumn;

    public MappingImporter(ViewContext ctx, Map<String, String> keyMap, String mappedColumn) {
        super(ctx);
        this.keyMap = keyMap;
        this.mappedColumn = mappedColumn;
    }

    /**
     * The row with the mapped column set to the local number (an Integer), or an empty map if the
     * row is not to be imported.
     */
    @Override
    protected Map<String, Object> buildDataMap(JAXBElement<DataType> row) {
        final Map<String, Object> dataMap = super.buildDataMap(row);
        final Object exportKey = dataMap.get(mappedColumn);
        // The key map is looked up by the string form of the exported value, e.g. an Integer 42 is
        // looked up as "42"; a row without the column is skipped.
        final String localKey = exportKey == null ? null : keyMap.get(exportKey.toString());
        if (localKey == null || DO_NOT_IMPORT.equals(localKey)) {
            return new HashMap<>();
        }
        // A local number other than DO_NOT_IMPORT must be a decimal int, or Integer.valueOf throws
        // NumberFormatException.
        dataMap.put(mappedColumn, Integer.valueOf(localKey));
        return dataMap;
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        final Map<String, Object> dataMap = buildDataMap(element);
        // An empty map is the sign of a skipped row, so fillRow is only called for rows that have
        // a local number.
        if (!dataMap.isEmpty()) {
            fillRow(dataMap);
        }
    }
}
