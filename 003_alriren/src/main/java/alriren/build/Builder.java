package alriren.build;

/**
 * Renders the UI that an application model describes, and gives access to what it built.
 */
public interface Builder {

    /**
     * Loads the UI descriptor of the model and builds the view of the given name.
     *
     * @param name The name of the view to build.
     * @param toplevel Build the view as the application frame.
     * @param internal Build the view as an internal window.
     */
    void buildUI(String name, boolean toplevel, boolean internal) throws BuildException;

    /**
     * Shows the built application frame.
     */
    void open() throws Exception;

    /**
     * @param name The name of a UI node.
     * @return The widget built for the node; 'null' if the name is unknown.
     */
    Object widgetAt(String name);

    /**
     * @return The top-level frame of the application.
     */
    Object getAppFrame();

    /**
     * @param name An image resource, relative to the model class.
     * @return The icon; 'null' if the resource is missing.
     */
    Object getImageIcon(String name);

    /**
     * @param name The property name.
     * @return The (expanded) property value; 'null' if unknown.
     */
    String getProperty(String name);
}
