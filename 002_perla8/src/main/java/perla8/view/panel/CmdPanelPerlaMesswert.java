package perla8.view.panel;

import javax.swing.JButton;

import xcnf.basicPackage.AbstractCmdPanel;

/**
 * Command panel for measured values; init adds a single button and attaches no action listener to
 * it.
 */
public final class CmdPanelPerlaMesswert extends AbstractCmdPanel {
	private static final long serialVersionUID = -4239244200793314269L;

	public void init() {
		add(new JButton("neues Taxon eingeben"));
	}
}
