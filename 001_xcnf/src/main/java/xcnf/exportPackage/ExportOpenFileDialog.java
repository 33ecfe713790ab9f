package xcnf.exportPackage;

import xcnf.basicPackage.ViewContext;

/**
 * Open dialog for files that an export has written.
 */
public class ExportOpenFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1L;

    public ExportOpenFileDialog(ViewContext ctx) {
        // Same title as the open dialog of the import functions, ImportFileDialog.
        setDialogTitle("Importieren");
    }

    /**
     * Shows an open dialog; the absolute path of the chosen file, or null if cancelled.
     */
    public String getImportFilePath() {
        return choose(false);
    }
}
