/*
 * Renders a value column for export as plain text, except on rows whose DIMENSION_NR is 14, which
 * show that row's PROZENT value instead, or an empty string if it is null.
 */
package ofw.bio.phylib;

import java.util.Objects;

import xcnf.basicPackage.ISeqViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class ExportMwRenderer extends PlainExportRenderer {
    private int dimIndex = -1;

    private int prozentIndex = -1;

    public boolean isNumber() {
        return true;
    }

    @Override
    public String renderString(final ISeqViewModel model_, final Object obj_, final int col_) {
        // A null cell gives an empty string before any column lookup, even on rows with dimension
        // 14.
        if (obj_ == null) {
            return "";
        }

        // Column indexes are looked up once and cached, so one instance assumes every model it
        // renders has the same column layout.
        if (dimIndex == -1) {
            dimIndex = model_.findColumn("DIMENSION_NR");
        }
        final Integer dim = (Integer) model_.getValueAt(dimIndex);
        if (dim != null && dim.intValue() == 14) {
            if (prozentIndex == -1) {
                prozentIndex = model_.findColumn("PROZENT");
            }
            return Objects.toString(model_.getValueAt(prozentIndex), "");
        }
        return obj_.toString();
    }
}
