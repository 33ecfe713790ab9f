package generic.ui.importwizard;

/**
 * API zum Nachladen eines Wörterbuchs.
 */
interface DictionaryLoader
{
	/**
	 * Lädt das in {@code dictionary} angegebene Wörterbuch.
	 * @param dictionary Identifikator für das Wörterbuch
	 * @return Geladenes Wörterbuch
	 */
	Dictionary doLoadDictionary(String dictionary);
}
