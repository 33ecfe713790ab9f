package xcnf.app;

import java.awt.Color;

/**
 * program wide settings of the xcnf views, set once by {@link XCNFSettingsConfigurator}
 */
public final class XCNFSettings {
    /**
     * Package-private so only XCNFSettingsConfigurator writes them. They are not volatile, so call
     * configure before other threads read them.
     */
    static boolean configured;
    /**
     * These initial values hold until configure runs; isConfigured tells whether it has run.
     */
    static String systemType = "";
    static String xcnfext = "";
    static boolean fullScreen;
    /**
     * Same default as in XCNFSettingsConfigurator; the two must agree.
     */
    static char wildcard = '%';
    static boolean crossTable;
    static Color editColor = Color.WHITE;
    static boolean columnAlign;
    static boolean columnColor;
    static boolean saveSel;

    /**
     * No instances; all state is static.
     */
    private XCNFSettings() {
    }

    public static boolean isConfigured() {
        return configured;
    }

    /** @return variant of the program, e.g. "Bw" or "Th" */
    public static String getSystemType() {
        return systemType;
    }

    /** @return extension of the xcnf file names */
    public static String getXcnfext() {
        return xcnfext;
    }

    /** @return true: view frames open maximized */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    /** @return wildcard the user types in filter fields (stands for sql '%') */
    public static char getWildcard() {
        return wildcard;
    }

    /** @return true: cross tables are offered */
    public static boolean isCrossTable() {
        return crossTable;
    }

    /** @return background of editable cells */
    public static Color getEditColor() {
        return editColor;
    }

    /** @return true: columns are aligned by data type */
    public static boolean isColumnAlign() {
        return columnAlign;
    }

    /** @return true: columns are coloured by their capabilities */
    public static boolean isColumnColor() {
        return columnColor;
    }

    /** @return true: the selection is kept over a save */
    public static boolean isSaveSel() {
        return saveSel;
    }
}
