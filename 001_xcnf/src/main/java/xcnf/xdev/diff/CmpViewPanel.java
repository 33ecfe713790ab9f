package xcnf.xdev.diff;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.viewModelPackage.SimpleViewModel;

/**
 * Panel of a diff view "VIEW-diff" (made by "Make diff" of the view list): beside the key columns
 * of VIEW it shows SRC_column and DST_column for each column of VIEW, and DIFFERENT when a pair
 * differs. compare fills it from the rows of both sides.
 */
public class CmpViewPanel extends ViewPanel {

    private static final long serialVersionUID = 1L;

    static final String SRC = "SRC_";
    static final String DST = "DST_";
    static final String DIFFERENT = "DIFFERENT";

    public CmpViewPanel() {
    }

    /**
     * Replaces the rows by one row per key found on either side, the source rows first.
     *
     * @param src
     *            the rows of the view in this database, column name to value
     * @param dst
     *            the rows it is compared with
     * @return the number of rows with differences
     */
    public int compare(List<Map<String, Object>> src, List<Map<String, Object>> dst) {
        final IViewModel m = getViewModel();
        // Key columns are all columns without the SRC_ or DST_ prefix, other than DIFFERENT.
        final List<String> keys = new ArrayList<>();
        for (int k = 0; k < m.getColumnCount(); k++) {
            final String name = m.getColumnName(k);
            if (!name.startsWith(SRC) && !name.startsWith(DST) && !name.equals(DIFFERENT)) {
                keys.add(name);
            }
        }
        // Insertion order keeps source rows first, in source order, then rows found only in the
        // file. List keys match by equal elements in order.
        final Map<List<Object>, Map<String, Object>[]> pairs = new LinkedHashMap<>();
        pair(pairs, src, keys, m, 0);
        pair(pairs, dst, keys, m, 1);

        ((SimpleViewModel) m.getBaseModel()).clear();
        final int differentIndex = m.findColumn(DIFFERENT);
        int different = 0;
        for (final Map<String, Object>[] pair : pairs.values()) {
            final int row = m.insertRow();
            // A row present on only one side always counts as different.
            boolean differs = pair[0] == null || pair[1] == null;
            for (int k = 0; k < m.getColumnCount(); k++) {
                final String name = m.getColumnName(k);
                if (name.startsWith(SRC) && pair[0] != null) {
                    m.setValueAt(value(m, k, pair[0].get(name.substring(SRC.length()))), row, k);
                } else if (name.startsWith(DST) && pair[1] != null) {
                    m.setValueAt(value(m, k, pair[1].get(name.substring(DST.length()))), row, k);
                } else if (keys.contains(name)) {
                    // Key values come from the source row when there is one, else from the file
                    // row.
                    m.setValueAt(value(m, k, (pair[0] != null ? pair[0] : pair[1]).get(name)), row, k);
                }
            }
            for (int k = 0; k < m.getColumnCount(); k++) {
                final String name = m.getColumnName(k);
                // A SRC_ column without a matching DST_ column is shown but never compared.
                final int dstIndex = name.startsWith(SRC) ? m.findColumn(DST + name.substring(SRC.length())) : -1;
                if (dstIndex != -1 && !Objects.equals(m.getValueAt(row, k), m.getValueAt(row, dstIndex))) {
                    differs = true;
                }
            }
            // Without a DIFFERENT column the differing rows are still counted.
            if (differentIndex != -1) {
                m.setValueAt(differs, row, differentIndex);
            }
            if (differs) {
                different++;
            }
        }
        return different;
    }

    /**
     * Slot 0 holds the source row and slot 1 the file row. A second row with the same key on one
     * side replaces the first.
     */
    @SuppressWarnings("unchecked")
    private static void pair(Map<List<Object>, Map<String, Object>[]> pairs, List<Map<String, Object>> rows, List<String> keys,
            IViewModel m, int side) {
        for (final Map<String, Object> row : rows) {
            final List<Object> key = new ArrayList<>();
            for (final String name : keys) {
                // Key values go through the same column conversion as the shown cells, so both
                // sides build their keys alike.
                key.add(value(m, m.findColumn(name), row.get(name)));
            }
            // A generic array cannot be created, hence the raw Map[2] and the unchecked warning.
            pairs.computeIfAbsent(key, k -> new Map[2])[side] = row;
        }
    }

    /** the value in the type of the diff column, so both sides compare alike */
    private static Object value(IViewModel m, int column, Object value) {
        // A null value stays null and never reaches transform.
        return value == null ? null : m.getColumnDesc(column).transform(value);
    }
}
