/*
 * Finds the master rows to refresh for a detail model by matching PN_NR values. Each master row
 * whose PN_NR equals some detail row's PN_NR is returned once, in HashSet order rather than
 * sorted.
 */
package renviren.perla8.view.updater;

import java.util.HashSet;
import java.util.Set;

import xcnf.basicPackage.IViewModel;
import xcnf.core.view.updater.RefreshMasterUpdater;

public class PhysiographieRefreshMasterUpdater extends RefreshMasterUpdater
{
	public int[] getMasterBaseRowIndizes(IViewModel detailModel, IViewModel masterModel)
	{
		Set<Integer> masterRows = new HashSet<Integer>();
		int pnNrColumnIndex = detailModel.findColumn("PN_NR");
		int masterPnNrColumnIndex = masterModel.findColumn("PN_NR");
		for (int detailRow = 0; detailRow < detailModel.getRowCount(); detailRow++) {
			Object pnNr = detailModel.getValueAt(detailRow, pnNrColumnIndex);
			int masterRowCount = masterModel.getRowCount();
			for (int masterRow = 0; masterRow < masterRowCount; masterRow++) {
				// Each detail row scans all master rows, and a null detail PN_NR throws
				// NullPointerException; for example, details 5, 5, 7 against masters 5, 7, 9 give
				// master rows 0 and 1.
				if (pnNr.equals(masterModel.getValueAt(masterRow, masterPnNrColumnIndex))) {
					masterRows.add(masterRow);
				}
			}
		}
		int[] ret = new int[masterRows.size()];
		int i = 0;
		for (Integer row : masterRows) {
			ret[i++] = row;
		}
		return ret;
	}
}
