/*
 * Builds the PERLA probe table's command buttons and runs them on the selected probes:
 * Saprobie/Versauerung evaluation, plain and HMWB ASTERICS export, ASTERICS import, and Phylib
 * export and import. Each export first runs doAuswerten as a cancellable background transaction,
 * and a CancellationException ends the action quietly. Exports stamp DATUM_EXP_AUSW on the
 * selected rows so ImportHelper can match imported results to the latest export. The Phylib export
 * temporarily narrows the selection, rewrites some FORM_NR values and filters the Messwerte model,
 * then undoes this in reverse order.
 */
package ofw.bio;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Date;
import java.util.concurrent.CancellationException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;

import ofw.bio.phylib.PhylibSelector;

import was.bio.AqemExport;
import was.bio.BioAuswProbe;
import was.bio.CmdPanelProbe;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContexts;
import xcnf.cnfViewPackage.ActionHandler;
import xcnf.cnfViewPackage.HiddenLink;
import xcnf.cnfViewPackage.TabbedViewPanel;
import xcnf.cnfViewPackage.ViewPanelGenerator;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.exportPackage.Exporter;
import xcnf.exportPackage.Exporters;
import xcnf.exportPackage.XlsExport;
import xcnf.swing.JDialogs;
import xcnf.swing.ProgressTracker;
import xcnf.swing.SwingWorkers;
import xcnf.swing.TableSelectionModels;
import xcnf.swing.XJButton;
import xcnf.xfilterPackage.FilterModel;

public final class CmdPanelProbePerla extends CmdPanelProbe {
  private static final long serialVersionUID = 1L;

  private static final String ALLG_DEGRADATION_LABEL = "Allgemeine Degradation";
  private static final String MUP_LABEL = "Makrophyten und Phytobenthos";
  private static final String ASTERICS_IMPORT_LABEL = "ASTERICS-Import";
  private static final String MP_IMPORT_LABEL = "Phylib-Import";
  private static final String MP_EXPORT_LABEL = "Phylib-Export";   
  private static final String ASTERICS_EXPORT_LABEL = "ASTERICS-Export";
  /**
   * The "<html>" prefix makes Swing render the labels as HTML, so the "<br>" in each button text
   * becomes a line break.
   */
  private static final String BUTTON_HTML = "<html><center>";
  
  /**
   * True when MST_TYP has either bit of 0x180 set; e.g. 0x100 & 0x180 = 0x100 gives true, 0x40
   * gives false. The cell must unbox to an int.
   */
  private static boolean isFl(final IViewModel model, final int row, final int mstTypColumn) {
    final int mMstTyp = (int) model.getValueAt(row, mstTypColumn);
    return ((mMstTyp & 0x180) != 0);
  }

  /**
   * Works in place: each entry whose row has the given isFl result is overwritten with -1. E.g.
   * {3,5} where only row 3 is fl, with fl=false, becomes {3,-1}.
   */
  private static void unselect(final IViewModel model, final int[] selected, final int column, 
      final boolean fl) {
    for (int i = 0; i < selected.length; ++i) {
      if (fl == isFl(model, selected[i], column)) {
        selected[i] = -1;
      }
    }
  }
  
  /**
   * The second argument is "phylib" for rows where isFl is true and "phylib_st" otherwise; the
   * Messstellen exporter below picks the same way.
   */
  private static Exporter buildMesswertExporter(final IViewModel mwModel, final boolean isFlGew, 
      final String filePath) {
    return Exporters.buildXlsExporter(0, "PERLA_MESSWERT", (isFlGew ? "phylib" : "phylib_st"), 
        filePath, mwModel);
  }

  private static Exporter buildMessstellenExporter(final IViewModel mstModel, 
      final boolean isFlGew, final String filePath) {
    return Exporters.buildXlsExporter(0, "PERLA_MST", (isFlGew ? "phylib" : "phylib_st"), 
        filePath, mstModel);
  }

  /**
   * Passes !isFlGew, so rows of the other MST_TYP group are marked -1 and only same-group rows
   * stay selected in the table.
   */
  private static void modifyRowSelection(final IViewPanel probenPanel, final int[] selectedRows, 
      final int mMstTypIndex, final boolean isFlGew) {
    unselect(probenPanel.getViewModel(), selectedRows, mMstTypIndex, (!isFlGew));
    TableSelectionModels.setRowSelection(probenPanel.getJTable(), selectedRows);
  }

  /**
   * Reloads the Messwerte tab for the current master selection. The cast requires that tab's model
   * to be a FilterModel.
   */
  private static FilterModel retrieveMwModel(final IViewPanel probenPanel) throws Exception {
    final TabbedViewPanel tvp = (TabbedViewPanel) probenPanel.getTvp();
    final IViewPanel detail = tvp.getPanel(tvp.getIndex("Messwerte"));
    final IViewModel mwModel = detail.getViewModel();
    mwModel.setMasterRows();
    mwModel.refresh(null);
    return (FilterModel) mwModel;
  }

  /**
   * Adds a PhylibSelector over the rows of the wrapped model and evaluates it; the returned index
   * is needed later to remove the selector again.
   */
  private static int filterMwModel(final FilterModel mwModel) {
    final PhylibSelector sel = new PhylibSelector(mwModel.getModel());
    final int selIndex = mwModel.addSelector(0, sel, null);
    mwModel.enableSelector(selIndex, null);
    mwModel.evaluate(selIndex, -1);
    return selIndex;
  }

  /**
   * Buttons appear in the order added: a fixed gap, evaluation, both ASTERICS exports, ASTERICS
   * import, Phylib export, Phylib import. Only the two imports are not registered with the
   * ActionHandler.
   */
  @Override public void init() {
    final ActionHandler ah = myViewPanel.getActionHandler();

    final Action astericsExport = new AbstractAction(BUTTON_HTML + ASTERICS_EXPORT_LABEL + "<br>("
        + ALLG_DEGRADATION_LABEL + ")") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent event) {
        try {
          // Evaluation runs first so the export sees fresh results. A cancelled evaluation arrives
          // as CancellationException and skips the export.
          doAuswerten();
          doAstericsExport();
        } catch (final CancellationException exc) {
          return;
        } catch (final Exception exc) {
          handleExportException(exc);
        }
      }
    };
    ah.add(astericsExport, ActionHandler.SELECTION);
    final XJButton aqemButton = new XJButton();
    aqemButton.setAction(astericsExport);

    final Action astericsExportHmwb = new AbstractAction(BUTTON_HTML + ASTERICS_EXPORT_LABEL
        + " HMWB<br>(" + ALLG_DEGRADATION_LABEL + ")") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent event) {
        try {
          doAuswerten();
          doAstericsHmwbExport();
        } catch (final CancellationException exc) {
          return;
        } catch (final Exception exc) {
          handleExportException(exc);
        }
      }
    };
    ah.add(astericsExportHmwb, ActionHandler.SELECTION);
    final XJButton aqemHmwbButton = new XJButton();
    aqemHmwbButton.setAction(astericsExportHmwb);
    
    final Action astericsImport = new AbstractAction(BUTTON_HTML + ASTERICS_IMPORT_LABEL + "<br>("
        + ALLG_DEGRADATION_LABEL + ")") {
      private static final long serialVersionUID = 1L;

      // Imports run no evaluation, so there is no cancellation case; every failure is reported as
      // a failed import.
      @Override public void actionPerformed(final ActionEvent event) {
        try {
          doAstericsImport();
        } catch (final Exception exc) {
          Global.err("Import fehlgeschlagen", exc);
        }
      }
    };
    final XJButton aImportButton = new XJButton();
    aImportButton.setAction(astericsImport);

    final Action phylibExport = new AbstractAction(BUTTON_HTML + MP_EXPORT_LABEL + "<br>(" + 
        MUP_LABEL + ")") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent event) {
        try {
          doAuswerten();
          doPhylibExport();
        } catch (final CancellationException exc) {
          return;
        } catch (final Exception exc) {
          handleExportException(exc);
        }
      }
    };
    ah.add(phylibExport, ActionHandler.SELECTION);
    final XJButton phylibButton = new XJButton();
    phylibButton.setAction(phylibExport);

    final Action phylibImport = new AbstractAction(BUTTON_HTML + MP_IMPORT_LABEL + "<br>(" + MUP_LABEL
        + ")") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent event) {
        try {
          doPhylibImport();
        } catch (final Exception exc) {
          Global.err("Import fehlgeschlagen", exc);
        }
      }
    };
    final XJButton mpImportButton = new XJButton();
    mpImportButton.setAction(phylibImport);
    
    final Action evaluateAction = new AbstractAction(BUTTON_HTML
        + "Saprobie und Versauerung<br>berechnen") {
      private static final long serialVersionUID = 1L;

      @Override public void actionPerformed(final ActionEvent e) {
        try {
          doAuswerten();
        } catch (final CancellationException exc) {
          return;
        } catch (final Exception exc) {
          Global.err("Berechnung Saprobie und Versauerung fehlgeschlagen", exc);
        }
      }
    };
    ah.add(evaluateAction, ActionHandler.SELECTION);
    final XJButton evaluateButton = new XJButton();
    evaluateButton.setAction(evaluateAction);
    // Minimum, preferred and maximum sizes are all the same, so the filler is a fixed 60-pixel gap
    // before the first button.
    final Dimension dim = new Dimension(60, 1);
    add(new Box.Filler(dim, dim, dim));
    add(evaluateButton);

    add(aqemButton);
    add(aqemHmwbButton);
    add(aImportButton);

    add(phylibButton);    
    add(mpImportButton);
  }

  /**
   * Shared error report for the three export actions.
   */
  private static void handleExportException(final Exception exc) {
    Global.err("Export fehlgeschlagen", exc);
  }

  /**
   * Stamps every selected row with the same current time in DATUM_EXP_AUSW, or with the former
   * times given, and saves; ImportHelper later rejects imports whose key carries a different export
   * time.
   *
   * @return the former times of the selected rows
   */
  private Object[] updateExportDatum(final Object[] former) throws Exception {
    // A single timestamp is taken, so every stamped row gets the same value.
    final long exportDate = new Date().getTime();
    final IViewModel model = myViewPanel.getViewModel();
    final int exportDateCol = model.findColumn("DATUM_EXP_AUSW");
    // The rows come from the current selection, so former[i] only matches rows[i] if the selection
    // has not changed between the stamping call and the restoring call.
    final int[] rows = myViewPanel.getJTable().getSelectedRows();
    final Object[] dates = new Object[rows.length];
    for (int i = 0; i < rows.length; ++i) {
      dates[i] = model.getValueAt(rows[i], exportDateCol);
      // With former null, rows {2,4} holding {a,b} both get the new time and {a,b} is returned.
      // Passing {a,b} back writes them to rows 2 and 4 again.
      model.setValueAt(former == null ? exportDate : former[i], rows[i], exportDateCol);
    }
    // The stamp is saved before anything is exported.
    model.save(true);
    return dates;
  }

  /**
   * Keeps the current selection, evaluates the selected rows inside a transaction behind a
   * cancellable progress dialog, and refreshes each evaluated row. doAuswerten declares no checked
   * exceptions, so failures are rethrown unchecked.
   */
  @Override public void doAuswerten() {
    myViewPanel.saveSelection();
    try {
      SwingWorkers.doInBackgroundVerboseCancellable(
          new ViewContexts.TransactionalFunction<ProgressTracker, Void>(getViewContext()) {
        @Override
        public Void applyInTransaction(final ProgressTracker progressTracker)
            throws InterruptedException, Exception {
          final int[] selected = myViewPanel.getJTable().getSelectedRows();
          final BioAuswProbe ausw = new PerlaBioAuswProbe(myViewPanel,
              CmdPanelProbePerla.this.getViewContext(), progressTracker);
          // The evaluator gets the progress tracker so its protocol shows in the dialog named
          // here.
          auswerten(selected, ausw);
          for (final int selection : selected) {
            myViewPanel.getViewModel().refreshRow(selection);
          }
          return null;
        }
      }, 500L, JDialogs.newVerboseCancellableProgressDialogFactory("Auswertungs-Protokoll"));
    } catch (final java.util.concurrent.CancellationException ex) {
      throw ex;
    } catch (final InterruptedException ex) {
      throw new CancellationException(ex.getMessage());
    } catch (final Exception ex) {
      throw new RuntimeException(ex);
    } finally {
      // Runs on every path, so the selection saved at the start is always put back.
      myViewPanel.restoreSelection();
    }
  }

  private void doAstericsExport() throws Exception {
    doAstericsExport(false);
  }
  
  private void doAstericsExport(final boolean hmwb) throws Exception {
    // The export date is written before exporting so the exported data and the stored date match;
    // a cancelled file dialog puts the former dates back.
    final Object[] former = updateExportDatum(null);
    myViewPanel.saveSelection();
    final TabbedViewPanel tvp = (TabbedViewPanel) myViewPanel.getTvp();
    final IViewPanel detailPanel = tvp.getPanelByName("Messwerte");
    final IViewModel mwModel = detailPanel.getViewModel();
    filterModelForAstericsExport(mwModel);
    final AqemExport aqemExport = new AqemExport(getViewContext());
    // The flag chooses the HMWB variant of the AqemExport.
    aqemExport.setHmwb(hmwb);
    aqemExport.setXbio();
    if (aqemExport.export(mwModel, true) == null) {
      updateExportDatum(former);
    }
    myViewPanel.restoreSelection();
  }

  private void doAstericsHmwbExport() throws Exception {
    doAstericsExport(true);
  }
  
  /**
   * Asks for an XLS target first and stamps export dates only once a path is chosen. This differs
   * from the ASTERICS export, which stamps before its dialog.
   */
  private void doPhylibExport() throws Exception {
    myViewPanel.saveSelection();
    try {
      final ExportFileDialog exportFileDialog = new ExportSaveFileDialog(getViewContext());
      // Removing the accept-all filter leaves XLS as the only file choice.
      exportFileDialog.removeChoosableFileFilter(exportFileDialog.getAcceptAllFileFilter());
      exportFileDialog.addChoosableFileFilter(ExportFileDialog.XLS_FILE_FILTER);
      exportFileDialog.setFileFilter(ExportFileDialog.XLS_FILE_FILTER);
      final IViewModel model = getViewPanel().getViewModel();
      final int nameColumnIndex = model.findColumn("AUFTRAG");
      // The default name comes from AUFTRAG of table row 0, not of a selected row, so the model
      // needs at least one row; e.g. "A1" gives "A1_fuerPhylib".
      final String exportName = (String) model.getValueAt(0, nameColumnIndex);
      exportFileDialog.setSelectedFile(new File(exportName + "_fuerPhylib"));
      
      final String filePath = exportFileDialog.getExportFilePath();
      // A cancelled dialog returns here without stamping; the finally block still restores the
      // selection.
      if (filePath == null) {
        return;
      }
      updateExportDatum(null);
      final int[] selected = myViewPanel.getJTable().getSelectedRows();
      exportXls(filePath, myViewPanel, selected);
    } finally {
      myViewPanel.restoreSelection();
    }
  }

  /**
   * FORM_NR values that modifyForm replaced, indexed by Messwerte row, with null where nothing
   * changed. They are valid only while those rows stay the same.
   */
  private Long[] savedForm;
  
  /**
   * saveEnabled keeps the selector states so restoreEnabled can bring them back; with all
   * selectors off, every measurement of the master rows is loaded before the forms are rewritten.
   */
  private FilterModel modifyMwModel(final FilterModel mwModel) throws Exception {
    mwModel.saveEnabled();
    mwModel.disableAllSelectors();
    mwModel.setMasterRows();
    mwModel.refresh(null);
    modifyForm(mwModel);
    return mwModel;
  }

  /**
   * Writes a Messwerte sheet and then a Messstellen sheet for one MST_TYP group. All changes to
   * the selection, selectors and forms are undone in the finally block, even if the export fails
   * or returns early.
   */
  private void exportXls(final String filePath, final IViewPanel probenPanel, 
      final int[] selectedRows)
      throws Exception {
    // The copy is needed because modifyRowSelection overwrites entries with -1.
    final int[] savedRowSelection = selectedRows.clone();
    final IViewModel proben = probenPanel.getViewModel();
    final int mMstTypIndex = proben.findColumn("MST_TYP");
    // The first selected row decides the group; selected rows of the other group are left out of
    // this export.
    final boolean isFlGew = isFl(proben, selectedRows[0], mMstTypIndex);
    modifyRowSelection(probenPanel, selectedRows, mMstTypIndex, isFlGew);
    final FilterModel mwModel = retrieveMwModel(probenPanel);
    modifyMwModel(mwModel);
    final int selIndex = filterMwModel(mwModel);
    
    try {
      // The first call gets null and starts a new workbook. The XlsExport it returns is passed to
      // the Messstellen call below, which adds its sheet to it.
      final XlsExport exp = buildMesswertExporter(mwModel, isFlGew, filePath).export(null,
          "Messwerte", true, false, false);
      // A null result, for example on cancel, skips the Messstellen sheet; the finally block still
      // runs.
      if (exp == null) {
        return;
      }
      final HiddenLink hiddenLink = new HiddenLink(probenPanel, 3);
      final IViewPanel mstDetail = hiddenLink.getDetail("MST_PHYS");
      final IViewModel mstModel = mstDetail.getViewModel();
      // The MST_PHYS detail is reloaded for the narrowed selection, so its stations match the
      // exported measurements.
      mstModel.setMasterRows();
      mstModel.refresh(null);
      buildMessstellenExporter(mstModel, isFlGew, filePath).export(exp, "Messstellen", false,
          true, false);
    } finally {
      // Forms go back on the rows modifyForm saw, before the selection reloads the measurements.
      mwModel.removeSelector(selIndex);
      // The PhylibSelector is removed first so the model rows match those modifyForm saw.
      // Selectors are re-enabled only after the original selection is back.
      mwModel.evaluate(-1, -1);
      restoreForm(mwModel);
      TableSelectionModels.setRowSelection(probenPanel.getJTable(), savedRowSelection);
      mwModel.restoreEnabled();
      mwModel.evaluate(-1, -1);
    }
  }

  /**
   * Writes back only the values that were saved. The row count must not exceed the savedForm
   * length from the last modifyForm call.
   */
  private void restoreForm(final IViewModel mwModel) {
    final int formIndex = mwModel.findColumn("FORM_NR");
    final int rows = mwModel.getRowCount();
    for (int i = 0; i < rows; ++i) {
      if (savedForm[i] != null) {
        mwModel.silentSetValue(savedForm[i], i, formIndex);
      } 
    }
  }

  /**
   * For each row whose FORM_NR is non-null and not one of 256, 8192, 16384 or 262144, and whose
   * BIOKOMPONENTE_NR has bit 128 or bit 8 set, saves the form and sets it to 256. E.g. form 4 with
   * biok 136 becomes 256 with 4 saved; form 8192 or biok 16 stays unchanged.
   */
  private void modifyForm(final IViewModel mwModel) {
    final int biokIndex = mwModel.findColumn("BIOKOMPONENTE_NR");
    final int formIndex = mwModel.findColumn("FORM_NR");
    final int rows = mwModel.getRowCount();
    savedForm = new Long[rows];
    for (int i = 0; i < rows; ++i) {
      savedForm[i] = null;
      Long formValue = (Long) mwModel.getValueAt(i, formIndex);
      if (formValue != null) {
        final long form = (long) formValue;
        if (form == 256 || form == 8192 || form == 16384 || form == 262144) {
          continue;
        }
        final int biok = (int) mwModel.getValueAt(i, biokIndex);
        if ((biok & 128) != 0 || ((biok & 8) != 0)){
          savedForm[i] = (Long) mwModel.getValueAt(i, formIndex);
          mwModel.silentSetValue(256L, i, formIndex);
        }
      }
    }
  }

  /**
   * The view is generated without data; init must come before start before the panel can be shown.
   */
  private IViewPanel generateImportPanel(String viewName) throws Exception {
    final IViewPanel importPanel = ViewPanelGenerator.generator(getViewContext())
        .viewName(viewName).noData().viewModifier(viewDesc -> 
          viewDesc.detailType = 1).generateViewPanel();
    importPanel.init();
    importPanel.start();
    return importPanel;
  }

  /**
   * The dialog is modal, so setVisible(true) blocks until it is closed. Callers therefore refresh
   * only after the import is done.
   */
  private void showImportDialog(final IViewPanel importPanel, final String titel) {
    final JDialog d = new JDialog(Global.getMainFrame(), true);
    d.setTitle(titel);
    d.getContentPane().add(importPanel.getComp());
    d.pack();
    d.setLocationRelativeTo(myViewPanel.getComp());
    d.setVisible(true);
  }

  private void doPhylibImport() throws Exception {
    myViewPanel.saveSelection();
    final IViewPanel importPanel = generateImportPanel("PERLA_WBT_ERGEBNIS_FL_IMP");
    showImportDialog(importPanel, "Phylib-Import");
    // The reload shows imported results; the selection is saved before and restored after so it
    // survives the refresh.
    myViewPanel.getViewModel().refresh(null);
    myViewPanel.restoreSelection();
  }

  private void doAstericsImport() throws Exception {
    myViewPanel.saveSelection();
    final IViewPanel importPanel = generateImportPanel("OFW_ASTERICS_IMP");
    showImportDialog(importPanel, "ASTERICS-Import");
    myViewPanel.getViewModel().refresh(null);
    myViewPanel.restoreSelection();
  }
  
  /**
   * Selects only the receiving row, then loads the evaluation model of that probe from
   * PERLA_PROBE_AUSW.
   */
  @Override public void prepareReceiver(final Long probNr, final int row) throws Exception {
    myViewPanel.getJTable().setRowSelectionInterval(row, row);
    loadAuswModel(probNr, "PERLA_PROBE_AUSW");
  }

  /**
   * These retrieval steps do nothing for PERLA.
   */
  @Override public void retrieveBy(final BioAuswProbe ausw) {
  }

  @Override public void retrieveGruppen(final BioAuswProbe ausw) {
  }

  @Override public void retrieveSapIndexAlt(final BioAuswProbe ausw) {
  }

  @Override public void retrieveSapIndexBy(final BioAuswProbe ausw) {
  }

  /**
   * Saves the evaluation model loaded by prepareReceiver.
   */
  @Override public void saveReceiver() throws Exception {
    getAuswModel().save(true);
  }
}
