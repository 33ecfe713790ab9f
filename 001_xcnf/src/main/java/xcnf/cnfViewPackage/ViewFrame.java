package xcnf.cnfViewPackage;

import java.awt.Container;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.LinkDesc;
import xcnf.viewModelPackage.SimpleViewModel;

/**
* Internal frame on the program's desktop showing one view panel. Closing hides it, so the frame
* can be shown again.
*/
public class ViewFrame extends JInternalFrame {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewFrame.class);

    /**
     * Shared by every frame. It stays null until setDesktop is called, and then the generator
     * leaves frames unplaced.
     */
    private static JDesktopPane theDesktop;

    private final IViewPanel myViewPanel;
    private boolean myPlain;

    /**
    * set the desktop every view frame is added to, before any frame opens
    */
    public static void setDesktop(JDesktopPane desktop) {
        theDesktop = desktop;
    }

    public static JDesktopPane getDesktop() {
        return theDesktop;
    }

    public ViewFrame(IViewPanel viewPanel, String title) {
        super(title, true, true, true, true);
        myViewPanel = viewPanel;
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setContentPane((Container) viewPanel.getComp());
        // closing (setClosed) a frame with unsaved changes, in its view or an open detail, asks
        // first; "Nein" vetoes the close
        addVetoableChangeListener(e -> {
            // Only a close to true is checked. Other vetoable changes, such as selection or icon,
            // pass unasked.
            if (IS_CLOSED_PROPERTY.equals(e.getPropertyName()) && Boolean.TRUE.equals(e.getNewValue())) {
                List<SimpleViewModel> modified = new ArrayList<>();
                collectModified(myViewPanel, modified);
                if (!modified.isEmpty()) {
                    if (JOptionPane.showConfirmDialog(this, "Die Änderungen in " + getTitle()
                            + " sind nicht gespeichert.\nÄnderungen verwerfen?", "Schließen",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                        // The veto keeps the frame open with its models unchanged.
                        throw new PropertyVetoException("Ungespeicherte Änderungen in " + getTitle(), e);
                    }
                    // The frame is only hidden, so discarded changes are rolled back. Showing it
                    // again then shows the saved data.
                    for (SimpleViewModel model : modified) {
                        model.rollback();
                    }
                }
            }
        });
    }

    /** the models with unsaved changes of the panel and of its open detail panels */
    private static void collectModified(IViewPanel panel, List<SimpleViewModel> modified) {
        // Only a SimpleViewModel base counts. For a FilterModel the wrapped base is checked
        // through getBaseModel.
        if (panel.getViewModel().getBaseModel() instanceof SimpleViewModel
                && ((SimpleViewModel) panel.getViewModel().getBaseModel()).isModified()) {
            modified.add((SimpleViewModel) panel.getViewModel().getBaseModel());
        }
        // Only ViewPanel details are searched, and only detail tabs already opened. The recursion
        // reaches details of details.
        if (panel instanceof ViewPanel) {
            for (LinkDesc ld : panel.getLinkDescs()) {
                IViewPanel detail = ((ViewPanel) panel).getDetailPanel(ld.linkName);
                if (detail != null) {
                    collectModified(detail, modified);
                }
            }
        }
    }

    public IViewPanel getViewPanel() {
        return myViewPanel;
    }

    public IViewModel getViewModel() {
        return myViewPanel.getViewModel();
    }

    /**
    * shown in front and selected
    */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Without a parent the frame is not on a desktop yet, so it is neither raised nor
        // selected.
        if (visible && getParent() != null) {
            toFront();
            try {
                setSelected(true);
            } catch (PropertyVetoException exc) {
                // A refused selection is not an error; the frame stays shown.
                LOGGER.debug("selection vetoed", exc);
            }
        }
    }

    /** the frame shows the view as defined, without modifier, where term or own model */
    boolean isPlain() {
        return myPlain;
    }

    void setPlain(boolean plain) {
        myPlain = plain;
    }
}
