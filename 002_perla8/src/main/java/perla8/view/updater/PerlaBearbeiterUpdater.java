/*
 * After a commit, marks the PERLA_SL_BEARBEITER key list for reloading so that lists of editors
 * pick up the committed changes.
 */
package perla8.view.updater;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.UpdaterException;
import xcnf.core.view.updater.RefreshMasterUpdater;
import xcnf.keyListPackage.KeyListManager;

public class PerlaBearbeiterUpdater extends RefreshMasterUpdater {

	@Override
	public void updateAfterCommit(IViewModel model) throws UpdaterException {
		// setze Bearbeiter-Liste auf "neu laden"
		KeyListManager klm = model.getViewContext().getInstance(KeyListManager.class);
		klm.getKeylist("PERLA_SL_BEARBEITER").setReload(true);
	}

}
