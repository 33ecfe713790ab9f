/*
 * Checks the probe evaluation's abundance classes, and its weighted index, spread, abundance sum,
 * indicator count and acid class, on hand-written taxa lists. Ausw hands its rows to the
 * evaluation through collectTaxa and runs the evaluation in its constructor with a Receiver whose
 * callbacks do nothing, so the results are read from Ausw's getters.
 */
package was.bio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The rules of the probe evaluation on taxa lists given directly. */
public class BioAuswProbeTest {

  /** Evaluates the taxa given as rows {s, G, acid class, abundance class}. */
  private static final class Ausw extends BioAuswProbe {
    private final Number[][] rows;

    Ausw(final Number[]... rows) throws Exception {
      // rows is set before auswerten runs, because the collectTaxa override reads it.
      this.rows = rows;
      auswerten(1L, 0, new Receiver());
    }

    @Override protected void collectTaxa(final Long probNr, final int row) {
      for (final Number[] r : rows) {
        // The casts need a Double for s and Integers for the rest, so write 1.0, not 1; a null
        // passes through the cast.
        addTaxon((Double) r[0], (Integer) r[1], (Integer) r[2], (Integer) r[3]);
      }
    }

    @Override protected void log(final String message) {
    }
  }

  /** A receiver that keeps the results in the evaluation. */
  private static final class Receiver extends CmdPanelProbe {
    private static final long serialVersionUID = 1L;

    /**
     * Every callback is empty, so the evaluation neither shows nor saves anything.
     */
    @Override public void init() {
    }

    @Override public void doAuswerten() {
    }

    @Override public void prepareReceiver(final Long probNr, final int row) {
    }

    @Override public void retrieveSapIndex(final BioAuswProbe ausw) {
    }

    @Override public void retrieveSaeureklasse(final BioAuswProbe ausw) {
    }

    @Override public void retrieveBy(final BioAuswProbe ausw) {
    }

    @Override public void retrieveGruppen(final BioAuswProbe ausw) {
    }

    @Override public void retrieveSapIndexAlt(final BioAuswProbe ausw) {
    }

    @Override public void retrieveSapIndexBy(final BioAuswProbe ausw) {
    }

    @Override public void saveReceiver() {
    }
  }

  @Test
  void abundanceClassesFollowTheIndividualCounts() {
    // At the class boundaries, 2 individuals give class 1 and 3 give class 2; 150 still gives
    // class 6 and 151 gives class 7.
    assertEquals(0, BioAuswProbe.getAbundanzklasse(0));
    assertEquals(1, BioAuswProbe.getAbundanzklasse(2));
    assertEquals(2, BioAuswProbe.getAbundanzklasse(3));
    assertEquals(6, BioAuswProbe.getAbundanzklasse(150));
    assertEquals(7, BioAuswProbe.getAbundanzklasse(151));
  }

  @Test
  void indexIsWeightedByAbundanceAndIndicatorWeight() throws Exception {
    // (1.0*1*16 + 3.0*4*4) / (16 + 16) = 2.0; taxa without weight or saprobic value do not count
    final Ausw a = new Ausw(new Number[] {1.0, 16, 3, 1}, new Number[] {3.0, 4, 4, 4},
        new Number[] {4.0, null, 2, 7}, new Number[] {null, 8, null, 7});
    assertEquals(2.0, a.getSapIndex());
    // sqrt((1*16 + 1*16) / (1 * 32)) = 1
    assertEquals(1.0, a.getStreuung());
    // The sum is 1 + 4, the abundances of the two counted taxa.
    assertEquals(5.0, a.getAbundanzSumme());
    assertEquals(2, a.getAnzahlIndikatoren());
    // the most acid-sensitive taxon bounds the class, also without saprobic value
    assertEquals(2, a.getSaeureklasse());
    assertFalse(a.isSapIndexGesichert());
  }

  @Test
  void oneTaxonHasNoSpreadAndNoTaxonNoIndex() throws Exception {
    // A single counted taxon gives its own saprobic value as the index.
    final Ausw one = new Ausw(new Number[] {2.5, 8, null, 3});
    assertEquals(2.5, one.getSapIndex());
    assertNull(one.getStreuung());
    assertNull(one.getSaeureklasse());
    // An abundance of 0 excludes the taxon, leaving no indicators, no index and no acid class.
    final Ausw none = new Ausw(new Number[] {2.5, 8, 1, 0});
    assertNull(none.getSapIndex());
    assertNull(none.getSaeureklasse());
    assertEquals(0, none.getAnzahlIndikatoren());
  }
}
