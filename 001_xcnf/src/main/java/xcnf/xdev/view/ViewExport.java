/*
 * Writes the configuration rows of the selected views to a text file chosen in a save dialog.
 * doExport resets the ignore table and the master/detail set, asks for a path and then calls
 * exportFile. That first writes the selected view names. Then, for each configuration view in
 * myViews, it writes a header with the column names and the rows filtered by each selected view
 * name. Every value or column name stands on its own line, and each block ends with "\n;\n". Link
 * rows filtered by MASTER_VIEW record "master$detail" keys in myHashtable during the run.
 */
package xcnf.xdev.view;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeSet;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

@Deprecated
public class ViewExport {

    private static final String DEFAULT_VIEW_NAME_COLUMN_NAME = "VIEW_NAME";
    /**
     * Each entry pairs a configuration view with the column whose value is matched against an
     * exported view name; both link views match on MASTER_VIEW.
     */
    private static final String[][] myViews = {{"XViewFrame", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_VIEW_CAP", DEFAULT_VIEW_NAME_COLUMN_NAME},
            {"XCNF_VIEW_LAYOUT", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_COLUMN", DEFAULT_VIEW_NAME_COLUMN_NAME},
            {"XCNF_COLUMN_CAP", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_KEY", DEFAULT_VIEW_NAME_COLUMN_NAME},
            {"XCNF_KEYLIST", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_LINK", "MASTER_VIEW"},
            {"XCNF_PROPERTY", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_LINK_COLUMN", "MASTER_VIEW"},
            {"XCNF_SELECT", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_TAB", DEFAULT_VIEW_NAME_COLUMN_NAME},
            {"XCNF_TABLE", DEFAULT_VIEW_NAME_COLUMN_NAME}, {"XCNF_PARAMETER", DEFAULT_VIEW_NAME_COLUMN_NAME}};

    private String myExportFileName;
    private IViewModel myXViewFrame;
    /**
     * Sorted set of "master$detail" keys gathered during one export run.
     */
    private Set<String> myHashtable;
    private Hashtable<String, Boolean> myViewTable;

    public void doExport(IViewModel model, int[] selected) {
        hashViews();
        myHashtable = new TreeSet<>();
        myXViewFrame = model;
        if (getFilePath(deriveFileName(model, selected)) == null) {
            return;
        }
        try {
            exportFile(selected);
        } catch (Exception exc) {
            Global.err(exc);
        }
    }


    /**
     * One selected row proposes that view's name, so "ORDERS" gives "ORDERS.txt"; no selection or
     * several rows give "views.txt".
     */
    private String deriveFileName(final IViewModel model, final int[] selected) {
        String name;
        if (selected != null && selected.length == 1) {
            final int viewNameIndex = myXViewFrame.findColumn(DEFAULT_VIEW_NAME_COLUMN_NAME);
            name = (String) myXViewFrame.getValueAt(selected[0], viewNameIndex);
        } else {
            name = "views";
        }
        return name + ".txt";
    }

    /**
     * The ignore table holds XCNF_SL_ALIGN and every configuration view listed in myViews, so
     * those names are neither listed nor exported.
     */
    protected void hashViews() {
        myViewTable = new Hashtable<>();
        final String IGNORE_VIEWS = "XCNF_SL_ALIGN";
        myViewTable.put(IGNORE_VIEWS, Boolean.TRUE);
        for (String[] myView : myViews) {
            String name = myView[0];
            if (myViewTable.get(name) == null) {
                myViewTable.put(name, Boolean.TRUE);
            }
        }
    }

    protected boolean mustIgnore(String name) {
        return myViewTable.get(name) != null;
    }

    private String getFilePath(String proposedFileName) {
        ExportFileDialog d = new ExportSaveFileDialog(myXViewFrame.getViewContext());
        d.setSelectedFile(new File(proposedFileName));
        myExportFileName = d.getExportFilePath();
        return myExportFileName;
    }

    private void exportFile(int[] selected) throws Exception {
        final int viewNameIndex = myXViewFrame.findColumn(DEFAULT_VIEW_NAME_COLUMN_NAME);

        try (Writer vw = new FileWriter(myExportFileName)) {
            // for all exported view names
            for (int element : selected) {
                String viewName = (String) myXViewFrame.getValueAt(element, viewNameIndex);
                if (!mustIgnore(viewName)) {
                    vw.append(viewName).append('\n');
                }
            }
            // The ";" line ends the list of view names before the first configuration block.
            vw.write(";\n");

            // for all exported views
            for (String[] myView : myViews) {
                // A fresh generator is used for every configuration view. noData is set, and only
                // the XCNF_VIEW_LAYOUT block is restricted to profile 0 when the model is built.
                ViewModelGenerator vmg = ViewModelGenerator.generator(myXViewFrame.getViewContext());
                vmg.viewName(myView[0]).noData();
                if (myView[0].equals("XCNF_VIEW_LAYOUT")) {
                    // set parameter profile to 0
                    vmg.where("PROFILE_NR=0"); //$NON-NLS-1$
                }
                // create view model
                IViewModel model = vmg.generateViewModel();
                // get index of select column
                int selectIndex = model.findColumn(myView[1]);
                // A missing select column is only logged; the export goes on.
                if (selectIndex == -1) {
                    Global.err(" can't find column " + myView[1] + " in view " + myView[0]);
                }

                // write header of view
                vw.append("\n\n").append(myView[0]).append(";\n");
                // write headers of columns
                exportHeader(model, vw);

                // over all exported view names
                for (int element : selected) {
                    String viewName = (String) myXViewFrame.getValueAt(element, viewNameIndex);
                    if (mustIgnore(viewName)) {
                        continue;
                    }
                    // set select value
                    AbstractColumnDesc cd = model.getColumnDesc(selectIndex);
                    // Setting and enabling the select value makes the next refresh load only rows
                    // for this view name.
                    cd.selectValue = viewName;
                    cd.selectEnabled = true;
                    // refresh view
                    try {
                        // The alias-qualified condition is tried first, and the plain one is used
                        // if it throws.
                        if (myView[0].equals("XCNF_PARAMETER")) {
                            try {
                                model.refresh("P." + "PROFILE_NR=0");
                            } catch (Exception e) {
                                model.refresh("PROFILE_NR=0" //$NON-NLS-1$
                                );
                            }
                        } else {
                            model.refresh(null);
                        }
                    } catch (Exception exc) {
                        Global.err(" can't refresh view " + myView[0], exc);
                    }
                    // remove unwanted entries and write row

                    checkName(model, viewName, selectIndex);
                    // Deleting rows that do not match the exact name comes first; then link rows
                    // store their master$detail pairs.
                    if (myView[1].equals("MASTER_VIEW")) {
                        setMasterDetail(model, viewName);
                    }
                    if (myView[1].equals("DETAIL_VIEW")) {
                        checkMasterDetail(model, viewName);
                    }
                    // Writes whatever rows remain after the filtering above.
                    exportEntries(myView[0], vw, model);
                }

                // write stop symbol
                vw.write(";\n"); //$NON-NLS-1$
            }
        }
    }

    private void exportEntries(String viewName, Writer viewWriter, IViewModel model) throws Exception {
        int rows = model.getRowCount();
        // write every row of view
        for (int j = 0; j < rows; j++) {
            exportRow(model, j, viewWriter);
        }
    }

    /**
     * Records one key per row, built from the master view and that row's DETAIL_VIEW value, for
     * example "A$B".
     */
    private void setMasterDetail(final IViewModel model, final String masterView) {
        int detailViewIndex = model.findColumn("DETAIL_VIEW");
        if (detailViewIndex == -1) {
            Global.err("can't find column DETAIL_VIEW"); //$NON-NLS-1$
            return;
        }
        int rows = model.getRowCount();
        for (int i = 0; i < rows; i++) {
            String detailView = (String) model.getValueAt(i, detailViewIndex);
            String key = masterView + "$" + detailView;
            if (!myHashtable.contains(key)) {
                myHashtable.add(key);
            }
        }
    }

    /**
     * Deletes rows whose master$detail pair is already in the set. It walks backwards so that
     * deleteRow does not shift rows not yet visited.
     */
    private void checkMasterDetail(final IViewModel model, final String detailView) {
        int masterViewIndex = model.findColumn("MASTER_VIEW");
        if (masterViewIndex == -1) {
            Global.err("can't find column MASTER_VIEW"); //$NON-NLS-1$
            return;
        }

        String key, masterView;
        int rows = model.getRowCount();
        for (int i = rows - 1; i >= 0; i--) {
            masterView = (String) model.getValueAt(i, masterViewIndex);
            key = masterView + "$" + detailView;
            if (myHashtable.contains(key)) {
                model.deleteRow(i);
            }
        }
    }

    /**
     * Keeps only rows whose select column equals viewName exactly, deleting from the end so
     * indexes stay valid.
     */
    private void checkName(final IViewModel model, final String viewName, final int selectIndex) {
        String name;
        int rows = model.getRowCount();
        for (int i = rows - 1; i >= 0; i--) {
            name = (String) model.getValueAt(i, selectIndex);
            if (!name.equals(viewName)) {
                model.deleteRow(i);
            }
        }
    }

    /**
     * Write header
     */
    private void exportHeader(final IViewModel model, final Writer vw) throws Exception {
        //  for all columns
        AbstractColumnDesc cd;
        for (int k = 0; k < model.getColumnCount(); k++) {
            cd = model.getColumnDesc(k);
            vw.append('\n').append(cd.columnName);
        }
        vw.write("\n;\n"); //$NON-NLS-1$
    }

    private void exportRow(final IViewModel model, int row, final Writer viewWriter) throws Exception {
        //    for all columns
        AbstractColumnDesc cd;
        // exportValue converts each cell to the text written to the file.
        for (int k = 0; k < model.getColumnCount(); k++) {
            cd = model.getColumnDesc(k);
            viewWriter.append('\n').append(cd.exportValue(model.getValueAt(row, k)));
        }
        viewWriter.write("\n;\n"); //$NON-NLS-1$
    }
}
