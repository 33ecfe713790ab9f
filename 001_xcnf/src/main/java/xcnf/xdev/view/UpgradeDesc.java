/*
 * Holds two name-to-flag tables, filled by other code before and after an upgrade.
 */
package xcnf.xdev.view;

import java.util.Hashtable;

public final class UpgradeDesc {
    public Hashtable<String, Boolean> preTable;
    public Hashtable<String, Boolean> postTable;

    public UpgradeDesc() {
        preTable = new Hashtable<>();
        postTable = new Hashtable<>();
    }

}
