package xcnf.basicPackage;

/**
 * callback to modify a view description before the model is generated
 */
public interface IViewDescModifier {

    /**
     * Works in place on the description that the model is then generated from.
     */
    void modifyViewDesc(ViewDesc vd);
}
