package alriren.app;

import java.net.URL;

import alriren.build.Builder;
import alriren.swing.build.SwingBuilder;

/**
 * The base model for the primary controller of the application.
 * Subclasses must implement {@link #getUI()} to return an URL to
 * the XML document that defines the primary user interface of the application.
 * Additionally {@link #builderFactory} can be overriden to return
 * a builder that knows how to visualize that UI.
 * In order to show the primary UI, simply invoke operation {@link #open()},
 * for example from within your 'main' or as a result of a user interaction.
 * Override the hook operations to customize the behavior of the application.
 *
 */
public abstract class ApplicationModel {

    public ApplicationModel() {
    }
    /**
     * The name of the default, primary view.
     */
    protected static final  String defaultViewName = "main";

    /**
     * Sets the control-key flag.
     * @param value The new state of the control-key flag.
     */
    public void setControlDown(boolean value) {
        // This flag is only stored here; the shown code never sets it from input events.
        controlDown = value;
    }

    /**
     * @return The state of the control-key flag.
     */
    public boolean isControlDown() {
        return controlDown;
    }

    /**
     * Sets the double-click flag.
     * @param value The new state of the double-click flag.
     */
    public void setDoubleClick(boolean value) {
        doubleClick = value;
    }

    /**
     * @return The state of the double-click flag.
     */
    public boolean isDoubleClick() {
        return doubleClick;
    }

    /**
     * The URL to the resource that defines the UI of the application.
     * @return The URL specifying the resource.
     */
    public abstract URL getUI();

    /**
     * Retrieves a builder that can be used to visualize / render the UI
     * of this application.
     *
     * @return A builder instance; for example: new SwingBuilder(this);
     */
    public Builder builderFactory() throws ApplicationException {
        return new SwingBuilder(this);
    }

    /**
     * Fetches the builder for the UI of this application.
     *
     * @return The builder.
     */
    public final Builder builder() throws ApplicationException {
        // The builder is created lazily on first use and then cached, so builderFactory() normally
        // runs once per model; the field is volatile, but two threads racing here can still each
        // call the factory.
        if (null == builder) {
            builder = builderFactory();
        }

        return builder;
    }

    /**
     * Simply builds the default, primary view.
     */
    public void open() throws ApplicationException {
        String viewName = defaultViewName;

        try {
            // The UI must be built before open() is called on the same cached builder; a failure
            // in either step is wrapped with the view name.
            builder().buildUI(viewName, true, false);
            builder().open();
        } catch (Exception e) {
            throw new ApplicationException("Failed to open '" + viewName + "' view.", e);
        }
    }

    /**
     * Hook. Invoked after the view (or, more accurately, the restricted view model)
     * has been closed.
     */
    public void close() {
    }

    /**
     * Retrieves the object that the builder has associated with a UI
     * node of the specified name.
     *
     * @param name The name to look up.
     * @return The instance; 'null' if the name cannot be resolved.
     */
    public Object widgetAt(String name) {
        // This does not create the builder; before builder() has been called, every name resolves
        // to null.
        return null == builder ? null : builder.widgetAt(name);
    }

    /**
     * This method is invoked before the restricted view model's UI is built.
     * Subclasses can override this operation in order to provide substitute
     * handler objects that are used to handle certain callbacks.
     *
     * @param builder The relevant builder instance.
     */
    public void preBuild(Builder builder) throws Exception {
    }

    /**
     * This method is invoked after the restricted view model's UI is built.
     * Subclasses can override this operation in order to modify the just
     * newly created UI.
     *
     * @param builder The relevant builder instance.
     */
    public void postBuild(Builder builder) throws Exception {
    }

    /**
     * This method is invoked after the interface has been opened / is showing
     * to the user.
     *
     * @param builder The relevant builder instance.
     */
    public void postOpen(Builder builder) throws Exception {
    }
    /**
     * Held by builder() after the first call; only builderFactory() supplies its value.
     */
    private volatile Builder builder;
    private boolean controlDown;
    private boolean doubleClick;
}
