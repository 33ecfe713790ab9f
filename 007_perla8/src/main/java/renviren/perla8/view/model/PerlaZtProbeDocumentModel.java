/*
 * Model for the documents attached to a probe. DV_NR and TAXON_NAME are editable and required only
 * while DOCUMENT_ANNOTATION_NR is 6. Setting any other annotation clears both. Insertion needs
 * exactly one selected row in the master table. Before each refresh, the files of rows in the
 * model's insert range are deleted from the document directory.
 */
package renviren.perla8.view.model;

import renviren.perla8.view.panel.PerlaZtProbeDocumentViewPanel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTable;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewModelX;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.viewModelPackage.SimpleViewModel;

public class PerlaZtProbeDocumentModel extends SimpleViewModel {

    private static final long serialVersionUID = 6516664771130869747L;
    private static final Integer DOCUMENT_ANNOTATION_TAXON = 6;

    private int documentAnnotationNrColumnIndex;
    private int dvNrColumnIndex;
    private int taxonNameColumnIndex;

    @Override
    public void init(int rows) {
        super.init(rows);

        // Indices are resolved after super.init so that the columns exist. Every override below
        // compares against these cached values.
        dvNrColumnIndex = findColumn("DV_NR");
        taxonNameColumnIndex = findColumn("TAXON_NAME");
        documentAnnotationNrColumnIndex = findColumn("DOCUMENT_ANNOTATION_NR");
    }

    @Override
    public boolean canInsert(boolean accessControl) {
        final IViewModel masterModel = getMasterModel();
        if (masterModel != null) {
            // The master model's parent must be a ViewPanel, since its JTable selection is read.
            final ViewPanel viewPanel = (ViewPanel) masterModel.getParent();

            final JTable jTable = viewPanel.getJTable();
            // No selection or a multi-row selection both refuse the insert. Without a master model
            // the check is skipped.
            if (jTable.getSelectedRowCount() != 1) {
                return false;
            }
        }
        return super.canInsert(accessControl);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (!super.isCellEditable(rowIndex, columnIndex)) {
            return false;
        }

        // The taxon columns are editable only for annotation 6; a row with annotation 3 cannot
        // edit them.
        if (columnIndex == dvNrColumnIndex || columnIndex == taxonNameColumnIndex) {
            final Integer documentAnnotationNr = (Integer) getValueAt(rowIndex, documentAnnotationNrColumnIndex);
            return DOCUMENT_ANNOTATION_TAXON.equals(documentAnnotationNr);
        }
        return true;
    }

    @Override
    public boolean notNull(int rowIndex, int columnIndex) {
        // Taxon columns are mandatory exactly when the annotation is 6. Every other column uses
        // the inherited rule.
        if (columnIndex == dvNrColumnIndex || columnIndex == taxonNameColumnIndex) {
            final Integer documentAnnotationNr = (Integer) getValueAt(rowIndex, documentAnnotationNrColumnIndex);
            return DOCUMENT_ANNOTATION_TAXON.equals(documentAnnotationNr);
        }
        return super.notNull(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        super.setValueAt(value, rowIndex, columnIndex);

        // Changing the annotation away from 6 clears both taxon columns. The nested setValueAt
        // calls target other columns, so this branch is not re-entered.
        if (columnIndex == documentAnnotationNrColumnIndex) {
            if (!DOCUMENT_ANNOTATION_TAXON.equals(value)) {
                resetTaxon(rowIndex);
            }
        }
    }

    private void resetTaxon(int rowIndex) {
        setValueAt(null, rowIndex, dvNrColumnIndex);
        setValueAt(null, rowIndex, taxonNameColumnIndex);
    }

    @Override
    public void refresh(String whereTerm) throws Exception {
        // First delete all discarded documents from file store
        deleteDiscardedDocumentsFromFileStore(this);

        super.refresh(whereTerm);
    }

    /**
     * Walks the internal rows from getInsertBase up to getInsertIndex, excluding the latter; for
     * example, base 5 and index 7 visit rows 5 and 6. Each DOCUMENT_ID is resolved against the
     * panel's document directory and its file is deleted if present. A missing file is ignored,
     * but an IOException propagates, and refresh then never reaches super.refresh.
     */
    private static void deleteDiscardedDocumentsFromFileStore(final IViewModelX model) throws IOException {
        final int insertBase = model.getInsertBase();
        final int rows = model.getInsertIndex();

        final int documentIdColumnIndex = model.findColumn("DOCUMENT_ID");
        final Object[][] internalData = model.getData();
        for (int internalRowIndex = insertBase; internalRowIndex < (rows); internalRowIndex++) {
            final String documentId = (String) internalData[internalRowIndex][documentIdColumnIndex];

            final Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
            Files.deleteIfExists(pathToDocument);
        }
    }

}
