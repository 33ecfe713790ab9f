/*
 * Writes the rows that belong to the selected profiles, taken from five configuration views, into
 * a text file in the layout that ProfileImport parses. doExport stores the profile model, asks for
 * a target path and, only if one is chosen, calls exportFile. exportFile writes one section per
 * view: the view name and a semicolon, the column names ended by a semicolon, each matching row
 * ended by a semicolon, and a closing semicolon. Errors are reported through Global.err rather
 * than thrown.
 */
package xcnf.xdev.profile;

import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.keyListPackage.KeyListManager;

public final class ProfileExport {

	private String myExportFileName;

	/**
	 * Pairs of a view name and the profile type text it requires; null includes the view for every
	 * profile. For example, a profile whose type reads layout contributes only to
	 * XCNF_COLUMN_LAYOUT, XCNF_PROFILE and XCNF_VIEW_LAYOUT.
	 */
	private final static String[][] VIEWS = new String[][] { { "XCNF_COLUMN_CAP", "access" },
			{ "XCNF_COLUMN_LAYOUT", "layout" }, { "XCNF_PROFILE", null }, { "XCNF_VIEW_CAP", "access" },
			{ "XCNF_VIEW_LAYOUT", "layout" } };

	private IViewModel myXProfile;

	public void doExport(IViewModel model, int[] selected) {
		// Must be set before getFilePath, which takes the dialog's view context from this model.
		myXProfile = model;
		if (getFilePath() != null) {
			try {
				exportFile(selected);
			} catch (Exception exc) {
				Global.err(exc);
			}
		}
	}

	private String getFilePath() {
		ExportFileDialog dialog = new ExportSaveFileDialog(myXProfile.getViewContext());
		myExportFileName = dialog.getExportFilePath();
		return myExportFileName;
	}

	private void exportFile(int[] selected) throws Exception {
		ViewContext ctx = myXProfile.getViewContext();
		int profileNrIndex = myXProfile.findColumn("PROFILE_NR");
		int typeIndex = myXProfile.findColumn("TYPE");
		KeyListManager manager = ctx.getInstance(KeyListManager.class);
		IKeyList profileTypes = manager.getKeylist("SLI_ProfileType");
		try ( FileWriter fileWriter = new FileWriter(myExportFileName)) {
			for (int i = 0; i < VIEWS.length; i++) {
				// The model is built with noData(true); its rows are loaded by the refresh below,
				// once the profile filters are set.
				IViewModel model = ViewModelGenerator.generator(ctx).noData(true).viewName(VIEWS[i][0]).generateViewModel();
				int nrIndex = model.findColumn("PROFILE_NR");
				int tIndex = model.findColumn("TYPE");
				fileWriter.write("\n\n" + VIEWS[i][0] + ";\n");
				exportHeader(model, fileWriter);
				for (int j : selected) {
					Integer type = (Integer) myXProfile.getValueAt(j, typeIndex);
					// The profile's TYPE value is turned into text through the SLI_ProfileType key
					// list, and that text is compared with the type the view requires.
					String typeString = (String) profileTypes.getValue(type);
					if (VIEWS[i][1] == null || (typeString.equals(VIEWS[i][1]))) {
						Integer profileNr = (Integer) myXProfile.getValueAt(j, profileNrIndex);
						AbstractColumnDesc columnDesc = model.getColumnDesc(nrIndex);
						// Filters on PROFILE_NR, and also on TYPE where the view has that column;
						// each selected profile overwrites the previous filter values.
						columnDesc.selectValue = profileNr;
						columnDesc.selectEnabled = true;
						if (tIndex != -1) {
							columnDesc = model.getColumnDesc(tIndex);
							columnDesc.selectValue = type;
							columnDesc.selectEnabled = true;
						}
						try {
							model.refresh(null);
						} catch (Exception exc) {
							// A failed refresh is only reported, and the rows the model currently
							// holds are still written.
							Global.err("can't refresh view " + Arrays.toString(VIEWS[i]), exc);
						}
						exportEntries(fileWriter, model);
					}
				}
				fileWriter.write(";\n");
			}
		}
	}

	private void exportEntries(Writer writer, IViewModel model) throws Exception {
		int rows = model.getRowCount();
		for (int j = 0; j < rows; j++) {
			exportRow(model, j, writer);
		}
	}

	private void exportHeader(IViewModel model, Writer writer) throws Exception {
		AbstractColumnDesc cd;
		int columns = model.getColumnCount();
		for (int k = 0; k < columns; k++) {
			cd = model.getColumnDesc(k);
			writer.write("\n" + cd.columnName);
		}
		writer.write("\n;\n");
	}

	private void exportRow(IViewModel model, int row, Writer writer) throws Exception {
		AbstractColumnDesc cd;
		int columns = model.getColumnCount();
		for (int k = 0; k < columns; k++) {
			cd = model.getColumnDesc(k);
			// Each value is formatted by its column's exportValue; ProfileImport.getObject reads
			// such a value back as a numeric type tag followed by the value.
			writer.write("\n" + cd.exportValue(model.getValueAt(row, k)));
		}
		writer.write("\n;\n");
	}

}
