package xcnf.utilsPackage;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
* Small helpers of the framework
*/
public final class Utilities {

    private Utilities() {
    }

    /**
    * @return the frame the component is in, null if none
    */
    public static Frame getParentFrame(Component c) {
        if (c == null) {
            return null;
        }
        if (c instanceof Frame) {
            return (Frame) c;
        }
        // When the root is no Frame, the nearest Frame ancestor is searched. The result is null
        // when there is none.
        Component root = SwingUtilities.getRoot(c);
        if (root instanceof Frame) {
            return (Frame) root;
        }
        return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, c);
    }

    /**
    * a column name as a Java name: IX_USER gives IxUser (or ixUser)
    */
    public static String columnToJava(String name, boolean capitalizeFirst) {
        StringBuilder sb = new StringBuilder();
        boolean upper = capitalizeFirst;
        for (char c : name.toCharArray()) {
            // Separators only make the next letter or digit upper case. Every other character is
            // dropped. "IX_USER" with capitalizeFirst false gives "ixUser", and "A__B" gives "AB".
            if (c == '_' || c == ' ' || c == '-' || c == '$') {
                upper = true;
            } else if (Character.isLetterOrDigit(c)) {
                sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
    * a view or key-list name as a Java class name: a mixed-case name keeps its letters (XViewFrame),
    * an upper-case name is turned like a column name (XCNF_COLUMN gives XcnfColumn)
    */
    public static String stringToJava(String name, boolean capitalizeFirst) {
        // Only a mixed-case name without '_' keeps its inner case, and only its first letter is
        // changed: "xViewFrame" with true gives "XViewFrame". All upper-case names and names with
        // '_' go through columnToJava.
        if (name.indexOf('_') == -1 && !name.equals(name.toUpperCase())) {
            StringBuilder sb = new StringBuilder();
            for (char c : name.toCharArray()) {
                if (Character.isLetterOrDigit(c)) {
                    sb.append(c);
                }
            }
            if (sb.length() > 0) {
                sb.setCharAt(0, capitalizeFirst ? Character.toUpperCase(sb.charAt(0)) : Character.toLowerCase(sb.charAt(0)));
            }
            return sb.toString();
        }
        return columnToJava(name, capitalizeFirst);
    }

    /**
    * @return true if the contents differ or one file is missing
    */
    public static boolean isDiff(File a, File b) throws IOException {
        if (!a.exists() || !b.exists()) {
            return true;
        }
        // Both files are read whole into memory.
        return !Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
    }

    public static void copyFile(File src, File dst) throws IOException {
        // Missing parent folders are created first. A folder that cannot be made surfaces as the
        // exception of Files.copy.
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
    * @return the package of a Java source path below a src/main/java or src folder (or the folders
    * of a relative path): a/src/main/java/x/y/Z.java gives x.y
    */
    public static String getPackage(String javaFilePath) {
        String p = javaFilePath.replace('\\', '/');
        // Backslashes become '/' first. The last "/src/main/java/" is preferred over "/src/":
        // "C:\a\src\x\Y.java" gives "x".
        int cut = p.lastIndexOf("/src/main/java/");
        if (cut != -1) {
            p = p.substring(cut + "/src/main/java/".length());
        } else if ((cut = p.lastIndexOf("/src/")) != -1) {
            p = p.substring(cut + "/src/".length());
        }
        int last = p.lastIndexOf('/');
        if (last == -1) {
            return "";
        }
        // A leading '/' left on a path without src is dropped: "/x/y/Z.java" gives "x.y". A bare
        // file name gives "".
        return p.substring(0, last).replaceAll("^/+", "").replace('/', '.');
    }

    /**
    * replace every c in s by the replacement
    */
    public static String replaceCharWithString(char c, String s, String replacement) {
        // The replacement is inserted literally, not as a regular expression.
        return s.replace(String.valueOf(c), replacement);
    }

    public static double roundDouble(double v, int decimalPlaces) {
        double f = Math.pow(10, decimalPlaces);
        // Math.round rounds halves toward positive infinity. roundDouble(1.25, 1) gives 13/10 =
        // 1.3, but -1.25 gives -12/10 = -1.2.
        return Math.round(v * f) / f;
    }
}
