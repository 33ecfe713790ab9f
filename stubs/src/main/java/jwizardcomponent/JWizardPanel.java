/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

import java.util.List;

import javax.swing.JPanel;

/**
 * One page of a wizard. By default Next and Back go to the neighbouring page in the order the
 * pages were added.
 */
public class JWizardPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private final JWizardComponents wizardComponents;

  public JWizardPanel(JWizardComponents wizardComponents) {
    this.wizardComponents = wizardComponents;
  }

  public JWizardComponents getWizardComponents() {
    return wizardComponents;
  }

  /** Refreshes the page each time it is shown. */
  public void update() {
  }

  public void next() {
    List<JWizardPanel> panels = wizardComponents.getWizardPanelList();
    int index = panels.indexOf(this);
    if (index + 1 < panels.size()) {
      wizardComponents.setCurrentPanel(panels.get(index + 1));
    }
  }

  public void back() {
    int index = wizardComponents.getWizardPanelList().indexOf(this);
    if (index > 0) {
      wizardComponents.setCurrentPanel(wizardComponents.getWizardPanelList().get(index - 1));
    }
  }

  public void setNextButtonEnabled(boolean enabled) {
    wizardComponents.getNextButton().setEnabled(enabled);
  }
}
