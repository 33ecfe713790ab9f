package xcnf.create;

import xcnf.basicPackage.IViewPanel;

/**
 * makes the new rows of a view panel (XCNF_VIEW.CREATOR_TYPE names a subclass); the default
 * inserts one row in the panel
 */
public class DefaultCreator {

    /** true: the rows are made outside the panel (a subclass sets it) */
    protected boolean myExtern;

    public void create(IViewPanel panel) {
        // Cleared on every call, so a subclass that calls this must set the flag after it.
        myExtern = false;
        panel.doInsert();
    }
}
