package perla8.view.panel;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.basicPackage.AbstractCmdPanel;

/**
 * Command panel for measured values; its button inserts a new row in which a taxon missing from
 * the taxa list is entered in the FROM_ columns.
 */
public final class CmdPanelPerlaMesswert extends AbstractCmdPanel {
	private static final long serialVersionUID = -4239244200793314269L;

	public void init() {
		JButton neuesTaxon = new JButton("neues Taxon eingeben");
		neuesTaxon.addActionListener(e -> {
			int row = myViewPanel.doInsert();
			JTable table = myViewPanel.getJTable();
			int column = table.convertColumnIndexToView(myViewPanel.getViewModel().findColumn("FROM_TAXA"));
			// the new row is edited at the first column of the new taxon, once the insert has settled
			SwingUtilities.invokeLater(() -> {
				if (row >= 0 && column >= 0 && table.editCellAt(row, column)) {
					table.scrollRectToVisible(table.getCellRect(row, column, true));
					table.getEditorComponent().requestFocusInWindow();
				}
			});
		});
		add(neuesTaxon);
	}
}
