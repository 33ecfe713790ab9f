package xcnf.cnfViewPackage;

import xcnf.basicPackage.AbstractColumnDesc;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;

/**
 * models of the mask tabs of a view (rows of the admin view XCNF_TAB)
 */
public final class TabModelGenerators {

    private TabModelGenerators() {
    }

    /**
     * @param filterValue 1 = tabs of the mask, 2 = tabs of the selection
     * @param noData model without rows
     * @param selectMask, maskMask kept in the view description for the panels; all tabs of the
     *            filter value are returned
     * @return the XCNF_TAB rows of the view in the order of PANE_POSITION
     */
    public static IViewModel createCnfTabModel(ViewContext ctx, String viewName, int filterValue, boolean noData,
            int selectMask, int maskMask) throws Exception {
        // Built without data so the filters below are in place before the first read.
        IViewModel model = ViewModelGenerator.generator(ctx).viewName("XCNF_TAB").addOrderBy("PANE_POSITION").noData()
                .generateViewModel();
        select(model, "VIEW_NAME", viewName);
        select(model, "FILTER_VALUE", filterValue);
        // With noData, the filters are set but no rows are read. A later refresh reads them.
        if (!noData) {
            model.refresh(null);
        }
        return model;
    }

    /** the rows must have the value in the column (a statement parameter) */
    private static void select(IViewModel model, String column, Object value) {
        AbstractColumnDesc cd = model.getColumnDesc(model.findColumn(column));
        cd.selectValue = value;
        cd.selectEnabled = true;
    }
}
