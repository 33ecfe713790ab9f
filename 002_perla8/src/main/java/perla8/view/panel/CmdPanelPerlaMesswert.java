package perla8.view.panel;

import javax.swing.JButton;

import xcnf.basicPackage.AbstractCmdPanel;

/**
 * Command panel for measured values; its button inserts a new row in which a taxon missing from
 * the taxa list is entered in the FROM_ columns.
 */
public final class CmdPanelPerlaMesswert extends AbstractCmdPanel {
	private static final long serialVersionUID = -4239244200793314269L;

	public void init() {
		JButton neuesTaxon = new JButton("neues Taxon eingeben");
		neuesTaxon.addActionListener(e -> myViewPanel.doInsert());
		add(neuesTaxon);
	}
}
