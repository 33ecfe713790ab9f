/*
 * Normalizes a form code before the inherited key list renders it: 8192, 16384 and 262144 pass
 * through unchanged, while null and every other value become 256.
 */
package ofw.bio.phylib;

import xcnf.basicPackage.ISeqViewModel;
import xcnf.exportPackage.ExpKeyList;

public class ExportFormRenderer extends ExpKeyList
{
    public String renderString(final ISeqViewModel model_, final Object obj_, final int col_)
    {
        final long form_ = obj_ == null
                ? 256
                : ((Number) obj_).longValue();
        final long val_ = form_ == 8192 || form_ == 16384 || form_ == 262144
                ? form_
                : 256;

        return super.renderString(model_, val_, col_);
    }
}
