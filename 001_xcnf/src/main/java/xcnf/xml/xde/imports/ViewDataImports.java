package xcnf.xml.xde.imports;

import com.google.common.io.Files;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.springframework.core.io.Resource;

import xcnf.basicPackage.ViewContext;
import xcnf.util.FileTools;

/**
 * Imports of whole XDE files (zip archives of folders with one VIEW_NAME.xml per view) and of
 * single view files.
 */
public final class ViewDataImports {

    /**
     * Holds static methods only.
     */
    private ViewDataImports() {
    }

    /**
     * Writes the rows of a view file (.xml) or of every view file of an XDE archive into their
     * views.
     */
    public static void importViewData(ViewContext ctx, Resource xdeOrXml) throws IOException {
        // One ViewModelFiller for the whole call, so a view already taken from one file of the
        // archive is not imported again from another.
        final ViewDataImport viewDataImport = new ViewDataImport(new ViewModelFiller(ctx));
        final String fileName = xdeOrXml.getFilename();
        // A single view file; its name without extension is the default view name, e.g.
        // XCNF_PROFILE.xml gives XCNF_PROFILE.
        if (fileName != null && "xml".equalsIgnoreCase(Files.getFileExtension(fileName))) {
            viewDataImport.read(xdeOrXml, Files.getNameWithoutExtension(fileName));
        } else if (xdeOrXml.isFile()) {
            xdeImportFromZip(xdeOrXml.getFile().toPath(), viewDataImport);
        } else {
            // a zip file system needs a file: an archive inside a jar is copied out first
            final Path xdeZip = java.nio.file.Files.createTempFile("xde", ".zip");
            try (InputStream in = xdeOrXml.getInputStream()) {
                java.nio.file.Files.copy(in, xdeZip, StandardCopyOption.REPLACE_EXISTING);
                xdeImportFromZip(xdeZip, viewDataImport);
            } finally {
                // The copy is deleted even when the import fails.
                java.nio.file.Files.delete(xdeZip);
            }
        }
    }

    /**
     * Reads every view file of the archive, in the order in which they were written, so that
     * master rows come before their details.
     */
    public static void xdeImportFromZip(Path xdeZip, ViewDataImport viewDataImport) throws IOException {
        final List<String> entries;
        try (ZipFile zip = new ZipFile(xdeZip.toFile())) {
            // Names are listed through ZipFile because it keeps the order of the entries in the
            // archive; folders and non-xml entries are left out.
            entries = zip.stream()
                         .map(ZipEntry::getName)
                         .filter(name -> !name.endsWith("/") && "xml".equalsIgnoreCase(Files.getFileExtension(name)))
                         .collect(Collectors.toList());
        }
        try (FileSystem zipFS = FileTools.newZipFileSystem(xdeZip)) {
            for (final String entry : entries) {
                final Path file = zipFS.getPath("/", entry);
                // read(Path, String) appends ".xml" again, so the folder and the bare name are
                // passed, e.g. "a/B.xml" gives folder "/a" and name "B".
                viewDataImport.read(file.getParent(), Files.getNameWithoutExtension(entry));
            }
        }
    }

    /**
     * An import that merges the rows into their view, with the mapped column translated by the
     * key map (see MappingImporter).
     */
    public static ViewDataImport buildMappingImport(ViewContext ctx, Map<String, String> keyMap, String mappedColumn) {
        return new ViewDataImport(new MappingImporter(ctx, keyMap, mappedColumn));
    }
}
