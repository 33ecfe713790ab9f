/*
 * Collects login properties under the key constants read by XCNFDataSourceViewContextSupplier; a
 * repeated call replaces the earlier value, and build hands out a copy, so later calls leave a
 * built map unchanged.
 */
package xcnf.app;

import java.util.HashMap;
import java.util.Map;

/**
 * builds the user properties of a login (see {@link xcnf.basicPackage.ViewContexts})
 */
public final class XCNFUserPropertyBuilder {
    public static final String APPLICATION = "application";
    public static final String ACCESS_PROFILE = "accessProfile";
    public static final String LAYOUT_PROFILE = "layoutProfile";
    public static final String DIENSTSTELLE = "dienststelle";

    private final Map<String, Object> properties = new HashMap<>();

    private XCNFUserPropertyBuilder() {
    }

    public static XCNFUserPropertyBuilder builder() {
        return new XCNFUserPropertyBuilder();
    }

    public XCNFUserPropertyBuilder application(String application) {
        // Read by the supplier to choose the database; when missing it uses "0".
        properties.put(APPLICATION, application);
        return this;
    }

    public XCNFUserPropertyBuilder accessProfile(String profileNr) {
        properties.put(ACCESS_PROFILE, profileNr);
        return this;
    }

    public XCNFUserPropertyBuilder dienststelle(String dienststelle) {
        // The supplier copies this value into the context's XCNFProperties as dstid.
        properties.put(DIENSTSTELLE, dienststelle);
        return this;
    }

    public Map<String, Object> build() {
        return new HashMap<>(properties);
    }
}
