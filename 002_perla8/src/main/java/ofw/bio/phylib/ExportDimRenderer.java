/*
 * Renders a dimension cell through the inherited key list lookup, but shows the value 14 with the
 * key list text for 13.
 */
package ofw.bio.phylib;

import xcnf.basicPackage.ISeqViewModel;
import xcnf.exportPackage.ExpKeyList;

public final class ExportDimRenderer extends ExpKeyList {
    @Override
    public String renderString(final ISeqViewModel model_, final Object obj_, final int col_) {
        final int dim = (int) obj_;
        return super.renderString(model_, dim == 14 ? 13 : obj_, col_);
    }
}
