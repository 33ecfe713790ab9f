package de.fendedor.iitb.imt.c4x;

import javax.swing.JMenuBar;

/**
 * Der simple GISClient.
 */
public final class SimpleGisClient extends AbstractGisClient {

	/**
	 * Liefert die optionalen Menü-Erweiterungen zurück.
	 *
	 * @return das {@link JMenuBar}
	 */
	@Override
	public JMenuBar getMenuBarExtensions() {
		// null means no menu extensions.
		return null;
	}

}
