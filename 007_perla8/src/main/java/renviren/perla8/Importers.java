/*
 * Builds and runs the SQL that loads transfer archives into the PERLA tables and chooses between
 * Oracle and H2 syntax at run time. importAuftrag reads an incoming order archive and generates
 * samples for it, while the public importData opens a result archive and feeds its views through a
 * fixed chain of importers, each taking number maps produced by the one before. Row writers call
 * doUpdate and doMerge, which assemble parameterised statements whose placeholder order must match
 * the value list they build alongside. isOracle inspects the connection metadata on each call and
 * decides which merge syntax and sequence helper are used.
 */
package renviren.perla8;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import wfis.perla8.ImportedExport;
import wfis.perla8.PerlaLosHelper;

import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.util.FileTools;
import xcnf.xml.xde.imports.ColumnValueRowImporter;
import xcnf.xml.xde.imports.ViewDataImport;
import xcnf.xml.xde.imports.ViewDataImports;

public final class Importers {
    /**
     * Joiner for WHERE and ON conditions; its length is used to cut the trailing copy.
     */
    private static final String AND = " AND ";

    private Importers() {
    }

    /**
     * Produces H2's MERGE ... KEY form, e.g. table T, columns A,B, key A gives MERGE INTO T(A,B)
     * KEY (A) VALUES (?,?).
     */
    private static String buildH2MergeStatement(String tableName, String columns, String keyColumns, String placeHolder) {
        return "MERGE INTO " + tableName + '(' + columns + ") KEY (" + keyColumns + ") VALUES (" + placeHolder + ')';
    }

    /**
     * Builds an UPDATE from columnNames, not from the map, so a listed column missing from the map
     * is set to null. Example: columns {A,B,ID}, key {ID}, nothing ignored gives UPDATE T SET
     * A=?,B=? WHERE ID=? with values a, b, id.
     */
    public static void doUpdate(ViewContext ctx, Map<String, Object> dataMap, String tableName, Set<String> keyColumns, Set<String> ignoreColumns, Set<String> columnNames)
        throws SQLException {
        final StringBuilder columns = new StringBuilder();
        final List<Object> values = new ArrayList<>();
        for (final String columnName : columnNames) {
            // Key columns go only into the WHERE clause, so a row's key is never rewritten.
            if (!ignoreColumns.contains(columnName) && !keyColumns.contains(columnName)) {
                columns.append(columnName)
                       .append("=?,");
                // Values are added in the same loop pass as their column text, which keeps each
                // value aligned with its placeholder.
                values.add(dataMap.get(columnName));
            }
        }
        // Drops the trailing comma from the SET list.
        columns.setLength(columns.length() - 1);

        final StringBuilder whereClause = new StringBuilder();
        for (final String keyColumn : keyColumns) {
            whereClause.append(keyColumn)
                       .append("=?")
                       .append(AND);
            // Key values come after all SET values, matching the order of placeholders in the
            // finished statement.
            values.add(dataMap.get(keyColumn));
        }
        // Cuts the trailing " AND " from the last condition.
        whereClause.setLength(whereClause.length() - AND.length());

        final String updateStatement = "UPDATE " + tableName + " SET " + columns + " WHERE " + whereClause;
        SqlExecutor.executeCmd(ctx, updateStatement, values.toArray());
    }

    /**
     * Inserts or updates one row keyed by keyColumns, a comma-separated list of names. Columns
     * come from the map's own entries, so only values present in the map are written.
     */
    public static void doMerge(ViewContext ctx, Map<String, Object> dataMap, String tableName, String keyColumns, Set<String> ignoreColumns) throws SQLException {

        final StringBuilder columns = new StringBuilder();
        final StringBuilder placeHolder = new StringBuilder();
        final List<Object> values = new ArrayList<>();
        // Column text, placeholders and values are filled in one pass over the map, so their order
        // stays aligned.
        for (final Map.Entry<String, Object> entry : dataMap.entrySet()) {
            if (ignoreColumns.contains(entry.getKey())) {
                continue;
            }
            columns.append(entry.getKey())
                   .append(',');
            values.add(entry.getValue());
            placeHolder.append("?,");
        }
        // With every map entry ignored there is no column to write, and the method returns without
        // running any statement.
        if (columns.length() == 0) {
            // alle Spalten ignoriert: nichts zu machen
            return;
        }
        columns.setLength(columns.length() - 1);
        placeHolder.setLength(placeHolder.length() - 1);

        final String mergeStatement;
        // Both syntaxes take the same value array, so the Oracle builder must list the columns in
        // the same map order used here.
        if (isOracle(ctx)) {
            mergeStatement = doOracleMerge(dataMap, ignoreColumns, tableName, columns.toString(), keyColumns);
        } else {
            mergeStatement = buildH2MergeStatement(tableName, columns.toString(), keyColumns, placeHolder.toString());
        }

        SqlExecutor.executeCmd(ctx, mergeStatement, values.toArray());

    }

    /**
     * Builds an Oracle MERGE that binds the row as a one-row select from dual. Example: map {ID=1,
     * NAME=x}, key ID, table T gives MERGE INTO T USING (select ? ID,? NAME from dual) val on
     * (T.ID=val.ID) when matched then update set T.NAME=val.NAME when not matched then insert
     * (ID,NAME) values(val.ID,val.NAME).
     */
    private static String doOracleMerge(Map<String, Object> dataMap, Set<String> ignoreColumns, String tableName, String columns, String keyColumns) throws SQLException {
        // Splits the comma list into names; each becomes an equality condition in the ON clause.
        final Set<String> keySet = Sets.newHashSet(keyColumns.split(","));
        final StringBuilder keyCompareStatement = new StringBuilder();
        for (final String key : keySet) {
            keyCompareStatement.append(tableName)
                               .append('.')
                               .append(key)
                               .append("=val.")
                               .append(key)
                               .append(AND);
        }
        keyCompareStatement.setLength(keyCompareStatement.length() - AND.length());

        final StringBuilder dualStatementColumns = new StringBuilder();
        final StringBuilder updateColumnStatements = new StringBuilder();
        final StringBuilder insertColumns = new StringBuilder();
        // Iterates the same map with the same ignore set as doMerge, so the placeholders of the
        // dual select line up with the values doMerge binds.
        for (final Map.Entry<String, Object> entry : dataMap.entrySet()) {
            final String key = entry.getKey();
            if (ignoreColumns.contains(key)) {
                continue;
            }
            dualStatementColumns.append("? ")
                                .append(key)
                                .append(',');
            if (!keySet.contains(key)) {
                // no update for primary / key columns
                updateColumnStatements.append(tableName)
                                      .append('.')
                                      .append(key)
                                      .append("=val.")
                                      .append(key)
                                      .append(',');
            }

            insertColumns.append("val.")
                         .append(key)
                         .append(',');
        }
        dualStatementColumns.setLength(dualStatementColumns.length() - 1);
        // When every written column is a key there is nothing to update, and the matched branch is
        // left out of the statement.
        if (updateColumnStatements.length() > 0) {
            updateColumnStatements.setLength(updateColumnStatements.length() - 1);
        }
        insertColumns.setLength(insertColumns.length() - 1);

        final String mergeStatement = "MERGE INTO " + tableName + " USING (select " + dualStatementColumns + " from dual) val on (" + keyCompareStatement + ')' +
            (updateColumnStatements.length() > 0 ? " when matched then update set " + updateColumnStatements : "") +
            " when not matched then insert (" + columns + ") values(" + insertColumns + ')';

        return mergeStatement;
    }

    /**
     * Opens the archive as a zip file system and imports the results folder at its root. An
     * archive without that folder returns without writing anything.
     */
    public static void importData(ViewContext ctx, final String importFileName, String exportNr) throws ViewDataImport.ImportException {
        Path importPath = Paths.get(importFileName);
        try (FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
            final Path inDirectory = zipFS.getPath("/", DataTransfers.PERLA_EXPORT_FOLDER_NAME);
            if (!Files.exists(inDirectory)) {
                return; //Lieferung enthält keine Ergebnisse
            }

            importData(ctx, inDirectory, exportNr);
        } catch (IOException | SQLException exc) {
            // IO and SQL failures are both reported as the import exception.
            throw new ViewDataImport.ImportException(exc);
        }
    }

    /**
     * Reads PERLA_EXPORT from the order folder of the archive, then generates samples for the last
     * export number read.
     */
    public static ImportedExport importAuftrag(Path importPath, ViewContext ctx) throws IOException, SQLException {
        try (FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
            final Path inDirectory = zipFS.getPath("/", DataTransfers.RENVIREN_EXPORT_FOLDER_NAME);
            // Numbers are read before the import so the flag below tells whether the export
            // already existed before this archive was loaded.
            final List<Long> existingExportNrs = SqlExecutor.selectList(ctx, "select EXPORT_NR from PERLA_EXPORT", Long.class);
            final ColumnValueRowImporter importer = new ColumnValueRowImporter(ctx, "EXPORT_NR");
            final ViewDataImport viewDataImport = new ViewDataImport(importer);

            viewDataImport.read(inDirectory, "PERLA_EXPORT");

            final boolean probenahmePerProbestelle = false;

            // The importer keeps the last EXPORT_NR it saw; if there is none, no samples are
            // generated and the result carries an empty number.
            final Optional<String> mostRecentExportNr = importer.getLastColumnValue();
            boolean exportWasPresent = false;
            if (mostRecentExportNr.isPresent()) {
                final Long exportNr = Long.valueOf(mostRecentExportNr.get());
                exportWasPresent = existingExportNrs.contains(exportNr);

                // The helper is picked by database so sequence expressions use that system's
                // syntax.
                getDBMSCompatiblePerlaLosHelper(ctx).generateProben(ctx, exportNr, probenahmePerProbestelle);
            }

            return new ImportedExport(mostRecentExportNr, exportWasPresent);
        }
    }

    private static PerlaLosHelper getDBMSCompatiblePerlaLosHelper(ViewContext ctx) throws SQLException {
        return Importers.isOracle(ctx) ? OraclePerlaLosHelper.getSingleton() : H2PerlaLosHelper.getSingleton();
    }

    /**
     * Returns true when the sample already has measurements, evaluations or water-body results.
     * The number is bound three times, once for each union branch, and the count is summed over
     * all three.
     */
    static boolean overrideModDatum(ViewContext ctx, Integer probNr) throws SQLException {
        final String query = "select count(*) from (select 1 from perla_probe probe, perla_messwert mw where probe.prob_nr=? and probe.prob_nr=mw.prob_nr " +
            "union all " +
            "select 1 from perla_probe probe,  perla_probe_ausw ausw where probe.prob_nr=? and probe.prob_nr=ausw.prob_nr " +
            "union all " +
            "select 1 from perla_probe probe, perla_wbt_ergebnis_fl ausw where probe.prob_nr=? and probe.prob_nr=ausw.prob_nr)";
        final Integer intResult = SqlExecutor.selectSingleValue(ctx, query, Integer.class, probNr, probNr, probNr);

        return intResult != 0;
    }

    /**
     * The order is fixed because each importer takes number maps from an earlier one: sampling
     * events map PN_NR for samples and physiography, and samples give the maps for measurements,
     * results and documents.
     */
    private static void importData(ViewContext ctx, Path inDirectory, String exportNr) throws ViewDataImport.ImportException, SQLException {
        final PNImporter pnImporter = new PNImporter(ctx, exportNr);
        // The sampling and sample views are read unconditionally; the views after them are read
        // only when their XML file is in the folder.
        new ViewDataImport(pnImporter).read(inDirectory, "PERLA_PROBENAHME");

        final ProbenImporter probenImporter = new ProbenImporter(ctx, pnImporter.getPnMap());
        new ViewDataImport(probenImporter).read(inDirectory, "PERLA_PROBE_EXPORT");

        if (Files.exists(inDirectory.resolve("PERLA_MESSWERT_EXPORT.xml"))) {
            final MesswertImporter messwertImporter = new MesswertImporter(ctx, probenImporter.getMesswertProbenMap());
            new ViewDataImport(messwertImporter).read(inDirectory, "PERLA_MESSWERT_EXPORT");
        }
        if (Files.exists(inDirectory.resolve("PERLA_PHYSIOGRAFIE_FL.xml"))) {
            // Physiography rows are mapped through the locked sampling map on PN_NR rather than
            // through a dedicated importer.
            ViewDataImports.buildMappingImport(ctx, pnImporter.getLockedPnMap(), "PN_NR")
                           .read(inDirectory, "PERLA_PHYSIOGRAFIE_FL");
        }
        if (Files.exists(inDirectory.resolve("PERLA_PROBE_AUSW_ZOO.xml"))) {
            ViewDataImports.buildMappingImport(ctx, probenImporter.getErgebnissProbenMap(), "PROB_NR")
                           .read(inDirectory, "PERLA_PROBE_AUSW_ZOO");
        }
        if (Files.exists(inDirectory.resolve("PERLA_WBT_ERGEBNIS_FL.xml"))) {
            ViewDataImports.buildMappingImport(ctx, probenImporter.getErgebnissProbenMap(), "PROB_NR")
                           .read(inDirectory, "PERLA_WBT_ERGEBNIS_FL");
        }
        if (Files.exists(inDirectory.resolve("PERLA_ZT_PROBE_DOCUMENT_EXPORT.xml"))) {
            final DocumentImporter documentImporter = new DocumentImporter(ctx, probenImporter.getFotoProbenMap());
            new ViewDataImport(documentImporter).read(inDirectory, "PERLA_ZT_PROBE_DOCUMENT_EXPORT");
        }

    }

    /**
     * Opens a connection from the data source on each call and closes it again, comparing the
     * product name without regard to case.
     */
    private static boolean isOracle(ViewContext ctx) throws SQLException {
        try (Connection conn = ctx.getDataSource()
                                                          .getConnection()) {
            return "Oracle".equalsIgnoreCase(conn.getMetaData()
                                                 .getDatabaseProductName());
        }
    }

}
