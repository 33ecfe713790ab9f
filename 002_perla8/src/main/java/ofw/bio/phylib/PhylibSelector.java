/*
 * A row filter over a view model that accepts a row only when the bit flags in BIOKOMPONENTE_NR
 * match its DIMENSION_NR. Column indexes are resolved from the inherited model on the first
 * rowSelected call and then reused. makeEmptyClone returns an instance with no model bound.
 */
package ofw.bio.phylib;

import xcnf.basicPackage.IViewModel;
import xcnf.core.TableModels;
import xcnf.xfilterPackage.ASelector;

public final class PhylibSelector extends ASelector {
    private int biokomponenteNrIndex = -1;

    private int dimensionNrIndex = -1;

    private int prozentIndex = -1;

    private int summeIndex = -1;

    public PhylibSelector() {
        super();
    }

    public PhylibSelector(final IViewModel model_) {
        super(model_, -1);
    }

    /**
     * Rejects rows where the component, dimension or SUMME is null, and rows with dimension 14 but
     * no PROZENT. Otherwise flag 0x80 accepts dimension 13 or 14, and flag 4 or flag 8 accepts
     * dimension 3. Example: flags 0x84 with dimension 3 pass through flag 4, while flags 0x80 with
     * dimension 3 fail.
     */
    public boolean rowSelected(final int row_) {
        // Only this index is tested because initalizeIndizes sets all four indexes together.
        if (biokomponenteNrIndex == -1) {
            initalizeIndizes();
        }
        final Integer biokomponentenValue = (Integer) model.getValueAt(row_, biokomponenteNrIndex);
        if (biokomponentenValue == null) {
            return false;
        }
        final int biokomponenteNr = biokomponentenValue.intValue();
        final Integer dimensionValue = (Integer) model.getValueAt(row_, dimensionNrIndex);
        if (dimensionValue == null) {
            return false;
        }
        final int dimensionNr = dimensionValue.intValue();
        final Double prozent = (Double) model.getValueAt(row_, prozentIndex);
        // SUMME is read quietly, and only a null value matters here; true and false are treated
        // alike.
        final Boolean summe = (Boolean) TableModels.getValueAtQuietly(model, row_, summeIndex);
        if (summe == null) {
            return false;
        }

        if (dimensionNr == 14 && prozent == null) {
            return false;
        }

        if ((biokomponenteNr & 0x80) != 0) {
            if (dimensionNr == 13 || dimensionNr == 14) {
                return true;
            }
        }
        if ((biokomponenteNr & 4) != 0) {
            if (dimensionNr == 3) {
                return true;
            }
        }
        if ((biokomponenteNr & 8) != 0) {
            if (dimensionNr == 3) {
                return true;
            }
        }

        return false;
    }

    private void initalizeIndizes() {
        biokomponenteNrIndex = model.findColumn("BIOKOMPONENTE_NR");
        dimensionNrIndex = model.findColumn("DIMENSION_NR");
        summeIndex = model.findColumn("SUMME");
        prozentIndex = model.findColumn("PROZENT");
    }

    @Override
    protected ASelector makeEmptyClone() {
        return new PhylibSelector();
    }
}
