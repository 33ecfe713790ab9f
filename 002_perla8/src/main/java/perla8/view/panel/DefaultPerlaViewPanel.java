/*
 * Deprecated final alias of the wfis DefaultPerlaViewPanel, adding only a serialVersionUID.
 */
package perla8.view.panel;

@Deprecated
public final class DefaultPerlaViewPanel extends wfis.perla8.view.panel.DefaultPerlaViewPanel {
	private static final long	serialVersionUID	= 1L;
}
