package xcnf.rmi;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.ViewModelGenerator;

/**
 * The views of this instance for other instances: each call sends a copy of the model.
 */
final class RmiView implements IRmiView {

    private final ViewContext context;

    RmiView(ViewContext context) {
        this.context = context;
    }

    @Override
    public IViewModel getViewModel(String viewName, String whereTerm) throws Exception {
        // Each call generates a new model, restricted by the where term.
        return ViewModelGenerator.generator(context).viewName(viewName).where(whereTerm).generateViewModel();
    }
}
