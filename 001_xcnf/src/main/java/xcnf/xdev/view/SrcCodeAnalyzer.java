/*
 * Analyzes a Java source tree chosen through a directory dialog. countLines prints the newline
 * count of each .java file and the total of each directory that holds any, indenting two spaces
 * per directory level. searchViewNames walks the tree, skipping .svn directories, and scans each
 * .java file character by character for several search strings at once. For each string it appends
 * the package-qualified name of every file where that string occurs to the matching slot of res.
 * The arrays that hold the scan state are created once per search and reset for each file.
 */
package xcnf.xdev.view;

import java.awt.Component;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ExtensionFileFilter;
import xcnf.cnfViewPackage.XcnfFileChooser;

public final class SrcCodeAnalyzer {

    private final Component myLocator;
    private final ViewContext context;

    public SrcCodeAnalyzer(final ViewContext context, final Component c) {
        myLocator = c;
        this.context = context;
    }

    public void countLines() throws Exception {
        String dirPath = getDirPath();
        // A null path means nothing was chosen, and nothing is printed.
        if (dirPath == null) {
            return;
        }
        File dir = new File(dirPath);

        printLines(dir, 0);
    }

    /**
     * Counts '\n' characters, so a final line without a newline is not counted and an empty file
     * gives 0.
     */
    private long linesOfCode(File f) throws Exception {
        try (FileReader fr = new FileReader(f)) {
            int count = 0;
            for (int c = fr.read(); c != -1; c = fr.read()) {
                if (c == '\n') {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Recursive total over all .java files below f; files of other types add 0.
     */
    private long countLines(File f) throws Exception {
        long lines = 0;
        if (f.isDirectory()) {
            File[] child = f.listFiles();
            for (File element : child) {
                lines += countLines(element);
            }
        } else {
            String name = f.getName();
            if (name.endsWith(".java")) {
                lines = linesOfCode(f);
            }
        }
        return lines;
    }

    /**
     * A directory whose subtree holds no .java lines is neither printed nor descended into.
     * Backslashes are turned into '/' so paths print the same on every platform.
     */
    private void printLines(File f, int indent) throws Exception {
        long lines;
        String path = f.getAbsolutePath();
        path = path.replace('\\', '/');

        if (f.isDirectory()) {
            lines = countLines(f);
            if (lines > 0) {
                System.out.println(getIndent(indent) + path + ": " + lines);
                indent += 2;
                File[] child = f.listFiles();
                for (File element : child) {
                    printLines(element, indent);
                }
            }
        } else if (path.endsWith(".java")) {
            lines = countLines(f);
            System.out.println(getIndent(indent) + path + ": " + lines);
        }
    }

    private String getIndent(int indent) {
        char[] spaces = new char[indent];
        Arrays.fill(spaces, ' ');
        return String.valueOf(spaces);
    }

    private String getDirPath() throws Exception {
        XcnfFileChooser fc = new XcnfFileChooser(context, false, true);
        ExtensionFileFilter ff = new ExtensionFileFilter(ExtensionFileFilter.FileType.JAVA);
        fc.addFilter(ff);
        return fc.getSelectedPath(myLocator);
    }

    /**
     * size caches each search string's length. pos holds how many characters of each string have
     * matched so far, and ignore marks strings already found in the current file. Each string must
     * be non-empty, because charAt(pos[i]) is read before the length test.
     */
    void searchViewNames(File f, String[] vn, String[] res) throws Exception {
        int[] size = new int[vn.length];
        int[] pos = new int[vn.length];
        boolean[] ignore = new boolean[vn.length];

        for (int i = 0; i < vn.length; i++) {
            size[i] = vn[i].length();
        }

        searchViewNames(f, vn, res, size, pos, ignore);

    }

    private void searchViewNames(File f, String[] vn, String[] res, int[] size, int[] pos,
                                 boolean[] ignore) throws Exception {
        String path = f.getAbsolutePath();
        path = path.replace('\\', '/');

        if (f.isDirectory()) {
            File[] child = f.listFiles();
            for (File element : child) {
                if (!element.getName().equals(".svn")) {
                    searchViewNames(element, vn, res, size, pos, ignore);
                }
            }
        } else if (path.endsWith(".java")) {
            getClassNames(f, vn, res, size, pos, ignore);
        }
    }

    private void getClassNames(File f, String[] vn, String[] res, int[] size, int[] pos,
                               boolean[] ignore) throws Exception {
        // The scratch arrays are shared across the whole walk, so they are cleared at the start of
        // every file.
        for (int i = 0; i < pos.length; i++) {
            pos[i] = 0;
            ignore[i] = false;
        }
        try (FileReader fr = new FileReader(f)) {
            // getPackageName consumes the reader up to the ';' after "package", so matching starts
            // after that point.
            String packageName = getPackageName(fr);
            int c;
            for (c = fr.read(); c != -1; c = fr.read()) {
                for (int i = 0; i < vn.length; i++) {
                    if (!ignore[i]) {
                        // Simple progressive match: a mismatch resets the position to 0. For
                        // example, "Foo" in "xFoo" advances 0, 1, 2, 3, and 3 reaches the length.
                        if (c != vn[i].charAt(pos[i])) {
                            pos[i] = 0;
                        } else {
                            pos[i]++;
                            if (pos[i] >= size[i]) {
                                // found
                                String name = f.getName();
                                // remove extension ".java"
                                name = name.substring(0, name.length() - 5);
                                if (res[i] != null) {
                                    res[i] = res[i] + "\n" + packageName + "." + name;
                                } else {
                                    res[i] = packageName + "." + name;
                                }
                                // Stops matching this string for the rest of the file, so each
                                // file is recorded at most once per string.
                                ignore[i] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans for the first occurrence of "package" anywhere in the text, including comments, then
     * collects characters up to ';' or the end of the file. Returns null when "package" never
     * occurs or nothing follows it; only the empty check runs before trimming, so whitespace alone
     * yields an empty string.
     */
    private String getPackageName(FileReader fr) throws Exception {
        String sn = "package";
        int pos = 0;
        int l = sn.length();
        int c;
        for (c = fr.read(); c != -1; c = fr.read()) {
            if (c != sn.charAt(pos)) {
                pos = 0;
            } else {
                if (++pos >= l) {
                    break;
                }
            }
        }
        if (c != -1) {
            StringBuffer sb = new StringBuffer();
            for (c = fr.read(); c != -1 && c != ';'; c = fr.read()) {
                sb.append((char) c);
            }
            String res = sb.toString();
            res = res.isEmpty() ? null : res.trim();
            return res;
        }
        return null;
    }

    public File getDir() throws Exception {
        String dirPath = getDirPath();
        if (dirPath == null) {
            return null;
        }
        return new File(dirPath);
    }

    /**
     * Returns null only at end of file. Otherwise it returns the trimmed line up to '\n', where
     * trimming also drops a trailing '\r' and every double quote becomes a single quote.
     */
    String nextLine(FileReader fr) throws Exception {
        StringBuffer line = new StringBuffer();
        int c;

        c = fr.read();
        if (c == -1) {
            return null;
        }

        for (; c != -1 && c != '\n'; c = fr.read()) {
            line.append((char) c);
        }
        String res = line.toString().trim();
        res = res.replaceAll("\"", "'");
        return res;
    }

}
