package was.bio;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluation of one probe after another: the subclass collects the taxa of a probe with their
 * abundance class and indicator values (collectTaxa), this class computes the results and hands
 * them to the receiver, the command panel of the probes.
 *
 * <p>Saprobic index (DIN 38410 scheme): S = sum(s * A * G) / sum(A * G) over the indicator taxa
 * (saprobic value s, abundance class A, indicator weight G); its spread
 * SM = sqrt(sum((s - S)^2 * A * G) / ((n - 1) * sum(A * G))) for n indicator taxa; the abundance
 * sum is sum(A). The index counts as secured when the abundance sum reaches 20 and the spread
 * stays at or below 0.2. Acid class: each taxon has the most acidic class (1 neutral ... 4
 * strongly acidic) it still lives in; the probe gets the lowest class among its taxa, it is
 * bounded by its most acid-sensitive taxon.
 */
public abstract class BioAuswProbe {
  /** Minimum abundance sum of a secured saprobic index. */
  public static final double MIN_ABUNDANZSUMME = 20;

  /** Maximum spread of a secured saprobic index. */
  public static final double MAX_STREUUNG = 0.2;

  /** Upper individual counts of the abundance classes 1 to 6; more is class 7. */
  private static final int[] ABUNDANZ_GRENZEN = {2, 10, 30, 60, 100, 150};

  private static final class Taxon {
    private final Double saprobie;
    private final Integer gewicht;
    private final Integer saeureklasse;
    private final int abundanz;

    Taxon(final Double saprobie, final Integer gewicht, final Integer saeureklasse,
        final int abundanz) {
      this.saprobie = saprobie;
      this.gewicht = gewicht;
      this.saeureklasse = saeureklasse;
      this.abundanz = abundanz;
    }
  }

  private final List<Taxon> taxa = new ArrayList<>();

  private Double sapIndex;
  private Double streuung;
  private Double abundanzSumme;
  private Integer saeureklasse;
  private int anzahlIndikatoren;

  /**
   * Abundance class (1 to 7) of a number of individuals; 0 for none.
   */
  public static int getAbundanzklasse(final double individuen) {
    // Zero or negative counts give class 0, and addTaxon drops taxa of class 0.
    if (individuen <= 0) {
      return 0;
    }
    // The first bound that is not exceeded gives the class. For example, 25 individuals fall under
    // 30, the third bound, so class 3, and 2.5 individuals exceed 2, so class 2.
    for (int i = 0; i < ABUNDANZ_GRENZEN.length; ++i) {
      if (individuen <= ABUNDANZ_GRENZEN[i]) {
        return i + 1;
      }
    }
    // Anything above 150 individuals is class 7.
    return ABUNDANZ_GRENZEN.length + 1;
  }

  /**
   * Collects the taxa of the probe in the given row of the probe view with addTaxon.
   */
  protected abstract void collectTaxa(Long probNr, int row) throws Exception;

  /**
   * Reports a line of the evaluation protocol.
   */
  protected abstract void log(String message);

  /**
   * Adds a taxon found in the probe; values the taxon list does not have are null.
   */
  protected void addTaxon(final Double saprobie, final Integer gewicht,
      final Integer saeureklasseTaxon, final int abundanzklasse) {
    // Taxa of class 0 are never stored, so they count neither for the saprobic index nor for the
    // acid class.
    if (abundanzklasse > 0) {
      taxa.add(new Taxon(saprobie, gewicht, saeureklasseTaxon, abundanzklasse));
    }
  }

  /**
   * Evaluates the probe and hands the results to the receiver: prepareReceiver, the retrieve
   * hooks, saveReceiver.
   */
  public void auswerten(final Long probNr, final int row, final CmdPanelProbe receiver)
      throws Exception {
    // The same instance evaluates probe after probe, so the taxa of the previous probe have to go
    // first.
    taxa.clear();
    collectTaxa(probNr, row);
    // The results must be computed before the receiver reads them through the getters.
    berechnen();
    receiver.prepareReceiver(probNr, row);
    receiver.retrieveSapIndex(this);
    receiver.retrieveSapIndexAlt(this);
    receiver.retrieveSapIndexBy(this);
    receiver.retrieveBy(this);
    receiver.retrieveGruppen(this);
    receiver.retrieveSaeureklasse(this);
    receiver.saveReceiver();
  }

  private void berechnen() {
    double summeAg = 0;
    double summeSag = 0;
    double summeA = 0;
    int n = 0;
    Integer klasse = null;
    for (final Taxon t : taxa) {
      // Only taxa with a saprobic value and a positive weight are indicators. The others still
      // take part in the acid class below.
      if (t.saprobie != null && t.gewicht != null && t.gewicht > 0) {
        // For example, abundance class 3 with weight 4 gives A * G = 12.
        final double ag = t.abundanz * t.gewicht;
        summeAg += ag;
        summeSag += t.saprobie * ag;
        summeA += t.abundanz;
        ++n;
      }
      // The lowest class wins, and taxa without acid class are ignored. The acid class is set even
      // when there are no indicators.
      if (t.saeureklasse != null && (klasse == null || t.saeureklasse < klasse)) {
        klasse = t.saeureklasse;
      }
    }
    anzahlIndikatoren = n;
    saeureklasse = klasse;
    // Without indicators the saprobic results are null, but the acid class above is kept.
    if (n == 0) {
      sapIndex = null;
      streuung = null;
      abundanzSumme = null;
      return;
    }
    // summeAg is positive here, because n > 0 and every term has abundance > 0 and weight > 0.
    final double s = summeSag / summeAg;
    abundanzSumme = summeA;
    sapIndex = round(s, 2);
    // The spread divides by n - 1, so it needs at least two indicators.
    if (n > 1) {
      double summeQ = 0;
      for (final Taxon t : taxa) {
        if (t.saprobie != null && t.gewicht != null && t.gewicht > 0) {
          summeQ += (t.saprobie - s) * (t.saprobie - s) * t.abundanz * t.gewicht;
        }
      }
      streuung = round(Math.sqrt(summeQ / ((n - 1) * summeAg)), 3);
    } else {
      streuung = null;
    }
  }

  private static double round(final double value, final int digits) {
    final double f = Math.pow(10, digits);
    // Math.round rounds halves upwards. For example, round(1.8333, 2) gives 183.33, then 183, then
    // 1.83.
    return Math.round(value * f) / f;
  }

  /** The saprobic index, null without indicator taxa. */
  public Double getSapIndex() {
    return sapIndex;
  }

  /** The spread of the saprobic index, null with fewer than two indicator taxa. */
  public Double getStreuung() {
    return streuung;
  }

  /** The sum of the abundance classes of the indicator taxa, null without indicator taxa. */
  public Double getAbundanzSumme() {
    return abundanzSumme;
  }

  /** The acid class, null without taxa of known acid class. */
  public Integer getSaeureklasse() {
    return saeureklasse;
  }

  public int getAnzahlIndikatoren() {
    return anzahlIndikatoren;
  }

  /** Whether the saprobic index is secured (abundance sum and spread within the limits). */
  public boolean isSapIndexGesichert() {
    // abundanzSumme is set whenever sapIndex is, so the unboxing cannot meet null. A single
    // indicator has no spread and is judged by the abundance sum alone.
    return sapIndex != null && abundanzSumme >= MIN_ABUNDANZSUMME
        && (streuung == null || streuung <= MAX_STREUUNG);
  }
}
