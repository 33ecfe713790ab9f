/*
 * Adapts the HMWB ASTERICS import panel to PERLA: rows go to PERLA_PROBE_AUSW_ZOO using the
 * perla_probe tables, each probe key is checked by ImportHelper against the stored export time,
 * and the key string itself serves as the probe number.
 */
package ofw.bio;

import javax.swing.JComponent;

import xcnf.basicPackage.IViewModel;

public final class AstericsImportPanelPerla extends HMWBAstericsImportPanel {
  private static final long serialVersionUID = 1L;
  
  public AstericsImportPanelPerla() {
    dstView = "PERLA_PROBE_AUSW_ZOO";
  }

  @Override protected String checkInvalid(final Object probKey, final IViewModel model,
      final int row) {
    return ImportHelper.checkInvalid(getViewContext(), (String) probKey, model, row, "PROB_NR");
  }

  @Override protected String getProbNrString(final String probIdString) {
    return probIdString;
  }

  @Override protected String getProbeTableName() {
    return "perla_probe";
  }

  @Override protected String getProbeAuswertungTableName() {
    return "perla_probe_ausw";
  }

  @Override protected JComponent createAdditionalComponent() {
    return null;
  }
}
