package wfis.perla8.view.panel;

/**
 * The standard panel of the PERLA views.
 */
public class DefaultPerlaViewPanel extends BasePerlaViewPanel {
    /**
     * Adds no behaviour and only gives the views a concrete panel type.
     */
    private static final long serialVersionUID = 1L;
}
