/*
 * Each overload starts a new ViewModelGenerator for the context, sets the view name and one or two
 * options, and hands it to generate. generate runs generateViewModel and rethrows any exception
 * with the cause's message added to the German text.
 */
package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.ViewContext;

/**
 * short forms of the ViewModelGenerator; a model that can't be built is an
 * IllegalStateException
 */
public final class ViewModelGenerators {

    private ViewModelGenerators() {
    }

    public static IViewModel generateViewModel(ViewContext ctx, String viewName, boolean noData) {
        return generate(ViewModelGenerator.generator(ctx).viewName(viewName).noData(noData));
    }

    /**
     * where replaces any earlier terms; a null or blank term adds nothing, so the model is loaded
     * with the view's own where only.
     */
    public static IViewModel generateViewModel(ViewContext ctx, String viewName, String whereTerm) {
        return generate(ViewModelGenerator.generator(ctx).viewName(viewName).where(whereTerm));
    }

    public static IViewModel generateViewModel(ViewContext ctx, String viewName, boolean noData, IViewDescModifier modifier) {
        return generate(ViewModelGenerator.generator(ctx).viewName(viewName).noData(noData).viewModifier(modifier));
    }

    private static IViewModel generate(ViewModelGenerator generator) {
        try {
            return generator.generateViewModel();
        } catch (Exception exc) {
            throw new IllegalStateException("Das Modell der View kann nicht erzeugt werden: " + exc.getMessage(), exc);
        }
    }
}
