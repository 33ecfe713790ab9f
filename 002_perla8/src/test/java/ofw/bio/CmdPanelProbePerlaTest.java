/*
 * Drives the buttons of the PERLA_PROBE view end to end against a fresh database under the test's
 * temporary folder: each test logs in, inserts one export with two probes and their measured
 * values, and shows the probe view in a frame. Buttons are clicked through invokeLater, then the
 * tests poll for the dialogs and file choosers that appear and for the rows written in the
 * database. The helpers find, waitFor and onEdt keep all Swing access on the event thread. The
 * tests then compare the files written and the values imported.
 */
package ofw.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.xdev.AdminTestSupport.clearSettings;
import static xcnf.xdev.AdminTestSupport.onEdt;
import static xcnf.xdev.AdminTestSupport.useDatabase;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ofw.bio.phylib.PhylibFlImportPanelPerla;

import xcnf.app.XLogin;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.dbiPackage.SqlExecutor;

/**
 * The buttons of the probe view PERLA_PROBE on probes with measured values (needs a screen, e.g.
 * Xvfb): evaluation, ASTERICS export and import, Phylib export and import.
 */
public class CmdPanelProbePerlaTest {
  /**
   * A new folder per test, so each test gets its own database and files.
   */
  @TempDir
  Path dir;

  private ViewContext context;
  private JFrame frame;
  private IViewPanel probes;

  private static final String[] DATA = {
    "insert into PERLA_EXPORT (EXPORT_NR, NAME) values (1, 'Test')",
    "insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR, AUFTRAG, M_BIOKOMPONENTE) values (10, 1, 'A-2026', 129)",
    "insert into PERLA_MST (MST_NR, EXPORT_NR, GCODE, MST_NAME, MST_TYP, GEW_NR, WRRL_TYP_NR, NUTZUNG_HMWB_NR, RW4, HW4)"
        + " values (100, 1, 'MST-1', 'Testbach', 128, 7, 5, 2, 3500000, 5400000)",
    "insert into PERLA_PNST (PNST_NR, AUFTRAG_NR, EXPORT_NR, MST_NR, PNST, M_BIOKOMPONENTE) values (1000, 10, 1, 100, 'oberhalb Brücke', 129)",
    "insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, BIOK_NR) values (1, 1, 100, 1000, 1)",
    "insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PNST_NR, BIOK_NR) values (2, 1, 100, 1000, 128)",
    "insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE) values (11, 1, 10, 1000, 1)",
    "insert into PERLA_PROBE (PROB_NR, PN_NR, AUFTRAG_NR, PNST_NR, M_BIOKOMPONENTE) values (12, 2, 10, 1000, 128)",
    // probe 11, macrozoobenthos: abundance classes 4, 3, 2, 3
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (1, 11, 900001, 1, 40)",
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (2, 11, 900002, 2, 3)",
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (3, 11, 900006, 1, 5)",
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (4, 11, 900008, 1, 12)",
    // a free-text taxon (DV_NR 0) without a biocomponent of its own: the probe's
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, FREITEXT_TAXON, DIMENSION_NR, MESSWERT) values (5, 11, 0, 'Hydropsyche sp.', 1, 9)",
    // probe 12, diatoms and phytobenthos
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT, PROZENT) values (6, 12, 900005, 14, 300, 100)",
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, DIMENSION_NR, MESSWERT) values (7, 12, 900004, 3, 2)",
    // a free-text taxon entered as phytobenthos
    "insert into PERLA_MESSWERT (MW_NR, PROB_NR, DV_NR, FREITEXT_TAXON, BIOKOMPONENTE_NR, DIMENSION_NR, MESSWERT) values (8, 12, 0, 'Vaucheria sp.', 8, 3, 1)",
  };

  /**
   * Skips the test on a headless machine; everything after it builds the database, the login and
   * the visible probe view.
   */
  @BeforeEach
  void setUp() throws Exception {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a screen");
    useDatabase(dir.resolve("db"));
    context = XLogin.doLogin(0, "perla", "perla");
    for (final String sql : DATA) {
      SqlExecutor.executeUpdate(context, sql);
    }
    // The panel is built, shown and started on the event thread; only probes 11 and 12 are loaded.
    probes = onEdt(() -> {
      final IViewPanel panel = ViewPanelGenerator.generator(context).viewName("PERLA_PROBE")
          .where("P.PROB_NR in (11, 12)").generateViewPanel();
      panel.init();
      frame = new JFrame("Proben");
      frame.getContentPane().add(panel.getComp());
      frame.setSize(1300, 900);
      frame.setVisible(true);
      Global.setMainFrame(frame);
      panel.start();
      return panel;
    });
  }

  /**
   * The context is null when setUp was skipped or failed before the login; then only the settings
   * are cleared.
   */
  @AfterEach
  void tearDown() throws Exception {
    if (context != null) {
      // Lets pending work finish before the frame and the context go away.
      xcnf.xdev.AdminTestSupport.settle();
      onEdt(() -> {
        frame.dispose();
        Global.setMainFrame(null);
        return null;
      });
      context.destroy();
    }
    clearSettings();
  }

  /**
   * Depth-first search through the component tree; returns the first match or null.
   */
  private static <T extends Component> T find(final Container c, final Class<T> type,
      final Predicate<T> p) {
    for (final Component child : c.getComponents()) {
      if (type.isInstance(child) && p.test(type.cast(child))) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        final T found = find((Container) child, type, p);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Waits for a shown dialog holding a component of the type. */
  private static <T extends Component> T waitFor(final Class<T> type) throws Exception {
    // Polls up to 200 times at 100 ms, about 20 seconds, then fails with the type in the message.
    for (int i = 0; i < 200; ++i) {
      final T found = onEdt(() -> {
        for (final Window w : Window.getWindows()) {
          // Only visible dialogs are searched, so a disposed dialog from an earlier step is not
          // found again.
          if (w instanceof JDialog && w.isShowing()) {
            final T c = find((JDialog) w, type, x -> true);
            if (c != null) {
              return c;
            }
          }
        }
        return null;
      });
      if (found != null) {
        return found;
      }
      Thread.sleep(100);
    }
    throw new AssertionError("kein Dialog mit " + type.getSimpleName());
  }

  /** Selects the probe and clicks the button whose text starts with the label (later). */
  private void click(final int probNr, final String label) throws Exception {
    onEdt(() -> {
      final int column = probes.getViewModel().findColumn("PROB_NR");
      for (int row = 0; row < probes.getViewModel().getRowCount(); ++row) {
        if (((Number) probes.getViewModel().getValueAt(row, column)).intValue() == probNr) {
          probes.getJTable().setRowSelectionInterval(row, row);
        }
      }
      // HTML tags in button texts are replaced by spaces before matching, so a label spread over
      // lines still matches by its start.
      final AbstractButton button = find((Container) probes.getComp(), AbstractButton.class,
          b -> b.getText() != null && b.getText().replaceAll("<[^>]*>", " ").trim()
              .startsWith(label));
      assertNotNull(button, label);
      // Clicked later and outside this onEdt call, because the button may open a modal dialog that
      // would block the call until closed.
      SwingUtilities.invokeLater(button::doClick);
      return null;
    });
  }

  /**
   * Waits for the file chooser the button opened and confirms it with the given file.
   */
  private void save(final File file) throws Exception {
    final JFileChooser chooser = waitFor(JFileChooser.class);
    onEdt(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
      return null;
    });
  }

  /** Closes the message box and returns its text. */
  private static String message() throws Exception {
    final JOptionPane pane = waitFor(JOptionPane.class);
    return onEdt(() -> {
      final String text = String.valueOf(pane.getMessage());
      SwingUtilities.getWindowAncestor(pane).dispose();
      return text;
    });
  }

  private Object value(final String sql) throws Exception {
    return SqlExecutor.selectOptionalValue(context, sql, Object.class);
  }

  /**
   * Polls up to 100 times at 100 ms for the export date the export writes on the probe.
   */
  private long exportTime(final int probNr) throws Exception {
    for (int i = 0; i < 100; ++i) {
      final Object time = value("select DATUM_EXP_AUSW from PERLA_PROBE where PROB_NR = " + probNr);
      if (time != null) {
        return ((Number) time).longValue();
      }
      Thread.sleep(100);
    }
    throw new AssertionError("kein Exportdatum");
  }

  @Test
  void evaluationWritesSaprobicIndexAndAcidClass() throws Exception {
    click(11, "Saprobie und Versauerung");
    // The evaluation runs in the background; this waits up to about 40 seconds for its first
    // result.
    for (int i = 0; i < 400 && value("select SAPROBIENINDEX from PERLA_PROBE_AUSW") == null; ++i) {
      Thread.sleep(100);
    }
    // S = (2.0*4*8 + 2.1*3*4 + 2.7*2*8 + 1.5*3*8) / (32 + 12 + 16 + 24) = 168.4 / 84
    assertEquals(2.0, ((Number) value("select SAPROBIENINDEX from PERLA_PROBE_AUSW where PROB_NR = 11")).doubleValue());
    assertEquals(0.235, ((Number) value("select STREUUNG from PERLA_PROBE_AUSW where PROB_NR = 11")).doubleValue());
    // The abundance sum is the sum of the four classes 4 + 3 + 2 + 3.
    assertEquals(12.0, ((Number) value("select ABUNDANZSUMME from PERLA_PROBE_AUSW where PROB_NR = 11")).doubleValue());
    assertEquals(1, ((Number) value("select SAEUREKLASSE from PERLA_PROBE_AUSW where PROB_NR = 11")).intValue());
    assertNotNull(value("select AUSW_DATUM from PERLA_PROBE_AUSW where PROB_NR = 11"));
  }

  @Test
  void astericsExportWritesTheTaxaListAndTheImportTakesOnlyTheLastExport() throws Exception {
    final File file = dir.resolve("asterics.txt").toFile();
    click(11, "ASTERICS-Export HMWB");
    save(file);
    final long time = exportTime(11);
    // The export date is set before the file is complete; the file is awaited, then the short
    // sleep gives the writer time to finish.
    for (int i = 0; i < 100 && !file.exists(); ++i) {
      Thread.sleep(100);
    }
    Thread.sleep(500);
    final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    // The key of the probe is site code, probe number and export time, joined by slashes; the
    // import checks it against the last export.
    assertEquals("DV_NR\tTaxon\tMST-1/11/" + time, lines.get(0));
    assertEquals("\tGewässertyp\t5", lines.get(1));
    assertEquals("\tNutzung HMWB\t2", lines.get(2));
    assertTrue(lines.contains("900001\tGammarus pulex\t40"), lines.toString());
    assertTrue(lines.contains("0\tHydropsyche sp.\t9"), lines.toString());
    // Baetis is given as abundance class, not individuals: left out
    assertEquals(7, lines.size(), lines.toString());

    final File result = dir.resolve("ergebnis.txt").toFile();
    // Two results for probe 11: one with the current export time, one a second older, which must
    // be refused; decimals use a comma.
    Files.write(result.toPath(), ("PROB_NR\tZK_DEGRADATION\tHMWB_ZK_DEGRADATION\tANZAHL_TAXA_AD\n"
        + "MST-1/11/" + time + "\t0,62\t0,55\t4\n"
        + "MST-1/11/" + (time - 1000) + "\t0,1\t0,1\t1\n").getBytes(StandardCharsets.UTF_8));
    click(11, "ASTERICS-Import");
    final AstericsImportPanelPerla panel = waitFor(AstericsImportPanelPerla.class);
    onEdt(() -> {
      panel.load(result);
      SwingUtilities.invokeLater(find(panel, AbstractButton.class,
          b -> b.getText().startsWith("Übernehmen"))::doClick);
      return null;
    });
    final String text = message();
    // One result taken and one refused; the newline puts the message in a warning box.
    assertTrue(text.startsWith("1 Ergebnis(se) übernommen.\n1 abgelehnt:"), text);
    assertTrue(text.contains("Auswertung basiert nicht auf letztem Export. (Erwartetes Exportdatum: "
        + new Date(time)), text);
    onEdt(() -> {
      SwingUtilities.getWindowAncestor(panel).dispose();
      return null;
    });
    // The comma decimal 0,62 from the file ends up as 0.62 in the target table.
    assertEquals(0.62, ((Number) value("select ZK_DEGRADATION from PERLA_PROBE_AUSW where PROB_NR = 11")).doubleValue());
    assertEquals(4, ((Number) value("select ANZAHL_TAXA_AD from PERLA_PROBE_AUSW where PROB_NR = 11")).intValue());
    assertEquals(2.0, ((Number) value("select SAPROBIENINDEX from PERLA_PROBE_AUSW where PROB_NR = 11")).doubleValue());
  }

  @Test
  void phylibExportWritesBothSheetsAndTheImportTakesTheClasses() throws Exception {
    final File file = dir.resolve("A-2026_fuerPhylib.xls").toFile();
    click(12, "Phylib-Export");
    save(file);
    final long time = exportTime(12);
    for (int i = 0; i < 100 && !file.exists(); ++i) {
      Thread.sleep(100);
    }
    Thread.sleep(500);
    try (InputStream in = Files.newInputStream(file.toPath());
        HSSFWorkbook workbook = new HSSFWorkbook(in)) {
      final Sheet mw = workbook.getSheet("Messwerte");
      // Row 0 is the header; rows 1 to 3 hold the three measured values of probe 12.
      assertEquals(4, mw.getPhysicalNumberOfRows());
      assertEquals("12/" + time, mw.getRow(1).getCell(1).getStringCellValue());
      assertEquals("Freitext-Taxon", mw.getRow(2).getCell(3).getStringCellValue());
      final Sheet mst = workbook.getSheet("Messstellen");
      assertEquals("MST-1", mst.getRow(1).getCell(0).getStringCellValue());
    }

    final File result = dir.resolve("phylib.txt").toFile();
    // Semicolon separated, with the key in PROBE_ID, the default key column of the import panel.
    Files.write(result.toPath(), ("PROBE_ID;KLASSE_DM;KLASSE_PB\n12/" + time + ";2;3\n")
        .getBytes(StandardCharsets.UTF_8));
    click(12, "Phylib-Import");
    final PhylibFlImportPanelPerla panel = waitFor(PhylibFlImportPanelPerla.class);
    onEdt(() -> {
      panel.load(result);
      SwingUtilities.invokeLater(find(panel, AbstractButton.class,
          b -> b.getText().startsWith("Übernehmen"))::doClick);
      return null;
    });
    // A message without refused rows, so the import showed it as information.
    assertEquals("1 Ergebnis(se) übernommen.", message());
    onEdt(() -> {
      SwingUtilities.getWindowAncestor(panel).dispose();
      return null;
    });
    assertEquals(2, ((Number) value("select KLASSE_DM from PERLA_WBT_ERGEBNIS_FL where PROB_NR = 12")).intValue());
    // The site code was not in the result file; the test expects it in the target row anyway.
    assertEquals("MST-1", value("select MST_ID from PERLA_WBT_ERGEBNIS_FL where PROB_NR = 12"));
  }

  /**
   * Cancelling the file chooser must leave the export date of probe 12 unset, for both exports.
   */
  @Test
  void cancelledExportsKeepTheExportDate() throws Exception {
    for (final String label : new String[] {"Phylib-Export", "ASTERICS-Export HMWB"}) {
      click(12, label);
      final JFileChooser chooser = waitFor(JFileChooser.class);
      onEdt(() -> {
        chooser.cancelSelection();
        return null;
      });
      // Waits for the work started by the click to finish before the database is read.
      xcnf.xdev.AdminTestSupport.settle();
      assertNull(value("select DATUM_EXP_AUSW from PERLA_PROBE where PROB_NR = 12"), label);
    }
  }
}
