/*
 * Builds exporters that write the rows of a view model into a sheet of an XLS workbook held by
 * XlsExport. buildXlsExporter captures the definition key, file path and model, and each export
 * call adds a sheet to a new or the previous workbook through writeSheet. When the model has no
 * rows, export adds no sheet and passes the previous workbook on instead. writeSheet reads the
 * column list and per-column renderer classes from the configuration tables, then writes a header
 * row and one sheet row per model row.
 */
package xcnf.exportPackage;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.ISeqViewModel;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.columnPackage.ColumnDescKeyList;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.exportPackage.renderer.PlainExportRenderer;

/**
 * Excel exports of views. An export definition (profile, view, context) names the columns in
 * XCNF_COLUMN_LAYOUT (ordered by COLUMN_POSITION) and a renderer class per column in
 * XCNF_PARAMETER (NAME = column, VALUE = class); without columns all columns of the model are
 * exported. Key-list columns without renderer show the text of the key list.
 */
public final class Exporters {

    /**
     * Column names in layout order; each must exist in the model or writeSheet throws.
     */
    private static final String COLUMNS_QUERY = "select COLUMN_NAME from XCNF_COLUMN_LAYOUT where PROFILE_NR=? and VIEW_NAME=? and CONTEXT=? order by COLUMN_POSITION";
    /**
     * Optional renderer class name of one column, looked up by the column name rather than its
     * label.
     */
    private static final String RENDERER_QUERY = "select VALUE from XCNF_PARAMETER where PROFILE_NR=? and VIEW_NAME=? and CONTEXT=? and NAME=?";

    private Exporters() {
    }

    public static Exporter buildXlsExporter(int profileNr, String viewName, String context, String filePath, IViewModel model) {
        return new Exporter() {
            @Override
            public XlsExport export(XlsExport previous, String sheetName, boolean newWorkbook, boolean write, boolean open) throws Exception {
                // With no rows no sheet is created: if a new workbook would be started, null comes
                // back and nothing is written; otherwise the previous workbook is written and
                // opened as asked.
                if (model.getRowCount() == 0) {
                    if (previous == null || newWorkbook) {
                        return null;
                    }
                    if (write) {
                        previous.write();
                        if (open && Desktop.isDesktopSupported()) {
                            Desktop.getDesktop().open(new File(previous.getFilePath()));
                        }
                    }
                    return previous;
                }
                // Reuses the previous workbook unless there is none or a new one is demanded; the
                // sheet name must then differ from the sheets already in it, as POI rejects
                // duplicate sheet names.
                final XlsExport xls = previous == null || newWorkbook ? new XlsExport(filePath) : previous;
                writeSheet(xls.workbook.createSheet(sheetName), profileNr, viewName, context, model);
                if (write) {
                    xls.write();
                    if (open && Desktop.isDesktopSupported()) {
                        Desktop.getDesktop().open(new File(xls.getFilePath()));
                    }
                }
                return xls;
            }
        };
    }

    private static void writeSheet(Sheet sheet, int profileNr, String viewName, String context, IViewModel model) throws Exception {
        final ViewContext ctx = model.getViewContext();
        final List<Integer> columns = new ArrayList<>();
        for (final String columnName : SqlExecutor.selectList(ctx, COLUMNS_QUERY, String.class, profileNr, viewName, context)) {
            final int column = model.findColumn(columnName);
            if (column < 0) {
                throw new IllegalArgumentException("Die Spalte " + columnName + " fehlt in der View " + viewName + '.');
            }
            columns.add(column);
        }
        // An empty layout means every model column, in model order.
        if (columns.isEmpty()) {
            for (int column = 0; column < model.getColumnCount(); column++) {
                columns.add(column);
            }
        }
        final PlainExportRenderer[] renderers = new PlainExportRenderer[columns.size()];
        final Row header = sheet.createRow(0);
        for (int i = 0; i < renderers.length; i++) {
            final AbstractColumnDesc cd = model.getColumnDesc(columns.get(i));
            final String rendererClass = SqlExecutor.selectOptionalValue(ctx, RENDERER_QUERY, String.class, profileNr, viewName, context, cd.columnName);
            // A configured class is loaded by its trimmed name and must have a no-argument
            // constructor and extend PlainExportRenderer, or the cast fails.
            if (rendererClass != null) {
                renderers[i] = (PlainExportRenderer) Class.forName(rendererClass.trim()).getDeclaredConstructor().newInstance();
            } else {
                renderers[i] = cd instanceof ColumnDescKeyList ? new ExpKeyList() : new PlainExportRenderer();
            }
            renderers[i].setColumn(model, columns.get(i));
            header.createCell(i).setCellValue(cd.columnLabel == null ? cd.columnName : cd.columnLabel);
        }
        // current holds the row being written; rowModel reads through it, so a renderer that looks
        // at other columns sees values of the same row as the value it renders.
        final int[] current = new int[1];
        final ISeqViewModel rowModel = new ISeqViewModel() {
            @Override
            public int findColumn(String columnName) {
                return model.findColumn(columnName);
            }

            @Override
            public Object getValueAt(int column) {
                return model.getValueAt(current[0], column);
            }
        };
        for (int row = 0; row < model.getRowCount(); row++) {
            current[0] = row;
            final Row sheetRow = sheet.createRow(row + 1);
            for (int i = 0; i < renderers.length; i++) {
                final Object value = model.getValueAt(row, columns.get(i));
                final String text = renderers[i].renderString(rowModel, value, columns.get(i));
                // Values go in as numeric cells when the renderer says so, or when the value is a
                // Number and the renderer is exactly the plain one; a subclass such as the
                // key-list renderer keeps its text. Commas become dots before parsing, so "3,5" is
                // stored as 3.5, while "1,234,5" fails and falls through to a text cell.
                if (renderers[i].isNumber() || (value instanceof Number && renderers[i].getClass() == PlainExportRenderer.class)) {
                    try {
                        sheetRow.createCell(i).setCellValue(Double.parseDouble(text.replace(',', '.')));
                        continue;
                    } catch (NumberFormatException exc) {
                        // not a number: written as text
                    }
                }
                sheetRow.createCell(i).setCellValue(text);
            }
        }
    }
}
