/*
 * Lays out the wizard's five shared navigation buttons, taken from ImportWizardComponents, in one
 * row aligned to the right, with small top and right margins.
 */
package generic.ui.importwizard;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

final class ImportWizardButtonPanel extends JPanel {

	private static final long serialVersionUID = 6761312338308763737L;

	public ImportWizardButtonPanel(ImportWizardComponents wizardComponents) {
		// The leading FILL column takes all extra width, which pushes the buttons in columns 1 to
		// 5 to the right edge.
		double[][] sizes = new double[][] {
			new double[] { TableLayoutConstants.FILL, TableLayoutConstants.PREFERRED,
				TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED,
				TableLayoutConstants.PREFERRED, TableLayoutConstants.PREFERRED },
			new double[] { TableLayoutConstants.PREFERRED } };
		setLayout(new TableLayout(sizes));
		// add components
		add(wizardComponents.getProfileButton(), "1,0");
		add(wizardComponents.getBackButton(), "2,0");
		add(wizardComponents.getNextButton(), "3,0");
		add(wizardComponents.getFinishButton(), "4,0");
		add(wizardComponents.getCancelButton(), "5,0");

		setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 4));
	}

	@Override
	public Dimension getMinimumSize() {
		// Reporting the preferred size as the minimum stops layouts from squeezing the buttons
		// below their natural width.
		return getPreferredSize();
	}

}
