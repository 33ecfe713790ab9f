package xcnf.exportPackage;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.basicPackage.Global;

/**
 * File chooser of the export and import functions. The file types offered are set with the
 * JFileChooser methods; the chosen file gets the extension of the chosen type if it has none.
 */
public abstract class ExportFileDialog extends JFileChooser {
    private static final long serialVersionUID = 1L;

    public static final FileFilter ZIP_FILE_FILTER = new FileNameExtensionFilter("ZIP-Archive (*.zip)", "zip");
    public static final FileFilter XDE_FILE_FILTER = new FileNameExtensionFilter("XDE-Dateien (*.xde)", "xde");
    public static final FileFilter XLS_FILE_FILTER = new FileNameExtensionFilter("Excel-Dateien (*.xls)", "xls");

    /**
     * Shows a save dialog; the absolute path of the chosen file, or null if cancelled.
     */
    public String getExportFilePath() {
        return choose(true);
    }

    String choose(boolean save) {
        // Either dialog opens over the main frame.
        final int answer = save ? showSaveDialog(Global.getMainFrame()) : showOpenDialog(Global.getMainFrame());
        // Cancel, error or no file chosen all give null.
        if (answer != APPROVE_OPTION || getSelectedFile() == null) {
            return null;
        }
        File file = getSelectedFile();
        // Only when saving with an extension filter: a name the filter rejects gets the filter's
        // first extension, so "report" with the Excel filter becomes "report.xls".
        if (save && getFileFilter() instanceof FileNameExtensionFilter && !getFileFilter().accept(file)) {
            file = new File(file.getPath() + '.' + ((FileNameExtensionFilter) getFileFilter()).getExtensions()[0]);
        }
        return file.getAbsolutePath();
    }
}
