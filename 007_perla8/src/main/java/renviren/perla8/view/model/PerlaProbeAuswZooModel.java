/*
 * Table model for a probe's zoological evaluation row. It derives several display columns in
 * getValueAt from other columns of the same row. Some columns are shown only for rows whose
 * WRRL_TYP_NR_AUSW is 116. Others pick between an HMWB and a non-HMWB source column using
 * NUTZUNG_HMWB_NR_AUSW, and two depend on both. Column indices are looked up by name once and
 * cached. Insertion is refused as soon as one row exists.
 */
package renviren.perla8.view.model;

import java.util.HashMap;
import java.util.Map;

import was.bio.BioProbeAuswZooModel;

public final class PerlaProbeAuswZooModel extends BioProbeAuswZooModel {

    private static final long serialVersionUID = 1L;
    private static final int WRRL_TYP_10 = 116;
    private static final int NO_HMWB_NUTZUNG = 1;

    /**
     * Caches findColumn results by column name. Entries are never removed, so the cache assumes
     * the column layout stays fixed once looked up.
     */
    private final Map<String, Integer> indexMap = new HashMap<>();

    private int getIndex(String columnName) {
        Integer index = indexMap.get(columnName);
        if (index != null) {
            return index;
        }

        final int colIndex = findColumn(columnName);
        indexMap.put(columnName, colIndex);
        return colIndex;
    }

    /**
     * Eine Probe ZU Daten duerfen nur eingefuegt werden, wenn die Probe noch
     * nicht zu Daten hat (1:1).
     */
    @Override
    public boolean canInsert(boolean accessControl) {
        // Any existing row blocks insertion, whatever the access-control flag.
        return
                getRowCount() > 0 ? false : super.canInsert(accessControl);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // POTAMON_K shows the ZK_DEGRADATION value, but only on type-116 rows; other rows show
        // null.
        if (columnIndex == getIndex("POTAMON_K")) {
            return getWrrlType10DependentValue(rowIndex, getIndex("ZK_DEGRADATION"));
        }
        if (columnIndex == getIndex("HMWB_POTAMON_S")) {
            return getWrrlType10DependentValue(rowIndex, getIndex("HMWB_ZK_DEGRADATION_S"));
        }
        // These columns show their own stored value on type-116 rows and null on every other row.
        if (columnIndex == getIndex("HMWB_POTAMON_E")
                || columnIndex == getIndex("POTAMON_E")
                || columnIndex == getIndex("HMWB_MIN_SCORED_TAXA")
                || columnIndex == getIndex("MIN_SCORED_TAXA")
                || columnIndex == getIndex("AD_NEOZOEN_ANTEIL")
                || columnIndex == getIndex("HMWB_AD_NEOZOEN_ANTEIL")
                || columnIndex == getIndex("HMWB_HOMO_STDEV")
                || columnIndex == getIndex("HOMO_STDEV")) {
            return getWrrlType10DependentValue(rowIndex, columnIndex);
        }
        if (columnIndex == getIndex("FI_PTI_SICHER")) {
            // With NUTZUNG_HMWB_NR_AUSW 1 and type 116, PTI_SICHER is returned. With usage 3 and
            // another type, HMWB_FAUNA_INDEX_SICHER is returned.
            return getWrrlType10AndHmwbDependentValue(rowIndex, "HMWB_PTI_SICHER", "HMWB_FAUNA_INDEX_SICHER", "PTI_SICHER", "FAUNA_INDEX_SICHER");
        }
        if (columnIndex == getIndex("ZK_DEGRADATION_GES")) {
            // No type check here; only the HMWB usage chooses between the two degradation columns.
            return getWrrlNutzungsDependentValue(rowIndex, "ZK_DEGRADATION", "HMWB_ZK_DEGRADATION");
        }
        if (columnIndex == getIndex("ANZAHL_TAXA_AD_GES")) {
            return getWrrlType10AndHmwbDependentValue(rowIndex, "HMWB_ANZAHL_TAXA_AD", "HMWB_ANZAHL_FI_TAXA", "ANZAHL_TAXA_AD", "ANZAHL_FI_TAXA");
        }

        return super.getValueAt(rowIndex, columnIndex);
    }

    private Object getWrrlType10AndHmwbDependentValue(int rowIndex,
                                                     final String hmwb10ColumnName, final String hmwbColumnName,
                                                     final String column10Name, final String columnName) {
        //keine Nutzung HMWB
        final Integer hmwbNutzung = (Integer) super.getValueAt(rowIndex, getIndex("NUTZUNG_HMWB_NR_AUSW"));
        // A null usage counts the same as value 1, meaning no HMWB use, and selects the non-HMWB
        // pair.
        if (hmwbNutzung == null || hmwbNutzung == NO_HMWB_NUTZUNG) {
            return getWrrlType10DependentValue(rowIndex, columnName, column10Name);
        }
        return getWrrlType10DependentValue(rowIndex, hmwbColumnName, hmwb10ColumnName);
    }

    private Object getWrrlNutzungsDependentValue(int rowIndex, final String columnName, final String hmwbColumnName) {
        final Integer hmwbNutzung = (Integer) super.getValueAt(rowIndex, getIndex("NUTZUNG_HMWB_NR_AUSW"));
        //keine Nutzung HMWB
        if (hmwbNutzung == null || hmwbNutzung == NO_HMWB_NUTZUNG) {
            // Reads through super, so the stored value is returned without passing through this
            // class's derivations.
            return super.getValueAt(rowIndex, getIndex(columnName));
        }
        //Nutzung HMWB
        return super.getValueAt(rowIndex, getIndex(hmwbColumnName));
    }

    private boolean isWrrlTyp10(int rowIndex) {
        // Read through super to get the stored value. A null type is treated as not 116.
        final Integer wrrlTyp = (Integer) super.getValueAt(rowIndex, getIndex("WRRL_TYP_NR_AUSW"));
        return wrrlTyp != null && wrrlTyp == WRRL_TYP_10;
    }

    /**
     * Type-116 rows read column10Name; all other rows read columnName.
     */
    private Object getWrrlType10DependentValue(int rowIndex, final String columnName, final String column10Name) {
        if (isWrrlTyp10(rowIndex)) {
            return super.getValue(rowIndex, getIndex(column10Name));
        }
        return getValueAtQuietly(rowIndex, getIndex(columnName));
    }

    /**
     * Returns the column's stored value on type-116 rows and null on all others.
     */
    private Object getWrrlType10DependentValue(int rowIndex, final int columnIndex) {
        if (isWrrlTyp10(rowIndex)) {
            return super.getValueAt(rowIndex, columnIndex);
        }
        return null;
    }

}
