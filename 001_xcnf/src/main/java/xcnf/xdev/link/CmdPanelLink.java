/*
 * Copies link definitions, together with their link columns, from a chosen source into the current
 * link view. init wires a button and a panel action to doCopy. doCopy asks getSrc for the
 * master-view/link-name pairs chosen in the XCNF_LINK source, optionally read from another
 * database over RMI, and calls copy once per pair. copy fills a target row from the source link
 * row, saves it and calls copyLinkColumns, which replaces the rows of the Link-Columns detail
 * panel with the source's link columns. Commit or rollback for both steps happens in copy.
 */
package xcnf.xdev.link;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.basicPackage.AbstractCmdPanel;
import xcnf.basicPackage.DbConnDesc;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.cnfViewPackage.TabbedViewPanel;
import xcnf.cnfViewPackage.XSrcData;
import xcnf.rmi.IRmiView;
import xcnf.rmi.IXcnfRmi;
import xcnf.rmi.XcnfRmi;
import xcnf.swing.XJButton;

public class CmdPanelLink extends AbstractCmdPanel
{
    private static final long serialVersionUID = 1L;

    protected XSrcData mySrc;

    /**
     * init panel and register actions
     */
    public void init()
    {
        AbstractAction action = new AbstractAction("Copy from view")
        {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Holding Ctrl while triggering the action reads the source from another database
                // over RMI instead of the local one.
                boolean ctrl = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
                doCopy(ctrl);
            }
        };
        myViewPanel.getActionHandler().add(action, 1024);
        XJButton copyButton = new XJButton(action);
        copyButton.setEmptyToolTipText();
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(copyButton);
        setLayout(new BorderLayout());
        add(buttonPanel, BorderLayout.CENTER);
    }

    /**
     * execute action
     *
     * @param ctrl - select from other database
     */
    protected void doCopy(boolean ctrl)
    {
        IRmiView rmiView = null;
        if (ctrl)
        {
            try
            {
                // If the RMI connection fails, the error is reported and rmiView stays null, so
                // getSrc and copy read the local source instead.
                IXcnfRmi xcnfRmi = XcnfRmi.reconnect(getViewContext(), false);
                rmiView = (IRmiView) xcnfRmi.getRemoteObject("RmiView");
            } catch (Exception exc)
            {
                Global.err("can't get rmi connection", exc);
                rmiView = null;
            }
        }
        String[][] result = getSrc(rmiView);
        // null means nothing was chosen, and the view is left unchanged.
        if (result == null)
            return;
        JTable t = myViewPanel.getJTable();
        int[] selected = t.getSelectedRows();
        int[] selRow = new int[result.length];
        // Pairs are matched to selected rows in order: pair i overwrites selected row i, and pairs
        // beyond the selection are appended as new rows. Example: with rows 4 and 7 selected and
        // three pairs, rows 4 and 7 are overwritten and a third row is added at the end.
        for (int i = 0; i < result.length; i++)
        {
            if (i < selected.length)
            {
                copy(rmiView, result[i][0], result[i][1], selected[i]);
                selRow[i] = selected[i];
            } else
            {
                copy(rmiView, result[i][0], result[i][1], -1);
                // The row just inserted by copy is the last one, so rowCount - 1 is its index.
                selRow[i] = myViewPanel.getViewModel().getRowCount() - 1;
            }
        }
        // Afterwards exactly the copied rows are selected; selected rows left without a pair lose
        // their selection.
        t.clearSelection();
        for (int element : selRow)
        {
            t.addRowSelectionInterval(element, element);
        }
    }

    /**
     * copy link to view
     *
     * @param rmi        - remote connection
     * @param masterView - master view name
     * @param linkName   - link name
     * @param dstRow     - index of (new) row
     */
    protected void copy(IRmiView rmi, String masterView, String linkName, int dstRow)
    {
        ViewContext context = getViewContext();
        DbConnDesc dbConnDesc = context.getDbConnDesc();
        // The connection is closed when the copy ends; commit and rollback go through dbConnDesc.
        try (Connection connection = dbConnDesc.getConnection())
        {
            IViewModel dst = myViewPanel.getViewModel();
            int masterViewIndex = dst.findColumn("MASTER_VIEW");
            // MASTER_VIEW of the target is never overwritten. LINK_NAME is kept for an existing
            // row, but for a new row the index is -1, which matches no column, so the source's
            // link name is copied in.
            int linkNameIndex = dstRow == -1 ? -1 : dst.findColumn("LINK_NAME");
            if (dstRow == -1)
            {
                dstRow = dst.insertRow();
            }
            // The target row alone is selected before copyLinkColumns runs, because the
            // Link-Columns panel loads its rows for the selected master row.
            myViewPanel.getJTable().setRowSelectionInterval(dstRow, dstRow);
            // quote doubles single quotes, so a name such as A'B becomes A''B inside the SQL
            // literal.
            String whereTerm = "MASTER_VIEW = '" + quote(masterView) + "' and LINK_NAME = '" + quote(linkName) + "'";
            IViewModel src = XSrcData.getViewModel(rmi, "XCNF_LINK", whereTerm, context);
            int columns = dst.getColumnCount();

            for (int k = 0; k < columns; k++)
            {
                if (k != masterViewIndex && k != linkNameIndex)
                {
                    // Only the first source row is read; MASTER_VIEW and LINK_NAME together pick
                    // one link.
                    Object value = src.getValueAt(0, k);
                    dst.setValueAt(value, dstRow, k);
                }
            }
            // The link row is saved first, but the commit waits until its columns are stored too.
            dst.save(false);
            copyLinkColumns(rmi, masterView, linkName, dstRow);
            dbConnDesc.commit();
        } catch (Exception exc)
        {
            dbConnDesc.rollback();
            Global.err("can't copy", exc);
        }
    }

    /**
     * copy link columns
     *
     * @param rmi        - remote connection
     * @param masterView - master view name
     * @param linkName   - link name
     * @param row        - index of new row
     */
    protected void copyLinkColumns(IRmiView rmi, String masterView, String linkName, int row)
    {
        try
        {
            TabbedViewPanel tvp = (TabbedViewPanel) myViewPanel.getTvp();
            // The detail panel is found by its tab name in the tabbed panel that holds this view.
            IViewPanel dp = tvp.getPanelByName("Link-Columns");
            IViewModel dst = dp.getViewModel();
            dst.setMasterRows();
            dst.refresh(null);
            int dstRows = dst.getRowCount();
            // Rows are deleted from the last index down, so removing one doesn't shift the indices
            // still to be visited.
            for (int i = dstRows - 1; i >= 0; i--)
            {
                dst.deleteRow(i);
            }

            int masterViewIndex = dst.findColumn("MASTER_VIEW");
            int linkNameIndex = dst.findColumn("LINK_NAME");
            String whereTerm = "MASTER_VIEW = '" + quote(masterView) + "' and LINK_NAME = '" + quote(linkName) + "'";
            IViewModel src = XSrcData.getViewModel(rmi, "XCNF_LINK_COLUMN", whereTerm, getViewContext());
            int columns = dst.getColumnCount();
            int newRow, srcRows = src.getRowCount();

            // One detail row is inserted per source link column, copying every column except
            // MASTER_VIEW and LINK_NAME.
            for (int i = 0; i < srcRows; i++)
            {
                newRow = dst.insertRow();
                for (int k = 0; k < columns; k++)
                {
                    if (k != masterViewIndex && k != linkNameIndex)
                    {
                        Object value = src.getValueAt(i, k);
                        dst.setValueAt(value, newRow, k);
                    }
                }
            }
            dst.save(false);
        } catch (Exception exc)
        {
            // Errors are rethrown, so copy() reports them once and rolls back the saved link row.
            throw new RuntimeException(exc);
        }
    }

    /**
     * get source
     *
     * @param rmi - if not null get from other database
     * @return array of master-view, link-name pair
     */
    protected String[][] getSrc(IRmiView rmi)
    {
        String[][] result;
        // The XSrcData for XCNF_LINK is created on first use and reused by later calls.
        if (mySrc == null)
            mySrc = new XSrcData("XCNF_LINK", getViewContext());
        int[] selected = mySrc.getSelected(rmi, false, null, myViewPanel.getComp());
        // A null or empty selection returns null, which makes doCopy stop.
        if (selected == null || selected.length == 0)
            return null;
        result = new String[selected.length][2];
        IViewModel m = mySrc.getViewModel(rmi);
        int viewNameIndex = m.findColumn("MASTER_VIEW");
        int linkNameIndex = m.findColumn("LINK_NAME");
        // Each entry holds the master view name at index 0 and the link name at index 1, the order
        // copy takes them in.
        for (int i = 0; i < selected.length; i++)
        {
            int row = selected[i];
            result[i][0] = (String) m.getValueAt(row, viewNameIndex); // view name
            result[i][1] = (String) m.getValueAt(row, linkNameIndex); // link name
        }
        return result;
    }

    /**
     * escape single quotes for use in a sql string literal
     *
     * @param value - raw value
     * @return escaped value
     */
    private static String quote(String value)
    {
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
