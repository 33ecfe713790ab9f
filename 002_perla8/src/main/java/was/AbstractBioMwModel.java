package was;

import xcnf.viewModelPackage.SimpleViewModel;

/**
 * The model of the measured values of a biological probe: the indexes of the columns the
 * calculations read (dimension, measured value, biocomponent, life-form type, percentage,
 * individuals), -1 where the view has no such column.
 */
public abstract class AbstractBioMwModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    protected int myDimensionIndex = -1;
    protected int myMesswertIndex = -1;
    protected int myBiokomponenteNrIndex = -1;
    protected int myLftNrIndex = -1;
    protected int myProzentIndex = -1;
    protected int myIndividuenIndex = -1;

    @Override
    public void init(int rows) {
        // Columns are known only after super.init. The indexes are found again on each init, and
        // findColumn gives -1 for a missing column.
        super.init(rows);
        myDimensionIndex = findColumn("DIMENSION_NR");
        myMesswertIndex = findColumn("MESSWERT");
        myBiokomponenteNrIndex = findColumn("BIOKOMPONENTE_NR");
        myLftNrIndex = findColumn("LFT_NR");
        myProzentIndex = findColumn("PROZENT");
        myIndividuenIndex = findColumn("INDIVIDUEN");
    }
}
