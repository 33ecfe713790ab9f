/*
 * Adapts XBioAuswProbe to PERLA by supplying the link and view names it uses. It builds the PNST
 * and taxa models from the PERLA_PNST and PERLA_SL_TAXA views through ViewModelGenerator.
 */
package ofw.bio;

import was.xbio.XBioAuswProbe;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.swing.ProgressTracker;

public final class PerlaBioAuswProbe extends XBioAuswProbe {
  PerlaBioAuswProbe(final IViewPanel master, final ViewContext context) {
    super(master, context);
  }

  /**
   * CmdPanelProbePerla.doAuswerten uses this constructor so the evaluation reports to its progress
   * dialog.
   */
  PerlaBioAuswProbe(final IViewPanel master, final ViewContext context,
      final ProgressTracker progressTracker) {
    super(master, context, progressTracker);
  }

  protected String getMesswerteAuswLinkName() {
    return "MesswerteAusw";
  }
  
  protected String getProbeAuswViewName() {
    return "PERLA_PROBE_AUSW";
  }
  
  protected IViewModel generatePnstModel() throws Exception {
    return ViewModelGenerator.generator(context).viewName("PERLA_PNST").generateViewModel();
  }

  protected IViewModel initalizeTaxaModel() throws Exception {
    return ViewModelGenerator.generator(context).viewName("PERLA_SL_TAXA").generateViewModel();
  }
}
