/*
 * Keeps link columns in step with their link after the link view is stored. For each existing row
 * whose DETAIL_VIEW was changed, it sets detail_view on all xcnf_link_column rows with the same
 * master view and link name. Parameters are ignored, and the hooks before store and after commit
 * do nothing.
 */
package xcnf.xdev.link;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IUpdater;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.UpdaterException;
import xcnf.dbiPackage.SqlExecutor;

public final class LinkUpdater implements IUpdater
{
    /**
     * Column positions are looked up on the first updateAfterStore call, with masterViewIndex -1
     * marking "not yet looked up", and reused on every later call.
     */
    private int masterViewIndex = -1, detailViewIndex, linkNameIndex;

    @Override
    public void parseParams(String params)
    {
    }

    @Override
    public void updateBeforeStore(IViewModel model)
    {
        // Nothing to do before store.
    }

    @Override
    public void updateAfterStore(IViewModel model) throws UpdaterException
    {
        // The parent panel's selection is saved only when the model has a parent.
        IViewPanel myViewPanel = (IViewPanel) model.getParent();
        if (myViewPanel != null)
        {
            myViewPanel.saveSelection();
        }
        if (masterViewIndex == -1)
        {
            getIndizes(model);
        }
        try
        {
            int rows = model.getRowCount();
            for (int i = 0; i < rows; i++)
            {
                // New rows are skipped; only a changed DETAIL_VIEW on an existing row triggers the
                // update.
                if (!model.isNew(i))
                {
                    if (model.isModified(i, detailViewIndex))
                    {
                        Object masterView = model.getValueAt(i, masterViewIndex);
                        Object detailView = model.getValueAt(i, detailViewIndex);
                        Object linkName = model.getValueAt(i, linkNameIndex);
                        String sql = "update xcnf_link_column set detail_view = '" + quote(detailView) + "'\n" + "where master_view = '" + quote(masterView) + "' and link_name = '" + quote(linkName) + "'";
                        SqlExecutor.executeUpdate(model.getViewContext(), sql);
                    }
                }
            }
        } catch (Exception exc)
        {
            // Any failure is logged and rethrown as UpdaterException with code 2.
            Global.err("updater failed", exc);
            throw new UpdaterException(2, exc);
        }
    }

    public void updateAfterCommit(IViewModel model)
    {
        // Nothing to do after commit.
    }

    /**
     * init indizes
     *
     * @param model - view model
     */
    private void getIndizes(IViewModel model)
    {
        masterViewIndex = model.findColumn("MASTER_VIEW");
        detailViewIndex = model.findColumn("DETAIL_VIEW");
        linkNameIndex = model.findColumn("LINK_NAME");
    }

    /**
     * escape single quotes for use in a sql string literal
     *
     * @param value - raw value
     * @return escaped text
     */
    private static String quote(Object value)
    {
        return String.valueOf(value).replace("'", "''");
    }
}
