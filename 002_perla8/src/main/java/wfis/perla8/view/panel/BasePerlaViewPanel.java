package wfis.perla8.view.panel;

import xcnf.cnfViewPackage.ViewPanel;

/**
 * The base of the PERLA view panels (named by PANEL_TYPE in the view definitions): the xcnf view
 * panel with its table, masks, command panel and detail tabs.
 */
public class BasePerlaViewPanel extends ViewPanel {
    /**
     * A fixed id keeps serialized panels from depending on the class layout.
     */
    private static final long serialVersionUID = 1L;

    public BasePerlaViewPanel() {
        super();
    }
}
