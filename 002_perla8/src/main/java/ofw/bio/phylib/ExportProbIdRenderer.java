/*
 * Renders a sample identifier as this column's value for the current row, a slash, then that row's
 * TIME value; for example 12 and 0800 give 12/0800.
 */
package ofw.bio.phylib;

import java.util.Objects;

import xcnf.basicPackage.ISeqViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class ExportProbIdRenderer extends PlainExportRenderer {
    private int timeIndex = -1;

    public String renderString(final ISeqViewModel model_, final Object obj_, final int col_) {
        if (obj_ == null) {
            return "";
        }

        // The TIME index is resolved on first use and cached for later calls.
        if (timeIndex == -1) {
            timeIndex = model_.findColumn("TIME");
        }

        final Object probNr = model_.getValueAt(col_);
        final Object time = model_.getValueAt(timeIndex);

        return Objects.toString(probNr) + "/" + time;
    }
}
