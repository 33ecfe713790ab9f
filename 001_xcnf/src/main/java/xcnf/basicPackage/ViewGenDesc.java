package xcnf.basicPackage;

/**
 * view whose meta data classes are generated: name, package and what is generated
 */
public class ViewGenDesc {

    public final String viewName;
    public final String srcPackage;
    public final boolean constants;
    public final boolean descs;
    public final boolean data;

    /**
     * All fields are final. Each flag chooses one kind of class to generate for the view.
     */
    public ViewGenDesc(String viewName, String srcPackage, boolean constants, boolean descs, boolean data) {
        this.viewName = viewName;
        this.srcPackage = srcPackage;
        this.constants = constants;
        this.descs = descs;
        this.data = data;
    }
}
