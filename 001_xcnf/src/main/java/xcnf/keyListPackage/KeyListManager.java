package xcnf.keyListPackage;

import java.util.HashMap;
import java.util.Map;

import xcnf.basicPackage.IKeyList;
import xcnf.basicPackage.ViewContext;

/**
 * the key lists of a context, read once by name and kept
 */
public class KeyListManager {

    private final ViewContext myContext;
    private final Map<String, IKeyList> myKeyLists = new HashMap<>();

    public KeyListManager(ViewContext ctx) {
        myContext = ctx;
    }

    /**
     * One KeyList per name, created on first request and kept for the life of the manager.
     * Synchronized because the map is a plain HashMap.
     */
    public synchronized IKeyList getKeylist(String name) {
        return myKeyLists.computeIfAbsent(name, n -> new KeyList(myContext, n));
    }

    /** @return folder of the generated key-list classes (system property xcnf.keylist.path) */
    public String getDefaultPath() {
        // The working directory unless the property is set.
        return System.getProperty("xcnf.keylist.path", ".");
    }

    /** @return package of the generated key-list classes (system property xcnf.keylist.package) */
    public String getDefaultPackage() {
        return System.getProperty("xcnf.keylist.package", "xcnf.keyListClassPackage");
    }
}
