/*
 * Rebuilds the stored configuration rows of a view from its SQL query and carries them over to the
 * views derived from it. newUpgrade walks each view's parent chain depth-first, using
 * UpgradeDesc's two tables to skip finished views and to detect cycles. A view without a parent
 * gets normalUpgrade: its query runs with "where 1=0" to obtain result-set metadata, which is
 * parsed and used to rebuild its table, key, column and access rows. If other views name it as
 * parent, upgradeParent first aligns each modifier and child view's rows with the parent's
 * (structUpgrade), then fills the child with the parent's values overlaid by the modifier's
 * (childUpgrade). Many fields carry state from one step to the next, so the steps rely on the call
 * order used here.
 */
package xcnf.xdev.view;

import com.google.common.base.Strings;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.app.XCNFProperties;
import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.cnfViewPackage.ViewModelGenerators;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.columnPackage.ColumnDescInteger;
import xcnf.columnPackage.ColumnDescKeyListBoolean;
import xcnf.columnPackage.ColumnDescLong;
import xcnf.columnPackage.ColumnDescString;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.keyListPackage.KeyListManager;
import xcnf.parserPackage.LexException;
import xcnf.parserPackage.SqlColumnDesc;
import xcnf.parserPackage.SqlParser;
import xcnf.parserPackage.SqlSplitter;
import xcnf.parserPackage.SqlTableDesc;
import xcnf.util.PropertyUtilities;
import xcnf.viewModelPackage.ModelUpgrader;

/**
 * Holds per-view working state in fields, so each upgrade step overwrites what the previous view
 * left behind.
 */
final class Upgrade {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Static, so it is loaded by the first normalUpgrade of any instance and reused by all later
   * ones.
   */
  private static IViewModel myDefaultTypeModel = null;

  /**
   * Caches generated description models by view name for loadDescModel, so each model is built
   * once and afterwards only refreshed.
   */
  private final Hashtable<String, IViewModel> myModels = new Hashtable<String, IViewModel>();
  private final ViewContext context;
  /**
   * XViewFrame model refreshed to the current view; row myRow of it describes that view.
   */
  private IViewModel myViewModel;
  private IViewModel myModModel;
  /**
   * Always 0 after loadViewDesc, since the refresh filters on a single view name.
   */
  private int myRow;
  /**
   * First row of the parent and of the child in the model returned by loadDescModel; each equals
   * that model's row count when no row of that view exists.
   */
  private int myParentRow, myChildRow;
  private String myViewName;
  /**
   * Filled by SqlParser for the current view query: tables keyed by table synonym, columns keyed
   * by result column name.
   */
  Map<String, SqlTableDesc> myTables;
  Map<String, SqlColumnDesc> myColumns;
  private IViewModel myKeyModel;
  /**
   * Set in upgradeSystem and read by isTableWriteable and upgradeAccess, so those run only after
   * upgradeSystem.
   */
  private int myKeyTableSynIndex;
  private int myKeyWriteKeyIndex;
  /**
   * Set by setDefaultTypes just before it calls setType, which reads them.
   */
  private int myDataSizeIndex;
  private int myDataPrecisionIndex;
  private int myDataScaleIndex;
  private int myDataTypeIndex;
  /**
   * Fetched in normalUpgrade together with the static default type model, or lazily in
   * getDefaultType when still null.
   */
  private IKeyList myKeyList;
  /**
   * Set by getTableOwner as a side effect and read by setDbMeta right after the call.
   */
  private String myTableName;
  String myWhereClause; // where clause of the view query
  /**
   * Text after "--@" on the first query line, set by buildQuery and read by analyseDbSpec; null
   * when the query has no such line.
   */
  private String myDbSpec;
  /**
   * Reused result array of analyseDbSpec; each call overwrites it, so callers copy the two values
   * out before the next call.
   */
  private final String[] myResult = new String[2];

  Upgrade(final ViewContext context) {
    this.context = context;
  }

  /**
   * Doubles single quotes so the value can sit inside a SQL string literal, e.g. A'B becomes A''B;
   * null stays null and then concatenates as the text null.
   */
  private static String quote(final String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Upgrades viewName once per UpgradeDesc; a modifier view upgrades only its parent here, since
   * the modifier itself is handled by upgradeParent of that parent.
   */
  void newUpgrade(final String viewName, final UpgradeDesc ud) throws Exception {
    if (ud.postTable.get(viewName) != null) {
      return;
    }
    if (ud.preTable.get(viewName) != null) {
      throw new Exception("*** upgrade cycle detected at XCNF-View: " + viewName);
    }
    // Marks the view as in progress; meeting it again during the recursion means the parent chain
    // loops back, e.g. A has parent B and B has parent A.
    ud.preTable.put(viewName, Boolean.TRUE);
    try {
      String sql = "select PARENT_VIEW,CHILD_VIEW from XCNF_VIEW where VIEW_NAME='" + quote(viewName) + "'";
      // selectModel returns one Object[] per result row; only the first row, with its two selected
      // columns, is read.
      final Object[] m = SqlExecutor.selectModel(context, sql, 2);
      Object[] name = (Object[]) m[0];
      final String parentView = (String) name[0];
      final String childView = (String) name[1];
      final boolean isModifier = parentView != null && childView != null;
      // A parent is upgraded before anything else, so the parent's rows are complete when its own
      // upgradeParent copies them.
      if (parentView != null) { // is modifier-view
        newUpgrade(parentView, ud);
      } else {
        if (childView != null) {
          final String msg = ("*** Parent-View == null and Child-View != null in XCNF-View: "
              + viewName);
          throw new Exception(msg);
        }
        // A plain view is rebuilt from its own query before any derived view takes its rows over.
        normalUpgrade(viewName);
        if (isParent(viewName)) {
          if (isModifier) {
            final String msg = "*** Modifier-View is Parent-View: " + viewName;
            throw new Exception(msg);
          }
          upgradeParent(viewName);
        }
      }
    } finally {
      // Runs also when the upgrade fails, so a failed view counts as done and is not tried again
      // with the same UpgradeDesc.
      ud.postTable.put(viewName, Boolean.TRUE);
      ud.preTable.remove(viewName);
    }
  }

  /**
   * Counts the views naming this one as parent; a null count from selectOptionalValue is taken as
   * not a parent.
   */
  private boolean isParent(final String viewName) throws Exception {
    final String sql = "select count(*) from XCNF_VIEW where PARENT_VIEW=?";
    final Integer result = SqlExecutor.selectOptionalValue(context.getDataSource(),
        "select count(*) from XCNF_VIEW where PARENT_VIEW=?", Integer.class,
        new Object[] { viewName });
    return result != null && result > 0;
  }

  /**
   * Each selected row is a modifier view that names both this parent and a child view.
   */
  private void upgradeParent(final String parentView) throws Exception {
    final String sql = "select VIEW_NAME,CHILD_VIEW from XCNF_VIEW where PARENT_VIEW='" + quote(parentView)
        + "' and CHILD_VIEW is not null";
    final Object[] m = SqlExecutor.selectModel(context, sql, 2);
    for (final Object element : m) {
      Object[] name = (Object[]) element;
      final String modifierView = (String) name[0];
      final String childView = (String) name[1];
      // The modifier's new rows are blanked (init true) so that by default it overrides nothing;
      // the child's rows keep their values because childUpgrade overwrites them from the parent
      // anyway.
      structUpgrade(parentView, modifierView, true);
      structUpgrade(parentView, childView, false);
      childUpgrade(parentView, modifierView, childView);
    }
  }

  /**
   * Merges the eight description tables in turn, pairing each parent-side table with its
   * modifier-side table, the column holding the view name and the key columns used to sort rows
   * into matching order.
   */
  private void childUpgrade(final String parentView, final String modifierView,
      final String childView) throws Exception {
    String[] orderColumn;
    orderColumn = new String[0];
    // XViewFrame has one row per view, so no extra sort column is needed.
    childUpgrade("XViewFrame", "XCNF_MOD_VIEW", "VIEW_NAME", parentView, modifierView, childView,
        orderColumn);
    orderColumn = new String[1];
    orderColumn[0] = "PROFILE_NR";
    childUpgrade("XCNF_VIEW_CAP", "XCNF_MOD_VIEW_CAP", "VIEW_NAME", parentView, modifierView,
        childView, orderColumn);
    orderColumn = new String[1];
    orderColumn[0] = "COLUMN_NAME";
    childUpgrade("XCNF_COLUMN", "XCNF_MOD_COLUMN", "VIEW_NAME", parentView, modifierView,
        childView, orderColumn);
    orderColumn = new String[2];
    orderColumn[0] = "COLUMN_NAME";
    orderColumn[1] = "PROFILE_NR";
    childUpgrade("XCNF_COLUMN_CAP", "XCNF_MOD_COLUMN_CAP", "VIEW_NAME", parentView, modifierView,
        childView, orderColumn);
    orderColumn = new String[1];
    orderColumn[0] = "LINK_NAME";
    childUpgrade("XCNF_LINK", "XCNF_MOD_LINK", "MASTER_VIEW", parentView, modifierView, childView,
        orderColumn);
    orderColumn = new String[2];
    orderColumn[0] = "LINK_NAME";
    orderColumn[1] = "DETAIL_COLUMN";
    childUpgrade("XCNF_LINK_COLUMN", "XCNF_MOD_LINK_COLUMN", "MASTER_VIEW", parentView,
        modifierView, childView, orderColumn);
    orderColumn = new String[1];
    orderColumn[0] = "MASK_PANE";
    childUpgrade("XCNF_TAB", "XCNF_MOD_TAB", "VIEW_NAME", parentView, modifierView, childView,
        orderColumn);
    orderColumn = new String[1];
    orderColumn[0] = "CRITERIA_NAME";
    childUpgrade("XCNF_SELECT", "XCNF_MOD_SELECT", "VIEW_NAME", parentView, modifierView,
        childView, orderColumn);
  }

  /**
   * Copies parent values into the child and overlays the modifier's non-null values, row by row;
   * the modifier's row i is matched with the parent's row myParentRow+i and the child's row
   * myChildRow+i, so the three blocks must be sorted alike and equally long.
   */
  private void childUpgrade(final String metaView, final String modView,
      final String viewNameColumn, final String parentName, final String modifierName,
      final String childName, final String[] orderColumn) throws Exception {
    final boolean isViewFrame = metaView.equals("XViewFrame");
    final IViewModel m = loadDescModel(metaView, modView, viewNameColumn, parentName, modifierName,
        childName, orderColumn);
    // Column index k is used on both m and myModModel, so the meta view and its modifier view must
    // list their columns in the same order.
    final int columns = myModModel.getColumnCount();
    final int rows = myModModel.getRowCount();
    // Example: parent rows start at 0, child rows at 3, so modifier row 1 merges parent row 1 into
    // child row 4.
    for (int i = 0; i < rows; i++) {
      final int parentRow = myParentRow + i;
      final int childRow = myChildRow + i;
      for (int k = 0; k < columns; k++) {
        final AbstractColumnDesc cd = myModModel.getColumnDesc(k);
        // The view name column identifies the row and must keep the child's name.
        if (cd.columnName.equals(viewNameColumn)) {
          continue;
        }
        // Only columns whose editable code is 2 are merged; all others keep the child's own value.
        if (cd.editable != 2) {
          continue;
        }
        if (isViewFrame && cd.columnName.equals("PARENT_VIEW")) {
          continue;
        }
        if (isViewFrame && cd.columnName.equals("CHILD_VIEW")) {
          continue;
        }
        Object value;
        // The parent value is written first, so any case below that skips keeps the parent's value
        // in the child.
        value = m.getValueAt(parentRow, k);
        m.setValueAt(value, childRow, k);
        value = myModModel.getValueAt(i, k);
        // Modifier value 0 forces false and 1 forces true; null is treated as 2, which, like any
        // other number, keeps the parent's value. Example: parent true, modifier 0, child false.
        if (cd instanceof ColumnDescKeyListBoolean) {
          if (value == null) {
            value = 2;
          }
          final int v = ((Integer) value).intValue();
          if (v == 0) {
            m.setValueAt(Boolean.FALSE, childRow, k);
          } else if (v == 1) {
            m.setValueAt(Boolean.TRUE, childRow, k);
          }
          continue;
        }
        if (cd instanceof ColumnDescString) {
          if (value == null) {
            continue;
          }
          // "<default>" and the filler numbers below mean "reset to null" in the child, overriding
          // the parent's value; null leaves the parent's value in place, any other value is set.
          if (value.equals("<default>")) {
            m.setValueAt(null, childRow, k);
            continue;
          }
        } else if (cd instanceof ColumnDescInteger) {
          final int filler = 99990999;
          if (value == null) {
            continue;
          }
          if (((Integer) value).intValue() == filler) {
            m.setValueAt(null, childRow, k);
            continue;
          }
        } else if (cd instanceof ColumnDescLong) {
          final long filler = 9999999909999999L;
          if (value == null) {
            continue;
          }
          if (((Long) value).longValue() == filler) {
            m.setValueAt(null, childRow, k);
            continue;
          }
        }
        // Types other than the three above end here: null keeps the parent's value, anything else
        // replaces it.
        if (value == null) {
          continue;
        }

        m.setValueAt(value, childRow, k);
      }
    }
    // Saved once after every row and column is merged.
    m.save(true);
  }

  /**
   * Aligns the dependant view's rows in nine description tables with the parent's rows; key and
   * table rows are copied whole, so init applies only to the others.
   */
  private void structUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    accessUpgrade(parentView, dependantView, init);
    keyUpgrade(parentView, dependantView);
    tableUpgrade(parentView, dependantView);
    columnUpgrade(parentView, dependantView, init);
    columnCapUpgrade(parentView, dependantView, init);
    linkUpgrade(parentView, dependantView, init);
    linkColumnUpgrade(parentView, dependantView, init);
    maskUpgrade(parentView, dependantView, init);
    criteriaUpgrade(parentView, dependantView, init);
  }

  /**
   * Aligns the dependant's profile rows with the parent's XCNF_VIEW_CAP rows by handing the model,
   * its key columns and a key query to ModelUpgrader, then optionally blanks the rows it added.
   */
  private void accessUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_VIEW_CAP";
    String whereTerm = "VIEW_NAME = '" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_VIEW_CAP",
        whereTerm);
    final String[] pk = new String[2];
    pk[0] = "VIEW_NAME";
    pk[1] = "PROFILE_NR";
    // The dependant's name is selected as a literal VIEW_NAME, so the query's keys are in the same
    // form as the rows already in m.
    final String query = "select '" + quote(dependantView) + "' as VIEW_NAME,PROFILE_NR from XCNF_VIEW_CAP where VIEW_NAME='"
        + quote(parentView) + "'";
    // The same pattern follows in the other *Upgrade methods, each with its own table and key
    // columns.
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Clears every non-key column of rows that are new in the model, setting key-list boolean
   * columns to 2 and all others to null; in childUpgrade, 2 and null both mean keep the parent's
   * value.
   */
  private void initModel(final IViewModel m) {
    final int rows = m.getRowCount();
    final int columns = m.getColumnCount();
    int[] key = m.getKeyIndizes();
    if (key == null) {
      key = new int[0];
    }
    // These two views keep one more identifying column, TABLE_SYN or MASK_PANE, besides their key
    // columns; the key array is copied one slot longer to hold it.
    if (m.getViewDesc().viewName.equals("XCNF_KEY")) {
      int[] old = key;
      key = new int[old.length + 1];
      for (int i = 0; i < old.length; i++) {
        key[i] = old[i];
      }
      key[key.length - 1] = m.findColumn("TABLE_SYN");
    } else if (m.getViewDesc().viewName.equals("XCNF_MOD_TAB")) {
      int[] old = key;
      key = new int[old.length + 1];
      for (int i = 0; i < old.length; i++) {
        key[i] = old[i];
      }
      key[key.length - 1] = m.findColumn("MASK_PANE");
    }
    // Rows loaded from the database are left untouched; only rows added by ModelUpgrader are
    // blanked.
    for (int i = 0; i < rows; i++) {
      if (!m.isNew(i)) {
        continue;
      }
      for (int k = 0; k < columns; k++) {
        boolean cont = false;
        for (final int element : key) {if (k == element) {
          cont = true;
          break;
        }
        }
        if (cont) {
          continue;
        }
        // The boolean columns take the number 2 instead of null, the value childUpgrade reads as
        // not set.
        if (m.getColumnDesc(k) instanceof ColumnDescKeyListBoolean) {
          m.setValueAt(2, i, k);
        } else {
          m.setValueAt(null, i, k);
        }
      }
    }
  }

  /**
   * Copies the parent's XCNF_KEY rows into the dependant's rows through ModelUpgrader, with both
   * index maps leaving VIEW_NAME out; only dstModel is saved, so the renamed source rows stay in
   * memory.
   */
  private void keyUpgrade(final String parentView, final String dependantView) throws Exception {
    final String viewName = "XCNF_KEY";
    String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel dstModel = ViewModelGenerators.generateViewModel(context, "XCNF_KEY",
        whereTerm);
    whereTerm = "VIEW_NAME='" + quote(parentView) + "'";
    final IViewModel srcModel = ViewModelGenerators.generateViewModel(context, "XCNF_KEY",
        whereTerm);
    // The column index is taken from srcModel and used for dstModel as well; both come from the
    // same view XCNF_KEY, so their layouts match.
    final int viewNameIndex = srcModel.findColumn("VIEW_NAME");
    final int rows = srcModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      srcModel.setValueAt(dependantView, i, viewNameIndex);
    }
    // Identity maps except for the view name column; e.g. with VIEW_NAME at column 0 and three
    // columns, both maps are {-1, 1, 2}.
    final int[] dstIndex = new int[dstModel.getColumnCount()];
    final int[] srcIndex = new int[dstIndex.length];
    for (int k = 0; k < dstIndex.length; k++) {
      if (k == viewNameIndex) {
        dstIndex[k] = -1;
        srcIndex[k] = -1;
      } else {
        dstIndex[k] = k;
        srcIndex[k] = k;
      }
    }
    // The copied rows already carry the dependant's name, set in the loop above.
    new ModelUpgrader().upgrade(dstModel, srcModel, dstIndex, srcIndex);
    dstModel.save(false);
  }

  /**
   * Same as keyUpgrade, applied to the XCNF_TABLE rows.
   */
  private void tableUpgrade(final String parentView, final String dependantView) throws Exception {
    final String viewName = "XCNF_TABLE";
    String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel dstModel = ViewModelGenerators.generateViewModel(context, "XCNF_TABLE",
        whereTerm);
    whereTerm = "VIEW_NAME='" + quote(parentView) + "'";
    final IViewModel srcModel = ViewModelGenerators.generateViewModel(context, "XCNF_TABLE",
        whereTerm);
    final int viewNameIndex = srcModel.findColumn("VIEW_NAME");
    final int rows = srcModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      srcModel.setValueAt(dependantView, i, viewNameIndex);
    }
    final int[] dstIndex = new int[dstModel.getColumnCount()];
    final int[] srcIndex = new int[dstIndex.length];
    for (int k = 0; k < dstIndex.length; k++) {
      if (k == viewNameIndex) {
        dstIndex[k] = -1;
        srcIndex[k] = -1;
      } else {
        dstIndex[k] = k;
        srcIndex[k] = k;
      }
    }
    new ModelUpgrader().upgrade(dstModel, srcModel, dstIndex, srcIndex);
    dstModel.save(false);
  }

  /**
   * Aligns the dependant's modifier column rows with the parent's XCNF_COLUMN rows, keyed by view
   * and column name.
   */
  private void columnUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_COLUMN";
    final String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_COLUMN",
        whereTerm);
    final String[] pk = new String[2];
    pk[0] = "VIEW_NAME";
    pk[1] = "COLUMN_NAME";
    // Selects one key row per parent column, renamed to the dependant view.
    final String query = "select '" + quote(dependantView)
        + "' as VIEW_NAME,COLUMN_NAME from XCNF_COLUMN where VIEW_NAME='"
        + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Same pattern for column capabilities, keyed by view, column and profile number.
   */
  private void columnCapUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_COLUMN_CAP";
    final String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_COLUMN_CAP",
        whereTerm);
    final String[] pk = new String[3];
    pk[0] = "VIEW_NAME";
    pk[1] = "COLUMN_NAME";
    pk[2] = "PROFILE_NR";
    final String query = "select '" + quote(dependantView)
        + "' as VIEW_NAME,COLUMN_NAME,PROFILE_NR from XCNF_COLUMN_CAP where VIEW_NAME='" + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Same pattern for links, with MASTER_VIEW holding the view name instead of VIEW_NAME.
   */
  private void linkUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_LINK";
    final String whereTerm = "MASTER_VIEW='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_LINK",
        whereTerm);
    final String[] pk = new String[2];
    pk[0] = "MASTER_VIEW";
    pk[1] = "LINK_NAME";
    final String query = "select '" + quote(dependantView)
        + "' as MASTER_VIEW,LINK_NAME from XCNF_LINK where MASTER_VIEW='"
        + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Same pattern for link columns, keyed by master view, link name and detail column.
   */
  private void linkColumnUpgrade(final String parentView, final String dependantView, final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_LINK_COLUMN";
    final String whereTerm = "MASTER_VIEW='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_LINK_COLUMN", whereTerm);
    final String[] pk = new String[3];
    pk[0] = "MASTER_VIEW";
    pk[1] = "LINK_NAME";
    pk[2] = "DETAIL_COLUMN";
    final String query = "select '" + quote(dependantView) + "' as MASTER_VIEW,LINK_NAME,DETAIL_COLUMN from XCNF_LINK_COLUMN where MASTER_VIEW='"
        + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Same pattern for mask panes; initModel keeps MASK_PANE on new rows in this view.
   */
  private void maskUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_TAB";
    final String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_TAB", whereTerm);
    final String[] pk = new String[2];
    pk[0] = "VIEW_NAME";
    pk[1] = "MASK_PANE";
    final String query = "select '" + quote(dependantView)
        + "' as VIEW_NAME,MASK_PANE from XCNF_TAB where VIEW_NAME='"
        + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Same pattern for selection criteria, keyed by view and criteria name.
   */
  private void criteriaUpgrade(final String parentView, final String dependantView,
      final boolean init) throws Exception {
    final String viewName = "XCNF_MOD_SELECT";
    final String whereTerm = "VIEW_NAME='" + quote(dependantView) + "'";
    final IViewModel m = ViewModelGenerators.generateViewModel(context, "XCNF_MOD_SELECT",
        whereTerm);
    final String[] pk = new String[2];
    pk[0] = "VIEW_NAME";
    pk[1] = "CRITERIA_NAME";
    final String query = "select '" + quote(dependantView)
        + "' as VIEW_NAME,CRITERIA_NAME from XCNF_SELECT where VIEW_NAME='"
        + quote(parentView) + "'";
    new ModelUpgrader().upgrade(m, pk, query);
    if (init) {
      initModel(m);
    }
    m.save(false);
  }

  /**
   * Rebuilds one plain view: loads its XViewFrame row, its key rows and the result metadata of its
   * query, then runs upgradeSystem, upgradeAccess and upgradeKeys inside the JDBC callback.
   */
  private void normalUpgrade(final String viewName) throws Exception {
    loadViewDesc(viewName);
    myViewName = viewName;
    logger.info("Normal upgrade of {} ...", myViewName);
    // Because the model is static, later instances skip this block and keep myKeyList null until
    // getDefaultType fetches it.
    if (myDefaultTypeModel == null) {
      try {
        // get default type model
        myDefaultTypeModel = ViewPanelGenerator.generator(context).viewName("XCNF_TYPE_DEFAULT")
            .andWhere("GUELTIG IS NOT NULL").generateViewModel();
        myKeyList = context.getInstance(KeyListManager.class).getKeylist("XSL_TTYPES");
      } catch (final Exception e) {
        throw new Exception("can't generate/get view model/key list", e);
      }
    }
    // get tables of this view
    try {
      // Ordered by TABLE_SYN so that upgradeSystem meets all key rows of one table in a run and
      // inserts one XCNF_TABLE row per run.
      myKeyModel = ViewModelGenerator.generator(context).viewName("XCNF_KEY")
          .andWhere("VIEW_NAME='" + quote(myViewName) + "'").addOrderBy("TABLE_SYN").generateViewModel();
    } catch (final Exception e) {
      throw new Exception("can't create key model", e);
    }
    // buildQuery appends "where 1=0", so the query returns no rows and only its metadata is used.
    final String query = buildQuery(myViewModel, myRow);
    try {
      // The order inside the callback matters: parsing fills myTables and myColumns, upgradeSystem
      // sets the key indexes and saves the key rows that upgradeAccess and upgradeKeys use
      // afterwards.
      new JdbcTemplate(context.getDataSource()).query(query, new ResultSetExtractor<Void>() {
        @Override
        public Void extractData(final ResultSet rs) throws SQLException, DataAccessException {
          final ResultSetMetaData rsMetaData = rs.getMetaData();
          final String[] columns = buildColumnArray(rsMetaData);
          try {
            final SqlParser p = new SqlParser(query, rsMetaData);
            p.parse();
            p.resolve();
            myTables = p.getTables();
            myColumns = p.getColumns();
            // When parsing fails, the upgrade of this view is aborted.
            updateContainsWhere(!Strings.isNullOrEmpty(myWhereClause));
          } catch (final LexException exc) {
            // extractData may only throw SQLException or DataAccessException, so the parser error
            // is wrapped; JdbcTemplate turns it into a DataAccessException, caught below.
            throw new SQLException("can't parse view query", exc);
          }

          upgradeSystem(columns);

          upgradeAccess(columns);

          upgradeKeys(myRow);

          return null;
        }
      });
    } catch (final DataAccessException e) {
      // Every failure from the callback, including the parser error above, reaches the caller as
      // an SQLException.
      throw new SQLException("can't execute view query", e);
    }
  }

  /**
   * Creates the XViewFrame model once per instance and refreshes it to the rows of the given view.
   */
  private void loadViewDesc(final String viewName) {
    if (myViewModel == null) {
      myViewModel = ViewModelGenerators.generateViewModel(context, "XViewFrame", true);
    }
    try {
      // Row 0 is assumed to be the view just refreshed; if the refresh fails the upgrade is
      // aborted.
      myViewModel.refresh("view_name='" + quote(viewName) + "'");
      // The refresh filters on one view name, so the view is expected at row 0.
      myRow = 0;
    } catch (final Exception exc) {
      throw new IllegalStateException("can't refresh", exc);
    }
  }

  /**
   * Loads the parent and child rows of metaView into one model and the modifier's rows of modView
   * into myModModel, sorts both, and records where the parent's and child's blocks start.
   */
  private IViewModel loadDescModel(final String metaView, final String modView, final String viewNameColumn, final String parentName, final String modifierName, final String childName, final String[] orderColumn) {
    IViewModel result;

    // Both models come from the myModels cache and are only refreshed here, so the returned model
    // is shared by later calls with the same metaView.
    result = myModels.get(metaView);
    if (result == null) {
      result = ViewModelGenerators.generateViewModel(context, metaView, true);
      myModels.put(metaView, result);
    }
    myModModel = myModels.get(modView);
    if (myModModel == null) {
      myModModel = ViewModelGenerators.generateViewModel(context, modView, true);
      myModels.put(modView, myModModel);
    }
    try {
      // The parent and child names in an IN list, e.g. ('P','C').
      final String set = "('" + quote(parentName) + "','" + quote(childName) + "')";
      result.refresh(viewNameColumn + " in " + set);
      myModModel.refresh(viewNameColumn + "='" + quote(modifierName) + "'");
      // Each order column is sorted in turn and the view name column last, so rows end grouped by
      // view name; the earlier sorts set the order inside a group only if sort keeps equal rows in
      // their order.
      for (final String element : orderColumn) {
        result.sort(result.findColumn(element), true);
        myModModel.sort(result.findColumn(element), true);
      }
      final int viewNameIndex = result.findColumn(viewNameColumn);
      result.sort(viewNameIndex, true);
      myModModel.sort(viewNameIndex, true);
      // Example: sorted names A, A, B, B with parent A and child B give myParentRow 0 and
      // myChildRow 2; with no child rows myChildRow stays 4.
      final int rows = result.getRowCount();
      myParentRow = myChildRow = rows;
      for (int i = 0; i < rows; i++) {
        final String name = (String) result.getValueAt(i, viewNameIndex);
        // The row-count check keeps only the first matching row of each name.
        if (myParentRow == rows && name.equals(parentName)) {
          myParentRow = i;
        }
        if (myChildRow == rows && name.equals(childName)) {
          myChildRow = i;
        }
      }
    } catch (final Exception exc) {
      throw new IllegalStateException("can't refresh", exc);
    }
    return result;
  }

  /**
   * Sets CONTAINS_WHERE both in the in-memory view row and directly in XCNF_VIEW.
   */
  void updateContainsWhere(final boolean containsWhere) throws SQLException {
    final int index = myViewModel.findColumn("CONTAINS_WHERE");
    // The model takes the boolean while the table gets 'x' or null, as below.
    myViewModel.setValueAt(containsWhere, myRow, index);
    // The flag is stored in the database as 'x' or null, not as a boolean; the value is handed
    // over as a string parameter, so without SQL quotes.
    final String value = containsWhere ? "x" : null;
    final String sql = "update XCNF_VIEW set CONTAINS_WHERE=? where VIEW_NAME=?";
    try {
      SqlExecutor.executeCmd(context, "update XCNF_VIEW set CONTAINS_WHERE=? where VIEW_NAME=?", value, myViewName);
    } catch (final SQLException e) {
      throw new SQLException("can't update containsWhere", e);
    }
  }

  /**
   * Returns the result column names in query order; the names key the attribute rows, so a
   * duplicate, e.g. two columns both named ID, raises an exception.
   */
  static String[] buildColumnArray(final ResultSetMetaData meta) throws SQLException {
    final int count = meta.getColumnCount();
    final String[] columns = new String[count];
    final Set<String> ht = new TreeSet<String>();
    for (int i = 0; i < count; i++) {
      final String columnName = meta.getColumnName(i + 1);
      // ResultSetMetaData counts columns from 1, hence i + 1 above while the array counts from 0.
      if (ht.contains(columnName)) {
        throw new SQLException("non-unique column: " + columnName);
      }
      ht.add(columnName);
      columns[i] = columnName;
    }
    return columns;
  }

  /**
   * Rebuilds the view's XCNF_TABLE rows from its key rows, completes the key rows from the parsed
   * query, then syncs the XCNF_COLUMN rows with the query's columns and fills in their SQL,
   * database and default type data.
   */
  void upgradeSystem(final String[] columns) throws SQLException {
    // refresh table model
    IViewModel tableModel;
    try {
      tableModel = ViewModelGenerator.generator(context).viewName("XCNF_TABLE")
          .andWhere("VIEW_NAME='" + quote(myViewName) + "'").generateViewModel();
    } catch (final Exception e) {
      throw new SQLException("can't create table model", e);
    }
    // delete all old tables
    int rows = tableModel.getRowCount();
    // Deleting from the last row backwards keeps the indexes of the rows not yet deleted valid.
    for (int i = rows - 1; i >= 0; i--) {
      tableModel.deleteRow(i);
    }
    // build new table model for this view
    String tableSyn = "";
    // Stored in fields because isTableWriteable and upgradeAccess use them after this method.
    myKeyTableSynIndex = myKeyModel.findColumn("TABLE_SYN");
    myKeyWriteKeyIndex = myKeyModel.findColumn("WRITE_KEY");
    final int keyColumnSynIndex = myKeyModel.findColumn("COLUMN_SYN");
    final int keyDbColumnIndex = myKeyModel.findColumn("DB_COLUMN");
    final int keyRsIndexIndex = myKeyModel.findColumn("RS_INDEX");
    final int tableViewNameIndex = tableModel.findColumn("VIEW_NAME");
    final int tableTableSynIndex = tableModel.findColumn("TABLE_SYN");
    final int tableDbTableIndex = tableModel.findColumn("DB_TABLE");
    final int tableDbSchemaIndex = tableModel.findColumn("DB_SCHEMA");
    rows = myKeyModel.getRowCount();
    // A key row is completed from the parsed column of the same synonym: "*" as DB_COLUMN becomes
    // the real column and RS_INDEX gets its result-set index.
    for (int i = 0; i < rows; i++) {
      final String csyn;
      SqlColumnDesc cd;
      csyn = (String) myKeyModel.getValueAt(i, keyColumnSynIndex);
      cd = myColumns.get(csyn);
      if (cd != null) {
        final Object dbColumn = myKeyModel.getValueAt(i, keyDbColumnIndex);
        // "*" as DB_COLUMN stands for the column the parser resolved for this synonym.
        if ("*".equals(dbColumn)) {
          myKeyModel.setValueAt(cd.dbColumn, i, keyDbColumnIndex);
        }
        myKeyModel.setValueAt(cd.columnIndex, i, keyRsIndexIndex);
      } else {
        Global.err("can't find column syn " + csyn + " in query");
      }
      Object tsyn = myKeyModel.getValueAt(i, myKeyTableSynIndex);
      // "*" as TABLE_SYN takes the parsed column's table synonym; if the parser knows none, "*" is
      // written back unchanged.
      if ("*".equals(tsyn)) {
        if (cd != null && cd.tableSyn != null) {
          tsyn = cd.tableSyn;
        }
        myKeyModel.setValueAt(tsyn, i, myKeyTableSynIndex);
      }
      // A table row is inserted whenever the synonym differs from the previous key row's, e.g.
      // synonyms A, A, B give one row for A and one for B; tableSyn starts empty so the first key
      // row starts a table unless its synonym is empty.
      if (!tableSyn.equals(tsyn)) {
        final SqlTableDesc td = myTables.get(tsyn);
        if (td != null) {
          final int index = tableModel.insertRow();
          tableModel.setValueAt(myViewName, index, tableViewNameIndex);
          tableModel.setValueAt(tsyn, index, tableTableSynIndex);
          tableModel.setValueAt(td.dbTable, index, tableDbTableIndex);
          tableModel.setValueAt(td.schema, index, tableDbSchemaIndex);
        } else {
          Global.err("can't find table syn " + tsyn + "in query");
        }
        tableSyn = (String) tsyn;
      }
    }
    // Only parsed tables with a database table take part in setDbMeta.
    final ArrayList<SqlTableDesc> tables = new ArrayList<SqlTableDesc>();
    for (final SqlTableDesc td : myTables.values()) {
      if (td.dbTable != null) {
        tables.add(td);
      }
    }
    final SqlTableDesc[] tds = tables.toArray(new SqlTableDesc[tables.size()]);

    // Saved before the column rows are built, because later steps read the key rows.
    try {
      myKeyModel.save(true);
      tableModel.save(true);
    } catch (final Exception e) {
      throw new SQLException("can't save key model or table model", e);
    }

    // refresh system model of this view
    IViewModel systemModel;
    try {
      systemModel = ViewModelGenerator.generator(context).viewName("XCNF_COLUMN")
          .andWhere("VIEW_NAME='" + quote(myViewName) + "'").generateViewModel();
    } catch (final Exception e) {
      throw new SQLException("can't create system column model", e);
    }
    final int[] newAtt;
    try {
      // Passing a null profile leaves PROFILE_NR unset on the new column rows.
      newAtt = newAttributes(myViewName, (Integer) null, systemModel, columns);
    } catch (final Exception e) {
      throw new SQLException("exception in newAttributes", e);
    }

    // update this view's system model
    final int attributeIndex = systemModel.findColumn("COLUMN_NAME");
    final int dbColumnIndex = systemModel.findColumn("DB_COLUMN");
    final int tableSynIndex = systemModel.findColumn("TABLE_SYN");
    final int rsIndexIndex = systemModel.findColumn("RS_INDEX");
    final int sqlTypeIndex = systemModel.findColumn("SQL_TYPE");
    final int maskPaneIndex = systemModel.findColumn("MASK_PANE");
    final int selectPaneIndex = systemModel.findColumn("SELECT_PANE");
    final int noUpdateIndex = systemModel.findColumn("NO_UPDATE");
    rows = systemModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final String attributeName = (String) systemModel.getValueAt(i, attributeIndex);
      SqlColumnDesc cd;
      // The column's parsed description, keyed by the attribute name from the query.
      cd = myColumns.get(attributeName);
      if (cd != null) {
        // A parsed column without database column, e.g. a computed one, can get its table and
        // column from the "--@" spec; the values are written into the shared description, so
        // upgradeAccess sees them too.
        if (cd.dbColumn == null) {
          final String[] result = analyseDbSpec(attributeName);
          if (result != null) {
            cd.tableSyn = result[0];
            cd.dbColumn = result[1];
          }
        }
        boolean update = true;
        // NO_UPDATE is optional; when present and true, the stored DB_COLUMN and TABLE_SYN are
        // kept, while SQL_TYPE and RS_INDEX are still refreshed.
        if (noUpdateIndex != -1) {
          final Boolean noUpdate = (Boolean) systemModel.getValueAt(i, noUpdateIndex);
          update = !noUpdate.booleanValue();
        }
        if (update) {
          systemModel.setValueAt(cd.dbColumn, i, dbColumnIndex);
          systemModel.setValueAt(cd.tableSyn, i, tableSynIndex);
        }
        // The SQL type set here is what setDefaultTypes reads for new rows below.
        systemModel.setValueAt(cd.sqlType, i, sqlTypeIndex);
        systemModel.setValueAt(cd.columnIndex, i, rsIndexIndex);
      } else {
        Global.err("can't update " + attributeName);
      }
    }
    // Runs after TABLE_SYN and DB_COLUMN are set, since it matches columns by them.
    setDbMeta(tds, systemModel);

    // Only newly inserted rows get cleared panes and default types; setDefaultTypes reads the
    // size, precision and scale set by setDbMeta just before.
    for (final int element : newAtt) {
      final String attributeName;
      attributeName = (String) systemModel.getValueAt(element, attributeIndex);
      systemModel.setValueAt(null, element, maskPaneIndex);
      systemModel.setValueAt(null, element, selectPaneIndex);
      setDefaultTypes(systemModel, element, attributeName);
    }
    // Runs after setDbMeta, which sets NOT_NULL from the database.
    adjustNotNull(systemModel);
    try {
      systemModel.save(true);
    } catch (final Exception e) {
      throw new SQLException("can't save system model", e);
    }
  }

  /**
   * Clears NOT_NULL for columns whose table has no key row marked WRITE_KEY; e.g. a not-null
   * column of a read-only lookup table ends up not required.
   */
  private void adjustNotNull(final IViewModel systemModel) {
    final int cNotNullIndex = systemModel.findColumn("NOT_NULL");
    final int cTableSynIndex = systemModel.findColumn("TABLE_SYN");
    final int rows = systemModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final Boolean notNull = (Boolean) systemModel.getValueAt(i, cNotNullIndex);
      if (notNull) {
        final String tableSyn = (String) systemModel.getValueAt(i, cTableSynIndex);
        if (!isTableWriteable(tableSyn)) {
          systemModel.setValueAt(Boolean.FALSE, i, cNotNullIndex);
        }
      }
    }
  }

  /**
   * True when any key row with this table synonym has WRITE_KEY set; myKeyTableSynIndex must
   * already be set by upgradeSystem.
   */
  private boolean isTableWriteable(final String tableSyn) {
    final int rows = myKeyModel.getRowCount();
    for (int i = 0; i < rows; i++) {
      final String ts = (String) myKeyModel.getValueAt(i, myKeyTableSynIndex);
      if (ts.equals(tableSyn)) {
        final Boolean writeKey = (Boolean) myKeyModel.getValueAt(i, myKeyWriteKeyIndex);
        if (writeKey) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * For each parsed table, loads its column metadata through XDbMeta and copies length, precision,
   * scale and nullability into the system rows of that table synonym.
   */
  private void setDbMeta(final SqlTableDesc[] tds, final IViewModel systemModel) {
    for (final SqlTableDesc td : tds) {
      final String tableSyn = td.tableSyn;
      IViewModel metaModel;
      try {
        // getTableOwner sets myTableName as a side effect, and the next statement reads it, so the
        // call must come first; the "(+)" marks are Oracle outer-join syntax.
        final String tableOwner = getTableOwner(td.dbTable, td.schema);
        metaModel = ViewModelGenerator.generator(context).viewName("XDbMeta")
            .andWhere("DTC.TABLE_NAME(+)='" + quote(myTableName)
                + "' and DTC.OWNER(+)='" + quote(tableOwner) + "'")
            .generateViewModel();
      } catch (final Exception exc) {
        // A failure here returns from the whole method, so the remaining tables get no metadata
        // either.
        Global.err("can't create meta model", exc);
        return;
      }
      final int mColumnNameIndex = metaModel.findColumn("COLUMN_NAME");
      final int mDataLengthIndex = metaModel.findColumn("DATA_LENGTH");
      final int mDataPrecisionIndex = metaModel.findColumn("DATA_PRECISION");
      final int mDataScaleIndex = metaModel.findColumn("DATA_SCALE");
      final int mNullableIndex = metaModel.findColumn("NULLABLE");
      final int cTableSynIndex = systemModel.findColumn("TABLE_SYN");
      final int cDbColumnIndex = systemModel.findColumn("DB_COLUMN");
      final int cDataSizeIndex = systemModel.findColumn("DATA_SIZE");
      final int cDataPrecisionIndex = systemModel.findColumn("DATA_PRECISION");
      final int cDataScaleIndex = systemModel.findColumn("DATA_SCALE");
      final int cNotNullIndex = systemModel.findColumn("NOT_NULL");
      final int sRows = systemModel.getRowCount();
      for (int k = 0; k < sRows; k++) {
        final String cTableSyn = (String) systemModel.getValueAt(k, cTableSynIndex);
        if (cTableSyn == null) {
          continue;
        }
        if (cTableSyn.equals(tableSyn)) {
          final String dbColumn = (String) systemModel.getValueAt(k, cDbColumnIndex);
          if (dbColumn == null) {
            continue;
          }
          // The metadata row is found by the database column name; -1 means the database has no
          // such column.
          final int ind = metaModel.getRowByString(dbColumn, mColumnNameIndex);
          if (ind != -1) {
            final Integer dataLength;
            final Integer dataPrecision;
            final Integer dataScale;
            final String nullable;
            dataLength = (Integer) metaModel.getValueAt(ind, mDataLengthIndex);
            dataPrecision = (Integer) metaModel.getValueAt(ind, mDataPrecisionIndex);
            dataScale = (Integer) metaModel.getValueAt(ind, mDataScaleIndex);
            nullable = (String) metaModel.getValueAt(ind, mNullableIndex);
            // NOT_NULL is true unless NULLABLE is exactly "Y", e.g. "N" or null both give true.
            final Boolean notNullable = !"Y".equals(nullable);
            systemModel.setValueAt(dataLength, k, cDataSizeIndex);
            systemModel.setValueAt(dataPrecision, k, cDataPrecisionIndex);
            systemModel.setValueAt(dataScale, k, cDataScaleIndex);
            systemModel.setValueAt(notNullable, k, cNotNullIndex);
          } else {
            Global.err("can't get column " + dbColumn + " from db meta");
          }
        }
      }
    }
  }

  /**
   * Looks up the owner and the name of a table in XTableOwner, in the current database user's
   * schema or in the given schema, or in PUBLIC when none is given; the table name goes to
   * myTableName.
   */
  private String getTableOwner(final String tableName, String dbSchema) {
    // An empty schema is treated like no schema.
    if ((dbSchema != null) && (dbSchema.isEmpty())) {
      dbSchema = null;
    }
    String owner = "";
    // With no table name the owner is empty and myTableName keeps its previous value.
    if (tableName == null) {
      return owner;
    }
    // The database user's name is upper-cased to compare with the stored owner names.
    final String schema = context.getDbConnDesc().getDbUser().toUpperCase();
    final String pub = dbSchema != null ? dbSchema : "PUBLIC";
    final ViewModelGenerator vmg = ViewModelGenerator.generator(context).viewName("XTableOwner");
    vmg.where("X.NAME_OWNER in ('" + quote(schema) + "','" + quote(pub) + "')"
        + " and X.OBJECT_NAME='" + quote(tableName) + "'");
    try {
      final IViewModel m = vmg.generateViewModel();
      // Column 0 of the first match holds the owner, column 1 the table name; no match gives an
      // empty owner and an empty table name.
      if (m.getRowCount() > 0) {
        myTableName = (String) m.getValueAt(0, 1);
        owner = (String) m.getValueAt(0, 0);
      } else {
        myTableName = "";
      }
    } catch (final Exception exc) {
      Global.err("can't get table owner for " + tableName, exc);
    }
    return owner;
  }

  /**
   * For each selected access profile, syncs the view's XCNF_COLUMN_CAP rows with the query's
   * columns and sets default access flags on the rows it adds.
   */
  void upgradeAccess(final String[] columns) throws SQLException { // generate access columns
    IViewModel profileModel;
    try {
      // Only profiles of type 1 with profile number 0 are selected.
      profileModel = ViewModelGenerator.generator(context).viewName("XCNF_PROFILE").
          andWhere("TYPE=1").
          andWhere("PROFILE_NR=0").
          generateViewModel();
    } catch (final Exception e) {
      throw new SQLException("can't create access profile model", e);
    }
    int rowCount = profileModel.getRowCount();
    final int profileNrIndex = profileModel.findColumn("PROFILE_NR");

    // Rows that already existed keep their access flags; only rows newAttributes adds are set
    // below.
    for (int p = 0; p < rowCount; p++) {
      final Integer profileNr = (Integer) profileModel.getValueAt(p, profileNrIndex);

      IViewModel accessModel;
      try {
        accessModel = ViewModelGenerator.generator(context).viewName("XCNF_COLUMN_CAP")
            .andWhere("VIEW_NAME='" + quote(myViewName) + "'")
            .andWhere("PROFILE_NR=" + profileNr).generateViewModel();
      } catch (final Exception e) {
        throw new SQLException("can't create access column model", e);
      }
      // newAttributes also deletes rows of columns that left the query.
      final int newAtt[] = newAttributes(myViewName, profileNr, accessModel, columns);

      final int attributeIndex = accessModel.findColumn("COLUMN_NAME");
      final int selectableIndex = accessModel.findColumn("READABLE");
      final int viewableIndex = accessModel.findColumn("VIEWABLE");
      final int editableIndex = accessModel.findColumn("EDITABLE");
      final int writeableIndex = accessModel.findColumn("WRITEABLE");

      // A column with a database column is readable; every column is viewable.
      for (final int element : newAtt) {
        final String attributeName = (String) accessModel.getValueAt(element, attributeIndex);
        final SqlColumnDesc cd = myColumns.get(attributeName);
        if (cd != null) {
          final int trow = myKeyModel.getRowByString(cd.tableSyn, myKeyTableSynIndex);
          // A null database column means the column has no source column, so it cannot be read or
          // written.
          if (cd.dbColumn != null) { // InCaseOf: column select exception
            accessModel.setValueAt(Boolean.TRUE, element, selectableIndex);
            accessModel.setValueAt(Boolean.TRUE, element, viewableIndex);
          } else {
            accessModel.setValueAt(Boolean.FALSE, element, selectableIndex);
            accessModel.setValueAt(Boolean.TRUE, element, viewableIndex);
          }
          // Editable and writeable (2) only when the column has a database column and its table
          // synonym appears in the key rows; otherwise 0.
          if ((trow == -1) || (cd.dbColumn == null)) {
            accessModel.setValueAt(0, element, editableIndex);
            accessModel.setValueAt(0, element, writeableIndex);
          } else {
            accessModel.setValueAt(2, element, editableIndex);
            accessModel.setValueAt(2, element, writeableIndex);
          }
        } else {
          Global.err("can't update " + attributeName);
        }
      }
      try {
        accessModel.save(true);
      } catch (final Exception e) {
        throw new SQLException("can't save access model", e);
      }
    }
  }

  /**
   * Encodes the view's offline key layout as a space-separated string into the VIEW_KEYS column of
   * the view row.
   */
  void upgradeKeys(final int row) {
    final OfflineColumnManager ocm = new OfflineColumnManager();
    ocm.load(myViewName, context);
    final StringBuilder sb = new StringBuilder();
    addIndizes(sb, ocm.getIdKey());
    final OfflineAccessDesc[] ad = ocm.getAccessDesc();
    // Layout: id key indexes, number of access descriptions, then per description table synonym,
    // schema or "-", pk indexes and indexes; e.g. id key [0] and one table T without schema, pk
    // [0] and indexes [0, 2] give " 1 0 1 T - 1 0 2 0 2".
    sb.append(' ').append(ad.length);
    for (final OfflineAccessDesc element : ad) {
      sb.append(' ').append(element.tableSyn);
      sb.append(' ').append(element.dbSchema != null ? element.dbSchema : "-");
      addIndizes(sb, element.pkIndex);
      addIndizes(sb, element.index);
    }
    final IViewModel m = myViewModel;
    final int writeKeysIndex = m.findColumn("VIEW_KEYS");
    // Only the in-memory view row is changed here.
    m.setValueAt(sb.toString(), row, writeKeysIndex);
  }

  /**
   * Appends the count and then each index, each after a space; e.g. [3, 5] appends " 2 3 5".
   */
  private static void addIndizes(final StringBuilder sb, final int[] indizes) {
    sb.append(' ').append(indizes.length);
    for (final int indize : indizes) {
      sb.append(' ').append(indize);
    }
  }

  /**
   * Makes the model's rows match the column list: rows whose COLUMN_NAME is not in the list are
   * deleted, names without a row get a new row, and the indexes of the new rows are returned.
   */
  private int[] newAttributes(final String viewName, final Integer profile, final IViewModel model, final String[] columns) {
    final int newAttributeCount = columns.length;
    final boolean newAttributeExist[] = new boolean[newAttributeCount];
    final int profileIndex = model.findColumn("PROFILE_NR");
    final int viewNameIndex = model.findColumn("VIEW_NAME");
    final int attributeNameIndex = model.findColumn("COLUMN_NAME");
    // delete obsolete blocks
    final int oldAttributeCount = model.getRowCount();
    final boolean oldAttributeToKeep[] = new boolean[oldAttributeCount];
    for (int i = 0; i < oldAttributeCount; i++) {
      oldAttributeToKeep[i] = false;
    }
    // A name found in the model marks its row as kept; getRowByString returns only the first row
    // of that name.
    for (int i = 0; i < newAttributeCount; i++) {
      final String attributeName = columns[i];
      final int row = model.getRowByString(attributeName, attributeNameIndex);
      if (row != -1) {
        newAttributeExist[i] = true;
        oldAttributeToKeep[row] = true;
      } else {
        newAttributeExist[i] = false;
      }

    }
    // Deleting from the end keeps the indexes of earlier rows valid.
    for (int i = oldAttributeCount - 1; i >= 0; i--) {
      if (!oldAttributeToKeep[i]) {
        model.deleteRow(i);
      }
    }
    // Column names are unique, as buildColumnArray checks, so this equals the number of rows
    // inserted below; e.g. rows A, B and columns B, C leave one row and one insert.
    int newCount = newAttributeCount - model.getRowCount();
    if (newCount < 0) {
      newCount = 0;
    }
    // add new blocks
    final int[] result = new int[newCount];
    int index = 0;
    // Each name still without a row gets a new row with the view name, the column name and, when
    // given, the profile number.
    for (int i = 0; i < newAttributeCount; i++) {
      final String attributeName = columns[i];
      final int row = model.getRowByString(attributeName, attributeNameIndex);
      if (row == -1) {
        result[index] = model.insertRow();
        if (profile != null) {
          model.setValueAt(profile, result[index], profileIndex);
        }
        model.setValueAt(viewName, result[index], viewNameIndex);
        model.setValueAt(attributeName, result[index], attributeNameIndex);
        index++;
      }
    }
    return result;
  }

  /**
   * Picks a DATA_TYPE for a new column row from its SQL type, a template match in the default type
   * model or both, then hands it to setType.
   */
  private void setDefaultTypes(final IViewModel model, final int row, final String columnName) {
    myDataSizeIndex = model.findColumn("DATA_SIZE");
    myDataPrecisionIndex = model.findColumn("DATA_PRECISION");
    myDataScaleIndex = model.findColumn("DATA_SCALE");
    myDataTypeIndex = model.findColumn("DATA_TYPE");
    final int sqlTypeIndex = model.findColumn("SQL_TYPE");
    // SQL_TYPE was set by upgradeSystem from the parsed column; null means the query gave no type.
    final Integer sqlType = (Integer) model.getValueAt(row, sqlTypeIndex);
    String value = null;
    if (sqlType == null) {
      setType(model, row, value);
      return;
    }
    // Called before the switch also for its side effect of setting INIT_PARAMS.
    value = getDefaultType(model, row, columnName);
    // The SQL type wins for most types; a template match is kept only for CHAR and for types not
    // listed, e.g. BIGINT is always Long, while CHAR without a template becomes Boolean.
    switch (sqlType.intValue()) {
    case Types.BIGINT:
      value = "Long";
      break;
    case Types.CHAR:
      if (value == null) {
        value = "Boolean";
      }
      break;
    case Types.NUMERIC:
    case Types.DECIMAL:
      value = "Number";
      break;
    case Types.INTEGER:
      value = "Integer";
      break;
    case Types.VARCHAR:
      value = "String";
      break;
    case Types.BOOLEAN:
      value = "Boolean";
      break;
    case Types.DATE:
    case Types.TIMESTAMP:
      value = "Date";
      break;
    default:
      if (value == null) {
        value = "String";
      }
    }
    setType(model, row, value);
  }

  /**
   * Matches the column name against each default type row by kind 1 to 4, as noted below, and
   * returns the value of the matching row that comes first in the model; kind 4 only sets
   * INIT_PARAMS.
   */
  private String getDefaultType(final IViewModel model, final int row, final String columnName) {
    String result = null;
    final int initParamsIndex = model.findColumn("INIT_PARAMS");
    final int templateIndex = myDefaultTypeModel.findColumn("TEMPLATE_STRING");
    final int knzIndex = myDefaultTypeModel.findColumn("DEFAULT_KNZ");
    final int valueIndex = myDefaultTypeModel.findColumn("DEFAULT_VALUE");
    final int rows = myDefaultTypeModel.getRowCount();
    // The loop runs from the last row to the first and later matches overwrite, so the first row
    // wins; e.g. prefix "ID_" giving Integer in row 0 and suffix "_FLAG" giving Boolean in row 1
    // give Integer for ID_FLAG.
    for (int i = rows - 1; i >= 0; i--) {
      final String template = (String) myDefaultTypeModel.getValueAt(i, templateIndex);
      final Integer iknz = (Integer) myDefaultTypeModel.getValueAt(i, knzIndex);
      // A row without a kind ends the search and returns whatever matched so far.
      if (iknz == null) {
        Global.err("can't resolve null key");
        return result;
      }
      // Needed when the static default model was loaded by another instance and normalUpgrade
      // skipped fetching the key list.
      if (myKeyList == null) {
        try {
          myKeyList = context.getInstance(KeyListManager.class).getKeylist("XSL_TTYPES");
        } catch (final Exception exc) {
          Global.err("can't get keylist XSL_TTYPES", exc);
          return result;
        }
      }
      final int knz = iknz.intValue();
      final String value = (String) myDefaultTypeModel.getValueAt(i, valueIndex);
      // 1: exact name, 2: prefix, 3: suffix, 4: init params for exact name
      switch (knz) {
      case 1: {
        if (columnName.equals(template)) {
          result = value;
        }
        break;
      }
      case 2: {
        if (columnName.startsWith(template)) {
          result = value;
        }
        break;
      }
      case 3: {
        if (columnName.endsWith(template)) {
          result = value;
        }
        break;
      }
      case 4: {
        if (columnName.equals(template)) {
          model.setValueAt(value, row, initParamsIndex);
        }
        break;
      }
      }
    }
    return result;
  }

  private void setType(final IViewModel model, final int row, final String type) {
    // A null type, from a column without SQL type, leaves DATA_TYPE empty. Numbers with a scale
    // or no precision become Double. Precision 1 becomes Boolean, 2 to 8 Integer and above 8 Long;
    // for example NUMBER(10) becomes Long.
    if ("Number".equals(type)) {
      final Integer prec = (Integer) model.getValueAt(row, myDataPrecisionIndex);
      final Integer scale = (Integer) model.getValueAt(row, myDataScaleIndex);
      // A nonzero scale makes the number Double even with a precision, e.g. NUMBER(10,2).
      if (prec == null || scale != null && scale.intValue() != 0) {
        model.setValueAt("Double", row, myDataTypeIndex);
      } else if (prec.intValue() <= 8) {
        if (prec.intValue() == 1) {
          model.setValueAt("Boolean", row, myDataTypeIndex);
        } else {
          model.setValueAt("Integer", row, myDataTypeIndex);
        }
      } else {
        model.setValueAt("Long", row, myDataTypeIndex);
      }
    } else if ("String".equals(type)) {
      // A string column of size 1 becomes Boolean, e.g. VARCHAR(1); without a size it stays
      // String.
      final Integer dataSize = (Integer) model.getValueAt(row, myDataSizeIndex);
      if (dataSize != null) {
        if (dataSize.intValue() == 1) {
          model.setValueAt("Boolean", row, myDataTypeIndex);
        } else {
          model.setValueAt(type, row, myDataTypeIndex);
        }
      } else {
        model.setValueAt(type, row, myDataTypeIndex);
      }
    } else {
      model.setValueAt(type, row, myDataTypeIndex);
    }
  }

  /**
   * Reads the view query from VQ1, splits off an optional "--@" spec line into myDbSpec, and
   * rebuilds the query with the original select and from parts and "where 1=0"; the original where
   * part goes to myWhereClause.
   */
  private String buildQuery(final IViewModel model, final int row) {
    // Get query; an optional leading "--@" line holds the db spec
    final int queryIndex = model.findColumn("VQ1");
    String queryS = (String) model.getValueAt(row, queryIndex);
    // The spec line must end with a newline; e.g. "--@TOTAL T.AMOUNT\nselect ..." gives the spec
    // "TOTAL T.AMOUNT" and the query "select ...".
    if (queryS.startsWith("--@")) {
      final int pos = queryS.indexOf('\n');
      myDbSpec = queryS.substring(3, pos);
      queryS = queryS.substring(pos + 1);
    } else {
      myDbSpec = null;
    }
    final SqlSplitter sqlSplitter = new SqlSplitter();
    // The check ignores case, so "SELECT a from t" is used as is, while "a from t" becomes "select
    // a from t".
    if (queryS.regionMatches(true, 0, "select", 0, "select".length())) {
      sqlSplitter.parseSql(queryS);
    } else {
      sqlSplitter.parseSql("select " + queryS);
    }

    // The where part is left out of the test query and kept only in myWhereClause, which decides
    // CONTAINS_WHERE.
    String result = sqlSplitter.getSelect(true) + "\n"
        + "from " + sqlSplitter.getFrom(false) + " where 1=0";
    myWhereClause = sqlSplitter.getWhere(false);
    // If property replacement fails, the warning is logged and the query is used without
    // replacement.
    try {
      result = PropertyUtilities.replaceProperties(result,
          model.getViewContext().getInstance(XCNFProperties.class));
    } catch (final ParseException ignored) {
    	logger.warn("ignored Exception", ignored);
    }
    return result;
  }

  /**
   * Reads the spec as pairs of a column name and a database column, optionally prefixed by a table
   * synonym and a dot; returns the shared myResult or null when the name is not there.
   */
  private String[] analyseDbSpec(final String columnName) {
    if (myDbSpec == null) {
      return null;
    }
    final StringTokenizer st = new StringTokenizer(myDbSpec);
    // Tokens are consumed two at a time, so the spec must hold complete pairs; e.g. "TOTAL
    // T.AMOUNT SUM AMT" looked up with SUM gives {null, AMT}.
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.equals(columnName)) {
        // The token after a matching name is its database column.
        token = st.nextToken();
        final int pos = token.indexOf('.');
        if (pos != -1) {
          myResult[0] = token.substring(0, pos);
          myResult[1] = token.substring(pos + 1);
        } else {
          myResult[0] = null;
          myResult[1] = token;
        }
        return myResult;
      }
      // skip db_column
      st.nextToken();
    }
    return null;
  }
}
