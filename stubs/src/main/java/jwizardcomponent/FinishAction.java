/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

/** Runs when the Finish button is pressed. */
public abstract class FinishAction {

  protected JWizardComponents wizardComponents;

  public FinishAction(JWizardComponents wizardComponents) {
    this.wizardComponents = wizardComponents;
  }

  public abstract void performAction();
}
