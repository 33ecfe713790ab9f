/*
 * Lets the user pick a file in a Swing file chooser and hands it to the document panel's
 * importDocument. A failed read is reported through Global.err with the file name. The chooser is
 * created on first use and kept for later calls.
 */
package renviren.perla8.view.creator;

import com.google.common.base.Preconditions;

import renviren.perla8.view.panel.PerlaZtProbeDocumentViewPanel;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;
import xcnf.create.DefaultCreator;

public final class PerlaZtProbeDocumentCreator extends DefaultCreator {

    private JFileChooser fileChooser;
    private File path;

    @Override
    public void create(IViewPanel panel) {
        // Only the document view panel is accepted; any other panel fails here before the cast
        // below.
        Preconditions.checkArgument(panel instanceof PerlaZtProbeDocumentViewPanel);

        this.myExtern = false;

        int result = getFileChooser(panel).showOpenDialog(panel.getComp());
        if (result == JFileChooser.APPROVE_OPTION) {
            // Relies on the fileChooser field that getFileChooser filled in just before.
            final File selectedFile = fileChooser.getSelectedFile();
            try {
                ((PerlaZtProbeDocumentViewPanel) panel).importDocument(selectedFile);
            } catch (IOException ex) {
                Global.err(selectedFile.getName() + " konnte nicht eingelesen werden.", ex);
            }
        }
    }

    private final JFileChooser getFileChooser(IViewPanel panel) {
        if (null == fileChooser) {
            fileChooser = new JFileChooser();
        }
        // Resized on every call to half the main frame; a frame of 1600 x 900 gives a chooser of
        // 800 x 450.
        fileChooser.setPreferredSize(new Dimension((int) (Global.getMainFrame().getSize()
                .getWidth() / 2), (int) (Global.getMainFrame().getSize()
                .getHeight() / 2)));
        if (null != path) {
            fileChooser.setCurrentDirectory(path);
        }
        return fileChooser;
    }
}
