package wfis.perla8;

import java.util.Optional;

/**
 * The result of an order import: the number of the imported export, if one was read, and whether
 * that export was in the database before.
 */
public final class ImportedExport {

    /**
     * Empty when the import read no export number, so a caller must not assume that a number is
     * present.
     */
    private final Optional<String> importedExportNr;

    private final boolean exportWasPresent;

    public ImportedExport(final Optional<String> importedExportNr, final boolean exportWasPresent) {
        this.importedExportNr = importedExportNr;
        this.exportWasPresent = exportWasPresent;
    }

    public Optional<String> getImportedExportNr() {
        return importedExportNr;
    }

    public boolean exportWasPresent() {
        return exportWasPresent;
    }
}
