/*
 * Writes the configuration rows of a fixed list of tables into a plain text file whose blocks are
 * separated by semicolon lines, in a format that XcnfImport reads back. For each table in
 * myTables, in array order, it writes the table name and a ";" line. It then writes the column
 * names taken from the data dictionary and sorted by name. Last come the selected rows, one value
 * per line and each row closed by ";". doExport asks for the path in a dialog and reports failures
 * through Global.err, while doHeadlessExport takes the path directly and throws. XcnfImport also
 * uses getColumns and getTables, so both classes agree on the tables, their column order and the
 * row filters.
 */
package xcnf.xdev.view;

import com.google.common.base.Preconditions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.Statements;
import xcnf.basicPackage.ViewContext;
import xcnf.columnPackage.ColumnDescBoolean;
import xcnf.columnPackage.ColumnDescClob;
import xcnf.columnPackage.ColumnDescLong;
import xcnf.columnPackage.ColumnDescString;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

public final class XcnfExport {

    /**
     * Each pair is a table and the column whose value decides which of its rows are exported. The
     * array order is the block order in the file, and XcnfImport.delete clears these tables with
     * the same filters.
     */
    private static final String[][] myTables = {
            { "XCNF_COLUMN", "VIEW_NAME" },         // Tabelle, Schlüsselspalte
            { "XCNF_COLUMN_CAP", "VIEW_NAME" },
            { "XCNF_KEY", "VIEW_NAME" },
            { "XCNF_LINK", "MASTER_VIEW" },
            { "XCNF_LINK_COLUMN", "MASTER_VIEW" },
            { "XCNF_SELECT", "VIEW_NAME" },
            { "XCNF_TAB", "VIEW_NAME" },
            { "XCNF_TABLE", "VIEW_NAME" },
            { "XCNF_VIEW", "VIEW_NAME" },
            { "XCNF_VIEW_CAP", "VIEW_NAME" },
            { "XCNF_VIEW_LAYOUT", "VIEW_NAME" },
            { "XCNF_PARAMETER", "VIEW_NAME" },
            { "XCNF_BUTTON", "APP_NAME" },
    };

    private final ViewContext context;

    /**
     * Creates a new XcnfExport instance.
     * 
     * @param ctx der ViewContext.
     */
    public XcnfExport(ViewContext ctx) {
        context = Preconditions.checkNotNull(ctx);
    }

    /**
     * When the dialog yields null, nothing is written. Any exception from the export is passed to
     * Global.err and not rethrown, so callers cannot see a failure.
     */
    public void doExport(final String defaultFileName) {
        String fileName = getFilePath(defaultFileName);
        if (fileName != null) {
            try {
                doHeadlessExport(fileName);
            } catch (Exception exc) {
                Global.err(exc);
            }
        }
    }

    public void doHeadlessExport(final String fileName) throws Exception {
        Preconditions.checkNotNull(fileName);
        // The try-with-resources block flushes and closes the writer even when a table throws part
        // way, which leaves the blocks written so far in the file.
        try (Writer writer = new BufferedWriter(new FileWriter(fileName))) {
            for (String[] myTable : myTables) {
                exportTable(myTable[0], myTable[1], writer);
            }
        }
    }

    /**
     * A non-null proposed name is preselected in the dialog, and whatever getExportFilePath
     * returns becomes the target path.
     */
    private String getFilePath(final String proposedFileName) {
        ExportFileDialog d = new ExportSaveFileDialog(context);
        if (proposedFileName != null) {
            d.setSelectedFile(new File(proposedFileName));
        }
        return d.getExportFilePath();
    }

    /**
     * A block starts with the table name and a ";" line, for example "XCNF_KEY\n;\n", followed by
     * the header and then the rows.
     */
    private void exportTable(final String table, 
                             final String key, 
                             final Writer fw) throws Exception {
        fw.write(table);
        fw.write("\n;\n");
        AbstractColumnDesc[] cds = getColumns(table, context);
        exportHeader(cds, fw);
        exportEntries(table, key, cds, fw);
    }

    /**
     * Liefert alle Spalten der Tabelle table sortiert nach dem Spaltennamen.
     * 
     * @param table der Tabellenname.
     * @param ctx der ViewContext.
     * @return die Beschreibungen der Spalten als Feld.
     * @throws Exception wenn ein Datenbankproblem auftritt.
     */
    public static AbstractColumnDesc[] getColumns(final String table,
                                                  final ViewContext ctx) throws Exception {
        DbConnDesc connDesc = ctx.getDbConnDesc();
        // Columns are read from the Oracle dictionary for the connected user, whose name is
        // upper-cased to match OWNER. Sorting by COLUMN_NAME fixes the order that the header, the
        // select list and each row's values share.
        final String sql = "select COLUMN_NAME,DATA_TYPE from DBA_TAB_COLUMNS"
                         + " where TABLE_NAME=? and OWNER=? order by COLUMN_NAME";
        List<AbstractColumnDesc> columnDescs = new JdbcTemplate(ctx.getDataSource()).query(sql,
                new RowMapperResultSetExtractor<>(new RowMapper<AbstractColumnDesc>() {
            @Override
            public AbstractColumnDesc mapRow(final ResultSet rs,
                                             final int rowNum) throws SQLException {
                String columnName = rs.getString(1);
                String type = rs.getString(2);
                AbstractColumnDesc column;
                // The type is chosen by its first letter: a NUMBER column becomes a long, CLOB
                // becomes a clob, any other C type such as CHAR becomes a boolean, and everything
                // else, such as VARCHAR2 or DATE, is handled as a string.
                switch (type.charAt(0)) {
                case 'N':
                    column = new ColumnDescLong(columnName);
                    column.sqlType = Types.NUMERIC;
                    break;
                case 'C':
                    if (type.equals("CLOB")) {
                        column = new ColumnDescClob(columnName);
                        column.sqlType = Types.CLOB;
                    } else {
                        column = new ColumnDescBoolean(columnName);
                        column.sqlType = Types.CHAR;
                    }
                    break;
                default:
                    column = new ColumnDescString(columnName);
                    column.sqlType = Types.VARCHAR;
                }
                return column;
            } 
        }), table, connDesc.getDbUser().toUpperCase());
        return columnDescs.toArray(new AbstractColumnDesc[columnDescs.size()]);
    }

    /**
     * One column name per line, closed by ";" and a blank line. The header gives XcnfImport the
     * column order of the value lines that follow.
     */
    private void exportHeader(AbstractColumnDesc[] cds, Writer fw) throws Exception {
        for (AbstractColumnDesc cd : cds) {
            fw.write(cd.columnName);
            fw.write('\n');
        }
        fw.write(";\n\n");
    }

    private void exportEntries(final String table, 
                               final String key, 
                               final AbstractColumnDesc[] cds, 
                               final Writer fw) throws Exception {
        // The select list repeats the header order, so position k+1 in the result set belongs to
        // cds[k].
        StringBuilder query = new StringBuilder();
        query.append("select ");
        for (AbstractColumnDesc cd : cds) {
            query.append(cd.columnName).append(',');
        }
        // letztes Komma entfernen
        if (cds.length > 0) {
            query.setLength(query.length() - 1);
        }
        query.append(" from ").append(table);
        query.append(" where ").append(key);
        // XCNF_BUTTON keeps only the rows whose APP_NAME is 'Admin'. Every other table keeps keys
        // that start with X, except those matching XAM_ or XADMIN_, for example 'XFOO' but not
        // 'XADMIN_USERS'.
        if ("XCNF_BUTTON".equals(table)) { 
            query.append("='Admin'"); 
        } else { 
            query.append(" like 'X%' and ").append(key).append(" not like 'XAM_%' and ")
                 .append(key).append(" not like 'XADMIN_%'"); 
        }
        query.append(" order by ");
        // Each column is sorted by its position so that the row order is repeatable. CLOB
        // positions become "null" because Oracle cannot sort by LOB values: with three columns and
        // a CLOB second, the clause reads "order by 1,null,3".
        for (int k = 0; k < cds.length; k++) {
            boolean clob = cds[k] instanceof ColumnDescClob;
            query.append(clob ? "null" : k + 1)
                 .append(',');
        }
        // letztes Komma entfernen
        if (cds.length > 0) {
            query.setLength(query.length() - 1);
        }
        try (Connection conn = context.getDbConnDesc().getConnection();
             Statement stmt = Statements.createQueryStatement(conn);
             ResultSet rs = stmt.executeQuery(query.toString());
            ) {
            // Counting rows by jumping to the last one needs a scrollable result set from
            // Statements.createQueryStatement. On an empty result getRow gives 0, so the loop does
            // not run.
            rs.last();
            final int rowCount = rs.getRow();
            rs.first();
            for (int i = 0; i < rowCount; i++) {
                exportRow(rs, cds, fw);
                rs.next();
            }
        } catch (SQLException sqlExc) {
            throw sqlExc;
        }
        // A table block ends with a ";" line followed by three blank lines.
        fw.write(";\n\n\n\n");
    }
    
    /**
     * Each value is read at its 1-based position k+1, formatted by the column's exportValue and
     * written on its own line. The row is closed by ";" and a blank line.
     */
    private void exportRow(final ResultSet rs, 
                           final AbstractColumnDesc[] cds, 
                           final Writer fw) throws Exception {
        for (int k = 0; k < cds.length; k++) {
            Object value = cds[k].getResultSetValue(rs, k + 1);
            String exportValue = cds[k].exportValue(value);
            fw.write(exportValue);
            fw.write('\n');
        }
        fw.write(";\n\n");
    }
    
    /**
     * Returns the array itself, not a copy. XcnfImport uses it to decide which tables to clear and
     * which block names to accept.
     */
    public static String[][] getTables() {
        return myTables;
    }

}
