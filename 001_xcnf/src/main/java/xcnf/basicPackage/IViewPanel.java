package xcnf.basicPackage;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import xcnf.cnfViewPackage.ActionHandler;

/**
* Panel showing one view: data table, masks, command and selection panels and the detail tabs of its links
*/
public interface IViewPanel {

    /**
    * build the panel and load the data
    * @return -1 on failure
    */
    int init() throws Exception;

    /** @return the Swing component of the panel */
    Component getComp();

    ViewContext getViewContext();

    IViewModel getViewModel();

    ViewDesc getViewDesc();

    /**
     * The table shows the rows of getViewModel.
     */
    JTable getJTable();

    /** @return the panel's action handler (buttons and menu entries by function mask) */
    ActionHandler getActionHandler();

    /** @return the selection (filter) panel or null */
    AbstractCmdPanel getFilterPanel();

    /** @return the container of the detail tabs (a TabbedViewPanel) or null */
    JComponent getTvp();

    /** @return the mask tabs (an XTabbedPane) or null */
    JComponent getXTabbedPane();

    LinkDesc getLinkDesc(String linkName);

    LinkDesc[] getLinkDescs();

    /**
     * Builds a panel for the detail view of the named link.
     */
    IViewPanel makeDetailPanel(String linkName);

    IViewPanel makeDetailPanel(LinkDesc ld, boolean noData);

    /** open the detail tab of a link and optionally select it */
    void openDetail(String linkName, boolean select);

    /** insert a row, @return its index or -1 */
    int doInsert();

    /**
     * keepSelection keeps the selected rows across the reload.
     */
    void doRefresh(boolean keepSelection);

    void refresh();

    void refreshSelected();

    void clearSelection();

    /**
     * Remembers the selected rows so that restoreSelection can select them again after a reload.
     */
    void saveSelection();

    void restoreSelection();

    void setRowSelection(int row);

    void start();
}
