package xcnf.app;

import alriren.app.ApplicationModel;

import xcnf.dt.ui.DesktopWorkspaceManager;

/**
 * The application model of the xcnf desktop programs: the main window is built by the alriren
 * builder from the UI XML, the view frames open on the desktop of the workspace manager. The
 * menu items of the UI XML call the public methods of the model by name.
 */
public abstract class XApplicationModel extends ApplicationModel {

    /**
     * Null until setWorkspaceManager is called; getWorkspaceManager returns it as is.
     */
    private DesktopWorkspaceManager myWorkspaceManager;

    /**
     * The UI XML binds menu items to public method names, so renaming closeAll, exit, openInfo or
     * arrange breaks those items.
     */
    public void setWorkspaceManager(DesktopWorkspaceManager manager) {
        myWorkspaceManager = manager;
    }

    public DesktopWorkspaceManager getWorkspaceManager() {
        return myWorkspaceManager;
    }

    /**
     * closes the frames of the desktop
     * @return false if a frame refused to close
     */
    public abstract boolean closeAll();

    /**
     * ends the program
     */
    public abstract void exit(int code);

    /**
     * shows the info box of the program
     */
    public abstract void openInfo();

    /**
     * lets the user arrange the frames of the desktop
     */
    public abstract void arrange();
}
