/*
 * Builds the panel of a view named by the caller in one call, skipping the data load when noData
 * is set.
 */
package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;

/**
* Shortcuts for ViewPanelGenerator
*/
public final class ViewPanelGenerators {

    private ViewPanelGenerators() {
    }

    /**
    * @return the panel of the view, not initialised
    */
    public static IViewPanel generateViewPanel(ViewContext context, String viewName, boolean noData) throws Exception {
        ViewPanelGenerator vpg = ViewPanelGenerator.generator(context).viewName(viewName);
        if (noData) {
            vpg.noData();
        }
        return vpg.generateViewPanel();
    }
}
