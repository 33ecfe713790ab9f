/*
 * Writes PANE_SPEC of XCNF_TAB rows after the model's store. It opens a connection from the
 * context's connection description and updates each row that has a spec, matched by VIEW_NAME and
 * MASK_PANE. The other hooks do nothing, and parameters are ignored.
 */
package xcnf.cnfViewPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;

import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.UpdaterException;

/**
* Updater of XCNF_TAB: the mask spec PANE_SPEC is a CLOB that the model doesn't write; after the
* store it is written here and PANE_PARAMS gets the mark '@@@' (spec in the CLOB).
*/
public class TabUpdater implements IUpdater {

    @Override
    public void parseParams(String params) {
    }

    @Override
    public void updateBeforeStore(IViewModel model) throws UpdaterException {
    }

    @Override
    public void updateAfterStore(IViewModel model) throws UpdaterException {
        int specIndex = model.findColumn("PANE_SPEC");
        int viewIndex = model.findColumn("VIEW_NAME");
        int paneIndex = model.findColumn("MASK_PANE");
        // A model lacking any of the three columns writes nothing.
        if (specIndex == -1 || viewIndex == -1 || paneIndex == -1) {
            return;
        }
        DbConnDesc dbConnDesc = model.getViewContext().getDbConnDesc();
        String sql = "update xcnf_tab set pane_params='@@@',pane_spec=? where view_name=? and mask_pane=?";
        // One prepared statement is reused for all rows; try-with-resources closes it and the
        // connection.
        try (Connection conn = dbConnDesc.getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int row = 0; row < model.getRowCount(); row++) {
                Object spec = model.getValueAt(row, specIndex);
                // Rows without a spec are skipped, so their PANE_PARAMS keep the value the model
                // stored.
                if (spec != null) {
                    stmt.setString(1, spec.toString());
                    stmt.setObject(2, model.getValueAt(row, viewIndex));
                    stmt.setObject(3, model.getValueAt(row, paneIndex));
                    stmt.executeUpdate();
                }
            }
        } catch (Exception exc) {
            // Every failure, SQL errors included, is wrapped in an UpdaterException with code 0.
            throw new UpdaterException(0, exc);
        }
    }

    @Override
    public void updateAfterCommit(IViewModel model) throws UpdaterException {
    }
}
