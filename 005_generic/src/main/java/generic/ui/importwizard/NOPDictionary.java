/*
 * Stateless Dictionary singleton with ID "NOP", title "(Keins)", and the map from
 * NOPMap.getInstance().
 */
package generic.ui.importwizard;

import generic.util.map.NOPMap;

import java.util.Map;

final class NOPDictionary implements Dictionary {

    public static final Dictionary INSTANCE = new NOPDictionary();

    /**
     * @return The NOP code dictionary instance.
     */
    public static Dictionary getInstance() {
        return INSTANCE;
    }

    @Override
    public String getID() {
        return "NOP";
    }

    @Override
    public String getTitle() {
        return "(Keins)";
    }

    @Override
    public Map<?, ?> getMap() {
        return NOPMap.getInstance();
    }

    /**
     * The private constructor keeps INSTANCE the only object.
     */
    private NOPDictionary() {
    }

}
