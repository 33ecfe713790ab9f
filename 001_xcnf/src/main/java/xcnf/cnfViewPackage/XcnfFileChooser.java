package xcnf.cnfViewPackage;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import xcnf.basicPackage.ViewContext;

/**
* File chooser that starts in the folder chosen last
*/
public class XcnfFileChooser {

    /**
     * Shared by every chooser in the process and kept only while it runs.
     */
    private static File theLastDir;

    private final JFileChooser myChooser = new JFileChooser();
    private final boolean mySave;

    /**
    * @param save a save dialog, else an open dialog
    * @param directories folders can be chosen too
    */
    public XcnfFileChooser(ViewContext context, boolean save, boolean directories) {
        mySave = save;
        myChooser.setFileSelectionMode(directories ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
        // Before the first approved choice the chooser starts in the JFileChooser default folder.
        if (theLastDir != null) {
            myChooser.setCurrentDirectory(theLastDir);
        }
    }

    public void addFilter(ExtensionFileFilter filter) {
        myChooser.addChoosableFileFilter(filter);
        // The filter added last becomes the active one.
        myChooser.setFileFilter(filter);
    }

    /**
    * @return the chosen path, null if cancelled
    */
    public String getSelectedPath(Component locator) {
        int answer = mySave ? myChooser.showSaveDialog(locator) : myChooser.showOpenDialog(locator);
        if (answer != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File f = myChooser.getSelectedFile();
        // A chosen folder becomes the next start folder; for a file, its folder does.
        theLastDir = f.isDirectory() ? f : f.getParentFile();
        return f.getPath();
    }
}
