package xcnf.basicPackage;

import javax.swing.JTable;

/**
 * helpers on view models
 */
public final class ViewModels {

    private ViewModels() {
    }

    /**
     * @return the model rows of the master model that are selected in its panel (empty without
     *         master or panel)
     */
    public static int[] retrieveMasterSelection(IViewModel model) {
        IViewModel master = model.getMasterModel();
        // Without an IViewPanel as parent, there is no table to read a selection from.
        if (master == null || !(master.getParent() instanceof IViewPanel)) {
            return new int[0];
        }
        JTable table = ((IViewPanel) master.getParent()).getJTable();
        if (table == null) {
            return new int[0];
        }
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            // Selected indices are view rows. They are converted so a sorted master still yields
            // the right model rows.
            rows[i] = table.convertRowIndexToModel(rows[i]);
        }
        return rows;
    }
}
