package was.phylib;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;
import xcnf.swing.XJButton;

/**
 * Command panel of an import view (e.g. PERLA_WBT_ERGEBNIS_FL_IMP) that takes the results of an
 * evaluation program back: "Datei laden" reads a result file (Excel .xls or tab or semicolon
 * separated text; first row the column names of the import view, the probe key in the column
 * keyColumn or else the first column) into the rows of the import view; "Übernehmen" checks the
 * probe key of each row (checkInvalid), creates the missing rows of the target table
 * (createDstRows) and writes the columns read into the rows of the target view. Rows whose key is
 * refused are not taken; the user sees why.
 */
public abstract class PhylibImportPanel extends AbstractCmdPanel {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerFactory.getLogger(PhylibImportPanel.class);

  protected String importView;
  protected String dstView;
  protected String dstTable;
  protected String dstProbeNr;
  protected String dstTableSyn;

  /** Column of the import view holding the probe key, after the check the probe number. */
  protected String keyColumn = "PROBE_ID";

  private final List<String> keys = new ArrayList<>();
  private final List<Integer> columns = new ArrayList<>();

  /**
   * @return null if the key is valid (the probe number is then in the row), else the reason
   */
  protected abstract String checkInvalid(Object probKey, IViewModel model, int row);

  /** The probe number of a checked probe ID. */
  protected abstract String getProbNrString(String probId);

  /** An extra component of the panel, null for none. */
  protected abstract JComponent createAdditionalComponent();

  /**
   * Creates the rows of the target table missing for the probes of the list ("(1,2)").
   */
  protected abstract void createDstRows(String whereInList) throws SQLException;

  @Override public void init() {
    add(new XJButton(new AbstractAction("Datei laden ...") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent e) {
        final ExportOpenFileDialog dialog = new ExportOpenFileDialog(getViewContext());
        final FileNameExtensionFilter text = new FileNameExtensionFilter(
            "Textdateien (*.txt, *.csv)", "txt", "csv");
        dialog.addChoosableFileFilter(ExportFileDialog.XLS_FILE_FILTER);
        dialog.addChoosableFileFilter(text);
        final String path = dialog.getImportFilePath();
        if (path == null) {
          return;
        }
        try {
          load(new File(path));
        } catch (final Exception exc) {
          Global.err("Die Datei " + path + " kann nicht gelesen werden.", exc);
        }
      }
    }));
    add(new XJButton(new AbstractAction("\u00dcbernehmen") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent e) {
        try {
          final String message = importRows();
          // The message has a line break only when rows were refused, so refusals show as a
          // warning.
          JOptionPane.showMessageDialog(PhylibImportPanel.this, message, "Import",
              message.indexOf('\n') < 0 ? JOptionPane.INFORMATION_MESSAGE
                  : JOptionPane.WARNING_MESSAGE);
        } catch (final Exception exc) {
          Global.err("Import fehlgeschlagen", exc);
        }
      }
    }));
    final JComponent additional = createAdditionalComponent();
    if (additional != null) {
      add(additional);
    }
  }

  /**
   * Reads the result file into the rows of the import view, replacing the rows read before.
   */
  public void load(final File file) throws Exception {
    final List<String[]> rows = read(file);
    final IViewModel model = myViewPanel.getViewModel();
    // The condition "1=0" matches no row, so the view is emptied before the rows of the file are
    // inserted.
    model.refresh("1=0");
    // Clearing happens before the empty-file return, so an empty file leaves nothing to take over.
    keys.clear();
    columns.clear();
    if (rows.isEmpty()) {
      return;
    }
    final String[] header = rows.get(0);
    // Without a header matching keyColumn the first column holds the key. If several headers
    // match, the last one wins.
    int keyIndex = 0;
    for (int i = 0; i < header.length; ++i) {
      final int column = findColumn(model, header[i]);
      // There is one entry per header position, with -1 for unknown names, so that columns.get(i)
      // stays aligned with values[i].
      columns.add(column);
      if (column >= 0 && model.getColumnName(column).equalsIgnoreCase(keyColumn)) {
        keyIndex = i;
      }
    }
    for (final String[] values : rows.subList(1, rows.size())) {
      // Rows that are too short or have an empty key are skipped. A key is added only together
      // with an inserted row, so keys.get(row) belongs to view row row.
      if (values.length <= keyIndex || values[keyIndex].trim().isEmpty()) {
        continue;
      }
      final int row = model.insertRow();
      keys.add(values[keyIndex].trim());
      // Values beyond the header are ignored. Short rows leave the remaining cells empty. The key
      // itself is kept in keys, not in the view.
      for (int i = 0; i < values.length && i < columns.size(); ++i) {
        if (i != keyIndex && columns.get(i) >= 0) {
          model.setValue(values[i], row, columns.get(i));
        }
      }
    }
    LOGGER.info("{}: {} Zeilen aus {} gelesen", importView, keys.size(), file);
  }

  private static int findColumn(final IViewModel model, final String name) {
    for (int column = 0; column < model.getColumnCount(); ++column) {
      final String label = model.getColumnDesc(column).columnLabel;
      // Headers match either the column name or its label, ignoring case and surrounding blanks.
      if (model.getColumnName(column).equalsIgnoreCase(name.trim())
          || (label != null && label.equalsIgnoreCase(name.trim()))) {
        return column;
      }
    }
    return -1;
  }

  private static List<String[]> read(final File file) throws Exception {
    final List<String[]> rows = new ArrayList<>();
    // Only the .xls extension is read with HSSF. Every other file is read as UTF-8 text.
    if (file.getName().toLowerCase().endsWith(".xls")) {
      try (InputStream in = Files.newInputStream(file.toPath());
          HSSFWorkbook workbook = new HSSFWorkbook(in)) {
        final Sheet sheet = workbook.getSheetAt(0);
        // Locale.ROOT makes numbers read the same whatever the user's locale is.
        final DataFormatter formatter = new DataFormatter(Locale.ROOT);
        for (final Row r : sheet) {
          // POI gives -1 for a row without cells, hence the max with 0. Otherwise the value is the
          // last cell index plus one.
          final String[] values = new String[Math.max(r.getLastCellNum(), 0)];
          for (int i = 0; i < values.length; ++i) {
            // Missing cells become empty strings, so positions stay aligned with the header.
            values[i] = r.getCell(i) == null ? "" : formatter.formatCellValue(r.getCell(i));
          }
          rows.add(values);
        }
      }
      return rows;
    }
    for (final String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
      if (!line.trim().isEmpty()) {
        // The separator is chosen per line: a tab if the line has one, else a semicolon. The limit
        // -1 keeps trailing empty fields, so positions stay.
        rows.add(line.split(line.contains("\t") ? "\t" : ";", -1));
      }
    }
    return rows;
  }

  /**
   * Checks the rows read and writes the valid ones into the target view.
   *
   * @return the message for the user: how many results were taken, which were refused and why
   */
  private String importRows() throws Exception {
    final IViewModel model = myViewPanel.getViewModel();
    final int idColumn = model.findColumn(keyColumn);
    final List<String> refused = new ArrayList<>();
    final List<Integer> valid = new ArrayList<>();
    final Set<Long> probNrs = new LinkedHashSet<>();
    // Rows beyond keys.size() have no key from the file and are not checked.
    for (int row = 0; row < model.getRowCount() && row < keys.size(); ++row) {
      String error;
      try {
        error = checkInvalid(keys.get(row), model, row);
      } catch (final RuntimeException exc) {
        error = "Ungültiger Probenkey";
      }
      if (error != null) {
        refused.add(keys.get(row) + ": " + error);
      } else {
        valid.add(row);
        // After a successful check the key column holds the probe ID to convert. The set keeps
        // each probe once and in file order.
        probNrs.add(Long.valueOf(getProbNrString(String.valueOf(model.getValueAt(row,
            idColumn)))));
      }
    }
    // With no valid row, nothing is created or saved.
    if (!probNrs.isEmpty()) {
      final StringBuilder list = new StringBuilder("(");
      for (final Long probNr : probNrs) {
        // The comma goes before every entry but the first, since "(" alone has length 1. For
        // example, probes 1 and 2 give "(1,2)".
        list.append(list.length() > 1 ? "," : "").append(probNr);
      }
      final String whereInList = list.append(')').toString();
      // The missing rows are created before the target view is loaded, so its condition finds
      // them.
      createDstRows(whereInList);
      final IViewModel dst = ViewModelGenerator.generator(getViewContext()).viewName(dstView)
          .where(dstTableSyn + dstProbeNr + " in " + whereInList).generateViewModel();
      final int dstProbNr = dst.findColumn(dstProbeNr);
      for (final int row : valid) {
        final long probNr = Long.parseLong(getProbNrString(String.valueOf(model.getValueAt(row,
            idColumn))));
        for (int dstRow = 0; dstRow < dst.getRowCount(); ++dstRow) {
          // Every target row of the probe receives the values. If several import rows name the
          // same probe, the last one written wins.
          if (((Number) dst.getValueAt(dstRow, dstProbNr)).longValue() == probNr) {
            copy(model, row, dst, dstRow, idColumn);
          }
        }
      }
      // One save covers all probes taken.
      dst.save(true);
    }
    final StringBuilder message = new StringBuilder(valid.size() + " Ergebnis(se) \u00fcbernommen.");
    if (!refused.isEmpty()) {
      message.append("\n").append(refused.size()).append(" abgelehnt:");
      for (final String r : refused) {
        message.append("\n").append(r);
      }
    }
    LOGGER.info(message.toString());
    return message.toString();
  }

  private void copy(final IViewModel model, final int row, final IViewModel dst, final int dstRow,
      final int idColumn) {
    // The set drops repeats where several headers map to the same view column.
    for (final int column : new LinkedHashSet<>(columns)) {
      // The key and probe number columns are never copied, so the probe assignment of the target
      // rows stays as it is.
      if (column < 0 || column == idColumn
          || model.getColumnName(column).equalsIgnoreCase(dstProbeNr)) {
        continue;
      }
      // Target columns are matched by the column name of the import view. Columns the target lacks
      // are skipped.
      final int dstColumn = dst.findColumn(model.getColumnName(column));
      if (dstColumn >= 0) {
        dst.setValue(model.getValueAt(row, column), dstRow, dstColumn);
      }
    }
  }
}
