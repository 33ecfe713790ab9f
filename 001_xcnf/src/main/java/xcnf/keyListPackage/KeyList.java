/*
 * Reads the key list named at construction lazily: the first call of any public method looks up
 * its row in XCNF_KEYLIST, builds the view model of the named view with the row's where term,
 * finds the key, value and optional valid columns, and indexes the rows by key. Every public
 * method calls load first, and load does nothing again until setReload(true) asks for a fresh
 * read. Numeric keys are normalized to Long, so Integer 5 and Long 5 find the same row.
 */
package xcnf.keyListPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
 * key list defined by a row of XCNF_KEYLIST: the rows of its view, the key column, the value
 * shown for a key and the column that marks the keys still offered
 */
public class KeyList implements IKeyList {

    private final ViewContext myContext;
    private final String myName;
    /**
     * True at construction, so the first access loads.
     */
    private boolean myReload = true;
    private IViewModel myModel;
    private int myKeyIndex;
    private int myValueIndex;
    private int myValidIndex;
    /**
     * Maps each normalized key to the first row holding it; load fills it.
     */
    private final Map<Object, Integer> myRows = new HashMap<>();

    public KeyList(ViewContext ctx, String name) {
        myContext = ctx;
        myName = name;
    }

    private void load() {
        if (!myReload) {
            return;
        }
        String viewName, keyColumn, valueColumn, validColumn, whereTerm;
        try (Connection conn = myContext.getDataSource().getConnection();
                PreparedStatement ps = conn.prepareStatement(
                        "select VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,VALID_COLUMN,WHERE_TERM from XCNF_KEYLIST where SL_NAME=?")) {
            ps.setString(1, myName);
            try (ResultSet rs = ps.executeQuery()) {
                // No row means the name is undefined; if several rows match, only the first is
                // read.
                if (!rs.next()) {
                    throw new IllegalArgumentException("Die Schl\u00fcsselliste " + myName + " ist nicht definiert (XCNF_KEYLIST).");
                }
                viewName = rs.getString(1);
                keyColumn = rs.getString(2);
                valueColumn = rs.getString(3);
                validColumn = rs.getString(4);
                whereTerm = rs.getString(5);
            }
        } catch (SQLException exc) {
            throw new IllegalStateException("Die Schl\u00fcsselliste " + myName + " kann nicht gelesen werden.", exc);
        }
        try {
            myModel = ViewModelGenerator.generator(myContext).viewName(viewName).where(whereTerm).generateViewModel();
        } catch (Exception exc) {
            throw new IllegalStateException("Die View " + viewName + " der Schl\u00fcsselliste " + myName + " kann nicht gelesen werden.", exc);
        }
        myKeyIndex = column(keyColumn);
        myValueIndex = column(valueColumn);
        // -1 marks a list without a valid column, and getKeys then offers every row.
        myValidIndex = validColumn == null ? -1 : column(validColumn);
        // Cleared so that a reload drops keys that have left the view.
        myRows.clear();
        for (int row = 0; row < myModel.getRowCount(); row++) {
            // putIfAbsent keeps the first row of a duplicate key: if rows 0 and 4 both hold key 3,
            // getRow(3) is 0.
            myRows.putIfAbsent(normalize(myModel.getValueAt(row, myKeyIndex)), row);
        }
        // Cleared only after every step has succeeded, so a load that threw is tried again on the
        // next call.
        myReload = false;
    }

    private int column(String name) {
        int index = myModel.findColumn(name);
        if (index < 0) {
            throw new IllegalStateException("Die Schl\u00fcsselliste " + myName + " hat keine Spalte " + name + ".");
        }
        return index;
    }

    /** numbers of any class are the same key */
    private static Object normalize(Object key) {
        // longValue truncates, so a Double 2.5 is looked up as 2.
        if (key instanceof Number) {
            return Long.valueOf(((Number) key).longValue());
        }
        return key;
    }

    @Override
    public IViewModel getBaseModel() {
        load();
        return myModel;
    }

    @Override
    public int getRow(Object key) {
        load();
        Integer row = myRows.get(normalize(key));
        // Gives -1 only for keys absent from the view; rows whose valid column is not true are
        // still found, so their values still show.
        return row == null ? -1 : row;
    }

    @Override
    public Object getValue(Object key) {
        int row = getRow(key);
        return row < 0 ? null : myModel.getValueAt(row, myValueIndex);
    }

    @Override
    public Object[] getKeys() {
        load();
        List<Object> keys = new ArrayList<>();
        for (int row = 0; row < myModel.getRowCount(); row++) {
            // A row is offered only when its valid value equals Boolean.TRUE; null, false or any
            // non-Boolean value leaves it out.
            if (myValidIndex < 0 || Boolean.TRUE.equals(myModel.getValueAt(row, myValidIndex))) {
                // The key is returned as the model holds it, not normalized.
                keys.add(myModel.getValueAt(row, myKeyIndex));
            }
        }
        return keys.toArray();
    }

    @Override
    public void setReload(boolean reload) {
        myReload = reload;
    }
}
