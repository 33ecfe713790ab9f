/*
 * Imports view definitions and their metadata rows from a text resource into the configuration
 * tables, replacing what the resource names. doImport asks for a file and runs the import in the
 * background. doHeadlessImport locks the layout table, empties the three scratch tables and calls
 * importResource. importResource first reads the list of imported view names, saves the layouts
 * and tooltips of views that already exist, and deletes their stored metadata. It then parses each
 * view section (name, header, rows) and writes it through a generated view model. Unless a full
 * import was asked for, it finally puts the saved layouts and tooltips back.
 */
package xcnf.xdev.view;

import com.google.common.base.Preconditions;

import java.awt.Frame;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.cnfViewPackage.TabUpdater;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.columnPackage.ColumnDescQuery;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.importPackage.ImportFileDialog;
import xcnf.parserPackage.ResourceStream;
import xcnf.parserPackage.Symbol;
import xcnf.swing.SwingWorkers;

@Deprecated
public class ViewImport extends AbstractImport {

	/**
	 * Bound to the runtime class, so subclasses log under their own name.
	 */
	private final transient Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Scratch tables that clearTmpTables empties at the start of every import; the import list and
     * the saved layouts and tooltips are collected in them.
     */
    private static final String[] TMP_TABLES = { "XCNF_IMPORT_VIEW", "XCNF_SAVE_LAYOUT", "XCNF_SAVE_TIPS" };

    /**
     * When false, XCNF_PARAMETER rows are neither deleted by delete() nor imported by
     * importData().
     */
    private boolean expProfile;

    protected final boolean isExpProfile() {
		return expProfile;
	}

	public final void setExpProfile(boolean expProfile) {
		this.expProfile = expProfile;
	}

	/**
	 * When true, the current layouts and tooltips of existing views are not saved before the
	 * import or restored after it.
	 */
	private boolean full;

	protected final boolean getFull() {
		return full;
	}

	public final void setFull(boolean full) {
		this.full = full;
	}

	/**
	 * Name of the view section being parsed; set by parseView and read by importData.
	 */
	private String myXViewName;

    /**
     * Imported view names that already exist in XCNF_VIEW; built by getImportedViews and used to
     * build the where-term for saveViews and restoreViews.
     */
    private List<String> myExistingViews;

    /**
     * Loaded lazily with all XCNF_KEYLIST rows and kept across sections, so that a keylist row
     * already present is updated and not inserted again.
     */
    private IViewModel myXcnfKeylist;

    /**
     * Column index of SL_NAME in myXcnfKeylist; set together with it in makeXcnfKeylist.
     */
    private int mySlNameIndex;

	/**
	 * Owner of the file dialog; null when the public constructor is used.
	 */
	private final Frame myParentFrame;

    public ViewImport(ViewContext ctx) {
    	this(ctx, null);
	}

    ViewImport(ViewContext ctx, Frame parent) {
		super(ctx);
		this.myParentFrame = parent;
	}

	/**
	 * The flags are stored before the dialog opens, so they are already set even when the user
	 * cancels.
	 */
	public void doImport(boolean full, boolean expProfile) throws ExecutionException, CancellationException, InterruptedException {
		setFull(full);
		setExpProfile(expProfile);
        String filePath = getFilePath();
        // A null path means the dialog was cancelled, and nothing is imported.
        if (filePath == null)
            return;
        setFile(filePath);
        // The transactional import runs off the event thread. An interrupt ends it quietly, and
        // any other failure is wrapped in a RuntimeException.
        SwingWorkers.doInBackgroundCancellable(new SwingWorkers.Function<Void, Void>() {

			@Override
			public Void apply(Void input) {
		        try {
		        	doHeadlessImportTransactional();
					return null;
				} catch (InterruptedException e) {
					return null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

    protected String getFilePath() {
        ImportFileDialog d = new ImportFileDialog(myParentFrame);
        return d.getImportFilePath();
    }

    /**
     * The order matters: the lock comes first, the scratch tables must be empty before
     * getImportedViews fills XCNF_IMPORT_VIEW, and then the resource is parsed.
     */
    @Override
	public void doHeadlessImport() throws Exception {
		lockTableXcnfSaveLayoutUntilTransactionRollbackOrCommit();
        clearTmpTables();
        importResource();
	}

	private void lockTableXcnfSaveLayoutUntilTransactionRollbackOrCommit() throws SQLException {
		// Starts as true, so the lock is still tried when the product name cannot be read. Only a
		// product name of exactly "H2" turns it off.
		boolean useOracleSpecificLock = true;
		// Determine the database type; the table lock below is skipped for H2
		try (
				Connection conn = getViewContext().getDbConnDesc().getConnection();
		) {
			String databaseProductName = conn.getMetaData().getDatabaseProductName();
			logger.info("Database Product Name: {}", databaseProductName);
			if (!databaseProductName.equals("Oracle")) {
				if (databaseProductName.equals("H2")) {
					useOracleSpecificLock = false;
				}
			}
		} catch (SQLException ignored) {
			logger.trace("Ignored SQL exception while determining database product name.", ignored);
		}
		if (useOracleSpecificLock) {
	        String cmd = "lock table xcnf_save_layout in exclusive mode";
	        try {
				SqlExecutor.executeCmd(getViewContext(), cmd);
			} catch (SQLException exc) {
				throw exc;
			}
		}
	}

	private void clearTmpTables() throws SQLException, InterruptedException {
		for (String myTmpTable : TMP_TABLES) {
			String cmd = "delete from " + myTmpTable;
		    SqlExecutor.executeUpdate(getViewContext(), cmd);
		    // Thread.interrupted() clears the interrupt flag; the cancellation is passed on as an
		    // InterruptedException after each table.
		    if (Thread.interrupted())
		        throw new InterruptedException();
		}
	}

    /**
     * Token stream over the resource. It is shared by all the parse methods, and each of them
     * moves it forward.
     */
    protected ResourceStream myS;
    
    protected final ResourceStream newResourceStream() {
    	// Fails with IllegalArgumentException when there is no resource or it does not exist.
    	Preconditions.checkArgument(resource != null && resource.exists());
    	return ResourceStream.of(resource);
    }

    protected void importResource() throws Exception {
        myS = newResourceStream();
        try {
            // The whole resource is parsed up to END before any table is changed, so a syntax
            // error stops the import before the deletes.
            myS.parse(Symbol.END);
        } catch (Exception exc) {
            Global.err("can't parse from resource " + getResource(), exc);
            throw exc;
        }
        // The view-name list must come first, because the save, the delete and the restore all
        // depend on it.
        getImportedViews();
        if (!getFull())
            saveViews();
        // delete() runs after saveViews, so the saved copies outlive the deletion of the imported
        // views.
        delete();
        Symbol sym = myS.getResetSym();
        // Each pass handles one section in this order: view name, column header, rows, then the
        // write to the database.
        while (sym.type != Symbol.END) {
            if (Thread.interrupted())
                throw new InterruptedException();
            parseView();
            parseHeader();
            parseRows();
            importData();
            sym = myS.getResetSym();
        }
        // The restore runs after every section has been written, so saved layouts replace the
        // layouts that were imported.
        if (!getFull())
            restoreViews();
    }

    /**
     * Builds the filter on view_name for myExistingViews, joining chunks of at most 999 names with
     * "or". For 1500 names the first chunk holds indexes 0-998 and the second 999-1499. An empty
     * list gives "1=0", which matches no row.
     */
    private String getWhereTerm() {
        int size = myExistingViews.size();
        if (size == 0)
            return "1=0";
        StringBuilder result = new StringBuilder();
        result.append("\n(\n");
        int endIndex = 0;
        while (endIndex < size) {
            if (endIndex > 0)
                result.append("\nor\n");
            endIndex = getSingleWhereTerm(result, endIndex);
        }
        result.append("\n)");
        return result.toString();
    }

    private int getSingleWhereTerm(StringBuilder result, int start) {
        int size = myExistingViews.size();
        result.append(" view_name in (");
        // With 1500 names and start 999, endIndex is 1998 at first; the loop then stops at i ==
        // 1500 and returns 1500, which ends the loop in getWhereTerm.
        int endIndex = start + 999;
        for (int i = start; i < endIndex; ++i) {
            if (i == size) {
                endIndex = i;
                break;
            }
            String viewName = myExistingViews.get(i);
            // Single quotes are doubled so that names are valid SQL string literals.
            result.append('\'').append(viewName.replace("'", "''")).append("',\n");
        }
        // Removes the ",\n" after the last name; each chunk holds at least one name, so the cut
        // never reaches into "in (".
        result.setLength(result.length() - 2);
        result.append(')');
        return endIndex;
    }

    private void saveViews() throws SQLException {
        String whereTerm = getWhereTerm();
        // Only the profile-0 layouts with context '*' are kept, the same rows that restoreViews
        // deletes and puts back.
        String cmd = "insert into xcnf_save_layout select * from xcnf_view_layout where " + whereTerm + " and profile_nr=0 and context='*'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
        cmd = "insert into xcnf_save_tips select view_name,column_name,tool_tip from xcnf_column where tool_tip is not null and " + whereTerm;
        SqlExecutor.executeUpdate(getViewContext(), cmd);
    }

    private void restoreViews() throws SQLException {
        String whereTerm = getWhereTerm();
        String cmd = "delete from xcnf_view_layout where " + whereTerm + " and profile_nr=0 and context='*'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
        cmd = "insert into xcnf_view_layout select * from xcnf_save_layout where " + whereTerm + " and profile_nr=0 and context='*'";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
        // This update covers every xcnf_column row: a column with a saved tip gets it back, and
        // any other column keeps its current tip through nvl.
        String updateToolTipFromSavedTipsOrRetainExisting = "update xcnf_column dst " +
"set tool_tip=nvl((select tool_tip from xcnf_save_tips src " +
"where dst.view_name=src.view_name and dst.column_name=src.column_name)," +
"dst.tool_tip)";
        SqlExecutor.executeUpdate(getViewContext(), updateToolTipFromSavedTipsOrRetainExisting);
    }

    /**
     * Reads view names up to the first semicolon, writes them into the XViewImport model and marks
     * those already in XCNF_VIEW. Any symbol that is not a name aborts the import.
     */
    private void getImportedViews() throws Exception {
        List<String> views = new ArrayList<>();
        Symbol sym = myS.nextSymbol();
        while (sym.type != Symbol.SEMICOLON) {
            if (sym.type != Symbol.NAME)
                throw new Exception("invalid view name: " + sym.value);
            views.add(sym.value);
            sym = myS.nextSymbol();
        }
        IViewModel importViewNames = ViewModelGenerator.generator(getViewContext())
                .viewName("XViewImport")
                .generateViewModel();
        for (String view : views) {
            int newRow = importViewNames.insertRow();
            importViewNames.setValueAt(view, newRow, 0);
        }
        importViewNames.save(false);
        String cmd = "update XCNF_IMPORT_VIEW set VIEW_EXIST='x' where VIEW_NAME in (select VIEW_NAME from XCNF_VIEW)";
        SqlExecutor.executeUpdate(getViewContext(), cmd);
        // Re-reading the model is what makes column 1 show the existence flag set by the update
        // above. A null or false flag leaves the name out of myExistingViews.
        importViewNames.refresh(null);
        myExistingViews = new ArrayList<>();
        int rowCount = importViewNames.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Boolean b = (Boolean) importViewNames.getValueAt(i, 1);
            if ((b != null) && b)
                myExistingViews.add((String) importViewNames.getValueAt(i, 0));
        }
    }

    /**
     * Deletes the stored metadata of every imported view from the tables listed in
     * ViewPanelView.TABLES. element[0] is the table and element[1] the column that holds the view
     * name. Entries keyed by DETAIL_VIEW and the XCNF_BUTTON table are skipped.
     */
    protected void delete() throws Exception {
        String table;
        String cmd;
        for (String[] element : ViewPanelView.TABLES) {
            if ("DETAIL_VIEW".equals(element[1]))
                continue;
            if ("XCNF_BUTTON".equals(element[0]))
                continue;
            if (!isExpProfile() && "XCNF_PARAMETER".equals(element[0]))
                continue;
            table = element[0];
            cmd = null;
            // For layouts and parameters only the profile-0 rows are deleted, so the rows of other
            // profiles stay in place.
            if ("XCNF_VIEW_LAYOUT".equals(table) || "XCNF_PARAMETER".equals(table))
                cmd = "delete from " + table //
                        + " where " + element[1] + " in (select view_name from xcnf_import_view)" //
                        + " and PROFILE_NR=0";
            else
                cmd = "delete from " + table //
                        + " where " + element[1] + " in (select view_name from xcnf_import_view)";
            SqlExecutor.executeUpdate(getViewContext(), cmd);
        }
    }

    /**
     * A section opens with a view name followed by a semicolon.
     */
    private void parseView() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type != Symbol.NAME)
            throw new Exception("invalid view name: " + sym.value);
        myXViewName = sym.value;
        sym = myS.nextSymbol();
        if (sym.type != Symbol.SEMICOLON)
            throw new Exception("semicolon expected: " + sym.value);
    }

    protected List<String> myColumns;
    /**
     * Reads the column names of the section up to a semicolon. The first one must be a plain name,
     * and keywords are also accepted after it.
     */
    protected void parseHeader() throws Exception {
        myColumns = new ArrayList<>();
        Symbol sym = myS.nextSymbol();
        if (sym.type != Symbol.NAME)
            throw new Exception("column name expected: " + sym.value);
        while (sym.type != Symbol.SEMICOLON) {
            if (sym.type == Symbol.END)
                throw new Exception("unexpected eof");
            if (!Symbol.isNameOrKeyw(sym.type))
                throw new Exception("column name expected: " + sym.value);
            myColumns.add(sym.value);
            sym = myS.nextSymbol();
        }
    }

    protected List<Object[]> myRows;
    /**
     * Each row holds one tagged value per header column and ends with a semicolon. A semicolon at
     * the start of a row ends the block, so the rows end with ";;".
     */
    protected void parseRows() throws Exception {
        int columns = myColumns.size();
        myRows = new ArrayList<>();
        Symbol sym = myS.nextSymbol();
        while (sym.type != Symbol.SEMICOLON) {
            // The symbol read to look for the end of the block belongs to the first value, so it
            // is pushed back before getObject reads it.
            myS.pushbSym();
            Object[] data = new Object[columns];
            myRows.add(data);
            for (int k = 0; k < columns; ++k) {
                if (sym.type == Symbol.END)
                    throw new Exception("unexpected eof");
                data[k] = getObject();
            }
            sym = myS.nextSymbol();
            if (sym.type != Symbol.SEMICOLON)
                throw new Exception("semicolon expected");
            // Reading the next symbol here lets the loop condition spot the semicolon that ends
            // the block.
            sym = myS.nextSymbol();
        }
    }

    // each value is preceded by a numeric type tag
    private Object getObject() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type != Symbol.NUMBER)
            throw new Exception("invalid tag: " + sym.value);
        // Tags 2 and 8 both give an Integer, and tags 1 and 9 both give a Boolean with the same
        // parsing; an unknown tag aborts the import.
        switch (Integer.parseInt(sym.value)) {
        case 1:
            return getBoolean();
        case 2:
        case 8:
            return getInteger();
        case 3:
            return getLong();
        case 4:
            return getText();
        case 5:
            return getDate();
        case 6:
            return getTimestamp();
        case 7:
            return getDouble();
        case 9:
            return getBooleanGlb();
        default:
            throw new Exception("invalid tag: " + sym.value);
        }
    }

    private Object getBoolean() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type != Symbol.NAME)
            throw new Exception("invalid Boolean: " + sym.value);
        if ("true".equals(sym.value))
            return Boolean.TRUE;
        if ("false".equals(sym.value))
            return Boolean.FALSE;
        throw new Exception("invalid Boolean: " + sym.value);
    }

    private Object getBooleanGlb() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type != Symbol.NAME)
            throw new Exception("invalid Boolean: " + sym.value);
        if ("true".equals(sym.value))
            return Boolean.TRUE;
        if ("false".equals(sym.value))
            return Boolean.FALSE;
        throw new Exception("invalid Boolean: " + sym.value);
    }

    /**
     * An optional MINUS symbol is joined to the digits; "-" and "42" give Integer -42. NULL gives
     * null.
     */
    private Object getInteger() throws Exception {
        String number = "";
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type == Symbol.MINUS) {
            number = number + '-';
            sym = myS.nextSymbol();
        }
        if (sym.type != Symbol.NUMBER)
            throw new Exception("invalid Integer: " + sym.value);
        number = number + sym.value;
        return Integer.valueOf(number);
    }

    private Object getLong() throws Exception {
        String number = "";
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type == Symbol.MINUS) {
            number = number + '-';
            sym = myS.nextSymbol();
        }
        if (sym.type != Symbol.NUMBER)
            throw new Exception("invalid Long: " + sym.value);
        number = number + sym.value;
        return Long.valueOf(number);
    }

    /**
     * A double arrives as the symbols sign, digits, DOT and digits; "-", "12", ".", "5" are joined
     * into -12.5. The text read so far is put in the error message.
     */
    private Object getDouble() throws Exception {
        String number = "";
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type == Symbol.MINUS) {
            number = number + '-';
            sym = myS.nextSymbol();
        }
        if (sym.type != Symbol.NUMBER)
            throw new Exception("invalid Double: " + sym.value);
        number = number + sym.value;
        sym = myS.nextSymbol();
        number = number + sym.value;
        if (sym.type != Symbol.DOT)
            throw new Exception("invalid Double: " + number);
        sym = myS.nextSymbol();
        number = number + sym.value;
        if (sym.type != Symbol.NUMBER)
            throw new Exception("invalid Double: " + number);
        return Double.valueOf(number);
    }

    private Object getText() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type != Symbol.STRING && sym.type != Symbol.NAME)
            throw new Exception("invalid String: " + sym.value);
        String result = sym.value;
        // Drops the first and last characters, taken to be the quotes, and turns each doubled
        // quote into one; 'it''s' becomes it's.
        result = result.substring(1, result.length() - 1).replaceAll("''", "'");
        return AbstractColumnDesc.formatForImport(result);
    }

    private Object getDate() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type != Symbol.STRING)
            throw new Exception("invalid Date: " + sym.value);
        try {
            // Dates use the shared format from Global, while timestamps use the java.sql.Timestamp
            // text format.
            return Global.getDateTimeFormat().parse(sym.value);
        } catch (Exception exc) {
            throw new Exception("invalid Date: " + sym.value, exc);
        }
    }

    private Object getTimestamp() throws Exception {
        Symbol sym = myS.nextSymbol();
        if (sym.type == Symbol.NULL)
            return null;
        if (sym.type != Symbol.STRING)
            throw new Exception("invalid Timestamp: " + sym.value);
        try {
            return Timestamp.valueOf(sym.value);
        } catch (Exception exc) {
            throw new Exception("invalid Timestamp: " + sym.value, exc);
        }
    }

	/**
	 * Writes the parsed rows of one section into an empty model of that view. Keylist rows whose
	 * SL_NAME is already stored update the loaded keylist row instead. Query-described columns are
	 * written in a second pass after the first save.
	 */
	protected void importData() throws Exception {
        boolean isKlView = false;
        if (myXViewName.equals("XCNF_KEYLIST"))
            isKlView = true;

        boolean queryDesc = false;
        IViewDescModifier viewModifier;
        // Parameters are imported only with expProfile. For them the sort column, panel type and
        // model type of the descriptor are cleared as well.
        if ("XCNF_PARAMETER".equals(myXViewName)) {
            if (!isExpProfile())
                return;
            viewModifier = new IViewDescModifier() {
                @Override
				public void modifyViewDesc(ViewDesc viewDesc) {
                    viewDesc.sortColumn = null;
                    viewDesc.panelType = null;
                    viewDesc.modelType = null;
                }
            };
        } else
            viewModifier = new IViewDescModifier() {
                @Override
				public void modifyViewDesc(ViewDesc viewDesc) {
                    viewDesc.sortColumn = null;
                }
            };

        // noData() yields an empty model, so every row that is not a keylist match becomes an
        // insert.
        IViewModel model = ViewModelGenerator.generator(getViewContext())
                .viewName(myXViewName)
                .viewModifier(viewModifier)
                .noData()
                .generateViewModel();

        int klNameIndex = -1;
        int columns = myColumns.size();
        int[] cIndex = new int[columns];
        for (int k = 0; k < columns; ++k) {
            String columnName = myColumns.get(k);
            // A header column that the view does not have gets -1 and is skipped when values are
            // set.
            cIndex[k] = model.findColumn(columnName);
            if (isKlView && columnName.equals("SL_NAME"))
                klNameIndex = k;
        }
        int rows = myRows.size();
        int[] newRow = new int[rows];
        int[] klRow = new int[rows];
        for (int i = 0; i < rows; ++i) {
            int foundRow = -1;
            Object[] data = myRows.get(i);
            if (isKlView) {
                // The keylist model is loaded on first use and then reused for later keylist
                // sections.
                if (myXcnfKeylist == null)
                    makeXcnfKeylist();
                String klName = (String) data[klNameIndex];
                int rowCount = myXcnfKeylist.getRowCount();
                for (int j = 0; j < rowCount; j++) {
                    String key = (String) myXcnfKeylist.getValueAt(j, mySlNameIndex);
                    if (key.equals(klName)) {
                        foundRow = j;
                        break;
                    }
                }
            }
            // Rows matched in the keylist are written into myXcnfKeylist; klRow keeps that row for
            // the query columns set after the save.
            klRow[i] = foundRow;
            if (foundRow != -1)
                queryDesc = setValues(myXcnfKeylist, foundRow, columns, cIndex, data);
            else {
                newRow[i] = model.insertRow();
                queryDesc = setValues(model, newRow[i], columns, cIndex, data);
            }
        }
        if (isKlView && (myXcnfKeylist != null))
            myXcnfKeylist.save(false);
        // XCNF_TAB is stored and then passed to TabUpdater.updateAfterStore; other views are saved
        // with save(false).
        if (myXViewName.equals("XCNF_TAB")) {
            model.store();
            IUpdater upd = new TabUpdater();
            upd.updateAfterStore(model);
        } else
            model.save(false);
        // Query columns were left null in the first pass and get the file values here. Then both
        // models are saved again.
        if (queryDesc) {
            for (int i = 0; i < rows; ++i) {
                Object[] data = myRows.get(i);
                for (int k = 0; k < columns; ++k) {
                    if (cIndex[k] == -1)
                        continue;
                    AbstractColumnDesc cd = model.getColumnDesc(cIndex[k]);
                    if (cd instanceof ColumnDescQuery) {
                        if (klRow[i] != -1)
                            myXcnfKeylist.setValueAt(data[k], klRow[i], cIndex[k]);
                        else
                            model.setValueAt(data[k], newRow[i], cIndex[k]);
                    }
                }
            }
            if (isKlView && (myXcnfKeylist != null))
                myXcnfKeylist.save(false);
            model.save(false);
        }
    }

    /**
     * Copies one parsed row into the model by the column index map and leaves query-described
     * columns null. Returns true if the row has any such column, which tells importData to run its
     * second pass.
     */
    private boolean setValues(IViewModel model, int row, int columns, int[] index, Object[] data) {
        boolean queryDesc = false;
        for (int k = 0; k < columns; ++k) {
            if (index[k] == -1)
                continue;
            AbstractColumnDesc cd = model.getColumnDesc(index[k]);
            if (cd instanceof ColumnDescQuery) {
                queryDesc = true;
                model.setValueAt(null, row, index[k]);
            } else
                model.setValueAt(data[k], row, index[k]);
        }
        return queryDesc;
    }

    private void makeXcnfKeylist() throws Exception {
        String viewName = "XCNF_KEYLIST";
        myXcnfKeylist = ViewModelGenerator.generator(getViewContext())
                .viewName(viewName)
                .generateViewModel();
        mySlNameIndex = myXcnfKeylist.findColumn("SL_NAME");
    }
}
