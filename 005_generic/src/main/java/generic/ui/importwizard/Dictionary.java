package generic.ui.importwizard;

import java.util.Map;

/**
 * Zugriff auf ein Wörterbuch.
 */
public interface Dictionary
{
	/**
	 * Liefert den Typ des Wörterbuchs
	 * @return Typ des Wörterbuchs
	 */
	String getID();

	/**
	 * Liefert den Titel des Wörterbuchs
	 * @return Titel des Wörterbuchs
	 */
	String getTitle();
	
	/**
	 * <p>Liefert die Wertezuordnungen des Wörterbuchs.</p>
	 * 
	 * @return Wertzuordnungen des Dictionaries, die geladen wurden
	 */
	Map<?, ?> getMap();
}
