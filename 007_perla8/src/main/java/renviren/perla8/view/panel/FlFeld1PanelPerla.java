/*
 * Panel based on FlFeld1PanelBw that sets the inherited bottom-left text and returns AUFTRAGNEHMER
 * as its data-source column.
 */
package renviren.perla8.view.panel;

import was.FlFeld1PanelBw;

public final class FlFeld1PanelPerla extends FlFeld1PanelBw
{
	private static final long serialVersionUID = 1L;

	public FlFeld1PanelPerla()
	{
		super();
		myBottomLeft = "Perla Version 8";
	}

	protected String getDatenQuelleColumn()
	{
		return "AUFTRAGNEHMER";
	}
}
