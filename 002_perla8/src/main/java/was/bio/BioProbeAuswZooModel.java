package was.bio;

import xcnf.viewModelPackage.SimpleViewModel;

/**
 * The model of the macrozoobenthos evaluation of a probe; subclasses show derived values in
 * getValueAt and read the stored ones through getValue.
 */
public class BioProbeAuswZooModel extends SimpleViewModel {

    private static final long serialVersionUID = 1L;

    /**
     * @return the stored value of the cell, not the one getValueAt shows
     */
    public Object getValue(int row, int column) {
        // super bypasses the override of getValueAt in the subclasses.
        return super.getValueAt(row, column);
    }

    /**
     * @return the stored value of the cell, null if the view has no such column
     */
    public Object getValueAtQuietly(int row, int column) {
        // Handles the -1 that findColumn returns for a missing column, so callers need no check.
        return column < 0 || column >= getColumnCount() ? null : getValue(row, column);
    }
}
