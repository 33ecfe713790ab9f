/*
 * Imports PERLA_PROBE rows from an XML view export by matching each exported probe to an existing
 * one through M_BIOKOMPONENTE, AUFTRAG_NR and PNST_NR. For every match, it records the exported
 * PROB_NR in three maps, one each for photos, measured values and results. Each map is governed by
 * its own lock column, and a locked category maps to "DO_NOT_IMPORT". The probe row itself is
 * updated only when its LOCKED column is zero. Before that update, the row's PN_NR is translated
 * through the export-to-internal map given to the constructor. Each element costs five queries:
 * one lookup and four lock reads.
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

public final class ProbenImporter extends AbstractRowImporter {

    /**
     * The placeholders are bound as M_BIOKOMPONENTE, AUFTRAG_NR and PNST_NR, taken from the
     * element's data.
     */
    private static final String PROBEN_QUERY = "select PROB_NR from PERLA_PROBE where M_BIOKOMPONENTE=? and AUFTRAG_NR=? and PNST_NR=?";

    private static final Set<String> IGNORE_COLUMNS = Sets.newHashSet(
            "US_TYP",
            "VORSCHRIFT_NR",
            "MST_NAME",
            "MST_NR",
            "NUTZUNG_HMWB_NR",
            "DATUM",
            "WRRL_TYP_NR",
            "AUFTRAG",
            "GEW_NR",
            "PNST",
            "GCODE",
            "DIMENSION_NR",
            "WRRL_STATUS_NR"
    );

    /**
     * $LOCK is replaced by a column name through string replacement, because a column name cannot
     * be a bound parameter. Only the four fixed names used by the is...Locked methods are ever
     * substituted.
     */
    private static final String SELECT_PROBE_LOCK = "select $LOCK from PERLA_PROBE where PROB_NR=?";

    //Mappt ExportProbNR auf Foto-fähige interne Probe
    private final Map<String, String> fotoProbenMap;
    //Mappt ExportProbNR auf Messwert-fähige interne Probe
    private final Map<String, String> messwertProbenMap;
    //Mappt ExportProbNR auf ergebnis-fähige interne Probe
    private final Map<String, String> ergebnissProbenMap;
    /**
     * Maps an exported PN_NR string to the internal PN_NR string. It is used only to rewrite each
     * probe's PN_NR before the update.
     */
    private final Map<String, String> pnMap;

    public ProbenImporter(final ViewContext ctx, final Map<String, String> pnMap) {
        super(ctx);
        fotoProbenMap = new HashMap<>();
        messwertProbenMap = new HashMap<>();
        ergebnissProbenMap = new HashMap<>();
        this.pnMap = pnMap;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata, final Resource importData) throws IOException {
        super.startNewView(viewname, viewMetadata, importData);
        fotoProbenMap.clear();
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        final Map<String, Object> dataMap = buildDataMap(element);
        final Object biokomponente = dataMap.get("M_BIOKOMPONENTE");
        final Object auftrag = dataMap.get("AUFTRAG_NR");
        final Object pnst = dataMap.get("PNST_NR");
        final Object exportProbNr = dataMap.get("PROB_NR");
        // All four values are required; a missing one raises an exception that lists all of them.
        if (biokomponente != null && auftrag != null && pnst != null && exportProbNr != null) {
            try {
                final String probeNr = SqlExecutor.selectSingleValue(getViewContext(), PROBEN_QUERY, String.class, new Object[]{biokomponente, auftrag, pnst});
                // Each category is checked separately. A probe with FOTO_LOCKED non-zero but
                // TAXA_LOCKED zero maps to "DO_NOT_IMPORT" in the foto map and to its own number
                // in the messwert map.
                fotoProbenMap.put(exportProbNr.toString(), isFotoLocked(probeNr)? "DO_NOT_IMPORT" : probeNr);
                messwertProbenMap.put(exportProbNr.toString(), isMesswertLocked(probeNr)? "DO_NOT_IMPORT" : probeNr);
                ergebnissProbenMap.put(exportProbNr.toString(), isErgebnisLocked(probeNr)? "DO_NOT_IMPORT" : probeNr);
                // The probe row's own lock is independent of the three category locks above. The
                // maps are filled even when the row is not written.
                if (!isProbeLocked(probeNr)) {
                    dataMap.put("PROB_NR", Integer.valueOf(probeNr));
                    // The exported PN_NR is looked up as a string. An export number missing from
                    // pnMap makes Map.get return null for PN_NR.
                    dataMap.put("PN_NR", pnMap.get(dataMap.get("PN_NR").toString()));
                    Importers.doUpdate(getViewContext(), dataMap, "PERLA_PROBE", Sets.newHashSet("PROB_NR", "AUFTRAG_NR", "PNST_NR", "M_BIOKOMPONENTE"), IGNORE_COLUMNS, getColumnNames());
                }
            } catch (final SQLException exc) {
                throw new XMLElementHandler.XMLHandlingException(exc);
            }
        } else {
            throw new XMLElementHandler.XMLHandlingException("Missing key value(s) (Biokomponente: " + biokomponente + ", Auftrag: " + auftrag + ", PNST: " + pnst + ", ExportProbNr: " + exportProbNr + ")");
        }
    }

    Map<String, String> getFotoProbenMap() {
        return fotoProbenMap;
    }

    Map<String, String> getMesswertProbenMap() {
        return messwertProbenMap;
    }

    Map<String, String> getErgebnissProbenMap() {
        return ergebnissProbenMap;
    }

    /**
     * A non-zero value in the named column means locked; the column is spliced into
     * SELECT_PROBE_LOCK.
     */
    private boolean isLocked(final String lockName, final String probeNr) throws SQLException {
        return (SqlExecutor.selectSingleValue(getViewContext(), SELECT_PROBE_LOCK.replace("$LOCK", lockName), Integer.class, new Object[]{probeNr}) != 0);
    }

    private boolean isProbeLocked(final String probeNr) throws SQLException {
        return isLocked("LOCKED", probeNr);
    }

    private boolean isFotoLocked(final String probeNr) throws SQLException {
        return isLocked("FOTO_LOCKED", probeNr);
    }

    private boolean isMesswertLocked(final String probeNr) throws SQLException {
        return isLocked("TAXA_LOCKED", probeNr);
    }

    private boolean isErgebnisLocked(final String probeNr) throws SQLException {
        return isLocked("RESULT_LOCKED", probeNr);
    }

}
