package was.bio;

import java.util.Date;

import javax.swing.BoxLayout;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.IViewModel;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
 * Command panel of a probe view: evaluates the selected probes and receives the results of the
 * evaluation (BioAuswProbe) into the evaluation view of the probe.
 */
public abstract class CmdPanelProbe extends AbstractCmdPanel {
  private static final long serialVersionUID = 1L;

  private static final String PROB_NR = "PROB_NR";

  private IViewModel auswModel;

  protected CmdPanelProbe() {
    // the buttons stand in a row below the probes
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
  }

  /**
   * Evaluates the selected probes.
   */
  public abstract void doAuswerten();

  /**
   * Evaluates the probes of the given rows of the probe view one after the other; stops when the
   * thread is interrupted (the user cancelled).
   */
  public void auswerten(final int[] rows, final BioAuswProbe ausw) throws Exception {
    final IViewModel model = myViewPanel.getViewModel();
    final int probNrIndex = model.findColumn(PROB_NR);
    for (final int row : rows) {
      // The flag is checked before each probe, so the probe under way is finished first.
      // isInterrupted leaves the flag set.
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedException("Auswertung abgebrochen");
      }
      // Rows without probe number are skipped.
      final Number probNr = (Number) model.getValueAt(row, probNrIndex);
      if (probNr != null) {
        // This panel is the receiver, so prepareReceiver and the retrieve hooks run on it for each
        // probe.
        ausw.auswerten(probNr.longValue(), row, this);
      }
    }
  }

  /**
   * Loads the measured values of all selected probes into the model of the export.
   */
  public void filterModelForAstericsExport(final IViewModel mwModel) throws Exception {
    mwModel.setMasterRows();
    mwModel.refresh(null);
  }

  /**
   * Loads the row of the probe from the evaluation view; a probe without row gets a new one.
   */
  public void loadAuswModel(final Long probNr, final String viewName) throws Exception {
    final ViewModelGenerator generator = ViewModelGenerator.generator(getViewContext())
        .viewName(viewName).noData();
    final IViewModel model = generator.generateViewModel();
    final int probNrIndex = model.findColumn(PROB_NR);
    final String column = model.getColumnDesc(probNrIndex).tableSyn + "."
        + model.getColumnDesc(probNrIndex).dbColumn;
    // Only the numeric value of the probe number goes into the condition.
    model.refresh(column + " = " + probNr.longValue());
    // A new row holds the probe number, so that set always has row 0 to write to.
    if (model.getRowCount() == 0) {
      model.setValue(probNr, model.insertRow(), probNrIndex);
    }
    auswModel = model;
  }

  public IViewModel getAuswModel() {
    return auswModel;
  }

  /**
   * Writes the saprobic index, its spread and the abundance sum with the date of the evaluation.
   */
  public void retrieveSapIndex(final BioAuswProbe ausw) {
    set("AUSW_DATUM", new Date());
    set("SAPROBIENINDEX", ausw.getSapIndex());
    set("STREUUNG", ausw.getStreuung());
    set("ABUNDANZSUMME", ausw.getAbundanzSumme());
  }

  /**
   * Writes the acid class.
   */
  public void retrieveSaeureklasse(final BioAuswProbe ausw) {
    set("SAEUREKLASSE", ausw.getSaeureklasse());
  }

  private void set(final String column, final Object value) {
    // Columns that the evaluation view lacks are skipped, so probe types with fewer result columns
    // work. Values always go to row 0, the single probe row loaded by loadAuswModel.
    final int index = auswModel.findColumn(column);
    if (index >= 0) {
      auswModel.setValue(value, 0, index);
    }
  }

  /**
   * Selects the probe and loads its evaluation row (loadAuswModel) before the results come.
   */
  public abstract void prepareReceiver(Long probNr, int row) throws Exception;

  /**
   * Results of evaluations for which the probe type has no columns: the receiver may leave them.
   */
  public abstract void retrieveBy(BioAuswProbe ausw);

  public abstract void retrieveGruppen(BioAuswProbe ausw);

  public abstract void retrieveSapIndexAlt(BioAuswProbe ausw);

  public abstract void retrieveSapIndexBy(BioAuswProbe ausw);

  /**
   * Stores the results of the probe.
   */
  public abstract void saveReceiver() throws Exception;
}
