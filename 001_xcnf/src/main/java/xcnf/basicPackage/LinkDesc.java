package xcnf.basicPackage;

import java.io.Serializable;

/**
 * master/detail link between two views (XCNF_LINK with its XCNF_LINK_COLUMN rows)
 */
public class LinkDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public String masterView;
    public String detailView;
    public String linkName;
    public String linkLabel;
    public int panePos;
    /** columns of the master whose values the detail columns of the same index must have */
    public String[] masterColumns = new String[0];
    /**
     * Pairs with masterColumns by index, so both must be the same length; both start empty, not
     * null.
     */
    public String[] detailColumns = new String[0];

    /** @return the link with this name or null */
    public static LinkDesc getByName(LinkDesc[] lds, String linkName) {
        // A null array or an unknown name yields null; links without a name never match.
        if (lds != null) {
            for (LinkDesc ld : lds) {
                if (ld.linkName != null && ld.linkName.equals(linkName)) {
                    return ld;
                }
            }
        }
        return null;
    }
}
