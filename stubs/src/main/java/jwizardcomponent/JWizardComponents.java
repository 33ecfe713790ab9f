/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons, actions and pages of a wizard, and which page is shown.
 */
public interface JWizardComponents {

  JButton getBackButton();

  JButton getNextButton();

  JButton getFinishButton();

  JButton getCancelButton();

  /** The panel that holds the pages, one shown at a time. */
  JPanel getWizardPanelsContainer();

  List<JWizardPanel> getWizardPanelList();

  void addWizardPanel(JWizardPanel panel);

  JWizardPanel getCurrentPanel();

  /** Shows the page, refreshes the buttons and then the page itself. */
  void setCurrentPanel(JWizardPanel panel);

  void updateComponents();

  boolean onLastPanel();

  FinishAction getFinishAction();

  void setFinishAction(FinishAction finishAction);

  CancelAction getCancelAction();

  void setCancelAction(CancelAction cancelAction);
}
