package de.fendedor.iitb.imt.c4x;

import java.util.ArrayList;
import java.util.List;

/**
 * Der einfache Selector Client ohne Ergebnis-Aktionen.
 */
public class SimpleSelectorClient extends AbstractSelectorClient {

	/**
	 * Liefert eine leere Liste von Ergebnis-Aktionen zurück.
	 *
	 * @return die Aktionen
	 */
	@Override
	public List<AbstractResultAction> getResultActions() {
		// A new, empty list on every call.
		return new ArrayList<>(0);
	}

}
