/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Holds the pages in a card panel and the Back, Next, Finish and Cancel buttons. Back and Next
 * ask the current page, Finish and Cancel run the actions set at the time they are pressed. The
 * first page added is shown first.
 */
public class DefaultRetraceableJWizardComponents implements JWizardComponents {

  private final List<JWizardPanel> panels = new ArrayList<>();

  private final JPanel container = new JPanel(new CardLayout());

  private final JButton backButton = new JButton("< Zur\u00fcck");

  private final JButton nextButton = new JButton("Weiter >");

  private final JButton finishButton = new JButton("Fertig");

  private final JButton cancelButton = new JButton("Abbrechen");

  private JWizardPanel currentPanel;

  private FinishAction finishAction;

  private CancelAction cancelAction;

  public DefaultRetraceableJWizardComponents() {
    backButton.addActionListener(e -> getCurrentPanel().back());
    nextButton.addActionListener(e -> getCurrentPanel().next());
    finishButton.addActionListener(e -> getFinishAction().performAction());
    cancelButton.addActionListener(e -> getCancelAction().performAction());
  }

  @Override
  public JButton getBackButton() {
    return backButton;
  }

  @Override
  public JButton getNextButton() {
    return nextButton;
  }

  @Override
  public JButton getFinishButton() {
    return finishButton;
  }

  @Override
  public JButton getCancelButton() {
    return cancelButton;
  }

  @Override
  public JPanel getWizardPanelsContainer() {
    return container;
  }

  @Override
  public List<JWizardPanel> getWizardPanelList() {
    return panels;
  }

  @Override
  public void addWizardPanel(JWizardPanel panel) {
    container.add(panel, String.valueOf(panels.size()));
    panels.add(panel);
    if (currentPanel == null) {
      setCurrentPanel(panel);
    }
  }

  @Override
  public JWizardPanel getCurrentPanel() {
    return currentPanel;
  }

  @Override
  public void setCurrentPanel(JWizardPanel panel) {
    currentPanel = panel;
    ((CardLayout) container.getLayout()).show(container, String.valueOf(panels.indexOf(panel)));
    updateComponents();
    // Last, so that the page may still disable Next or switch to another page.
    panel.update();
  }

  @Override
  public void updateComponents() {
    boolean last = onLastPanel();
    backButton.setEnabled(panels.indexOf(currentPanel) > 0);
    nextButton.setEnabled(!last);
    finishButton.setEnabled(last);
  }

  @Override
  public boolean onLastPanel() {
    return panels.indexOf(currentPanel) == panels.size() - 1;
  }

  @Override
  public FinishAction getFinishAction() {
    return finishAction;
  }

  @Override
  public void setFinishAction(FinishAction finishAction) {
    this.finishAction = finishAction;
  }

  @Override
  public CancelAction getCancelAction() {
    return cancelAction;
  }

  @Override
  public void setCancelAction(CancelAction cancelAction) {
    this.cancelAction = cancelAction;
  }
}
