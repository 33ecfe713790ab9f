/*
 * Holds the folder names used inside transfer archives and builds the configuration tree for the
 * outbound export.
 */
package renviren.perla8;

import xcnf.xml.xde.export.ExportConfig;

public final class DataTransfers {

    public static final String RENVIREN_EXPORT_FOLDER_NAME = "renviren2perla";
    public static final String PERLA_EXPORT_FOLDER_NAME = "perla2fisgequa";

    private DataTransfers() {
    }

    /**
     * Builds a tree rooted at PERLA_EXPORT_2PERLA that links PERLA_AUFTRAG, PERLA_BEARBEITER and
     * PERLA_DATENQUELLE, with PERLA_PNST under the order and PERLA_MST under PERLA_PNST.
     */
    public static ExportConfig createExportConfig() {
        final ExportConfig config = new ExportConfig("PERLA_EXPORT_2PERLA");
        final ExportConfig auftragConfig = new ExportConfig("PERLA_AUFTRAG");
        final ExportConfig pnstConfig = new ExportConfig("PERLA_PNST");
        pnstConfig.addLinks(new ExportConfig("PERLA_MST"));
        auftragConfig.addLinks(pnstConfig);
        config.addLinks(auftragConfig, new ExportConfig("PERLA_BEARBEITER"), new ExportConfig("PERLA_DATENQUELLE"));
        return config;

    }
}
