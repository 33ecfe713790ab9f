package xcnf.exportPackage;

import xcnf.basicPackage.ViewContext;

/**
 * Save dialog of the export functions, see getExportFilePath.
 */
public class ExportSaveFileDialog extends ExportFileDialog {
    private static final long serialVersionUID = 1L;

    public ExportSaveFileDialog(ViewContext ctx) {
        // Only the title is set here; everything else comes from ExportFileDialog.
        setDialogTitle("Exportieren");
    }
}
