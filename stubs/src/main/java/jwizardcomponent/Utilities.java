/*
 * Stand-in for the outside wizard library of this package, which no registry serves. Only the
 * members that the import wizard (005_generic) calls, written from its callers.
 */
package jwizardcomponent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

public final class Utilities {

  private Utilities() {
  }

  public static void centerComponentOnScreen(Component component) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = component.getSize();
    component.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
  }
}
