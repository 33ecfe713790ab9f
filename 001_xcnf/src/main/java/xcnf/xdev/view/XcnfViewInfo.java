/*
 * Defines seventeen int constants that number view metadata entries consecutively, each one more
 * than the previous, from VIEW_NAME at 0 to LOV_HINWEISE at 16.
 */
package xcnf.xdev.view;

import xcnf.basicPackage.ViewMetaDataAdapter;

public final class XcnfViewInfo extends ViewMetaDataAdapter {
    
    /**
     * Because every value is derived from the one before, inserting a new constant shifts all the
     * indexes after it by one.
     */
    public static final int VIEW_NAME = 0;
    public static final int MENU_VIEW = VIEW_NAME + 1;
    public static final int LINK_VIEW = MENU_VIEW + 1;
    public static final int CODE_VIEW = LINK_VIEW + 1;
    public static final int LOV_VIEW = CODE_VIEW + 1;
    public static final int KEYLIST_VIEW = LOV_VIEW + 1;
    public static final int BDO_VIEW = KEYLIST_VIEW + 1;
    public static final int OTHER_VIEW = BDO_VIEW + 1;
    public static final int CODE_INFO = OTHER_VIEW + 1;
    public static final int LOV_INFO = CODE_INFO + 1;
    public static final int MENU_INFO = LOV_INFO + 1;
    public static final int OTHER_INFO = MENU_INFO + 1;
    public static final int RELEVANT_NR = OTHER_INFO + 1;
    public static final int HIN = RELEVANT_NR + 1;
    public static final int HINWEISE = HIN + 1;
    public static final int LOV_HIN = HINWEISE + 1;
    public static final int LOV_HINWEISE = LOV_HIN + 1;

}
