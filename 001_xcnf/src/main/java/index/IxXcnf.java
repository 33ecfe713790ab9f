/*
 * Implements the index-initializer interface: initIndizes simply delegates to the static init
 * method, so the same setup can be run through the interface or called directly without an
 * instance.
 */
package index;

import xcnf.basicPackage.IIndexInitializer;

//*****************************************************************************************
public final class IxXcnf implements IIndexInitializer {
    //*****************************************************************************************

    public static void init() {

    }

    //*****************************************************************************************
    /**
     * Initialisiert die XCNF-Indizes.
     */
    @Override
    public void initIndizes() {
        init();
    }
    //*****************************************************************************************
}
//*****************************************************************************************
