package xcnf.cnfViewPackage;

import java.io.Serializable;

import xcnf.basicPackage.OfflineAccessDesc;
import xcnf.basicPackage.ViewDesc;

/**
 * everything the definition rows say about a view: its description with the column
 * descriptors, the writable tables with their keys and the columns of the id key
 */
final class ViewDef implements Serializable {

    private static final long serialVersionUID = 1L;

    ViewDesc vd;
    OfflineAccessDesc[] access;
    /**
     * Column indices of the id key, passed to the model's setup along with access.
     */
    int[] idKey;
}
