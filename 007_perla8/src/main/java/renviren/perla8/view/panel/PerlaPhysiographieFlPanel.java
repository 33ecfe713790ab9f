/*
 * Panel that adds nothing to BasePerlaViewPanel; its constructor only calls the base constructor.
 */
package renviren.perla8.view.panel;

import wfis.perla8.view.panel.BasePerlaViewPanel;

public final class PerlaPhysiographieFlPanel extends BasePerlaViewPanel
{
	private static final long serialVersionUID = 1L;

	public PerlaPhysiographieFlPanel()
	{
		super();
	}
}
