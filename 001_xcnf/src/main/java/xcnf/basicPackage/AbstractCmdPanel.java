package xcnf.basicPackage;

import javax.swing.JPanel;

/**
* Base class of the command panels (button bars) attached to a view panel.
* The view panel sets itself with setViewPanel and then calls init.
*/
public abstract class AbstractCmdPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setViewPanel; until then getViewContext returns null instead of throwing.
     */
    protected IViewPanel myViewPanel;

    /**
    * build the buttons, called after the panel is attached to its view panel
    */
    public abstract void init();

    public void setViewPanel(IViewPanel viewPanel) {
        myViewPanel = viewPanel;
    }

    public IViewPanel getViewPanel() {
        return myViewPanel;
    }

    public ViewContext getViewContext() {
        return myViewPanel == null ? null : myViewPanel.getViewContext();
    }
}
