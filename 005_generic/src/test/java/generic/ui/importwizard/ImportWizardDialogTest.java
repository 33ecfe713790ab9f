/*
 * Drives the import wizard end to end. showUpToTheReadPage opens it through showImportDialog on
 * the event thread, finds the showing dialog and clicks Next until the last page, while a Swing
 * timer closes every option pane the wizard raises and records its message. Written rows go to
 * formats made by collector, which keep them until commit, so imported holds only rows of
 * committed imports. The parameterized test runs once for each input kind that settings can write;
 * the other tests check single steps of the import without the full wizard, and that a failed read
 * leaves the wizard open.
 */
package generic.ui.importwizard;

import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import generic.functors.IntegerTransformer;
import generic.io.DataObject;
import generic.io.OutputDataFormat;
import generic.io.OutputDataFormatFactory;
import generic.io.SimpleDataObject;
import generic.io.SimpleDataObjectMetaData;
import generic.io.TestFiles;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Opens the wizard as a caller does, with the settings in the caller's properties, clicks Next
 * up to the read page and then Einlesen. The value column passes a Groovy expression; the line
 * with a count that is no number is flagged and not imported.
 */
class ImportWizardDialogTest {

  @TempDir
  Path dir;

  /**
   * Messages of the panes the timer closed, in order; copy-on-write lists because the timer on the
   * event thread and the test thread both use them.
   */
  final List<String> messages = new CopyOnWriteArrayList<>();

  /**
   * Rows handed over by a commit of a collector format.
   */
  final List<List<Object>> imported = new CopyOnWriteArrayList<>();

  /** Answers every message or question of the wizard with OK or No, as a user would. */
  final Timer answerer = new Timer(100, e -> {
    // Runs every 100 ms on the event thread, also while the wizard is open; a showing JDialog
    // whose first content component is a JOptionPane is taken as a message or a question.
    for (Window w : Window.getWindows()) {
      if (w.isShowing() && w instanceof JDialog
          && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
        JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        messages.add(String.valueOf(pane.getMessage()));
        // Setting the value closes the pane; a yes/no question is answered No, anything else OK.
        pane.setValue(pane.getOptionType() == JOptionPane.YES_NO_OPTION ? JOptionPane.NO_OPTION
            : JOptionPane.OK_OPTION);
      }
    }
  });

  /**
   * Writes the same three data rows in the given kind and returns the settings that read them: the
   * format, delimiters, header flag and widths for that kind, then the file name, the encoding,
   * the transform of column 1 and the mapping of target fields to columns. The xlsx and dbf cases
   * set no format key. The count of the third row is the text "zwei", which is no number.
   */
  private Properties settings(String kind) throws Exception {
    Properties props = new Properties();
    File file = dir.resolve("daten." + kind).toFile();
    String[][] rows = {{"Anna", "12", "3"}, {"Bert", "7", "5"}, {"Carl", "9", "zwei"}};
    switch (kind) {
      case "csv":
        Files.write(file.toPath(), "Name;Wert;Anzahl\nAnna;12;3\nBert;7;5\nCarl;9;zwei\n"
            .getBytes(StandardCharsets.UTF_8));
        props.setProperty("format", "S");
        props.setProperty("csv.delims", ";");
        props.setProperty("header", "true");
        break;
      case "txt":
        Files.write(file.toPath(), "Anna   12   3\nBert    7   5\nCarl    9zwei\n"
            .getBytes(StandardCharsets.UTF_8));
        props.setProperty("format", "F");
        // Widths 4, 5 and 4 cut "Anna   12   3" into "Anna", "   12" and "   3", and the last line
        // into "Carl", "    9" and "zwei".
        props.setProperty("widths", "4,5,4");
        break;
      case "xlsx":
        TestFiles.writeXlsx(file, new Object[] {"Name", "Wert", "Anzahl"},
            new Object[] {"Anna", 12, 3}, new Object[] {"Bert", 7, 5}, new Object[] {"Carl", 9, "zwei"});
        props.setProperty("header", "true");
        break;
      default:
        TestFiles.writeDbf(file, new String[] {"NAME,C,8,0", "WERT,N,4,0", "ANZAHL,C,4,0"}, rows);
    }
    props.setProperty("file.name", file.getAbsolutePath());
    props.setProperty("charenc", "UTF-8");
    if (kind.equals("csv") || kind.equals("txt")) {
      // text needs the numeric data format before it can be calculated with
      props.setProperty("type1", "N");
      // Grouping separator empty and decimal separator a comma; the values hold neither, so they
      // read as whole numbers.
      props.setProperty("type1.N.grouping", "");
      props.setProperty("type1.N.decimal", ",");
    }
    props.setProperty("transform1", "E");
    // Column 1 goes through the expression x*10, so 12 and 7 are imported as 120 and 70.
    props.setProperty("transform1.E", "x*10");
    // Each comma-separated pair maps a target field name to a source column index.
    props.setProperty("mappings1", "NAME:0,WERT:1,ANZAHL:2");
    return props;
  }

  /**
   * Every format made here buffers its written rows, with text trimmed so that padded dBase and
   * fixed-width cells compare equal, and moves them into imported only on commit; rollback drops
   * the buffer, so a failed import adds nothing.
   */
  private final OutputDataFormatFactory collector = new OutputDataFormatFactory() {
    public OutputDataFormat makeOutputDataFormat() {
      List<List<Object>> written = new ArrayList<>();
      return new OutputDataFormat() {
        public void init(generic.io.DataFormatContext ctx) {
        }

        public void destroy() {
        }

        public void write(DataObject dob) {
          List<Object> row = new ArrayList<>();
          for (int i = 0; i < dob.size(); i++) {
            Object value = dob.getObject(i);
            row.add(value instanceof String ? ((String) value).trim() : value);
          }
          written.add(row);
        }

        public void commit() {
          imported.addAll(written);
        }

        public void rollback() {
          written.clear();
        }
      };
    }

    public void initOutputDataFormat(OutputDataFormat format) {
    }

    public void destroyOutputDataFormat(OutputDataFormat format) {
    }
  };

  /**
   * Runs call on the event thread and waits for its result; a checked exception is rethrown inside
   * an IllegalStateException, which invokeAndWait then reports as an InvocationTargetException.
   */
  private static <T> T onEdt(Callable<T> call) throws Exception {
    List<T> result = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.add(call.call());
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    });
    return result.get(0);
  }

  /**
   * Polls up to 100 times, 100 ms apart, then asserts the condition once more, so a timeout fails
   * with the condition's latest value.
   */
  private static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 100 && !condition.call(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.call());
  }

  /** shows the wizard as a caller does and goes on up to its read page */
  private ImportWizardDialog showUpToTheReadPage(Properties props, SimpleDataObjectMetaData target,
      AtomicInteger status) throws Exception {
    // Scheduled with invokeLater because showImportDialog returns the closing status only once the
    // wizard is done; the timer answers panes only while that call is running.
    SwingUtilities.invokeLater(() -> {
      answerer.start();
      status.set(ImportWizardDialog.showImportDialog(null, props, target, collector));
      answerer.stop();
    });
    ImportWizardDialog[] wizard = new ImportWizardDialog[1];
    // Waits until a wizard is showing; if several are, the last one found is kept.
    await(() -> onEdt(() -> {
      for (Window w : Window.getWindows()) {
        if (w.isShowing() && w instanceof ImportWizardDialog) {
          wizard[0] = (ImportWizardDialog) w;
        }
      }
      return wizard[0] != null;
    }));
    ImportWizardComponents components = wizard[0].getImportWizardComponents();
    // At most 12 clicks on Next, stopping as soon as the last page is shown; callers assert that
    // it was reached.
    for (int i = 0; i < 12 && !onEdt(components::onLastPanel); i++) {
      onEdt(() -> {
        components.getNextButton().doClick();
        return null;
      });
    }
    return wizard[0];
  }

  @ParameterizedTest
  @ValueSource(strings = {"csv", "txt", "xlsx", "dbf"})
  void importsThroughTheWizardAndLeavesOutTheFlaggedLine(String kind) throws Exception {
    // Skipped without a display, since real windows are opened.
    assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display");
    Properties props = settings(kind);
    SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
    // Three target fields; the two counts take Integer values through IntegerTransformer, and NAME
    // is the only one passed true.
    target.addAttributeMetaData("NAME", "Name", String.class, true, null, null);
    target.addAttributeMetaData("WERT", "Wert", Integer.class, false, null, IntegerTransformer.getInstance());
    target.addAttributeMetaData("ANZAHL", "Anzahl", Integer.class, false, null, IntegerTransformer.getInstance());
    AtomicInteger status = new AtomicInteger();
    ImportWizardDialog wizard = showUpToTheReadPage(props, target, status);
    ImportWizardComponents components = wizard.getImportWizardComponents();
    assertTrue(onEdt(components::onLastPanel), "read page reached");
    ReadWizardPanel readPanel = components.getReadWizardPanel();
    // Row 2 holds the count "zwei"; the flag sits in the error flag model that hospitalTableModel
    // wraps, and the preview sets it asynchronously, hence the wait.
    await(() -> onEdt(() -> readPanel.hospitalTableModel.getTableModel().getErrorflagAt(2) != null));
    assertNotNull(onEdt(() -> readPanel.hospitalTableModel.getValueAt(2, 3)));

    onEdt(() -> {
      components.getFinishButton().doClick();
      return null;
    });
    // status stays 0 until showImportDialog returns, so this waits for the wizard to close.
    await(() -> status.get() != 0);

    assertEquals(ImportWizardDialog.FINISHED_OPTION, status.get());
    // Only the first two rows arrive, with the values multiplied by 10 and the counts as integers;
    // the flagged third row is left out.
    assertEquals(List.of(List.of("Anna", 120, 3), List.of("Bert", 70, 5)), imported);
    // The timer must have closed the pane that reported the preview error.
    assertTrue(messages.contains("Fehler beim Aktualisieren der Vorschau.\nBitte Hinweise in Zellen beachten."),
        messages.toString());
    // the settings made in the wizard stay in the caller's properties
    assertEquals("E", props.getProperty("transform1"));
    // settings never sets transform0, so this value was written by the wizard.
    assertEquals("N", props.getProperty("transform0"));
  }

  @Test
  void integerTargetRejectsTextBeyondTheIntRange() {
    // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the transformer throws
    // NumberFormatException.
    assertThrows(NumberFormatException.class, () -> IntegerTransformer.getInstance().transform("3000000000"));
  }

  @Test
  void numberColumnWithoutStoredDecimalSeparatorReadsTheComma() {
    // Only the column type is set, with no decimal key, yet "12,5" must read as 12.5.
    Properties props = new Properties();
    props.setProperty("type0", "N");
    SimpleDataObject dob = new SimpleDataObject();
    dob.add("12,5");

    Object value = TypeWizardPanel.makeTransformDataObjectDecorator(props, dob).getObject(0);

    assertEquals(12.5, ((Number) value).doubleValue());
  }

  @Test
  void assignedFieldsSortByTheirAssignment() {
    // One source row with two columns and three target fields, two of which get an assignment
    // before the table is sorted.
    FieldAssignmentPanel panel = new FieldAssignmentPanel(new DefaultTableCellRenderer());
    panel.reset(new DefaultTableModel(new Object[] {"Name", "Wert"}, 1),
        new DefaultTableModel(new Object[] {"NAME", "WERT", "ANZAHL"}, 0), new boolean[3]);
    panel.addAssignment(0, 1);
    panel.addAssignment(2, 0);

    panel.targetColumnsTable.getRowSorter()
        .toggleSortOrder(FieldAssignmentPanel.FieldAssignmentTargetColumnsTableModel.ASSIGNMENT_COLUMN_INDEX);

    // After sorting on the assignment column, model rows 1 and 2 are expected in the first two
    // view rows.
    assertEquals(1, panel.targetColumnsTable.convertRowIndexToModel(0));
    assertEquals(2, panel.targetColumnsTable.convertRowIndexToModel(1));
  }

  @Test
  void failedImportIsNotReportedAsFinished() throws Exception {
    assumeFalse(java.awt.GraphicsEnvironment.isHeadless(), "needs a display");
    Properties props = settings("xlsx");
    SimpleDataObjectMetaData target = new SimpleDataObjectMetaData();
    // NAME is the only target field here; the read fails anyway because the file is deleted before
    // Finish.
    target.addAttributeMetaData("NAME", "Name", String.class, true, null, null);
    AtomicInteger status = new AtomicInteger();
    ImportWizardDialog wizard = showUpToTheReadPage(props, target, status);
    ImportWizardComponents components = wizard.getImportWizardComponents();
    // the file is gone when the import reads it
    Files.delete(dir.resolve("daten.xlsx"));
    onEdt(() -> {
      components.getFinishButton().doClick();
      return null;
    });
    // A fixed wait instead of await, since the expected outcome is the wizard staying as it is.
    Thread.sleep(2000);
    // the wizard stays open after the failed read, ready to read again or to be cancelled
    assertTrue(onEdt(() -> wizard.isShowing() && components.getFinishButton().isEnabled()));
    onEdt(() -> {
      components.getCancelButton().doClick();
      return null;
    });
    await(() -> status.get() != 0);

    // Cancelling after the failed read makes showImportDialog return CANCEL_OPTION.
    assertEquals(ImportWizardDialog.CANCEL_OPTION, status.get());
  }
}
