package xcnf.mainPackage;

import xcnf.app.XCNFDataSourceViewContextSupplier;
import xcnf.app.XCNFSettings;
import xcnf.app.XCNFSettingsConfigurator;
import xcnf.app.XCNFUserPropertyBuilder;
import xcnf.authentication.Credentials;
import xcnf.basicPackage.ViewContext;

/**
 * base of the command line programs: init(), connect(), the work on {@link #viewContext},
 * destroy()
 */
public abstract class AbstractMain {
    protected ViewContext viewContext;

    /**
     * context of the database given by the system properties xcnf.jdbc.* (or xcnf.configFile) for
     * the application xcnf.application
     */
    public static ViewContext supplyDefaultViewContext() {
        // Defaults: user xcnfuser with an empty password.
        Credentials credentials = new Credentials(System.getProperty("xcnf.user", "xcnfuser"),
                System.getProperty("xcnf.password", ""));
        // Application "0" unless xcnf.application is set.
        return XCNFDataSourceViewContextSupplier.on(credentials,
                XCNFUserPropertyBuilder.builder().application(System.getProperty("xcnf.application", "0")).build()).get();
    }

    /** configures the settings (variant xcnf.variant) unless that has been done */
    protected void init() {
        // The settings are global, so a second init, even from another program in the same JVM,
        // keeps the first configuration.
        if (!XCNFSettings.isConfigured()) {
            XCNFSettingsConfigurator.configurator().systemType(System.getProperty("xcnf.variant", "Th")).configure();
        }
    }

    protected void connect() throws Exception {
        // Replaces any earlier context without destroying it.
        viewContext = supplyDefaultViewContext();
    }

    protected void destroy() {
        // Safe to call twice or before connect: the field is null afterwards.
        if (viewContext != null) {
            viewContext.destroy();
            viewContext = null;
        }
    }
}
