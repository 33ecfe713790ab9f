package xcnf.importPackage;

import java.awt.Frame;

import javax.swing.JFileChooser;

/**
 * Open dialog of the import functions.
 */
public class ImportFileDialog extends JFileChooser {
    private static final long serialVersionUID = 1L;

    private final Frame parent;

    public ImportFileDialog(Frame parent) {
        this.parent = parent;
        setDialogTitle("Importieren");
    }

    /**
     * The absolute path of the chosen file, or null if cancelled.
     */
    public String getImportFilePath() {
        if (showOpenDialog(parent) != APPROVE_OPTION || getSelectedFile() == null) {
            return null;
        }
        return getSelectedFile().getAbsolutePath();
    }
}
