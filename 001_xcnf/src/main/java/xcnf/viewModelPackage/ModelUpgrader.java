/*
 * Makes the rows of a view model match a list of keys read by a query, or the rows of a second
 * model, by matching each key to a not yet matched row, inserting a row for each key that has none
 * and finally deleting the rows that nothing matched. Both paths share the search and delete
 * helpers and a found flag per row that grows as rows are inserted.
 */
package xcnf.viewModelPackage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.Statements;

/**
 * brings the rows of a model in line with a set of keys or with the rows of another model:
 * missing rows are inserted, surplus rows deleted; the caller saves
 */
public class ModelUpgrader {

    /**
     * the rows of m become the keys the query returns (its columns are named as pkColumns)
     */
    public void upgrade(IViewModel m, String[] pkColumns, String query) throws Exception {
        // The key columns are resolved once; an unknown name stops the whole upgrade before any
        // query runs.
        int[] pk = new int[pkColumns.length];
        for (int i = 0; i < pk.length; i++) {
            pk[i] = column(m, pkColumns[i]);
        }
        // The keys are read completely and the connection is closed before the model is changed.
        List<Object[]> keys = new ArrayList<>();
        try (Connection conn = m.getViewContext().getDataSource().getConnection();
                Statement stmt = Statements.createQueryStatement(conn);
                ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                Object[] key = new Object[pk.length];
                for (int i = 0; i < pk.length; i++) {
                    // Each value goes through the column descriptor's transform, so it compares
                    // equal to the values the model holds for that column.
                    key[i] = m.getColumnDesc(pk[i]).transform(rs.getObject(pkColumns[i]));
                }
                keys.add(key);
            }
        }
        boolean[] found = new boolean[m.getRowCount()];
        for (Object[] key : keys) {
            // The search skips rows already matched, so duplicate keys pair with distinct rows:
            // keys (1),(1) against a single row with 1 match that row and then insert a second
            // one.
            int row = find(m, pk, key, found);
            if (row < 0) {
                row = m.insertRow();
                // The found flags grow with the row count, so the new row can be marked and is not
                // deleted at the end.
                found = java.util.Arrays.copyOf(found, m.getRowCount());
                for (int i = 0; i < pk.length; i++) {
                    m.setValueAt(key[i], row, pk[i]);
                }
            }
            found[row] = true;
        }
        // Every row no key matched is deleted, including rows the model held before the upgrade.
        deleteSurplus(m, found);
    }

    /**
     * merges the rows of src into dst: rows match on the mapped columns (dstIndex[k] and
     * srcIndex[k], -1 = not compared); a new row takes every column of the same name from src
     */
    public void upgrade(IViewModel dst, IViewModel src, int[] dstIndex, int[] srcIndex) throws Exception {
        // Only positions where both index arrays hold a column take part; the longer array's extra
        // entries are ignored. With no pairs at all, each source row matches the next unmatched
        // destination row in order.
        List<int[]> pairs = new ArrayList<>();
        for (int k = 0; k < dstIndex.length && k < srcIndex.length; k++) {
            if (dstIndex[k] >= 0 && srcIndex[k] >= 0) {
                pairs.add(new int[] { dstIndex[k], srcIndex[k] });
            }
        }
        int[] dstCols = pairs.stream().mapToInt(p -> p[0]).toArray();
        boolean[] found = new boolean[dst.getRowCount()];
        for (int srcRow = 0; srcRow < src.getRowCount(); srcRow++) {
            Object[] key = new Object[pairs.size()];
            for (int i = 0; i < key.length; i++) {
                key[i] = src.getValueAt(srcRow, pairs.get(i)[1]);
            }
            int row = find(dst, dstCols, key, found);
            if (row < 0) {
                row = dst.insertRow();
                found = java.util.Arrays.copyOf(found, dst.getRowCount());
                // A new row copies each destination column for which the source has a column of
                // the same name; the rest keep the values the insert gave them.
                for (int k = 0; k < dst.getColumnCount(); k++) {
                    int s = src.findColumn(dst.getColumnName(k));
                    if (s >= 0) {
                        dst.setValueAt(src.getValueAt(srcRow, s), row, k);
                    }
                }
            }
            found[row] = true;
        }
        deleteSurplus(dst, found);
    }

    private static int column(IViewModel m, String name) {
        int index = m.findColumn(name);
        if (index < 0) {
            throw new IllegalArgumentException("Spalte " + name + " fehlt in " + m.getViewDesc().viewName);
        }
        return index;
    }

    /**
     * Returns the first unmatched row whose values equal the key column by column (null equals
     * null), or -1.
     */
    private static int find(IViewModel m, int[] columns, Object[] key, boolean[] found) {
        for (int row = 0; row < m.getRowCount(); row++) {
            if (found[row]) {
                continue;
            }
            boolean equal = true;
            for (int i = 0; i < columns.length && equal; i++) {
                equal = Objects.equals(m.getValueAt(row, columns[i]), key[i]);
            }
            if (equal) {
                return row;
            }
        }
        return -1;
    }

    private static void deleteSurplus(IViewModel m, boolean[] found) {
        // Deleting from the last row backward keeps the indices of the rows still to be checked
        // valid.
        for (int row = found.length - 1; row >= 0; row--) {
            if (!found[row]) {
                m.deleteRow(row);
            }
        }
    }
}
