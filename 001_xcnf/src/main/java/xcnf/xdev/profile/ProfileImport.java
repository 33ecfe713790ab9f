/*
 * Reads a file in the layout ProfileExport writes and inserts its rows into the named views.
 * importFile parses the file into a Stream and then handles one section per pass. In each pass,
 * parseView, parseHeader and parseRows fill myViewName, myColumns and myRows, which importData
 * then consumes, so the calls must stay in this order. A syntax error thrown by the parse methods
 * ends the whole import through doImport's Global.err. importData reports its own failures and
 * returns, which lets the next section run.
 */
package xcnf.xdev.profile;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.columnPackage.ColumnDescQuery;
import xcnf.importPackage.ImportFileDialog;
import xcnf.parserPackage.Stream;
import xcnf.parserPackage.Symbol;

// Symbol types used here: 3 identifier, 4 number, 5 quoted string, 21 semicolon, 25 minus, 38 end of file
final class ProfileImport {

	private final Frame myParentFrame;
	private String myImportFileName;
	/**
	 * Symbol stream shared by every parse method; each method reads the symbols in file order.
	 */
	private Stream myS;
	private String myViewName;
	private List<String> myColumns;
	private List<Object[]> myRows;
	private final ViewContext context;

	ProfileImport(ViewContext ctx, Frame parent) {
		myParentFrame = parent;
		context = ctx;
	}

	void doImport() {
		if (getFilePath() != null) {
			try {
				importFile();
			} catch (Exception exc) {
				Global.err(exc);
			}
		}
	}

	private String getFilePath() {
		ImportFileDialog dialog = new ImportFileDialog(myParentFrame);
		myImportFileName = dialog.getImportFilePath();
		return myImportFileName;
	}

	private void importFile() throws Exception {
		myS = new Stream(myImportFileName);
		try {
			// A failure here is only reported, and the section loop below still runs on whatever
			// the stream holds.
			myS.parse(Symbol.END);
		} catch (Exception exc) {
			Global.err("can't parse from file " + myImportFileName, exc);
		}
		Symbol sym = myS.getResetSym();
		// Each pass handles one view section, and the loop stops when the stream reports END.
		while (sym.type != Symbol.END) {
			parseView();
			parseHeader();
			parseRows();
			importData();
			sym = myS.getResetSym();
		}
	}

	private void parseView() throws Exception {
		Symbol sym = myS.nextSymbol();
		if (sym.type != Symbol.NAME) {
			throw new Exception("invalid view name: " + sym.value);
		}
		myViewName = sym.value;
		sym = myS.nextSymbol();
		if (sym.type != Symbol.SEMICOLON) {
			throw new Exception("semicolon expected: " + sym.value);
		}
	}

	private void parseHeader() throws Exception {
		myColumns = new ArrayList<>();
		// The first symbol must be a name, so a header without columns is rejected. Names are then
		// collected up to the semicolon; for example, PROFILE_NR TYPE ; gives [PROFILE_NR, TYPE].
		Symbol sym = myS.nextSymbol();
		if (sym.type != Symbol.NAME) {
			throw new Exception("column name expected: " + sym.value);
		}
		while (sym.type != Symbol.SEMICOLON) {
			if (sym.type == Symbol.END) {
				throw new Exception("unexpected eof");
			}
			if (sym.type != Symbol.NAME) {
				throw new Exception("column name expected: " + sym.value);
			}
			myColumns.add(sym.value);
			sym = myS.nextSymbol();
		}
	}

	private void parseRows() throws Exception {
		int columns = myColumns.size();
		myRows = new ArrayList<>();
		// A semicolon where a row would start ends the section, so a section without rows yields
		// an empty list.
		Symbol sym = myS.nextSymbol();
		while (sym.type != Symbol.SEMICOLON) {
			// The symbol read to test for the section end is the first value's tag, so it is
			// pushed back for getObject to read.
			myS.pushbSym();
			Object[] data = new Object[columns];
			// Each row holds one value per header column, in header order, and must be closed by a
			// semicolon.
			myRows.add(data);
			for (int k = 0; k < columns; k++) {
				if (sym.type == Symbol.END) {
					throw new Exception("unexpected eof");
				}
				data[k] = getObject();
			}
			sym = myS.nextSymbol();
			if (sym.type != Symbol.SEMICOLON) {
				throw new Exception("semicolon expected");
			}
			sym = myS.nextSymbol();
		}
	}

	private Object getObject() throws Exception {
		Symbol sym = myS.nextSymbol();
		if (sym.type != Symbol.NUMBER) {
			throw new Exception("invalid tag: " + sym.value);
		}
		// value type tag written by the export
		switch (Integer.parseInt(sym.value)) {
		case 1:
			return getBoolean();
		// Tags 2 and 8 both yield an Integer; any tag other than 1 to 6 or 8 fails.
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
		default:
			throw new Exception("invalid tag: " + sym.value);
		}
	}

	private Object getBoolean() throws Exception {
		Symbol sym = myS.nextSymbol();
		// A bare name null gives a null value, and every value reader applies the same rule.
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		if (sym.type != Symbol.NAME) {
			throw new Exception("invalid Boolean: " + sym.value);
		}
		if (sym.value.equals("true")) {
			return Boolean.TRUE;
		} else if (sym.value.equals("false")) {
			return Boolean.FALSE;
		}
		throw new Exception("invalid Boolean: " + sym.value);
	}

	private Object getInteger() throws Exception {
		String number = "";
		Symbol sym = myS.nextSymbol();
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		// The minus sign is a separate symbol and is prepended, so - followed by 12 gives Integer
		// -12. A number outside the int range makes Integer.valueOf throw NumberFormatException.
		if (sym.type == Symbol.MINUS) {
			number += "-";
			sym = myS.nextSymbol();
		}
		if (sym.type != Symbol.NUMBER) {
			throw new Exception("invalid Integer: " + sym.value);
		}
		number += sym.value;
		return Integer.valueOf(number);
	}

	private Object getLong() throws Exception {
		String number = "";
		Symbol sym = myS.nextSymbol();
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		if (sym.type == Symbol.MINUS) {
			number += "-";
			sym = myS.nextSymbol();
		}
		if (sym.type != Symbol.NUMBER) {
			throw new Exception("invalid Long: " + sym.value);
		}
		number += sym.value;
		return Long.valueOf(number);
	}

	private Object getText() throws Exception {
		String result;
		Symbol sym = myS.nextSymbol();
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		if (sym.type != Symbol.STRING && sym.type != Symbol.NAME) {
			throw new Exception("invalid String: " + sym.value);
		}
		result = sym.value;
		// Drops the first and last character of the symbol value before passing it to
		// formatForImport.
		result = result.substring(1, result.length() - 1);
		return AbstractColumnDesc.formatForImport(result);
	}

	private Object getDate() throws Exception {
		Symbol sym = myS.nextSymbol();
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		if (sym.type != Symbol.STRING) {
			throw new Exception("invalid Date: " + sym.value);
		}
		try {
			return Global.getDateTimeFormat().parse(sym.value);
		} catch (Exception exc) {
			throw new Exception("invalid Date: " + sym.value, exc);
		}
	}

	private Object getTimestamp() throws Exception {
		Symbol sym = myS.nextSymbol();
		if (sym.type == Symbol.NAME && sym.value.equals("null")) {
			return null;
		}
		if (sym.type != Symbol.STRING) {
			throw new Exception("invalid Timestamp: " + sym.value);
		}
		try {
			// Timestamp.valueOf expects the JDBC form yyyy-mm-dd hh:mm:ss with optional fractional
			// seconds; any other form is rethrown as an invalid Timestamp.
			return Timestamp.valueOf(sym.value);
		} catch (Exception exc) {
			throw new Exception("invalid Timestamp: " + sym.value, exc);
		}
	}

	private void importData() throws Exception {
		boolean queryDesc = false;
		ViewModelGenerator vmg = ViewModelGenerator.generator(context);
		IViewModel model;
		try {
			vmg.viewName(myViewName);
			model = vmg.generateViewModel();
		} catch (Exception exc) {
			Global.err("can't make view model " + myViewName, exc);
			return;
		}
		int columns = myColumns.size();
		int cIndex[] = new int[columns];
		AbstractColumnDesc cd;
		// Maps each header column to its index in the model; an unknown column aborts this section
		// before any row is inserted.
		for (int k = 0; k < columns; k++) {
			cIndex[k] = model.findColumn(myColumns.get(k));
			if (cIndex[k] == -1) {
				Global.err("can't find column " + myColumns.get(k));
				return;
			}
		}
		int rows = myRows.size();
		int newRow[] = new int[rows];
		for (int i = 0; i < rows; i++) {
			// The indices of the inserted rows are kept, so the second pass below writes to the
			// same rows.
			newRow[i] = model.insertRow();
			Object[] data = myRows.get(i);
			for (int k = 0; k < columns; k++) {
				cd = model.getColumnDesc(cIndex[k]);
				// ColumnDescQuery columns are left null for the first save and receive their
				// values only in a second pass.
				if (cd instanceof ColumnDescQuery) {
					queryDesc = true;
					model.setValueAt(null, newRow[i], cIndex[k]);
				} else {
					model.setValueAt(data[k], newRow[i], cIndex[k]);
				}
			}
		}
		try {
			// With no rows, queryDesc stays false and only this save runs. A failing save is
			// reported, not thrown, so importFile goes on to the next section.
			model.save(true);
			if (queryDesc) {
				for (int i = 0; i < rows; i++) {
					Object[] data = myRows.get(i);
					for (int k = 0; k < columns; k++) {
						cd = model.getColumnDesc(cIndex[k]);
						if (cd instanceof ColumnDescQuery) {
							model.setValueAt(data[k], newRow[i], cIndex[k]);
						}
					}
				}
				model.save(true);
			}
		} catch (Exception exc) {
			Global.err("can't save model " + myViewName, exc);
		}
	}

}
