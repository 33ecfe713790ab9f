/*
 * Imports rows of the PERLA_PN table from an XML view export by matching each exported row to an
 * existing row and updating that row. For each element, handleElement requires MST_NR, PNST_NR,
 * BIOK_NR and PN_NR. It looks up the internal PN_NR from the export number and those three keys,
 * then reads that row's LOCKED flag. It records the export-to-internal mapping in two maps and
 * writes the row only when it is unlocked. Both maps are cleared at the start of every view, and
 * the package-private getters expose them to other code in the package.
 */
package renviren.perla8;

import com.google.common.collect.Sets;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.springframework.core.io.Resource;

import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.xml.XMLElementHandler;
import xcnf.xml.xde.imports.AbstractRowImporter;

public class PNImporter extends AbstractRowImporter {

    /**
     * The four placeholders are bound in this order: the constructor's export number, then MST_NR,
     * PNST_NR and BIOK_NR.
     */
    private static final String SELECT_PN_BR_QUERY = "select PN_NR from PERLA_PN where EXPORT_NR=? and MST_NR=? and PNST_NR=? and BIOK_NR=?";
    private static final String SELECT_PN_LOCK = "select LOCKED from PERLA_PN where PN_NR=?";
    /**
     * Passed to Importers.doUpdate as its ignore set for every row this importer writes.
     */
    private static final Set<String> IGNORE_COLUMNS = Sets.newHashSet(
            "HW4",
            "MST_NAME",
            "DATENQUELLE_NR",
            "RW4",
            "MST_TYP",
            "WRRL_TYP_NR",
            "UP_KURZNAME",
            "GEW_NR",
            "UP_NR",
            "GCODE",
            "WRRL_STATUS_NR",
            "US_TYP",
            "NUTZUNG_HMWB_NR"
    );

    /**
     * Bound into the lookup query and written as EXPORT_NR through Integer.valueOf, so it must be
     * a decimal integer string or the update step throws NumberFormatException.
     */
    private final String exportNr;
    /**
     * Keyed by the exported PN_NR as a string. Every matched row gets its internal PN_NR here,
     * whether locked or not.
     */
    private final Map<String, String> pnMap;
    /**
     * Same keys as pnMap, but a locked row maps to the marker "DO_NOT_IMPORT" instead of its
     * internal number.
     */
    private final Map<String, String> lockedPnMap;

    public PNImporter(final ViewContext context, final String exportNr) {
        super(context);
        pnMap = new HashMap<>();
        lockedPnMap = new HashMap<>();
        this.exportNr = exportNr;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata, final Resource importData) throws IOException {
        super.startNewView(viewname, viewMetadata, importData);
        // Mappings from a previous view must not carry over into the next one.
        pnMap.clear();
        lockedPnMap.clear();
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        final Map<String, Object> dataMap = buildDataMap(element);
        final Object mstNr = dataMap.get("MST_NR");
        final Object pnstNr = dataMap.get("PNST_NR");
        final Object biokNr = dataMap.get("BIOK_NR");
        final Object exportPnNr = dataMap.get("PN_NR");
        // All four key values must be present. If one is null, the exception message lists all
        // four so the gap is visible.
        if (mstNr != null && pnstNr != null && biokNr != null && exportPnNr != null) {
            try {
                final String pnNr = SqlExecutor.selectSingleValue(getViewContext(), SELECT_PN_BR_QUERY, String.class, new Object[]{exportNr, mstNr, pnstNr, biokNr});
                final boolean locked = isDataLocked(pnNr);
                // Both maps are filled before the lock decision. For export 12 matched to locked
                // internal row "345", pnMap holds 12 -> "345" and lockedPnMap holds 12 ->
                // "DO_NOT_IMPORT".
                pnMap.put(exportPnNr.toString(), pnNr);
                lockedPnMap.put(exportPnNr.toString(), locked? "DO_NOT_IMPORT" : pnNr);
                if (!locked) {
                    // Replaces the exported numbers with internal ones, so the five key columns
                    // passed next identify the existing PERLA_PN row.
                    dataMap.put("PN_NR", Integer.valueOf(pnNr));
                    dataMap.put("EXPORT_NR", Integer.valueOf(exportNr));
                    Importers.doUpdate(getViewContext(), dataMap, "PERLA_PN", Sets.newHashSet("PN_NR", "EXPORT_NR", "MST_NR", "PNST_NR", "BIOK_NR"), IGNORE_COLUMNS, getColumnNames());
                }
            } catch (final SQLException exc) {
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        } else {
            throw new XMLElementHandler.XMLHandlingException("Missing key value(s) (MstNr: " + mstNr + ", PnstNr: " + pnstNr + ", BiokNr: " + biokNr + ", ExportPnNr: " + exportPnNr + ")");
        }
    }

    Map<String, String> getPnMap() {
        return pnMap;
    }

    Map<String, String> getLockedPnMap() {
        return lockedPnMap;
    }

    private boolean isDataLocked(final String pnNr) throws SQLException {
        // Any non-zero LOCKED value counts as locked.
        return (SqlExecutor.selectSingleValue(getViewContext(), SELECT_PN_LOCK, Integer.class, new Object[]{pnNr}) != 0);
    }

}
