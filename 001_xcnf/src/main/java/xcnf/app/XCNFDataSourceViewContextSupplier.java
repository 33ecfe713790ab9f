/*
 * Turns credentials and login properties into a ViewContext: get looks up the database
 * configuration of the application, builds an XCNFDataSource pool from it, initializes it and
 * wraps it, with the same property map, in a new context. Each call of get builds a new pool.
 * Every failure reaches the caller as an IllegalStateException with a German message.
 */
package xcnf.app;

import java.sql.SQLException;
import java.util.Map;
import java.util.function.Supplier;

import xcnf.authentication.Credentials;
import xcnf.authentication.client.DataSourceLookupInfo;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.basicPackage.ViewContext;

/**
 * logs in: asks the data-source configuration provider for the database of the application
 * (user property "application"), pools it, gives a fresh database its scripts and returns the
 * context
 */
public final class XCNFDataSourceViewContextSupplier implements Supplier<ViewContext> {
    private final Credentials credentials;

    private final Map<String, Object> userProperties;

    private XCNFDataSourceViewContextSupplier(Credentials credentials, Map<String, Object> userProperties) {
        this.credentials = credentials;
        this.userProperties = userProperties;
    }

    public static XCNFDataSourceViewContextSupplier on(Credentials credentials, Map<String, Object> userProperties) {
        return new XCNFDataSourceViewContextSupplier(credentials, userProperties);
    }

    /**
     * @throws IllegalStateException if there is no configuration or the database refuses the login
     */
    @Override
    public ViewContext get() {
        Object application = userProperties.get(XCNFUserPropertyBuilder.APPLICATION);
        // Without an application entry the lookup uses "0"; XLogin passes the number as text, so
        // application 3 becomes "3".
        String appName = application == null ? "0" : application.toString();
        XCNFDataSource dataSource;
        try {
            XcnfDataSourceConfiguration configuration = new DataSourceLookupInfo(credentials).get(appName);
            // This IllegalStateException passes the catch below unchanged, since that catch takes
            // only the two checked exceptions.
            if (configuration == null || configuration.getDatabase() == null) {
                throw new IllegalStateException("Keine Datenbank f\u00fcr die Anwendung " + appName + " konfiguriert.");
            }
            dataSource = XCNFDataSource.create(configuration.getDatabase());
        } catch (DataSourceConfigurationProviderException_Exception | SQLException e) {
            throw new IllegalStateException("Keine Datenbank f\u00fcr die Anwendung " + appName + ": " + e.getMessage(), e);
        }
        try {
            // initialize opens a connection, so a wrong login fails here, and runs the init
            // scripts on a database without xcnf tables; on failure the pool is closed before
            // throwing.
            dataSource.initialize();
        } catch (SQLException e) {
            dataSource.close();
            throw new IllegalStateException("Anmeldung an " + dataSource.getUrl() + " fehlgeschlagen: " + e.getMessage(),
                    e);
        }
        ViewContext context = new ViewContext(dataSource, userProperties);
        Object dienststelle = userProperties.get(XCNFUserPropertyBuilder.DIENSTSTELLE);
        if (dienststelle != null) {
            // The dienststelle value becomes the dstid property that view queries refer to.
            context.getInstance(XCNFProperties.class).setProperty("dstid", dienststelle.toString());
        }
        return context;
    }
}
