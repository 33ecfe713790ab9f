/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

/**
 * A page that goes to the next page chosen by {@link #switchPanel(JWizardPanel)} and returns the
 * way it came: Back goes to the page that switched to this one.
 */
public class RetraceableJWizardPanel extends JWizardPanel {

  private static final long serialVersionUID = 1L;

  private JWizardPanel previous;

  public RetraceableJWizardPanel(JWizardComponents wizardComponents, String title) {
    super(wizardComponents);
  }

  public void switchPanel(JWizardPanel target) {
    if (target instanceof RetraceableJWizardPanel) {
      ((RetraceableJWizardPanel) target).previous = this;
    }
    getWizardComponents().setCurrentPanel(target);
  }

  @Override
  public void back() {
    if (previous != null) {
      getWizardComponents().setCurrentPanel(previous);
    } else {
      super.back();
    }
  }
}
