package xcnf.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.Collections;
import java.util.zip.ZipException;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import xcnf.basicPackage.ViewContext;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * File dialogs for exports and imports, and zip archives as file systems.
 */
public final class FileTools {

    /**
     * FileNameExtensionFilter compares extensions ignoring case, so "A.XDE" is offered too.
     */
    private static final FileFilter XDE_IMPORT_FILE_FILTER = new FileNameExtensionFilter("XDE-Dateien (*.xde, *.zip, *.xml)", "xde", "zip", "xml");

    private FileTools() {
    }

    /**
     * Save dialog for an XDE file; a proposed name without extension gets ".xde". Null if
     * cancelled.
     */
    public static String retrieveXDEExportFileName(String proposedName, ViewContext ctx) {
        // Any dot counts, even one in a folder name: "report" becomes "report.xde", but "a.b" and
        // "dir.v2/report" stay as they are. Null stays null.
        final String proposedPath = proposedName == null || proposedName.contains(".") ? proposedName : proposedName + ".xde";
        return retrieveExportFileName(ctx, proposedPath, ExportFileDialog.XDE_FILE_FILTER);
    }

    /**
     * Open dialog for an XDE archive or a single view file (.xml). Null if cancelled.
     */
    public static String retrieveXDEImportFileName(String proposedName, ViewContext ctx) {
        return retrieveImportFileName(ctx, proposedName, XDE_IMPORT_FILE_FILTER);
    }

    /**
     * Save dialog offering only the files of the filter. Null if cancelled.
     */
    public static String retrieveExportFileName(ViewContext ctx, String proposedPath, FileFilter filter) {
        // prepare returns the same dialog it was given, so its path is read from that dialog.
        return prepare(new ExportSaveFileDialog(ctx), proposedPath, filter).getExportFilePath();
    }

    /**
     * Open dialog offering only the files of the filter. Null if cancelled.
     */
    public static String retrieveImportFileName(ViewContext ctx, String proposedPath, FileFilter filter) {
        final ExportOpenFileDialog dialog = new ExportOpenFileDialog(ctx);
        prepare(dialog, proposedPath, filter);
        return dialog.getImportFilePath();
    }

    private static ExportFileDialog prepare(ExportFileDialog dialog, String proposedPath, FileFilter filter) {
        // Removing the accept-all filter means only the files of the given filter are offered.
        dialog.removeChoosableFileFilter(dialog.getAcceptAllFileFilter());
        dialog.addChoosableFileFilter(filter);
        // The filter becomes the selected one, not only a choice in the list.
        dialog.setFileFilter(filter);
        // Null proposes no file.
        if (proposedPath != null) {
            dialog.setSelectedFile(new File(proposedPath));
        }
        return dialog;
    }

    /**
     * The zip archive as a file system; create=TRUE makes a new archive. The archive is written
     * when the file system is closed.
     */
    public static FileSystem newZipFileSystem(Path zip, Boolean create) throws IOException {
        try {
            // The flag is passed as the string "true" or "false". With Boolean.FALSE the archive
            // must already exist.
            return FileSystems.newFileSystem(zip, Collections.singletonMap("create", String.valueOf(create)));
        } catch (ProviderNotFoundException exc) {
            // No provider means the file is not a zip archive. The cast is needed because
            // initCause returns a Throwable.
            throw (IOException) new ZipException("Die Datei " + zip + " ist kein ZIP-Archiv.").initCause(exc);
        }
    }

    /**
     * An existing zip archive as a file system.
     */
    public static FileSystem newZipFileSystem(Path zip) throws IOException {
        // The archive must already exist; it is not created.
        return newZipFileSystem(zip, Boolean.FALSE);
    }
}
