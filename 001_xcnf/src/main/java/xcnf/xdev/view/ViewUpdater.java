package xcnf.xdev.view;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.UpdaterException;
import xcnf.cnfViewPackage.XTabbedPane;
import xcnf.viewModelPackage.RefreshUpdater;

/**
 * operations are defined which are to be used for the underlying meta-table <code>XCNF_VIEW</code>
 */
public final class ViewUpdater extends RefreshUpdater {
    /**
     * The value -2 means the column has not been looked up yet; -1 means the view has no
     * RELEVANT_NR column, and then the check is skipped.
     */
    private int relevantNrIndex = -2;

    /**
     * provides static dependencies and rules that are triggered upon underlying model-changes before performing
     * the 'store' operation; and a general refresh of the model occurs afterwards
     * 
     * @param model
     *            the <code>ViewModel</code> that should be updated
     * @throws UpdaterException
     *             if an existing row has no value in <code>RELEVANT_NR</code>
     */
    @Override
    public void updateBeforeStore(IViewModel model) throws UpdaterException {
        if (relevantNrIndex == -2)
            relevantNrIndex = model.findColumn("RELEVANT_NR");
        if (relevantNrIndex == -1)
            return;
        int rows = model.getRowCount();
        for (int i = 0; i < rows; ++i) {
            // New rows are exempt; only rows that were already stored must have a RELEVANT_NR
            // value.
            if (!model.isNew(i)) {
                Object relevantNr = model.getValueAt(i, relevantNrIndex);
                if (relevantNr == null) {
                    IViewPanel p = (IViewPanel) model.getParent();
                    XTabbedPane xtp = (XTabbedPane) p.getXTabbedPane();
                    // Shows the first tab and refills it before raising the error, so the user
                    // sees the row that failed.
                    xtp.getTabbedPane().setSelectedIndex(0);
                    xtp.fill(true);
                    throw new UpdaterException(1, "Attribut 'relevant' darf nicht null sein");
                }
            }
        }
        super.updateBeforeStore(model);
    }
}
