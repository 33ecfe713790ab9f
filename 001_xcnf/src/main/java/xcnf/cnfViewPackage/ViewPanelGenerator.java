/*
 * Gathers the settings of a view through chained calls that each pass straight to a
 * ViewModelGenerator, then builds the panel in generateViewPanel. That method uses the model and
 * description given through setViewModel, or else lets the model generator build the model and
 * reads the description from it. Where terms, ordering and the other settings therefore only count
 * when no model was set. The panel class is loaded by name, created with its no-argument
 * constructor, given context, description and model through setup, and then given its
 * PANEL_PARAMS.
 */
package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;

/**
* Builds the panel of a view (PANEL_TYPE, default ViewPanel) around its model. The panel comes back
* without init; the caller runs init().
*/
public class ViewPanelGenerator {

    private final ViewContext myContext;
    private final ViewModelGenerator myModelGenerator;
    /**
     * Both stay null until setViewModel is called, and a null model makes generateViewPanel build
     * its own.
     */
    private IViewModel myModel;
    private ViewDesc myViewDesc;

    protected ViewPanelGenerator(ViewContext context) {
        myContext = context;
        myModelGenerator = ViewModelGenerator.generator(context);
    }

    public static ViewPanelGenerator generator(ViewContext context) {
        return new ViewPanelGenerator(context);
    }

    public ViewPanelGenerator viewName(String viewName) {
        myModelGenerator.viewName(viewName);
        return this;
    }

    public ViewPanelGenerator where(String whereTerm) {
        myModelGenerator.where(whereTerm);
        return this;
    }

    public ViewPanelGenerator andWhere(String whereTerm) {
        myModelGenerator.andWhere(whereTerm);
        return this;
    }

    public ViewPanelGenerator addOrderBy(String orderBy) {
        myModelGenerator.addOrderBy(orderBy);
        return this;
    }

    public ViewPanelGenerator noData() {
        myModelGenerator.noData();
        return this;
    }

    public ViewPanelGenerator viewModifier(IViewDescModifier modifier) {
        myModelGenerator.viewModifier(modifier);
        return this;
    }

    /**
    * the view is a detail of the master model through the link
    */
    public ViewPanelGenerator masterModel(IViewModel master, LinkDesc linkDesc) {
        myModelGenerator.masterModel(master, linkDesc);
        return this;
    }

    /**
    * build the panel around a model that exists already
    */
    public void setViewModel(IViewModel model, ViewDesc viewDesc) {
        myModel = model;
        myViewDesc = viewDesc;
    }

    public IViewModel generateViewModel() throws Exception {
        return myModelGenerator.generateViewModel();
    }

    public IViewPanel generateViewPanel() throws Exception {
        IViewModel model = myModel;
        ViewDesc vd = myViewDesc;
        if (model == null) {
            model = myModelGenerator.generateViewModel();
            vd = model.getViewDesc();
        }
        // A null or blank PANEL_TYPE falls back to ViewPanel; otherwise the trimmed name is used,
        // so " a.B " loads a.B.
        String type = vd.panelType == null || vd.panelType.trim().isEmpty() ? ViewPanel.class.getName() : vd.panelType.trim();
        // The class must extend ViewPanel and have a reachable no-argument constructor; otherwise
        // the lookup, reflection or cast throws out of this method.
        ViewPanel panel = (ViewPanel) Class.forName(type).getDeclaredConstructor().newInstance();
        panel.setup(myContext, vd, model);
        // The params are parsed only after setup, so the panel already holds its context,
        // description and model when it reads them.
        if (vd.panelParams != null) {
            panel.parseParams(vd.panelParams);
        }
        return panel;
    }
}
