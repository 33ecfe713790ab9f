/*
 * Adds Export and Import buttons to a command panel, and both act on the owning view panel. Export
 * hands the view model and the selected table rows to ProfileExport. Import runs ProfileImport
 * with the enclosing frame as the dialog parent and then refreshes the view model, so imported
 * rows become visible.
 */
package xcnf.xdev.profile;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTable;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.swing.XJButton;
import xcnf.utilsPackage.Utilities;

public class CmdPanelProfile extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	public void init() {

		// Export Button
		JButton exportBtn = new XJButton();
		exportBtn.setText("Export");
		exportBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportViews(e);
			}
		});
		JButton importBtn = new XJButton();
		importBtn.setText("Import");
		importBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				importViews(e);
			}
		});

		// add buttons
		add(exportBtn);
		add(importBtn);
	}

	private void exportViews(ActionEvent e) {
		JTable table = myViewPanel.getJTable();
		int[] selected = table.getSelectedRows();
		// With no row selected, the Export button does nothing.
		if (selected.length > 0) {
			ProfileExport export = new ProfileExport();
			IViewModel model = myViewPanel.getViewModel();
			export.doExport(model, selected);

		}
	}

	private void importViews(ActionEvent e) {
		Frame parentFrame = Utilities.getParentFrame(this);
		ProfileImport importFrame = new ProfileImport( getViewContext(), parentFrame);
		importFrame.doImport();
		// The refresh runs whether or not a file was chosen in the import dialog, and a failure
		// here is only reported.
		try {
			myViewPanel.getViewModel().refresh(null);
		} catch (Exception exc) {
			Global.err("can't refresh view model", exc);
		}
	}

}
