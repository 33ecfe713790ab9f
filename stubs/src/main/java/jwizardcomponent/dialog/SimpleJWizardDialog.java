/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

import jwizardcomponent.CancelAction;
import jwizardcomponent.FinishAction;
import jwizardcomponent.JWizardComponents;

/**
 * A dialog showing the current wizard page above the button row. Finish and Cancel close it.
 */
public class SimpleJWizardDialog extends JDialog {

  private static final long serialVersionUID = 1L;

  private final JWizardComponents wizardComponents;

  public SimpleJWizardDialog(Window owner, ModalityType modalityType,
      JWizardComponents wizardComponents) {
    super(owner, modalityType);
    this.wizardComponents = wizardComponents;
    wizardComponents.setFinishAction(new FinishAction(wizardComponents) {
      public void performAction() {
        doFinish();
      }
    });
    wizardComponents.setCancelAction(new CancelAction(wizardComponents) {
      public void performAction() {
        doCancel();
      }
    });
    JPanel buttonPanel = makeButtonPanel();
    buttonPanel.setBorder(BorderFactory.createCompoundBorder(buttonPanel.getBorder(),
        BorderFactory.createEmptyBorder(0, 0, 7, 0)));
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(wizardComponents.getWizardPanelsContainer(), BorderLayout.CENTER);
    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
  }

  public JWizardComponents getWizardComponents() {
    return wizardComponents;
  }

  protected JPanel makeButtonPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.add(wizardComponents.getBackButton());
    panel.add(wizardComponents.getNextButton());
    panel.add(wizardComponents.getFinishButton());
    panel.add(wizardComponents.getCancelButton());
    return panel;
  }

  protected void doCancel() {
    dispose();
  }

  protected void doFinish() {
    dispose();
  }
}
