package xcnf.dt.ui;

import javax.swing.JDesktopPane;

/**
* The desktop of the program on which the view frames open
*/
public class DesktopWorkspaceManager {

    private final JDesktopPane myDesktop;

    public DesktopWorkspaceManager(JDesktopPane desktop) {
        // Stored as given, null included; the pane never changes afterwards.
        myDesktop = desktop;
    }

    public JDesktopPane getDesktop() {
        return myDesktop;
    }
}
