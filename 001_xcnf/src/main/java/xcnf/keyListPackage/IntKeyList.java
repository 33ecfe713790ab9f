package xcnf.keyListPackage;

import java.util.ArrayList;
import java.util.List;

import xcnf.basicPackage.AColumnDesc;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;

/**
 * Base of the generated key-list classes (CmdPanelKeyList "Generate"): the rows of the list are
 * compiled into the class (myData), so it needs no database. The subclass sets the indices of the
 * key, value and valid column (-1 for none) and the column descriptions.
 */
public class IntKeyList implements IKeyList {

    protected int myKeyIndex;
    protected int myValueIndex;
    /**
     * -1: the list has no valid column, and every row counts as valid.
     */
    protected int myValidIndex = -1;
    protected Object[][] myData;
    protected AColumnDesc[] myCd;

    /** an inline list has no view model behind it */
    @Override
    public IViewModel getBaseModel() {
        return null;
    }

    @Override
    public int getRow(Object key) {
        // A null key never matches a row.
        if (key == null) {
            return -1;
        }
        // Linear search: with duplicate keys, the first row wins.
        for (int row = 0; row < myData.length; row++) {
            Object k = myData[row][myKeyIndex];
            // Numbers of different classes are compared as long values, so Integer 3 finds the key
            // Long 3.
            if (key.equals(k) || (key instanceof Number && k instanceof Number
                    && ((Number) key).longValue() == ((Number) k).longValue())) {
                return row;
            }
        }
        return -1;
    }

    @Override
    public Object getValue(Object key) {
        int row = getRow(key);
        return row < 0 ? null : myData[row][myValueIndex];
    }

    @Override
    public Object[] getKeys() {
        List<Object> keys = new ArrayList<>();
        for (Object[] row : myData) {
            // Only rows whose valid column is Boolean.TRUE are offered. getRow and getValue still
            // find the other rows, so a stored key keeps its value.
            if (myValidIndex < 0 || Boolean.TRUE.equals(row[myValidIndex])) {
                keys.add(row[myKeyIndex]);
            }
        }
        return keys.toArray();
    }

    /** the rows are fixed in the class */
    @Override
    public void setReload(boolean reload) {
    }
}
