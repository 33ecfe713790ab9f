/*
 * Configures the inherited Phylib import panel with its import view, destination view and
 * destination table, and supplies the hooks the panel calls. Sample keys are validated through
 * ImportHelper against PROBE_ID. A sample id is used unchanged as its number, and no additional
 * component is added. Missing destination rows are created before data is written.
 */
package ofw.bio.phylib;

import java.sql.SQLException;

import javax.swing.JComponent;

import ofw.bio.ImportHelper;

import was.phylib.PhylibImportPanel;

import xcnf.basicPackage.IViewModel;
import xcnf.dbiPackage.SqlExecutor;

public final class PhylibFlImportPanelPerla extends PhylibImportPanel {
    private static final long serialVersionUID = 1L;

    public PhylibFlImportPanelPerla() {
        importView = "PERLA_WBT_ERGEBNIS_FL_IMP";
        dstView = "PERLA_WBT_ERGEBNIS_FL";
        dstTable = "perla_wbt_ergebnis_fl";
        dstProbeNr = "PROB_NR";
        dstTableSyn = "P.";
    }

    protected String checkInvalid(final Object probKey_, final IViewModel model_, final int col_) {
        return ImportHelper.checkInvalid(getViewContext(), (String) probKey_, model_, col_, "PROBE_ID");
    }

    protected String getProbNrString(final String probIdString_) {
        return probIdString_;
    }

    protected JComponent createAdditionalComponent() {
        // Returning null means the panel gets no extra component.
        return null;
    }

    /**
     * Selects each sample in where_ that has no destination row yet, together with its station
     * gcode, and inserts one row per result. where_ is placed verbatim after "in", so it must be a
     * parenthesized SQL list. Each inserted row stores the sample number both as quoted text in
     * probe_id and as the numeric prob_nr.
     */
    protected void createDstRows(final String where_) throws SQLException {

        // create new rows
        String cmd = "select mst.gcode,p.prob_nr from perla_probe p, perla_mst mst, perla_pn pn where prob_nr in "
                + where_ + " and pn.mst_nr=mst.mst_nr and pn.export_nr=mst.export_nr and pn.pn_nr=p.pn_nr and p.prob_nr not in "
                + "(select prob_nr from " + dstTable + ")";

        Object[] v = SqlExecutor.selectModel(getViewContext(), cmd, 2);

        // Each element is one result row: an Object array holding gcode, then prob_nr.
        for (final Object element : v) {
            final Object[] v_ = (Object[]) element;

            // quoted values are escaped so that apostrophes cannot break the statement
            cmd = "insert into " + dstTable + " (mst_id,probe_id,prob_nr) values ('"
                    + String.valueOf(v_[0]).replace("'", "''") + "','"
                    + String.valueOf(v_[1]).replace("'", "''") + "',"
                    + v_[1] + ")";

            SqlExecutor.executeUpdate(getViewContext(), cmd);
        }
    }
}
