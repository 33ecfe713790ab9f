/*
 * Last wizard step: it previews the data after the field assignments and, on finish, reads the
 * whole input in a background SwingWorker and writes it out. The preview chain wraps the wizard's
 * preview model in a redirector for the assignments, optionally in per-attribute transformers,
 * then in an error-flag model and a hospital decorator that flags failing rows. The read pushes
 * each record through expand, type and transform decorators, then through a redirect and a
 * metadata view, and writes one record per assignment row. init replaces the wizard's finish
 * action and read replaces its cancel action; done() uses the saved originals to finish the wizard
 * or restore the panel.
 */
package generic.ui.importwizard;

import generic.io.DataObject;
import generic.io.DataObjectMetaData;
import generic.io.ExpandDataObjectDecorator;
import generic.io.InputDataFormat;
import generic.io.InputDataFormatFactory;
import generic.io.OutputDataFormat;
import generic.io.OutputDataFormatFactory;
import generic.io.SimpleDataObject;
import generic.io.TransformDataObjectDecorator;
import generic.io.TransposeDataObjectDecorator;
import generic.io.TransposeMetaDataDataObjectDecorator;
import generic.ui.swing.table.ErrorflagDecoratedTableModel;
import generic.ui.swing.table.HospitalTableModelDecorator;
import generic.ui.swing.table.RedirectorTableModelDecorator;
import generic.ui.swing.table.TableModelUtils;
import generic.ui.swing.table.TransformerTableModelDecorator;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import jwizardcomponent.CancelAction;
import jwizardcomponent.FinishAction;

import org.jdesktop.swingx.JXTableHeader;

/**
 * <p>
 * Abschluss Import Wizard
 * </p>
 * 
 */
// TODO Locale?
final class ReadWizardPanel extends AbstractPreviewWizardPanel {

  private static final long serialVersionUID = -2235322147030247681L;

  /**
   * Captured in init before it is replaced; done() calls it after a successful read on the last
   * panel.
   */
  FinishAction oldFinishAction;

  JCheckBox targetFormatCheckBox;

  JProgressBar progressBar;

  /**
   * Built once in init, with targetTableModel wrapping this model; each preview rebuild only
   * resets its column names, assignments and source model.
   */
  RedirectorTableModelDecorator<TableModel> mappedTableModel;

  TransformerTableModelDecorator<TableModel> targetTableModel;

  HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> hospitalTableModel;

  /**
   * Set on the first cell failure and cleared at each preview rebuild, so the error dialog is
   * queued at most once per rebuild.
   */
  boolean errors;

  public ReadWizardPanel(ImportWizardComponents wizardComponents) {
    super(wizardComponents);

    init();
  }

  private void init() {

    previewTable.setRowSelectionAllowed(true);
    // The header gives the error-flag column a fixed tooltip; every other column falls back to the
    // default header tooltip.
    previewTable.setTableHeader(new JXTableHeader(previewTable.getColumnModel()) {

      private static final long serialVersionUID = -3173116287406627148L;

      public String getToolTipText(MouseEvent event) {
        if (event == null) {
          return null;
        }
        int tableColumnIndex = columnAtPoint(event.getPoint());
        // columnAtPoint gives -1 when the mouse is over no column.
        if (tableColumnIndex == -1) {
          return null;
        }
        String toolTipText = null;

        JTable t = getTable();
        // Converting to the model index keeps the tooltip on the flag column even after the user
        // drags columns around.
        int columnIndex = t.convertColumnIndexToModel(tableColumnIndex);
        if (columnIndex == 0) {
          toolTipText = "Fehler- oder Warnhinweis-Markierung '!'";
        }

        return toolTipText == null ? super.getToolTipText(event) : toolTipText;
      }

    });

    setBannerTitle("Einlesen");
    setBannerText("Sie sehen eine Vorschau. Dr\u00fccken Sie Einlesen, um die Daten in den Importpuffer einzulesen.");

    ImportWizardComponents wizardComponents = getImportWizardComponents();

    DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
    mappedTableModel = new RedirectorTableModelDecorator<>();

    targetTableModel = new TransformerTableModelDecorator<>(mappedTableModel);
    int attributeCount = targetMetaData.getAttributeCount();
    // One transformer per target attribute index, taken from the metadata as it is at
    // construction.
    for (int i = 0; i < attributeCount; i++) {
      targetTableModel.setTransformer(i, targetMetaData.getTransformer(i));
    }

    hospitalTableModel =
        new HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>>() {
          private static final long serialVersionUID = -5447188236540366366L;

          @Override
          public Object processPatient(int rowIndex, int columnIndex, RuntimeException runtimeException) {
            // Only the row's first exception is kept as its flag, so later failing cells in the
            // same row do not overwrite it.
            boolean isErrorflagSet = getTableModel().getErrorflagAt(rowIndex) != null;
            if (!isErrorflagSet) {
              getTableModel().setErrorflagAt(runtimeException, rowIndex);
            }
            // The dialog is posted to the event queue rather than shown during the table model
            // call, so no modal dialog opens in the middle of a cell lookup.
            if (!errors) {
              // contextsensitive message just once ...
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {

                  String message = "Fehler beim Aktualisieren der Vorschau.\nBitte Hinweise in Zellen beachten.";
                  String title = "Fehler";
                  JOptionPane.showMessageDialog(ReadWizardPanel.this, message, title, JOptionPane.ERROR_MESSAGE, null);
                }
              });
            }
            errors = true;
            // to display a more informative tooltip we produce html
            return "<html><font color='#FF0000'>" + runtimeException.getMessage() + "</font></html>";
          }
        };

    targetFormatCheckBox = new JCheckBox();
    targetFormatCheckBox.setText("Daten im internen Zielformat anzeigen");
    targetFormatCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent arg) {
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        // The choice is written to the properties as "true" or "false", so update and the preview
        // rebuild read it like any profile value.
        Boolean targetFormat = targetFormatCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
        props.setProperty(Parameters.TARGET_FORMAT_PROPERTY, targetFormat.toString());
        update();
      }
    });

    progressBar = new JProgressBar();

    // The rows are the checkbox, a gap, the stretching preview, a gap and the progress bar.
    double[][] sizes =
        {
         { TableLayout.FILL },
         { TableLayout.PREFERRED, 7, TableLayout.FILL, 7, TableLayout.PREFERRED } };
    getWizardPane().setLayout(new TableLayout(sizes));

    getWizardPane().add(targetFormatCheckBox, "0,0");
    getWizardPane().add(previewScrollPane, "0,2");
    getWizardPane().add(progressBar, "0,4");

    // The new finish action disables the profile and finish buttons before reading, so a second
    // read cannot start while one runs.
    oldFinishAction = getImportWizardComponents().getFinishAction();
    getImportWizardComponents().setFinishAction(new FinishAction(getImportWizardComponents()) {
      public void performAction() {
        getImportWizardComponents().getProfileButton().setEnabled(false);
        getImportWizardComponents().getFinishButton().setEnabled(false);
        read();
      }
    });
  }

  protected void read() {

    // The save-profile prompt runs on the event thread before the worker is created or started.
    getImportWizardComponents().showAskSaveProfileDialog(this);

    // Kept so the replacement cancel action can delegate to it and done() can restore it.
    final CancelAction oldCancelAction = getImportWizardComponents().getCancelAction();

    final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

      // Volatile because the background thread assigns it and done() reads and clears it on the
      // event thread.
      volatile Timer timer;

      protected Void doInBackground() throws Exception {

        // Resourcen
        ImportWizardComponents wizardComponents = getImportWizardComponents();
        Properties props = wizardComponents.getProperties();
        DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
        InputDataFormatFactory infac = null;
        InputDataFormat in = null;
        OutputDataFormatFactory outfac = null;
        OutputDataFormat out = null;
        try {
          // Both formats come from the wizard's factories; finally destroys each one only when
          // both its factory and its instance exist, and swallows errors there, so a failure while
          // making one skips only its own cleanup.
          infac = wizardComponents.inputDataFormatFactory;
          in = infac.makeInputDataFormat();
          infac.initInputDataFormat(in);

          outfac = wizardComponents.outputDataFormatFactory;
          out = outfac.makeOutputDataFormat();
          outfac.initOutputDataFormat(out);

          // loadMappingsFromProfile
          int[][] redirections = MultiFieldAssignmentWizardPanel.loadAssignments(props, targetMetaData);

          // If in.size() throws, the bar turns indeterminate; otherwise a timer polls
          // in.position() every 50 ms on the event thread and also turns the bar indeterminate if
          // polling fails.
          try {
            progressBar.setMaximum(in.size());
            progressBar.setMinimum(0);
            progressBar.setValue(0);
            final InputDataFormat fin = in;
            timer = new Timer(50, new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                try {
                  progressBar.setValue(fin.position());
                } catch(Exception ex) {
                  progressBar.setIndeterminate(true);
                }
              }
            });
            timer.start();
          } catch (Exception ex) {
            progressBar.setIndeterminate(true);
          }

          // The dummy object only seeds the decorator chain; each input record later replaces it
          // through expanded.reset, and the metadata view over the target metadata is what gets
          // written.
          DataObject dummy = new SimpleDataObject();

          ExpandDataObjectDecorator expanded = ExpandWizardPanel.makeExpandDataObjectDecorator(props, dummy);
          TransformDataObjectDecorator typed = TypeWizardPanel.makeTransformDataObjectDecorator(props, expanded);
          TransformDataObjectDecorator transformed = TransformWizardPanel.makeTransformDataObjectDecorator(getImportWizardComponents().getWizard(), props, typed);

          // The empty mapping is a placeholder; the loop sets the real mapping for each assignment
          // row before writing.
          TransposeDataObjectDecorator redirected = new TransposeDataObjectDecorator(transformed, new int[] {});
          TransposeMetaDataDataObjectDecorator transposed = new TransposeMetaDataDataObjectDecorator(redirected, wizardComponents.targetMetaData);

          // The header record is read and discarded, and its size becomes the expand offset;
          // without a header row, the first data record sets the offset while it is still -1.
          if (hasHeaderRow()) {
            DataObject dob = in.read();
            if (null != dob) {
              expanded.setOffset(dob.size());
            }
          }
          DataObject dob;
          // The loop ends when read returns null or once the worker is cancelled.
          while (null != (dob = in.read()) && !isCancelled()) {
            if (expanded.getOffset() == -1) {
              expanded.setOffset(dob.size());
            }
            try {
              expanded.reset(dob);
              // Each input record is written once per assignment row, so two assignment rows give
              // two output records for every input record.
              for (int[] element : redirections) {
                redirected.setMappings(element);
                out.write(transposed);
              }
            } catch (InterruptedException interrupted) {
              // An interruption ends the worker; any other exception stops only the current
              // record, and rows it had already written for earlier assignments stay written.
              throw interrupted;
            } catch (Exception ex) {
              // nur aktuellen Record filtern
            }
          }
          // Also reached when the loop stops because the worker was cancelled, as long as no
          // exception escaped the loop.
          out.commit();
        } finally {

          if (infac != null && in != null) {
            try {
              infac.destroyInputDataFormat(in);
            } catch (Exception e) {
            }
          }
          if (outfac != null && out != null) {
            try {
              outfac.destroyOutputDataFormat(out);
            } catch (Exception e) {
            }
          }
        }
        return null;
      }

      // Runs on the event thread; get() rethrows the outcome of doInBackground, and cancellation
      // or interruption count as not completed without any message.
      protected void done() {

        boolean completed = false;
        try {
          get();
          completed = true;
        } catch (CancellationException | InterruptedException e) {
          // nichts tun
        } catch (ExecutionException e) {
          // Any other failure is rethrown wrapped, but only after the finally block has stopped
          // the timer and restored the panel.
          if (!(e.getCause() instanceof InterruptedException)) {
            throw new UndeclaredThrowableException(e);
          }
          // nichts tun
        } finally {
          // The timer is stopped on every outcome, so the progress bar stops updating.
          if (timer != null) {
            timer.stop();
            timer = null;
          }
          // After a completed read done() moves on: it finishes the wizard on the last panel,
          // otherwise it restores the cancel action and goes to the next panel.
          if (completed) {
            // A completed read calls the original finish action, saved in init, on the last panel,
            // and otherwise restores the cancel action and goes to the next panel.
            if (getWizardComponents().onLastPanel()) {
              oldFinishAction.performAction();
            } else {
              getImportWizardComponents().setCancelAction(oldCancelAction);
              ReadWizardPanel.super.next();
            }
          } else {
            // After a failure the wizard stays on this panel with its buttons and cancel action
            // restored, so the read can be started again.
            getImportWizardComponents().setCancelAction(oldCancelAction);
            getWizardComponents().updateComponents();
          }
        }
      }
    };

    // Abbruch Aktion
    getWizardComponents().getBackButton().setEnabled(false);

    // The replacement cancel action interrupts and cancels the worker, re-enables the profile
    // button and then runs the wizard's original cancel action.
    getImportWizardComponents().setCancelAction(new CancelAction(getImportWizardComponents()) {
      public void performAction() {
        boolean mayInterruptIfRunning = true;
        worker.cancel(mayInterruptIfRunning);
        getImportWizardComponents().getProfileButton().setEnabled(true);
        oldCancelAction.performAction();
      }
    });

    // execute runs doInBackground on a worker thread and later calls done on the event thread.
    worker.execute();
  }

  /**
   * The next button is disabled before reading, so it cannot start a second read while the first
   * runs.
   */
  public void next() {
    getWizardComponents().getNextButton().setEnabled(false);
    read(); // direkt
  }

  public void update() {

    Properties props = getImportWizardComponents().getProperties();
    // The default is "true"; parseBoolean treats any value other than "true", ignoring case, as
    // false.
    String targetFormat = props.getProperty(Parameters.TARGET_FORMAT_PROPERTY, Parameters.TARGET_FORMAT_DEFAULT.toString());
    boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);
    targetFormatCheckBox.setSelected(wantTargetFormat);

    try {
      updatePreviewTableModel();
    } catch (Exception ex) {
      // update declares no checked exceptions, so failures from the rebuild are wrapped.
      throw new UndeclaredThrowableException(ex);
    }
  }

  @Override
  protected void updatePreviewTableModel() throws Exception {
    // Clearing the flag lets this rebuild queue its own error dialog once.
    errors = false; // reset
    ImportWizardComponents wizardComponents = getImportWizardComponents();
    TableModel previewTableModel = wizardComponents.getPreviewTableModel();

    Properties props = wizardComponents.getProperties();

    // Model 1
    DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
    // The column names come from the target metadata, so the preview shows target attribute names
    // in both display modes.
    mappedTableModel.setColumnNames(TableModelUtils.getColumnNamesFor(new DataObjectMetaDataTableModelAdaptor(targetMetaData)));

    // Model 2
    int[][] assignments = MultiFieldAssignmentWizardPanel.loadAssignments(props, targetMetaData);
    // The assignments are reloaded from the properties on every rebuild, so changes made on the
    // assignment panel show up.
    mappedTableModel.setRedirections(assignments);
    mappedTableModel.setTableModel(previewTableModel);

    String targetFormat = props.getProperty(Parameters.TARGET_FORMAT_PROPERTY, Parameters.TARGET_FORMAT_DEFAULT.toString());
    boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);
    TableModel tabelModelToDecorate = wantTargetFormat ? targetTableModel : mappedTableModel;

    // A new error-flag model on each rebuild drops the flags of the previous preview.
    ErrorflagDecoratedTableModel<TableModel> errorflagDecoratedTableModel = new ErrorflagDecoratedTableModel<>(tabelModelToDecorate);
    hospitalTableModel.setTableModel(errorflagDecoratedTableModel);
    previewTable.setModel(hospitalTableModel);

    // A new model makes the table rebuild its columns by default, so the flag column's width and
    // renderer must be applied again after setModel.
    updateErrorflagColumn();
  }

  void updateErrorflagColumn() {
    // The view's first column is taken as the flag column; it is capped at 12 pixels and given a
    // plain renderer with the panel's background.
    TableColumn errorflagColumn = previewTable.getColumnModel().getColumn(0);
    errorflagColumn.setMaxWidth(12);
    DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
    defaultTableCellRenderer.setBackground(getBackground());
    errorflagColumn.setCellRenderer(defaultTableCellRenderer);

    // TODO filter hint by table row
  }

}
