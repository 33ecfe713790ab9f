/*
 * Table model for measurement rows that recomputes percent and individual counts of benthic rows
 * after a cell really changes. The table-wide pass runs only when the edited column is dimension
 * or measured value, or the row is benthic, and the row's biokomponente number has bit 128 set.
 * The pass sums dimension 13 and dimension 14 values over all rows and over benthic rows, and
 * derives totals with BioAusws. It then writes percent and individuals into each benthic row
 * according to its dimension, 13, 14 or 15.
 */
package perla8.view.model;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import was.AbstractBioMwModel;
import was.bio.BioAusws;

/**
 * Dieses Model berechnet Messwert-Prozent und Individuen, wenn
 * Dimension und Messwert gesetzt sind.
 */
public class BioMwModel extends AbstractBioMwModel {

    private static final long serialVersionUID = 1L;

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Object old = getValueAt(rowIndex, columnIndex);
        // An unchanged value, including null replaced by null, stores nothing and triggers no
        // recomputation.
        if (Objects.equals(old, value)) {
            return;
        }
        super.setValueAt(value, rowIndex, columnIndex);
        if (columnIndex == myDimensionIndex || columnIndex == myMesswertIndex || isBenthisch(rowIndex)) {
            Integer biok = (Integer) getValueAt(rowIndex, myBiokomponenteNrIndex);
            // Bit 128 test: 130 (128+2) passes, 2 does not, and a null biokomponente skips the
            // pass.
            if (biok != null && (biok & 128) != 0) {
                updateProzentValue();
            }
        }
    }

    private boolean isBenthisch(int rowIndex) {
        return BioAusws.isBenthisch(this, rowIndex, myLftNrIndex);
    }

    private void updateProzentValue() {
        int anzahlSchalen = 0;
        int anzahlBenthischSchalen = 0;
        double prozentSchalen = 0f;
        double benthischProzentSchalen = 0f;

        // First pass, for example: benthic dim 13 value 40, benthic dim 14 value 12 and
        // non-benthic dim 13 value 60 give prozentSchalen 100, benthischProzentSchalen 40,
        // anzahlSchalen 12 and anzahlBenthischSchalen 12. intValue drops fractions, so 2.7 counts
        // as 2.
        for (int i = 0; i < getRowCount(); i++) {
            Integer dimension = (Integer) getValueAt(i, myDimensionIndex);
            Number messwert = (Number) getValueAt(i, myMesswertIndex);

            if (messwert != null && dimension != null) {
                switch (dimension) {
                    case 13:
                        prozentSchalen += messwert.doubleValue();
                        if (isBenthisch(i)) {
                            benthischProzentSchalen += messwert.doubleValue();
                        }
                        break;
                    case 14:
                        anzahlSchalen += messwert.intValue();
                        if (isBenthisch(i)) {
                            anzahlBenthischSchalen += messwert.intValue();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // A null total from BioAusws becomes 0.0, so the following calculations get a number.
        double gesamtzahlSchalen = MoreObjects.firstNonNull(BioAusws.calculateGesamtZahlSchalen(prozentSchalen, anzahlSchalen), 0.0);
        double gesamtzahlBenthischSchalen = BioAusws.calculateGesamtZahlBenthischSchalen(anzahlBenthischSchalen, benthischProzentSchalen, gesamtzahlSchalen);

        // Second pass: only benthic rows with both dimension and value set are written. Other rows
        // and other dimensions keep their previous percent and individuals.
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            if (isBenthisch(rowIndex)) {
                Integer dim = (Integer) getValueAt(rowIndex, myDimensionIndex);
                Number messwert = (Number) getValueAt(rowIndex, myMesswertIndex);
                if (messwert != null && dim != null) {
                    switch (dim) {
                        case 13:
                            double proz = BioAusws.calculateProzentForDimProzent(messwert.doubleValue(), gesamtzahlBenthischSchalen, gesamtzahlSchalen);
                            setValue(proz, rowIndex, myProzentIndex);
                            setValue(BioAusws.calculateIndividuenForDimProzent(proz, gesamtzahlBenthischSchalen), rowIndex, myIndividuenIndex);
                            break;
                        case 14:
                            setValue(BioAusws.calculateProzentForDimSchalen(messwert.doubleValue(), gesamtzahlBenthischSchalen), rowIndex, myProzentIndex);
                            // For dimension 14 the measured count is itself the number of
                            // individuals.
                            setValue(messwert, rowIndex, myIndividuenIndex);
                            break;
                        case 15:
                            // Dimension 15 reads the row's current percent as an input before
                            // overwriting it with the recalculated one.
                            Double prozent = (Double) getValueAt(rowIndex, myProzentIndex);
                            Double calculatedPercent = BioAusws.calculateProzentForDimSchalenProzent(messwert.doubleValue(), prozent, gesamtzahlBenthischSchalen, gesamtzahlSchalen);
                            Double idv = BioAusws.calculateIndividuenForDimSchalenProzent(messwert.doubleValue(), calculatedPercent, gesamtzahlBenthischSchalen);
                            setValue(calculatedPercent, rowIndex, myProzentIndex);
                            setValue(idv, rowIndex, myIndividuenIndex);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
