/*
 * Builder for the static XCNFSettings: each method only records a value here and returns this for
 * chaining. Nothing reaches the views until configure writes every field at once. A second
 * configure overwrites all settings, so a setting left out of it falls back to its default, not to
 * the earlier value.
 */
package xcnf.app;

import java.awt.Color;

/**
 * collects the settings of a program and applies them with {@link #configure()}; settings not
 * given keep their defaults
 */
public final class XCNFSettingsConfigurator {
    private String systemType = "";
    private String xcnfext = "";
    private boolean fullScreen;
    /**
     * These defaults equal those of XCNFSettings, so configure leaves a setting that was never
     * given at its default.
     */
    private char wildcard = '%';
    private boolean crossTable;
    private Color editColor = Color.WHITE;
    private boolean columnAlign;
    private boolean columnColor;
    private boolean saveSel;

    private XCNFSettingsConfigurator() {
    }

    public static XCNFSettingsConfigurator configurator() {
        return new XCNFSettingsConfigurator();
    }

    public XCNFSettingsConfigurator systemType(String variant) {
        this.systemType = variant;
        return this;
    }

    public XCNFSettingsConfigurator xcnfext(String ext) {
        this.xcnfext = ext;
        return this;
    }

    public XCNFSettingsConfigurator fullScreen(boolean on) {
        this.fullScreen = on;
        return this;
    }

    /**
     * The character users type in filter fields in place of sql '%'.
     */
    public XCNFSettingsConfigurator wildcard(char c) {
        this.wildcard = c;
        return this;
    }

    public XCNFSettingsConfigurator crossTable(boolean on) {
        this.crossTable = on;
        return this;
    }

    public XCNFSettingsConfigurator editColor(Color color) {
        this.editColor = color;
        return this;
    }

    public XCNFSettingsConfigurator columnAlign(boolean on) {
        this.columnAlign = on;
        return this;
    }

    public XCNFSettingsConfigurator columnColor(boolean on) {
        this.columnColor = on;
        return this;
    }

    public XCNFSettingsConfigurator saveSel(boolean on) {
        this.saveSel = on;
        return this;
    }

    /** applies the settings to {@link XCNFSettings}, where the views read them */
    public void configure() {
        XCNFSettings.systemType = systemType;
        XCNFSettings.xcnfext = xcnfext;
        XCNFSettings.fullScreen = fullScreen;
        XCNFSettings.wildcard = wildcard;
        XCNFSettings.crossTable = crossTable;
        XCNFSettings.editColor = editColor;
        XCNFSettings.columnAlign = columnAlign;
        XCNFSettings.columnColor = columnColor;
        XCNFSettings.saveSel = saveSel;
        // Set only after all fields are written, so isConfigured reports that configure has run.
        XCNFSettings.configured = true;
    }
}
