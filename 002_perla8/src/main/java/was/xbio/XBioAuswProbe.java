/*
 * Evaluates one probe at a time from data loaded once: the first collectTaxa call loads the taxa
 * list into a map of indicator values keyed by taxon number, and the sampling sites into a map
 * from site number to site name. It also binds a detail model of measured values to the master
 * probe view through the named link. Each later call moves that detail model to the probe's row,
 * reduces its measured values to one abundance class per taxon and hands them on through addTaxon.
 * After the base evaluation, auswerten writes a one-line summary to the progress tracker or the
 * log.
 */
package was.xbio;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import was.bio.BioAuswProbe;
import was.bio.CmdPanelProbe;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.cnfViewPackage.ViewModelGenerator;
import xcnf.swing.ProgressTracker;

/**
 * Evaluation of the probes of a probe view over the xcnf views: the measured values come from a
 * link of the probe view, the indicator values of the taxa from the taxa list, the name of the
 * sampling site from the site view. Subclasses name the views and the link.
 *
 * <p>Per taxon the individuals (dimension 1) are added up and turned into an abundance class, a
 * given abundance class (dimension 2) is taken as it is, the higher of both counts.
 */
public abstract class XBioAuswProbe extends BioAuswProbe {
  private static final Logger LOGGER = LoggerFactory.getLogger(XBioAuswProbe.class);

  private static final int DIM_INDIVIDUEN = 1;
  private static final int DIM_HAEUFIGKEITSKLASSE = 2;

  protected final ViewContext context;
  protected final IViewPanel master;
  private final ProgressTracker progressTracker;

  /**
   * Taxon number to {saprobic value, indication weight, acid class}; any of them null when the
   * taxa list lacks the column or the cell is empty. Null until the first collectTaxa call.
   */
  private Map<Object, Object[]> taxa;
  private Map<Object, Object> pnst;
  private IViewModel mwModel;

  protected XBioAuswProbe(final IViewPanel master, final ViewContext context) {
    this(master, context, null);
  }

  protected XBioAuswProbe(final IViewPanel master, final ViewContext context,
      final ProgressTracker progressTracker) {
    this.master = master;
    this.context = context;
    this.progressTracker = progressTracker;
  }

  /** Name of the link from the probe view to the measured values. */
  protected abstract String getMesswerteAuswLinkName();

  /** Name of the view of the evaluation results. */
  protected abstract String getProbeAuswViewName();

  /** The sampling sites (PNST_NR, PNST). */
  protected abstract IViewModel generatePnstModel() throws Exception;

  /** The taxa list (DV_NR, SAPROBIEWERT, INDIKATIONSGEWICHT, SAEUREKLASSE). */
  protected abstract IViewModel initalizeTaxaModel() throws Exception;

  /**
   * With a tracker the message goes only to the tracker, not also to the logger.
   */
  @Override
  protected void log(final String message) {
    if (progressTracker != null) {
      progressTracker.log(message);
    } else {
      LOGGER.info(message);
    }
  }

  private void initialize() throws Exception {
    final IViewModel taxaModel = initalizeTaxaModel();
    final int dvNr = taxaModel.findColumn("DV_NR");
    final int[] values = {taxaModel.findColumn("SAPROBIEWERT"),
        taxaModel.findColumn("INDIKATIONSGEWICHT"), taxaModel.findColumn("SAEUREKLASSE")};
    taxa = new HashMap<>();
    for (int row = 0; row < taxaModel.getRowCount(); ++row) {
      final Object[] taxon = new Object[values.length];
      for (int i = 0; i < values.length; ++i) {
        // A missing column gives -1 from findColumn, so that value stays null for every taxon
        // instead of failing.
        taxon[i] = values[i] < 0 ? null : taxaModel.getValueAt(row, values[i]);
      }
      taxa.put(number(taxaModel.getValueAt(row, dvNr)), taxon);
    }
    final IViewModel pnstModel = generatePnstModel();
    pnst = new HashMap<>();
    for (int row = 0; row < pnstModel.getRowCount(); ++row) {
      pnst.put(number(pnstModel.getValueAt(row, pnstModel.findColumn("PNST_NR"))),
          pnstModel.getValueAt(row, pnstModel.findColumn("PNST")));
    }
    final String masterView = master.getViewDesc().viewName;
    final LinkDesc ld = LinkDesc.getByName(context.getInstance(ViewCache.class)
        .makeLinkDescs(masterView, 0), getMesswerteAuswLinkName());
    if (ld == null) {
      throw new IllegalArgumentException("Die View " + masterView + " hat keine Verkn\u00fcpfung "
          + getMesswerteAuswLinkName() + ".");
    }
    // Created empty and tied to the master model through the link; collectTaxa loads the rows of
    // one probe at a time.
    mwModel = ViewModelGenerator.generator(context).viewName(ld.detailView)
        .masterModel(master.getViewModel(), ld).noData().generateViewModel();
    // Logs the title of the evaluation view once, as a heading before the per-probe lines.
    log(ViewModelGenerator.generator(context).viewName(getProbeAuswViewName()).noData()
        .generateViewModel().getViewDesc().viewTitle);
  }

  /**
   * Lets keys match across views: an Integer 5 and a BigDecimal 5 both become Long 5, since a
   * HashMap would treat Integer and Long keys as different.
   */
  private static Object number(final Object value) {
    return value instanceof Number ? ((Number) value).longValue() : value;
  }

  @Override
  protected void collectTaxa(final Long probNr, final int row) throws Exception {
    if (taxa == null) {
      initialize();
    }
    mwModel.setMasterRow(row);
    mwModel.refresh(null);
    final int dvNr = mwModel.findColumn("DV_NR");
    final int dim = mwModel.findColumn("DIMENSION_NR");
    final int messwert = mwModel.findColumn("MESSWERT");
    final Map<Object, double[]> found = new LinkedHashMap<>();
    for (int i = 0; i < mwModel.getRowCount(); ++i) {
      final Object taxon = number(mwModel.getValueAt(i, dvNr));
      final Object dimension = mwModel.getValueAt(i, dim);
      final Object value = mwModel.getValueAt(i, messwert);
      // Rows without a taxon, or with a dimension or value that is not a number, are skipped.
      if (taxon == null || !(dimension instanceof Number) || !(value instanceof Number)) {
        continue;
      }
      // [0] individuals, [1] highest abundance class given
      final double[] sums = found.computeIfAbsent(taxon, k -> new double[2]);
      final double v = ((Number) value).doubleValue();
      // Example: taxon rows (dimension 1, 40), (dimension 1, 5) and (dimension 2, 3) give sums
      // {45, 3}; any other dimension is ignored.
      if (((Number) dimension).intValue() == DIM_INDIVIDUEN) {
        sums[0] += v;
      } else if (((Number) dimension).intValue() == DIM_HAEUFIGKEITSKLASSE) {
        sums[1] = Math.max(sums[1], v);
      }
    }
    for (final Map.Entry<Object, double[]> e : found.entrySet()) {
      // An unknown taxon still counts with its class, but with all indicator values null.
      final Object[] taxon = taxa.getOrDefault(e.getKey(), new Object[3]);
      // The higher of the class computed from the individuals and the rounded given class; with
      // sums {45, 2.6} the given side counts as 3.
      final int klasse = (int) Math.max(getAbundanzklasse(e.getValue()[0]),
          Math.round(e.getValue()[1]));
      addTaxon(taxon[0] == null ? null : ((Number) taxon[0]).doubleValue(),
          taxon[1] == null ? null : ((Number) taxon[1]).intValue(),
          taxon[2] == null ? null : ((Number) taxon[2]).intValue(), klasse);
    }
  }

  @Override
  public void auswerten(final Long probNr, final int row, final CmdPanelProbe receiver)
      throws Exception {
    super.auswerten(probNr, row, receiver);
    final IViewModel probe = master.getViewModel();
    final NumberFormat nf = NumberFormat.getNumberInstance(Locale.GERMANY);
    final StringBuilder text = new StringBuilder("Probe ").append(probNr);
    final int pnstNr = probe.findColumn("PNST_NR");
    // The site name is added only when the probe view has the column and the site is in the map.
    if (pnstNr >= 0 && pnst.get(number(probe.getValueAt(row, pnstNr))) != null) {
      text.append(" (").append(pnst.get(number(probe.getValueAt(row, pnstNr)))).append(')');
    }
    if (getSapIndex() == null) {
      text.append(": keine Indikatortaxa");
    } else {
      text.append(": Saprobienindex ").append(nf.format(getSapIndex()));
      if (getStreuung() != null) {
        text.append(", Streuung ").append(nf.format(getStreuung()));
      }
      text.append(", Abundanzsumme ").append(nf.format(getAbundanzSumme())).append(", ")
          .append(getAnzahlIndikatoren()).append(" Indikatortaxa")
          .append(isSapIndexGesichert() ? "" : " (nicht gesichert)");
    }
    text.append(getSaeureklasse() == null ? "; Säureklasse nicht bestimmbar"
        : "; Säureklasse " + getSaeureklasse());
    log(text.toString());
  }
}
