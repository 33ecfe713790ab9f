/*
 * Lets a Swing file chooser show directories and the files whose lower-cased name ends in a dot
 * and the type's extension; the type's description labels the filter.
 */
package xcnf.cnfViewPackage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* File filter by extension; directories pass
*/
public class ExtensionFileFilter extends FileFilter {

    /** the kinds of files */
    public enum FileType {
        JAVA("java", "Java-Dateien (*.java)");

        private final String myExtension;
        private final String myDescription;

        FileType(String extension, String description) {
            myExtension = extension;
            myDescription = description;
        }
    }

    private final FileType myType;

    public ExtensionFileFilter(FileType type) {
        myType = type;
    }

    @Override
    public boolean accept(File f) {
        // Lower-casing makes "Foo.JAVA" pass as well; directories pass so the user can browse into
        // them.
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + myType.myExtension);
    }

    @Override
    public String getDescription() {
        return myType.myDescription;
    }
}
