package was.bio;

import javax.swing.table.TableModel;

/**
 * Calculations of the diatom counts (biocomponent 128): valves are counted (dimension 14, "Anzahl
 * Schalen") or given as percent of all valves (dimension 13, "Prozent"); the percentages and
 * individuals of the benthic taxa are related to the benthic valves only.
 */
public final class BioAusws {
  /** LFT_NR of the planktonic taxa; every other life-form type counts as benthic */
  public static final int LFT_PLANKTISCH = 2;

  private BioAusws() {
  }

  /**
   * A taxon is benthic unless its life-form type says planktonic; a taxon without life-form type
   * counts as benthic.
   */
  public static boolean isBenthisch(final TableModel model, final int row, final int lftNrIndex) {
    // A negative index means the view has no life-form column, so every taxon counts as benthic.
    final Object lft = lftNrIndex < 0 ? null : model.getValueAt(row, lftNrIndex);
    // Null or non-numeric values count as benthic as well.
    return !(lft instanceof Number) || ((Number) lft).intValue() != LFT_PLANKTISCH;
  }

  /**
   * The counted valves are the part of the sample not given in percent, so the total is
   * count * 100 / (100 - percent); null when it cannot be derived (no valves counted, or the
   * percentages cover the whole sample).
   */
  public static Double calculateGesamtZahlSchalen(final double prozentSchalen,
      final int anzahlSchalen) {
    // 100 percent would divide by zero, and more than that would give a negative total.
    if (anzahlSchalen <= 0 || prozentSchalen >= 100) {
      return null;
    }
    // For example, 150 counted valves with 25 percent given gives 150 * 100 / 75 = 200 valves.
    return anzahlSchalen * 100 / (100 - prozentSchalen);
  }

  /** Counted benthic valves plus the benthic percentages of the total. */
  public static double calculateGesamtZahlBenthischSchalen(final int anzahlBenth,
      final double benthProzent, final double gesamt) {
    // For example, 120 counted benthic valves plus 10 percent of 200 gives 120 + 20 = 140.
    return anzahlBenth + benthProzent * gesamt / 100;
  }

  /**
   * A percentage of all valves as percentage of the benthic valves; without benthic total the
   * value stays as given.
   */
  public static double calculateProzentForDimProzent(final double messwert,
      final double gesamtBenth, final double gesamt) {
    if (gesamtBenth <= 0) {
      return messwert;
    }
    // For example, 10 percent of 200 valves is 20 valves, which is 20 / 140, about 14.29 percent,
    // of 140 benthic valves.
    return messwert * gesamt / gesamtBenth;
  }

  /** Valves (individuals) that a benthic percentage stands for; null without benthic total. */
  public static Double calculateIndividuenForDimProzent(final double proz,
      final double gesamtBenth) {
    if (gesamtBenth <= 0) {
      return null;
    }
    // For example, 14.29 percent of 140 benthic valves stands for about 20 valves.
    return proz * gesamtBenth / 100;
  }

  /** Counted valves as percentage of the benthic valves; null without benthic total. */
  public static Double calculateProzentForDimSchalen(final double messwert,
      final double gesamtBenth) {
    if (gesamtBenth <= 0) {
      return null;
    }
    // For example, 35 counted valves of 140 benthic valves gives 25 percent.
    return messwert * 100 / gesamtBenth;
  }

  /**
   * Dimension 15 ("Schalen (Prozent)"): the counted valves as percentage of the benthic valves;
   * without benthic total the stored percentage is kept.
   */
  public static Double calculateProzentForDimSchalenProzent(final double messwert,
      final Double prozent, final double gesamtBenth, final double gesamt) {
    if (gesamtBenth <= 0) {
      return prozent;
    }
    return messwert * 100 / gesamtBenth;
  }

  /**
   * Dimension 15: the valves the percentage stands for; without percentage or benthic total the
   * counted valves.
   */
  public static Double calculateIndividuenForDimSchalenProzent(final double messwert,
      final Double prozent, final double gesamtBenth) {
    if (prozent == null || gesamtBenth <= 0) {
      return messwert;
    }
    return prozent * gesamtBenth / 100;
  }
}
