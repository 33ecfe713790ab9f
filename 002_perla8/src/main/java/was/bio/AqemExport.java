package was.bio;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.dbiPackage.SqlExecutor;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * Writes the macrozoobenthos taxa lists of probes as input file of the evaluation program
 * ASTERICS: a tab separated text with one column per probe, headed by the probe key
 * GCODE/PROB_NR/TIME (TIME = export time of the probe, ImportHelper checks it when the results
 * come back), then the rows of the stream type and, for heavily modified water bodies (HMWB),
 * the usage, then one row per taxon with its individuals per probe (INDIVIDUEN, else the measured
 * value of dimension 1 "Individuen"; measured values of other dimensions without individuals are
 * left out).
 */
public class AqemExport {
  private static final Logger LOGGER = LoggerFactory.getLogger(AqemExport.class);

  /** Biocomponent bit of the macrozoobenthos. */
  private static final int MZB = 1;

  /** Dimension of measured values counted in individuals. */
  private static final int DIM_INDIVIDUEN = 1;

  /**
   * Links the probe to its measuring station through PN. selectOptionalValue gives null when there
   * is no station row.
   */
  private static final String SELECT_MST = " from PERLA_PROBE P join PERLA_PN PN on PN.PN_NR ="
      + " P.PN_NR join PERLA_MST M on M.MST_NR = PN.MST_NR and M.EXPORT_NR = PN.EXPORT_NR"
      + " where P.PROB_NR = ?";

  private static final String TAB = "\t";

  private final ViewContext context;
  private boolean hmwb;
  private boolean xbio;

  public AqemExport(final ViewContext context) {
    this.context = context;
  }

  /** With the usage of heavily modified water bodies (HMWB). */
  public void setHmwb(final boolean hmwb) {
    this.hmwb = hmwb;
  }

  /** Taxa identified by their DV number of the taxa list, not by name only. */
  public void setXbio() {
    xbio = true;
  }

  /**
   * Writes the file of the measured values in the model; rows of other biocomponents are left out.
   *
   * @param ask true: the user chooses the file, false: the file fuerAsterics.txt in the user's
   *        home directory
   * @return the file written, null if the user cancelled
   */
  public File export(final IViewModel mwModel, final boolean ask) throws Exception {
    // The default file, also preset in the dialog.
    File file = new File(System.getProperty("user.home"), "fuerAsterics.txt");
    if (ask) {
      final ExportFileDialog dialog = new ExportSaveFileDialog(context);
      final FileNameExtensionFilter filter = new FileNameExtensionFilter(
          "ASTERICS-Importdateien (*.txt)", "txt");
      // Only .txt files are offered.
      dialog.removeChoosableFileFilter(dialog.getAcceptAllFileFilter());
      dialog.addChoosableFileFilter(filter);
      dialog.setFileFilter(filter);
      dialog.setSelectedFile(file);
      final String path = dialog.getExportFilePath();
      if (path == null) {
        return null;
      }
      file = new File(path);
    }
    write(mwModel, file);
    LOGGER.info("ASTERICS-Export nach {}", file);
    return file;
  }

  private void write(final IViewModel mw, final File file) throws IOException, SQLException {
    final int probNr = mw.findColumn("PROB_NR");
    final int time = mw.findColumn("TIME");
    final int gcode = mw.findColumn("GCODE");
    final int dvNr = mw.findColumn("DV_NR");
    final int name = mw.findColumn("TAXON_NAME");
    final int freitext = mw.findColumn("FREITEXT_TAXON");
    final int biok = mw.findColumn("BIOKOMPONENTE_NR");
    final int messwert = mw.findColumn("MESSWERT");
    final int individuen = mw.findColumn("INDIVIDUEN");
    final int dimension = mw.findColumn("DIMENSION_NR");
    // probe key -> PROB_NR; taxon (DV_NR tab name) -> probe key -> individuals
    final Map<String, Long> proben = new LinkedHashMap<>();
    final Map<String, Map<String, Double>> taxa = new TreeMap<>();
    for (int row = 0; row < mw.getRowCount(); ++row) {
      final Object b = mw.getValueAt(row, biok);
      final Object dim = mw.getValueAt(row, dimension);
      // Takes INDIVIDUEN if set, else MESSWERT for dimension 1. Otherwise null, and the row is
      // skipped.
      final Object idv = mw.getValueAt(row, individuen) != null ? mw.getValueAt(row, individuen)
          : dim instanceof Number && ((Number) dim).intValue() == DIM_INDIVIDUEN
              ? mw.getValueAt(row, messwert) : null;
      if (!(b instanceof Number) || (((Number) b).intValue() & MZB) == 0
          || !(idv instanceof Number)) {
        continue;
      }
      final long nr = ((Number) mw.getValueAt(row, probNr)).longValue();
      // A key such as "G/42/<time>". The same probe with two TIME values gives two columns.
      final String key = mw.getValueAt(row, gcode) + "/" + nr + "/" + mw.getValueAt(row, time);
      proben.put(key, nr);
      // a free-text taxon (DV_NR 0) is listed by the text typed for it
      final Object dv = mw.getValueAt(row, dvNr);
      // A DV_NR of 0 or a missing name uses the free-text taxon.
      final Object taxonName = mw.getValueAt(row, name) != null
          && !(dv instanceof Number && ((Number) dv).intValue() == 0) ? mw.getValueAt(row, name)
          : mw.getValueAt(row, freitext);
      // With xbio, the DV number is part of the key, so taxa of equal name stay apart. Sorting is
      // then by the DV number as text, e.g. "10" before "9".
      final String taxon = xbio ? mw.getValueAt(row, dvNr) + TAB + taxonName : taxonName.toString();
      // Individuals of the same taxon in the same probe are added up, e.g. 3 and 4 give 7.
      taxa.computeIfAbsent(taxon, k -> new LinkedHashMap<>()).merge(key,
          ((Number) idv).doubleValue(), Double::sum);
    }
    // German format without grouping: 1234.5 is written as "1234,5".
    final NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMANY);
    nf.setGroupingUsed(false);
    try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(),
        StandardCharsets.UTF_8))) {
      // With xbio every row has an extra first cell for the DV number. The type and usage rows
      // leave it empty.
      out.println((xbio ? "DV_NR" + TAB : "") + "Taxon" + TAB + String.join(TAB, proben.keySet()));
      final StringBuilder typ = new StringBuilder((xbio ? TAB : "") + "Gew\u00e4ssertyp");
      final StringBuilder nutzung = new StringBuilder((xbio ? TAB : "") + "Nutzung HMWB");
      for (final Long nr : proben.values()) {
        // Two queries per probe. A missing value gives an empty cell.
        final Integer wrrlTyp = SqlExecutor.selectOptionalValue(context,
            "select M.WRRL_TYP_NR" + SELECT_MST, Integer.class, nr);
        final Integer hmwbNutzung = SqlExecutor.selectOptionalValue(context,
            "select M.NUTZUNG_HMWB_NR" + SELECT_MST, Integer.class, nr);
        typ.append(TAB).append(wrrlTyp == null ? "" : wrrlTyp);
        nutzung.append(TAB).append(hmwbNutzung == null ? "" : hmwbNutzung);
      }
      out.println(typ);
      // The usage row is written only for HMWB.
      if (hmwb) {
        out.println(nutzung);
      }
      for (final Map.Entry<String, Map<String, Double>> taxon : taxa.entrySet()) {
        final StringBuilder line = new StringBuilder(taxon.getKey());
        for (final String key : proben.keySet()) {
          final Double v = taxon.getValue().get(key);
          // An empty cell where the taxon is not found in that probe.
          line.append(TAB).append(v == null ? "" : nf.format(v));
        }
        out.println(line);
      }
    }
  }
}
