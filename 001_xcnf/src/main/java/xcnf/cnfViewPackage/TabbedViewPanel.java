package xcnf.cnfViewPackage;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;

/**
* The detail tabs of a view panel, one per link. A detail panel is made when its tab is first
* shown and follows the selected rows of the master.
*/
public class TabbedViewPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final transient Logger logger = LoggerFactory.getLogger(this.getClass());

    private final ViewPanel myMaster;
    private final LinkDesc[] myLinkDescs;
    private final IViewPanel[] myPanels;
    private final boolean[] myStale;
    private final JTabbedPane myTabbedPane = new JTabbedPane();

    public TabbedViewPanel(ViewPanel master, LinkDesc[] linkDescs) {
        super(new BorderLayout());
        myMaster = master;
        myLinkDescs = linkDescs;
        // Both arrays run parallel to myLinkDescs and to the tabs, by index.
        myPanels = new IViewPanel[linkDescs.length];
        myStale = new boolean[linkDescs.length];
        for (LinkDesc ld : linkDescs) {
            // An empty placeholder until the tab's detail panel is made.
            myTabbedPane.addTab(ld.linkLabel, new JPanel());
        }
        add(myTabbedPane, BorderLayout.CENTER);
        // Choosing a tab makes or reloads its panel.
        myTabbedPane.addChangeListener(e -> showSelected());
        addHierarchyListener(e -> {
            // A tab selected while hidden is loaded once the panel becomes visible.
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
                showSelected();
            }
        });
    }

    /**
    * @return the index of the link's tab, -1 if there is none
    */
    public int getIndex(String linkName) {
        for (int i = 0; i < myLinkDescs.length; i++) {
            if (myLinkDescs[i].linkName.equals(linkName)) {
                return i;
            }
        }
        return -1;
    }

    /**
    * @return the detail panel of the tab, made and loaded if needed
    */
    public IViewPanel getPanel(int index) {
        // Covers the -1 that getIndex returns for an unknown link.
        if (index < 0 || index >= myPanels.length) {
            return null;
        }
        if (myPanels[index] == null) {
            IViewPanel p = myMaster.makeDetailPanel(myLinkDescs[index], true);
            if (p == null) {
                return null;
            }
            try {
                // A panel that fails init is not kept, so the next call tries again.
                if (p.init() == -1) {
                    return null;
                }
            } catch (Exception exc) {
                Global.err("Die Detail-Ansicht " + myLinkDescs[index].linkName + " kann nicht aufgebaut werden.", exc);
                return null;
            }
            // the first detail panel replaces an empty placeholder, so the split pane takes its
            // divider again from the preferred sizes, as if it had not been laid out before
            if (Arrays.stream(myPanels).allMatch(Objects::isNull) && getParent() instanceof JSplitPane) {
                ((JSplitPane) getParent()).resetToPreferredSizes();
            }
            // Marked stale so it is loaded right below, after master rows are set.
            myPanels[index] = p;
            myStale[index] = true;
            myTabbedPane.setComponentAt(index, p.getComp());
        }
        // A stale panel is loaded on any access, even from a hidden tab.
        if (myStale[index]) {
            load(index);
        }
        return myPanels[index];
    }

    public IViewPanel getPanelByName(String linkName) {
        return getPanel(getIndex(linkName));
    }

    /**
    * @return the detail panel of the link if it is made already, else null
    */
    IViewPanel getOpenPanel(String linkName) {
        int index = getIndex(linkName);
        // Never makes a panel and never loads.
        return index == -1 ? null : myPanels[index];
    }

    /**
    * make the panel of the tab and optionally show it
    */
    void open(int index, boolean select) {
        // Selecting fires the change listener, which calls getPanel again. A made, loaded panel is
        // returned unchanged.
        getPanel(index);
        if (select) {
            myTabbedPane.setSelectedIndex(index);
        }
    }

    /**
    * the selection of the master changed: the shown detail is loaded again, the others when shown
    */
    public void setSelectionChanged(boolean changed) {
        if (!changed) {
            return;
        }
        for (int i = 0; i < myStale.length; i++) {
            // All details are marked stale. Only the selected one is loaded now; the others load
            // when next accessed.
            myStale[i] = true;
        }
        showSelected();
    }

    private void showSelected() {
        int index = myTabbedPane.getSelectedIndex();
        // Nothing is made or read while the panel is not showing.
        if (index != -1 && isShowing()) {
            getPanel(index);
        }
    }

    private void load(int index) {
        // Cleared before loading, so a failed load is not retried until the next selection change.
        myStale[index] = false;
        IViewModel model = myPanels[index].getViewModel();
        try {
            // The master rows are set first, so the refresh reads the detail rows of the current
            // master selection.
            model.setMasterRows();
            if (myPanels[index] instanceof ViewPanel) {
                ((ViewPanel) myPanels[index]).refresh(null, false, true, null);
            } else {
                myPanels[index].refresh();
            }
        } catch (Exception exc) {
            Global.err("Die Detail-Ansicht " + myLinkDescs[index].linkName + " kann nicht geladen werden.", exc);
        }
        // Also logged after a failed load.
        logger.trace("detail {} loaded", myLinkDescs[index].linkName);
    }
}
