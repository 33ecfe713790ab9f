package xcnf.importPackage;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JDialog;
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

    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // JFileChooser creates a new dialog for every show call, so the exclusion applies each
        // time.
        final JDialog dialog = super.createDialog(parent);
        // asked for from a background job too (XML-Import of the admin tool), whose wait dialog
        // must not block it
        dialog.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        return dialog;
    }

    /**
     * The absolute path of the chosen file, or null if cancelled.
     */
    public String getImportFilePath() {
        // Both cancel and an approve without a selected file give null.
        if (showOpenDialog(parent) != APPROVE_OPTION || getSelectedFile() == null) {
            return null;
        }
        return getSelectedFile().getAbsolutePath();
    }
}
