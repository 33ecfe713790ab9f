/*
 * Imports measurement rows into PERLA_MESSWERT. Each element becomes a data map, and
 * FREITEXT_TAXON defaults to "-" when it is null. The existing MW_NR is then looked up by sample,
 * parameter, form, sex and taxon text, and the row is inserted under a new sequence number or
 * updated in place. MOD_DATUM is set to the current time only when the sample already has results,
 * a fact cached per PROB_NR, and on updates only when the stored row actually differs.
 */
package renviren.perla8;

import com.google.common.collect.Sets;

import de.fraunhofer.iosb.xcnf.viewexport.DataType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.xml.XMLElementHandler;
import xcnf.xml.xde.imports.MappingImporter;

final class MesswertImporter extends MappingImporter {
    private static final String TABLE_NAME = "PERLA_MESSWERT";
    /**
     * Columns that are in the export but never written to the table.
     */
    private static final Set<String> IGNORE_COLUMNS = Sets.newHashSet("TAXON_NAME", "BIOKOMPONENTE_NR", "SYSTEM_NR", "KATEGORIE_3", "KATEGORIE_4", "M_FORM", "T_VOLUMEN");
    /**
     * Merge key for inserts; as a set, these are the WHERE columns of updates and are skipped in
     * the change check.
     */
    private static final String KEY_COLUMNS = "MW_NR,PROB_NR,DV_NR,FORM_NR,GESCHLECHT_NR";
    private static final Set<String> KEY_COLUMN_SET = Sets.newHashSet(KEY_COLUMNS.split(","));
    /**
     * Natural-key lookup whose placeholders follow the order of keyValuesForMWSelect.
     */
    private static final String MW_NR_SELECT = "select MW_NR from PERLA_MESSWERT where PROB_NR=? and DV_NR=? and FORM_NR=? and GESCHLECHT_NR=? and FREITEXT_TAXON=?";
    private static final String SEQUENCE_SELECT = "select PERLA_MESSWERT_S.nextval from dual";
    /**
     * Lives as long as the importer, so each sample's result check runs against the database once
     * however many rows it has.
     */
    private final Map<Integer, Boolean> overrideModDateMap = new HashMap<>();

    public MesswertImporter(ViewContext ctx, Map<String, String> probenMap) {
        super(ctx, probenMap, "PROB_NR");
    }

    @Override
    public void handleElement(JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        try {
            final Map<String, Object> dataMap = buildDataMap(element);
            if (dataMap.isEmpty()) {
                return;
            }
            // SQL equality with null never matches, so the dash lets the FREITEXT_TAXON=? lookup
            // find rows stored with the same default.
            if (dataMap.get("FREITEXT_TAXON") == null) {
                dataMap.put("FREITEXT_TAXON", "-");
            }
            final Integer messwertNr = retrieveMesswertNr(dataMap);
            if (messwertNr == null) {
                handleInsert(dataMap);
            } else {
                handleUpdate(dataMap, messwertNr);
            }

        } catch (SQLException exc) {
            throw new XMLElementHandler.XMLHandlingException(exc);
        }

    }

    private static Object[] keyValuesForMWSelect(Map<String, Object> dataMap) {
        return new Object[]{dataMap.get("PROB_NR"), dataMap.get("DV_NR"), dataMap.get("FORM_NR"), dataMap.get("GESCHLECHT_NR"), (String) dataMap.get("FREITEXT_TAXON")};
    }

    /**
     * Extends the key lookup with one condition per non-key column, using "is null" for null
     * values, e.g. WERT=5 adds "and WERT=?" and a null EINHEIT adds "and EINHEIT is null". If no
     * row matches every condition, the data has changed.
     */
    private boolean dataHasChanged(Map<String, Object> dataMap) throws SQLException {
        final StringBuilder query = new StringBuilder();
        final List<Object> values = new ArrayList<>();
        values.addAll(Arrays.asList(keyValuesForMWSelect(dataMap)));
        query.append(MW_NR_SELECT);
        for (final String columnName : getColumnNames()) {
            // MOD_DATUM is excluded, since the stored date would always differ from the incoming
            // one.
            if ("MOD_DATUM".equalsIgnoreCase(columnName) || IGNORE_COLUMNS.contains(columnName) || KEY_COLUMN_SET.contains(columnName)) {
                continue;
            }
            final Object xdeValue = dataMap.get(columnName);
            query.append(" and ")
                 .append(columnName);
            if (xdeValue != null) {
                query.append("=?");
                values.add(xdeValue);
            } else {
                query.append(" is null");
            }
        }
        return SqlExecutor.selectOptionalValue(getViewContext(), query.toString(), Integer.class, values.toArray()) == null;
    }

    private void handleInsert(Map<String, Object> dataMap) throws SQLException {
        // Without earlier results, any MOD_DATUM already in the map is written as it came.
        if (overrideModDate(dataMap)) {
            dataMap.put("MOD_DATUM", new Date());
        }
        // A fresh MW_NR is needed before the merge because it is part of the merge key.
        dataMap.put("MW_NR", SqlExecutor.selectSingleValue(getViewContext(), SEQUENCE_SELECT, Integer.class));
        Importers.doMerge(getViewContext(), dataMap, TABLE_NAME, KEY_COLUMNS, IGNORE_COLUMNS);
    }

    private void handleUpdate(Map<String, Object> dataMap, Integer mappedMesswertNr) throws SQLException {
        // Copies the static set so adding MOD_DATUM does not leak into later rows.
        final Set<String> ignoreColumns = new HashSet<>(IGNORE_COLUMNS);
        // The change check runs only when the override applies; otherwise MOD_DATUM is ignored and
        // the stored date stays.
        if (overrideModDate(dataMap) && dataHasChanged(dataMap)) {
            dataMap.put("MOD_DATUM", new Date());
        } else {
            ignoreColumns.add("MOD_DATUM");
        }
        // Replaces the incoming number with the stored one so the WHERE clause hits the existing
        // row.
        dataMap.put("MW_NR", mappedMesswertNr);
        Importers.doUpdate(getViewContext(), dataMap, TABLE_NAME, KEY_COLUMN_SET, ignoreColumns, getColumnNames());
    }

    private boolean overrideModDate(Map<String, Object> dataMap) throws SQLException {
        // Expects PROB_NR in the map to be an Integer after mapping.
        final Integer probNr = (Integer) dataMap.get("PROB_NR");
        final Boolean overrideModDate = overrideModDateMap.get(probNr);
        if (overrideModDate != null) {
            return overrideModDate;
        }
        final boolean overrideModDateFromDb = Importers.overrideModDatum(getViewContext(), probNr);
        overrideModDateMap.put(probNr, overrideModDateFromDb);
        return overrideModDateFromDb;
    }

    private Integer retrieveMesswertNr(Map<String, Object> dataMap) throws SQLException {
        return SqlExecutor.selectOptionalValue(getViewContext(), MW_NR_SELECT, Integer.class, keyValuesForMWSelect(dataMap));
    }
}
