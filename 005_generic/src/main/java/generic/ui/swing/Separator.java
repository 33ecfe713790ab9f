/*
 * Panel holding one horizontal JSeparator, laid out by TableLayout so it fills the available width
 * at its preferred height, with an optional border.
 */
package generic.ui.swing;

import info.clearthought.layout.TableLayout;

import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

public final class Separator extends JPanel
{
	private static final long serialVersionUID = -7714134735438207291L;
	static final double[][] SIZES = {
	    {-1},		/** HFILL */
	    {-2}		/** Preferred height */
	};

	public Separator() {
		this(null);
	}

	public Separator(Border border) {
		super(new TableLayout(SIZES));

		JSeparator separator = new JSeparator();

		add(separator, "0,0");
		setBorder(border);
	}
}
