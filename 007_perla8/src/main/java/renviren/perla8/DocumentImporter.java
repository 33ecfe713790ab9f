/*
 * Imports document rows from an XML view export into the link table PERLA_ZT_PROBE_DOCUMENT and
 * the table PERLA_DOCUMENT. The inherited mapping importer builds each row's data map, translating
 * PROB_NR through the sample map given to the constructor. The class then checks whether the
 * sample and document pair is already linked and, by that result, either updates both tables or
 * merges into both through Importers.
 */
package renviren.perla8;

import com.google.common.collect.Sets;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.xml.XMLElementHandler;
import xcnf.xml.xde.imports.MappingImporter;

public final class DocumentImporter extends MappingImporter {

    /**
     * Columns left out when writing the link table.
     */
    private static final Set<String> IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT = Sets.newHashSet("IMPORT_PATH", "IMPORT_FILENAME");
    /**
     * Columns left out when writing PERLA_DOCUMENT, so sample-specific fields such as PROB_NR are
     * not written to it.
     */
    private static final Set<String> IGNORE_COLUMNS_PERLA_DOCUMENT = Sets.newHashSet("PROB_NR", "LFDNR", "DV_NR", "FREITEXT_TAXON", "DOCUMENT_ANNOTATION_NR", "BEMERKUNG");
    private static final String DOCUMENT_EXISTS_QUERY = "select prob_nr from PERLA_ZT_PROBE_DOCUMENT where prob_nr=? and document_id=?";

    public DocumentImporter(ViewContext ctx, Map<String, String> probenMap) {
        super(ctx, probenMap, "PROB_NR");
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        try {
            final Map<String, Object> dataMap = buildDataMap(element);
            // An empty map means the inherited builder produced nothing for this element, so
            // nothing is written.
            if (dataMap.isEmpty()) {
                return;
            }
            // Only the link table is checked; on a hit both tables are updated by their keys,
            // otherwise both get a merge keyed the same way.
            if (documentExists(dataMap)) {
                Importers.doUpdate(getViewContext(), dataMap, "PERLA_ZT_PROBE_DOCUMENT", Sets.newHashSet("PROB_NR", "DOCUMENT_ID"), IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT, getColumnNames());
                Importers.doUpdate(getViewContext(), dataMap, "PERLA_DOCUMENT", Sets.newHashSet("DOCUMENT_ID"), IGNORE_COLUMNS_PERLA_DOCUMENT, getColumnNames());
            } else {
                Importers.doMerge(getViewContext(), dataMap, "PERLA_ZT_PROBE_DOCUMENT", "PROB_NR,DOCUMENT_ID", IGNORE_COLUMNS_PERLA_ZT_PROBE_DOCUMENT);
                Importers.doMerge(getViewContext(), dataMap, "PERLA_DOCUMENT", "DOCUMENT_ID", IGNORE_COLUMNS_PERLA_DOCUMENT);
            }
        } catch (SQLException exc) {
            // SQL failures are wrapped so they leave through the handler's own checked exception
            // type.
            throw new XMLElementHandler.XMLHandlingException(exc);
        }

    }

    /**
     * A null result from the lookup means no link row for this PROB_NR and DOCUMENT_ID pair.
     */
    private boolean documentExists(Map<String, Object> dataMap) throws SQLException {
        return SqlExecutor.selectOptionalValue(getViewContext(), DOCUMENT_EXISTS_QUERY, Integer.class, dataMap.get("PROB_NR"), dataMap.get("DOCUMENT_ID")) != null;
    }

}
