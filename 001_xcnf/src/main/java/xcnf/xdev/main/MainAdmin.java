/*
 * Builds the developer main frame and, when started as a program, shows it. createFrame applies
 * global settings, the XML directories and one predefined view description. It then creates the
 * view context from credentials and user properties taken from system properties, runs an optional
 * index initializer, and returns a frame titled with the data source's URL and user. main does
 * this on the Swing event thread and adds screen fitting and closing; close destroys the context
 * and exits the process.
 */
package xcnf.xdev.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.Configuration;
import xcnf.app.XCNFDataSource;
import xcnf.app.XCNFDataSourceViewContextSupplier;
import xcnf.app.XCNFSettingsConfigurator;
import xcnf.app.XCNFUserPropertyBuilder;
import xcnf.authentication.Credentials;
import xcnf.basicPackage.Global;
import xcnf.basicPackage.IIndexInitializer;
import xcnf.basicPackage.ViewContext;
import xcnf.basicPackage.ViewGenDesc;
import xcnf.basicPackage.ViewGenDescManagerBuilder;
import xcnf.cnfViewPackage.ViewCache;
import xcnf.columnPackage.XcnfRenderer;
import xcnf.util.ClassLoaderUtils;

public final class MainAdmin
        implements Configuration
{
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    private static final String PROP_XCNFEXT = "XCNFEXT";
    private static final String DEFAULT_XCNFEXT = "";

    private static final String DEFAULT_VARIANT = "Th";
    private static final String DEFAULT_USER = "xcnfuser";
    private static final String DEFAULT_PASSWORD = "<password>";

    private ViewContext context;

    MainAdmin()
    {
    }

    /**
     * main loop
     *
     * @param argv - not used
     */
    public static void main(String[] argv)
    {
        // Make sure the applications GUI runs in the event dispatch thread once created, all GUI interaction must be
        // carried out in the edt. The invokeLater() method ensures the code that is passed to it will be executed by
        // the edt.
        SwingUtilities.invokeLater(new Runnable()
        {
            // The system look and feel is set before the frame is built, so its components are
            // created with it.
            public void run()
            {
                MainAdmin main = new MainAdmin();

                main.applySystemLookAndFeel();

                MainFrame frame = main.createFrame();

                frame.fitToScreen();
                frame.center();
                // Closing is handled by the window listener below.
                frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                frame.addWindowListener(new WindowAdapter()
                {
                    @Override
                    public void windowClosing(final WindowEvent e)
                    {
                        // Closing the window destroys the view context and ends the process.
                        main.close();
                    }
                });
                frame.setVisible(true);
            }
        });
    }

    /**
     * Sets the look and feel according to the operating system style.
     */
    private void applySystemLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e)
        {
            Global.err("Can't set lookAndFeel!", e);
            // Failing to set the look and feel ends the process with status -1.
            System.exit(-1);
        }
    }

    /**
     * create frame
     *
     * @return frame
     */
    MainFrame createFrame()
    {
        // The system property xcnf.variant selects the system type handed to the configurator;
        // DEFAULT_VARIANT is used when it is unset.
        String variant = System.getProperty("xcnf.variant", DEFAULT_VARIANT);

        XCNFSettingsConfigurator.configurator() //
                .xcnfext(System.getProperty(PROP_XCNFEXT, DEFAULT_XCNFEXT)) //
                .columnAlign(true) //
                .columnColor(true) //
                .saveSel(true) //
                .crossTable(true) //
                .systemType(variant) //
                .configure();

        readAndInitializeGlobalSettingsFromEnvironment();

        ViewGenDescManagerBuilder.setPredefined(new ViewGenDesc[] { new ViewGenDesc("XUsrProfile",
                "xcnf.viewClassPackage", true, false, true) });

        // User and password come from xcnf.user and xcnf.password, with fixed defaults when unset.
        Credentials userCredentials = new Credentials(System.getProperty("xcnf.user", DEFAULT_USER),
                System.getProperty("xcnf.password", DEFAULT_PASSWORD));
        Map<String, Object> userProperties = assembleUserProperties();

        XCNFDataSourceViewContextSupplier dataSourceSupplier = XCNFDataSourceViewContextSupplier.on(userCredentials,
                userProperties);
        try
        {
            // Any failure while creating the context is logged and exits the process with the
            // error status, so the rest of the method only runs with a context. The view cache is
            // switched off and the context is published through Global.
            context = dataSourceSupplier.get();
            context.getInstance(ViewCache.class).setEnabled(false);
            Global.setViewContext(context);
        } catch (Exception e)
        {
            logger.error("error", e);
            System.exit(Global.ExitType.ERROR.getStatusCode());
        }

        String indexClassName = System.getProperty("INDEXCLASS");
        // INDEXCLASS names an IIndexInitializer implementation that is loaded by reflection.
        // Failures to load or instantiate it are only logged at debug level and startup continues;
        // exceptions thrown by initIndizes itself are not caught here.
        if (indexClassName != null)
        {
            try
            {
                IIndexInitializer ii = ClassLoaderUtils.newInstanceOf(indexClassName,
                        IIndexInitializer.class);
                ii.initIndizes();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e)
            {
                logger.debug("ignored", e);
            }
        }

        XcnfRenderer.recreateBorders();
        XCNFDataSource dataSource = context.getDataSource();
        // The title joins the implementation version, the data source URL and the user name.
        String title = "XCNF-Developer (" + Global.getImplementationVersion() + "):   " + dataSource.getUrl()
                + "            " + dataSource.getUsername();
        return new MainFrame(title, true, context);
    }

    private void readAndInitializeGlobalSettingsFromEnvironment()
    {
        // Both directories come from system properties with fixed defaults and are stored in
        // static Environment fields.
        Environment.appXmlDir = System.getProperty("APP_XML_DIR", "c:/dev/projekte/app/shared/views");
        Environment.xcnfXmlDir = System.getProperty("XCNF_XML_DIR", "c:/dev/projekte/xcnf/shared/views");
    }

    private Map<String, Object> assembleUserProperties()
    {
        // Application, access profile and dienststelle default to "0", "2" and "999" when their
        // system properties are unset.
        String application = System.getProperty("xcnf.application", "0");
        String accessProfile = System.getProperty("xcnf.access.profile", "2");
        String dienststelle = System.getProperty("xcnf.dienststelle", "999");

        return XCNFUserPropertyBuilder.builder().application(application).accessProfile(accessProfile).dienststelle(
                dienststelle).build();
    }

    /**
     * destroy the view context and exit
     */
    private void close()
    {
        try
        {
            // context is null if createFrame never assigned it; the finally block ends the process
            // with status 0 even when destroy throws.
            if (context != null)
            {
                context.destroy();
            }
        } finally
        {
            System.exit(0);
        }
    }

}
