package de.fendedor.iitb.imt.c4x;

import java.util.StringTokenizer;

import javax.swing.Action;

import xcnf.basicPackage.IErrorHandler;
import xcnf.cnfViewPackage.ViewPanel;

/**
 * ViewPanel mit Zugriff auf die GIS-Komponente.
 */
public class GisViewPanel extends ViewPanel {

	private static final long serialVersionUID = 2601929037269594450L;

	/**
	 * Helfer für das BO-Handling.
	 */
	protected final BusinessObjectViewPanelGISHelper boViewPanelGISHelper = new BusinessObjectViewPanelGISHelper(this);

	/**
	 * Rechtswert-Spalte.
	 */
	private int rwColumnIndex = -1;

	/**
	 * Hochwert-Spalte.
	 */
	private int hwColumnIndex = -1;

	/**
	 * Label-Spalte.
	 */
	private int label = -1;

	/**
	 * Liest die Spalten für Rechtswert, Hochwert und Label (RW HW LABEL) aus den Parametern.
	 *
	 * @param params der Eingabeparameter
	 */
	public void parseParams(Object params) {
		// Expects at least three whitespace-separated column names in the order RW HW LABEL, after
		// parseParams4Parents has processed them. Tokens beyond the third are ignored. A name that
		// is not found, too few tokens, or a non-string all give IllegalArgumentException.
		if (params instanceof String) {
			String p = (String) params;
			p = parseParams4Parents(p);
			StringTokenizer tokenizer = new StringTokenizer(p);
			if (tokenizer.hasMoreElements()) {
				String s = tokenizer.nextToken();
				this.rwColumnIndex = getViewModel().findColumn(s);
				if (this.rwColumnIndex == -1) throw new IllegalArgumentException("" + params);
				if (tokenizer.hasMoreElements()) {
					String s1 = tokenizer.nextToken();
					this.hwColumnIndex = getViewModel().findColumn(s1);
					if (this.hwColumnIndex == -1) throw new IllegalArgumentException("" + params);
					if (tokenizer.hasMoreElements()) {
						String s2 = tokenizer.nextToken();
						this.label = getViewModel().findColumn(s2);
						if (this.label == -1) throw new IllegalArgumentException("" + params);
						return;
					}
				}
				throw new IllegalArgumentException("zu wenige Parameter (RW HW LABEL)" + params);
			}
		}
		throw new IllegalArgumentException("zu wenige Parameter (RW HW LABEL)" + params);
	}

	/**
	 * Initialisiert das ViewPanel.
	 *
	 * @return der Rückgabecode
	 * @throws Exception die Ausnahme
	 */
	public int init() throws Exception {
		// If the base initialization fails with -1, the GIS setup and the context menu entries are
		// skipped.
		if (super.init() == -1) return -1;
		// The helper gets the column indices parsed here. If parseParams has not run, they stay
		// -1.
		this.boViewPanelGISHelper.setKeyColumns(getViewModel().getKeyIndizes());
		this.boViewPanelGISHelper.setEastColumn(this.rwColumnIndex);
		this.boViewPanelGISHelper.setNorthColumn(this.hwColumnIndex);
		this.boViewPanelGISHelper.setLabelColumn(this.label);
		getContextMenu().addSeparator();
		getContextMenu().add(getShowAllInGISAction(null));
		getContextMenu().add(getShowSelectionInGISAction(null));
		getContextMenu().add(this.boViewPanelGISHelper.getEditSelectionInGISAction(null));
		return 0;
	}

	/**
	 * Liefert die Aktion, die alle Objekte im GIS anzeigt.
	 *
	 * @param errorHandler der Fehlerbehandler oder <code>null</code>
	 * @return die Aktion
	 */
	public Action getShowAllInGISAction(IErrorHandler errorHandler) {
		return this.boViewPanelGISHelper.getShowAllInGISAction(errorHandler);
	}

	/**
	 * Liefert die Aktion, die die selektierten Objekte im GIS anzeigt.
	 *
	 * @param errorHandler der Fehlerbehandler oder <code>null</code>
	 * @return die Aktion
	 */
	public Action getShowSelectionInGISAction(IErrorHandler errorHandler) {
		return this.boViewPanelGISHelper.getShowSelectionInGISAction(errorHandler);
	}

}
