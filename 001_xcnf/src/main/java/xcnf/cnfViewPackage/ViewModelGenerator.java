package xcnf.cnfViewPackage;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.LinkDesc;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.viewModelPackage.SimpleViewModel;
import xcnf.xfilterPackage.FilterModel;

/**
 * builds the model of a view from its definition rows: the model class of MODEL_TYPE (a
 * SimpleViewModel, or a FilterModel around one; views with a selector panel get a FilterModel),
 * bound to the where terms, the order and the master given here, and loaded unless noData is set
 */
public class ViewModelGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewModelGenerator.class);

    private final ViewContext myContext;
    private String myViewName;
    /**
     * Terms are kept in the order given; blank terms are never stored.
     */
    private final List<String> myWhere = new ArrayList<>();
    private final List<String> myOrderBy = new ArrayList<>();
    private boolean myNoData;
    private IViewDescModifier myViewModifier;
    private IViewModel myMasterModel;
    private LinkDesc myLinkDesc;
    private ViewDesc myViewDesc;

    protected ViewModelGenerator(ViewContext ctx) {
        myContext = ctx;
    }

    public static ViewModelGenerator generator(ViewContext ctx) {
        return new ViewModelGenerator(ctx);
    }

    public ViewModelGenerator viewName(String viewName) {
        myViewName = viewName;
        return this;
    }

    /** sets the where term (replacing the terms given so far) */
    public ViewModelGenerator where(String whereTerm) {
        myWhere.clear();
        return andWhere(whereTerm);
    }

    /** adds a condition to the where term */
    public ViewModelGenerator andWhere(String whereTerm) {
        // Blank terms are dropped, so where(null) only clears the terms.
        if (whereTerm != null && !whereTerm.trim().isEmpty()) {
            myWhere.add(whereTerm);
        }
        return this;
    }

    public ViewModelGenerator addOrderBy(String orderBy) {
        myOrderBy.add(orderBy);
        return this;
    }

    /** the model is built without rows; refresh loads them */
    public ViewModelGenerator noData() {
        return noData(true);
    }

    public ViewModelGenerator noData(boolean noData) {
        myNoData = noData;
        return this;
    }

    public ViewModelGenerator viewModifier(IViewDescModifier modifier) {
        myViewModifier = modifier;
        return this;
    }

    /** the model is a detail of the master through the link */
    public ViewModelGenerator masterModel(IViewModel masterModel, LinkDesc linkDesc) {
        myMasterModel = masterModel;
        myLinkDesc = linkDesc;
        return this;
    }

    /** @return the description of the view of the last generateViewModel */
    public ViewDesc getViewDesc() {
        // Null until generateViewModel has run.
        return myViewDesc;
    }

    public IViewModel generateViewModel() throws Exception {
        if (myViewName == null) {
            throw new IllegalStateException("Es wurde kein View-Name angegeben.");
        }
        ViewDef def = myContext.getInstance(ViewCache.class).getViewDef(myViewName);
        if (myViewModifier != null) {
            // The modifier changes def.vd in place before MODEL_TYPE and the setup read it, so it
            // can also change the model type.
            myViewModifier.modifyViewDesc(def.vd);
        }
        myViewDesc = def.vd;
        Class<?> type = SimpleViewModel.class;
        // A blank MODEL_TYPE means SimpleViewModel. Otherwise the class needs a no-argument
        // constructor and must extend SimpleViewModel or FilterModel, else the cast fails.
        if (def.vd.modelType != null && !def.vd.modelType.trim().isEmpty()) {
            type = Class.forName(def.vd.modelType.trim());
        }
        SimpleViewModel base;
        FilterModel filter = null;
        // A FilterModel type wraps a new SimpleViewModel. Any other type is the base itself and
        // gets a plain FilterModel only when selPanelType is non-null.
        if (FilterModel.class.isAssignableFrom(type)) {
            filter = (FilterModel) type.getDeclaredConstructor().newInstance();
            base = new SimpleViewModel();
        } else {
            base = (SimpleViewModel) type.getDeclaredConstructor().newInstance();
            if (def.vd.selPanelType != null) {
                filter = new FilterModel();
            }
        }
        base.setup(myContext, def.vd, def.access, def.idKey, myWhere, myOrderBy);
        if (myMasterModel != null) {
            // The master is set after setup, on the base model, not on the filter.
            base.setMasterModel(myMasterModel, myLinkDesc);
        }
        IViewModel model = base;
        if (filter != null) {
            filter.setModel(base);
            model = filter;
        }
        // the model resolves its columns before the first load, which its refresh may use
        base.configure();
        if (!myNoData) {
            // The first load goes through the outer model, which is the FilterModel if there is
            // one.
            model.refresh(null);
        }
        LOGGER.debug("model of {}: {} with {} rows", myViewName, model.getClass().getName(), model.getRowCount());
        return model;
    }
}
