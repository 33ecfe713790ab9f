package xcnf.viewModelPackage;

import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.UpdaterException;

/**
 * updater that reads the rows of the model again after they were committed, so values the
 * database set show; the selection of the panel is kept
 */
public class RefreshUpdater implements IUpdater {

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
        // Only a parent that is an IViewPanel has a selection to keep.
        IViewPanel panel = model.getParent() instanceof IViewPanel ? (IViewPanel) model.getParent() : null;
        if (panel != null && panel.getJTable().getSelectedRowCount() == 0) {
            // nothing to keep; the selection a caller saved before clearing it stays saved
            panel = null;
        }
        try {
            if (panel != null) {
                // The selection is saved first, because refresh replaces the rows and the table
                // drops its selection on a full data change.
                panel.saveSelection();
            }
            model.refresh(null);
            if (panel != null) {
                panel.restoreSelection();
            }
        } catch (Exception exc) {
            // Every failure becomes an UpdaterException with code 3. The selection is then not
            // restored.
            throw new UpdaterException(3, exc);
        }
    }

}
