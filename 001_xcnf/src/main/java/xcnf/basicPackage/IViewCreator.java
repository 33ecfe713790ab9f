package xcnf.basicPackage;

import xcnf.cnfViewPackage.ViewFrame;

/**
* Opens a view in a frame
*/
public interface IViewCreator {

    /**
     * Builds the frame for the view described by the parameters.
     */
    ViewFrame createViewFrame(ViewParameter p);
}
