package xcnf.core.view.updater;

import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewSatellite;
import xcnf.basicPackage.UpdaterException;

/**
 * updater of a detail view: after the commit the master rows of the detail are read again, so
 * values the master derives from its details show
 */
public class RefreshMasterUpdater implements IUpdater {

    @Override
    public void parseParams(String params) {
    }

    @Override
    public void updateBeforeStore(IViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterStore(IViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterCommit(IViewModel model) throws UpdaterException {
        IViewModel master = model.getMasterModel();
        // A view without a master has nothing to read again.
        if (master == null) {
            return;
        }
        for (int row : getMasterBaseRowIndizes(model, master)) {
            // Base rows outside the master's current row range are skipped, not refreshed.
            if (row >= 0 && row < master.getRowCount()) {
                master.refreshRow(row);
            }
        }
    }

    /** @return the master rows to read again: the rows the detail follows */
    public int[] getMasterBaseRowIndizes(IViewModel detailModel, IViewModel masterModel) {
        IViewSatellite sat = detailModel.getSatellite();
        // Without a satellite the detail follows no master rows, so no master row is read again.
        return sat == null ? new int[0] : sat.getBaseRowIndizes();
    }
}
