package xcnf.cnfViewPackage;

import java.awt.Dimension;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.app.XCNFSettings;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IViewCreator;
import xcnf.basicPackage.IViewDescModifier;
import xcnf.basicPackage.IViewModel;
import xcnf.basicPackage.IViewPanel;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewDesc;
import xcnf.basicPackage.ViewParameter;

/**
* Opens a view in a frame on the desktop set with ViewFrame.setDesktop. The frame comes back
* hidden; the caller shows it.
*/
public class ViewFrameGenerator implements IViewCreator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ViewFrameGenerator.class);

    private final ViewPanelGenerator myPanelGenerator;
    private String myViewName;
    /**
     * True until a modifier, where term, noData or given model is set. Only plain frames are
     * reused by findMakeViewFrame.
     */
    private boolean myPlain = true;

    protected ViewFrameGenerator(ViewContext context) {
        myPanelGenerator = ViewPanelGenerator.generator(context);
    }

    public static ViewFrameGenerator generator(ViewContext context) {
        return new ViewFrameGenerator(context);
    }

    public ViewFrameGenerator viewName(String viewName) {
        myViewName = viewName;
        myPanelGenerator.viewName(viewName);
        return this;
    }

    public ViewFrameGenerator viewModifier(IViewDescModifier modifier) {
        myPlain = false;
        myPanelGenerator.viewModifier(modifier);
        return this;
    }

    public ViewFrameGenerator andWhere(String whereTerm) {
        myPlain = false;
        myPanelGenerator.andWhere(whereTerm);
        return this;
    }

    public ViewFrameGenerator noData() {
        myPlain = false;
        myPanelGenerator.noData();
        return this;
    }

    /**
    * build the frame around a model that exists already
    */
    public void setViewModel(IViewModel model, ViewDesc viewDesc) {
        myPlain = false;
        myViewName = viewDesc.viewName;
        myPanelGenerator.setViewModel(model, viewDesc);
    }

    /**
    * @return a new frame on the desktop, or null if the view can't be built (the user is told)
    */
    public ViewFrame generateViewFrame() {
        try {
            IViewPanel panel = myPanelGenerator.generateViewPanel();
            // -1 from init means the panel has no model.
            if (panel.init() == -1) {
                Global.err("Die Ansicht " + myViewName + " kann nicht aufgebaut werden.");
                return null;
            }
            ViewDesc vd = panel.getViewDesc();
            String title = vd.viewTitle != null && !vd.viewTitle.isEmpty() ? vd.viewTitle : vd.viewName;
            ViewFrame frame = new ViewFrame(panel, title);
            frame.pack();
            JDesktopPane desktop = ViewFrame.getDesktop();
            if (desktop != null) {
                Dimension d = frame.getSize();
                // Cascades new frames by 20 px for each frame open. With 3 frames open the offset
                // is 60, with 10 it is 0 again, so it ranges from 0 to 180.
                int offset = 20 * (desktop.getAllFrames().length % 10);
                // the frame fits into the desktop from its place
                int w = desktop.getWidth() > 0 ? Math.min(d.width, desktop.getWidth() - offset) : d.width;
                int h = desktop.getHeight() > 0 ? Math.min(d.height, desktop.getHeight() - offset) : d.height;
                frame.setSize(w, h);
                frame.setLocation(offset, offset);
                desktop.add(frame);
                if (XCNFSettings.isFullScreen()) {
                    // A veto of setMaximum ends in the catch below, which returns null.
                    frame.setMaximum(true);
                }
            }
            LOGGER.debug("frame {} made", myViewName);
            return frame;
        } catch (Exception exc) {
            Global.err("Die Ansicht " + myViewName + " kann nicht geöffnet werden.", exc);
            return null;
        }
    }

    /**
    * a new frame for the parameters (view, modifiers, where term), null if it can't be built
    */
    @Override
    public ViewFrame createViewFrame(ViewParameter p) {
        // The settings are added to this generator's own state, so they combine with what was set
        // before the call.
        viewName(p.viewName);
        if (p.viewModifier != null || p.columnModifier != null) {
            viewModifier(vd -> {
                if (p.viewModifier != null) {
                    p.viewModifier.modifyViewDesc(vd);
                }
                if (p.columnModifier != null) {
                    // Runs after the view modifier, so it gets the view name and column
                    // descriptors as modified.
                    p.columnModifier.modifyColumnDescs(vd.viewName, vd.cd);
                }
            });
        }
        if (p.whereTerm != null) {
            andWhere(p.whereTerm);
        }
        return generateViewFrame();
    }

    /**
    * @param desktop the desktop to look on, null for the one of ViewFrame.setDesktop
    * @param newFrame always make a new frame
    * @return the frame already open for the view, else a new one; null if it can't be built
    */
    public ViewFrame findMakeViewFrame(JDesktopPane desktop, boolean newFrame) {
        // With no desktop at all nothing is searched and a new frame is always built.
        JDesktopPane d = desktop != null ? desktop : ViewFrame.getDesktop();
        // Only plain frames are shared. A frame with a where term, modifier or own model shows
        // other rows than the view name suggests.
        if (!newFrame && myPlain && d != null) {
            for (JInternalFrame f : d.getAllFrames()) {
                if (f instanceof ViewFrame && ((ViewFrame) f).isPlain()
                        && myViewName.equals(((ViewFrame) f).getViewPanel().getViewDesc().viewName)) {
                    return (ViewFrame) f;
                }
            }
        }
        ViewFrame frame = generateViewFrame();
        if (frame != null) {
            // Only new frames need the flag; a reused frame is plain already.
            frame.setPlain(myPlain);
        }
        return frame;
    }
}
