package xcnf.cnfViewPackage;

import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;

/**
 * detail of a link of a master panel that is not shown: the detail panel is built without data,
 * bound to the master model; the caller sets the master rows and refreshes it
 */
public class HiddenLink {

    private final IViewPanel myMaster;

    /**
     * @param mode how the caller uses the detail (1 one master row, 3 the selected rows); the
     *            detail is built the same way
     */
    public HiddenLink(IViewPanel master, int mode) {
        // The mode is not kept. The detail is the same for every mode.
        myMaster = master;
    }

    /** @return the detail panel of the link (not initialised, no rows) */
    public IViewPanel getDetail(String linkName) throws Exception {
        // The links are read from the meta tables on every call, with link mask 0.
        LinkDesc ld = LinkDesc.getByName(myMaster.getViewContext().getInstance(ViewCache.class)
                .makeLinkDescs(myMaster.getViewDesc().viewName, 0), linkName);
        if (ld == null) {
            // An unknown link name fails here instead of returning null.
            throw new IllegalArgumentException("Die View " + myMaster.getViewDesc().viewName + " hat keine Verkn\u00fcpfung " + linkName + ".");
        }
        // noData: no rows are read until the caller sets the master rows and refreshes.
        return ViewPanelGenerator.generator(myMaster.getViewContext()).viewName(ld.detailView)
                .masterModel(myMaster.getViewModel(), ld).noData().generateViewPanel();
    }
}
