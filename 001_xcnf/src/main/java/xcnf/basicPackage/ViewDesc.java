package xcnf.basicPackage;

import java.io.Serializable;

/**
 * description of a view (a row of XCNF_VIEW with its column descriptors): query, class names of
 * panel and model, rights and function masks
 */
public class ViewDesc implements Serializable {

    /**
     * ViewCache hands out copies of view descriptions by serializing them.
     */
    private static final long serialVersionUID = 1L;

    public String viewName;
    public String viewTitle;
    public String shortTitle;
    /** complete query (VQ1 .. VQ5) */
    public String query;
    /** the query already holds a where clause */
    public boolean containsWhere;
    public String sortColumn;
    /** encoded key description (XCNF_VIEW.VIEW_KEYS) */
    public Object viewKeys;
    public Object dataTab;
    public Object selectTab;
    public String panelType;
    public String panelParams;
    public String cmdPanelType;
    public String cmdPanelParams;
    public String modelType;
    /** class name of the DefaultCreator that makes new rows */
    public String creatorType;
    public String selPanelType;
    public String selPanelParams;
    /** class name of the IUpdater of the view and its parameters */
    public String updaterType;
    public String updaterParams;
    public String copyDesc;
    /** class name of the import wizard of the view */
    public String importAction;
    /** how the view is shown as a detail (0 default) */
    public int detailType;
    public boolean selectFirst = true;
    public boolean viewable = true;
    public boolean stdButtons;
    public boolean layoutRight;
    public boolean cMaskRight;
    public boolean cTableRight;
    /** rights of the access profile (XCNF_VIEW_CAP) */
    public boolean insertRight = true;
    public boolean deleteRight = true;
    public boolean updateRight = true;
    /** standard functions of table and mask, bit 1 << n = function n (-1 = all) */
    public int tableFunc = -1;
    public int maskFunc = -1;
    public int linkMask;
    public int selectMask;
    public int maskMask;
    /**
     * ViewCache fills this in RS_INDEX order, and each column's columnIndex equals its position in
     * the array.
     */
    public AbstractColumnDesc[] cd;
    /**
     * Starts as an empty array rather than null, so loops over it need no null check.
     */
    public SelectorDesc[] sd = new SelectorDesc[0];
}
