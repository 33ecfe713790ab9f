/*
 * After a commit, runs the inherited master refresh and then refreshes the detail panel linked as
 * "Messwerte" under the same master panel, keeping its row selection.
 */
package perla8.view.updater;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.UpdaterException;
import xcnf.cnfViewPackage.ViewPanel;
import xcnf.core.view.updater.RefreshMasterUpdater;

public class PerlaMesswertUpdater extends RefreshMasterUpdater {
	final static String linkMesswerte = "Messwerte";

	@Override
	public void updateAfterCommit(IViewModel model) throws UpdaterException {
		super.updateAfterCommit(model);
		refreshMesswerte(model, linkMesswerte);
	}

	private void refreshMesswerte(IViewModel taxonModel, String linkName)
	throws UpdaterException {
		// Each lookup can come up empty; a missing master model, master panel or "Messwerte" link
		// ends the refresh without error.
		IViewModel masterModel = taxonModel.getMasterModel();
		if (masterModel == null) return;
	
		ViewPanel masterPanel = (ViewPanel) masterModel.getParent();
		if (masterPanel == null) return;
	
		IViewPanel messwertePanel = masterPanel.getDetailPanel(linkName);
		if (messwertePanel == null) return;
		
		// Saving before and restoring after the refresh keeps the selected row across the reload.
		messwertePanel.saveSelection();
		messwertePanel.refresh();
		messwertePanel.restoreSelection();
	}

}
