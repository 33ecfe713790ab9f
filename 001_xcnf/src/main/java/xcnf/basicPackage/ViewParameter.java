package xcnf.basicPackage;

/**
* What to open: the view, its modifiers and a where term
*/
public class ViewParameter {
    /**
     * All fields are final and are stored as given, null included.
     */
    public final String viewName;
    public final IViewDescModifier viewModifier;
    public final IColumnDescModifier columnModifier;
    public final String whereTerm;

    public ViewParameter(String viewName, IViewDescModifier viewModifier, IColumnDescModifier columnModifier, String whereTerm) {
        this.viewName = viewName;
        this.viewModifier = viewModifier;
        this.columnModifier = columnModifier;
        this.whereTerm = whereTerm;
    }
}
