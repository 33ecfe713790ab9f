/*
 * Tests the Links detail of a view in the view list. Copy from view takes a link of another view
 * and stores it, with its link columns, under the selected master view. Copying also works over
 * two selected links. A changed DETAIL_VIEW of a link carries over into its XCNF_LINK_COLUMN rows.
 * The setup only opens XViewFrame; each test then calls links with the master view it needs.
 */
package xcnf.xdev.link;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.xdev.AdminTestSupport;

/**
 * The link detail (XCNF_LINK under the view list): "Copy from view" and its updater.
 */
public class CmdPanelLinkTest extends AdminTestSupport {

    private IViewPanel links;

    @BeforeEach
    void openLinks() throws Exception {
        open("XViewFrame");
    }

    /**
     * Selects viewName in the view list and opens its Links detail into the field links, which
     * every test needs before it presses any button.
     */
    private void links(String viewName) throws Exception {
        select(frame.getViewPanel(), "VIEW_NAME", viewName);
        links = detail("Links");
    }

    @Test
    void copyFromViewCopiesTheLinkWithItsColumns() throws Exception {
        links("XLayoutProfile");
        press(links, "Copy from view");
        pick("Abbrechen", "LINK_NAME", "Columns");
        Thread.sleep(300);
        // XLayoutProfile starts without links, so after the cancelled pick the detail must stay
        // empty; the sleep gives a late insert time to show.
        assertEquals(0, (int) onEdt(() -> links.getViewModel().getRowCount()));
        press(links, "Copy from view");
        pick("OK", "LINK_NAME", "Columns");
        await("link", counts("select count(*) from XCNF_LINK where MASTER_VIEW='XLayoutProfile' and LINK_NAME='Columns'"
                + " and DETAIL_VIEW='XCNF_COLUMN'", 1));
        await("link columns", counts("select count(*) from XCNF_LINK_COLUMN where MASTER_VIEW='XLayoutProfile'"
                + " and LINK_NAME='Columns' and DETAIL_VIEW='XCNF_COLUMN' and DETAIL_COLUMN='VIEW_NAME'", 1));
    }

    @Test
    void copyOverTwoSelectedLinksKeepsTheColumnsOfTheSecond() throws Exception {
        links("XViewFrame");
        // Both links, Tabs and Access, are selected before the copy.
        select(links, "LINK_NAME", "Tabs", "Access");
        press(links, "Copy from view");
        pick("OK", "DETAIL_VIEW", "XCNF_COLUMN_CAP");
        // After the copy, Tabs must have two link columns to XCNF_COLUMN_CAP, while Access still
        // has its one column to XCNF_VIEW_CAP.
        await("copied", counts("select count(*) from XCNF_LINK_COLUMN where MASTER_VIEW='XViewFrame' and LINK_NAME='Tabs'"
                + " and DETAIL_VIEW='XCNF_COLUMN_CAP'", 2));
        assertEquals(1, count("select count(*) from XCNF_LINK_COLUMN where MASTER_VIEW='XViewFrame' and LINK_NAME='Access'"
                + " and DETAIL_VIEW='XCNF_VIEW_CAP'"));
    }

    @Test
    void aChangedDetailViewReachesTheLinkColumns() throws Exception {
        links("XCNF_PROFILE");
        select(links, "LINK_NAME", "Layout");
        onEdt(() -> {
            IViewModel m = links.getViewModel();
            // Only the DETAIL_VIEW cell of the selected Layout link changes; after Speichern, its
            // link column must carry the new detail view as well.
            m.setValueAt("XCNF_SAVE_LAYOUT", links.getJTable().getSelectedRow(), m.findColumn("DETAIL_VIEW"));
            return null;
        });
        press(links, "Speichern");
        await("updated", counts("select count(*) from XCNF_LINK_COLUMN where MASTER_VIEW='XCNF_PROFILE' and LINK_NAME='Layout'"
                + " and DETAIL_VIEW='XCNF_SAVE_LAYOUT'", 1));
    }
}
