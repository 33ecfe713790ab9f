/*
 * Serves a SOAP endpoint that returns the database connection settings for a named application.
 * getDataSourceConfiguration picks one of two sources. If the xcnf.configFile system property
 * names a file, it parses that XML with JAXB and takes the entry whose app name matches. Otherwise
 * it builds a configuration from the xcnf.jdbc.* system properties, plus Tomcat JDBC pool settings
 * taken from an optional properties XML file and from system properties. Both paths fill the same
 * generated XcnfDataSourceConfiguration, and the caller's login is attached to it before it is
 * returned. The class keeps no instance state; every input is read from system properties and
 * files on each call.
 */
package xcnf.authentication.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.jws.WebService;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.tomcat.jdbc.pool.DataSourceFactory;

import xcnf.auth.properties._1.DatabaseConfigurations;
import xcnf.auth.properties._1.ObjectFactory;
import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

@WebService(endpointInterface = "xcnf.authentication.generated.DataSourceConfigurationProvider", serviceName = "DataSourceConfigurationProviderService", portName = "DataSourceConfigurationProviderPort", targetNamespace = "urn:xcnf:auth:1.0")
public class XCNFDataSourceConfigurationProvider implements DataSourceConfigurationProvider {

    // Environment properties used to load a pool configuration file
    private static final String PROP_DATA_SOURCE_CONFIGURATION_FILE = "dataSource.configurationFile";
    /**
     * Relative name, so Paths.get resolves it against the process working directory when the
     * property is not set.
     */
    private static final String DEFAULT_DATA_SOURCE_CONFIGURATION_FILE = "dataSource.xml";

    // Environment properties used to discover a configuration file
    private static final String CONFIG_FILE_PROP = "xcnf.configFile";

    // Environment properties used to configure the database element of the data source configuration
    public static final String PROP_JDBC_DRIVER = "xcnf.jdbc.driver";
    public static final String DEFAULT_JDBC_DRIVER = "oracle.jdbc.OracleDriver";
    public static final String PROP_JDBC_URL = "xcnf.jdbc.url";
    public static final String PROP_JDBC_USER = "xcnf.jdbc.user";
    public static final String PROP_JDBC_PASSWORD = "xcnf.jdbc.password";
    public static final String PROP_JDBC_PASSWORD_CODEC = "xcnf.jdbc.password.codec";

    @Override
    public XcnfDataSourceConfiguration getDataSourceConfiguration(UserLogin login, String appName)
            throws DataSourceConfigurationProviderException_Exception {
        // A rejected login or a null appName yields a null result rather than an exception, so
        // clients must handle null.
        if (checkAuthentication(login) && appName != null) {
            String filename;
            XcnfDataSourceConfiguration dataSourceConfiguration;
            // The config file property takes precedence: once it is set, none of the xcnf.jdbc.*
            // properties or pool settings files are consulted.
            if ((filename = System.getProperty(CONFIG_FILE_PROP)) != null) {
                // Parse the given config file
                Path configFilePath = Paths.get(filename);
                // Checked up front so that a missing or unreadable file gets its own message
                // instead of the generic parse error from buildConfigurationFromFile.
                if (!Files.isReadable(configFilePath)) {
                    throw new DataSourceConfigurationProviderException_Exception(
                            "Die angegeben Konfigurationsdatei (" + filename + ") kann nicht gelesen werden.", null, null);
                }
                dataSourceConfiguration = buildConfigurationFromFile(configFilePath, appName);
            } else {
                // Build a one-off configuration from environment parameters
                dataSourceConfiguration = buildConfigurationFromProperties(appName);
            }
            // Done for both branches, so the returned configuration always carries the caller's
            // own login alongside the database user.
            dataSourceConfiguration.setAppUser(login);
            return dataSourceConfiguration;
        } else {
            return null;
        }
    }

    /**
     * Low level helper to build a xcnfDataSourceConfiguration. The DataSourceFactory's way
     * has been reused to obtain all information which pool settings are supported by Tomcat's
     * pool implementation.
     * 
     * @return An X-CNF data source configuration.
     */
    private final XcnfDataSourceConfiguration buildConfigurationFromProperties(String appName)
            throws DataSourceConfigurationProviderException_Exception {
        // JDBC driver access configuration
        String jdbcDriver = System.getProperty(PROP_JDBC_DRIVER, DEFAULT_JDBC_DRIVER);
        String jdbcUrl = System.getProperty(PROP_JDBC_URL);
        String jdbcUser = System.getProperty(PROP_JDBC_USER);
        String jdbcPassword = System.getProperty(PROP_JDBC_PASSWORD);
        String jdbcPasswordCodec = System.getProperty(PROP_JDBC_PASSWORD_CODEC);
        // Without the codec property the password is passed on with Codec.NONE.
        Codec codec = Codec.NONE;
        if (jdbcPasswordCodec != null) {
            try {
                // fromValue rejects unknown names with IllegalArgumentException, which is
                // converted here into the service's declared fault.
                codec = Codec.fromValue(jdbcPasswordCodec);
            } catch (IllegalArgumentException e) {
                throw new DataSourceConfigurationProviderException_Exception(
                        "Codec (" + jdbcPasswordCodec + ") wird nicht unterst\u00fctzt.",
                        null, null);
            }
        }

        XcnfDataSourceConfiguration dataSourceConfiguration = new XcnfDataSourceConfiguration();
        DatabaseConfiguration database = new DatabaseConfiguration();
        UserLogin dbLogin = new UserLogin();
        database.setJdbcDriverClassName(jdbcDriver);
        // URL, user and password stay null when their properties are unset; nothing here validates
        // them.
        database.setJdbcUrl(jdbcUrl);

        dbLogin.setUserName(jdbcUser);
        dbLogin.setPassword(jdbcPassword);
        dbLogin.setCodec(codec);
        database.setDbUser(dbLogin);

        // Given by property, which is probably pointing to an XML file with advanced pool settings.
        String dataSourceConfigurationFilePathname = System.getProperty(
                PROP_DATA_SOURCE_CONFIGURATION_FILE,
                DEFAULT_DATA_SOURCE_CONFIGURATION_FILE);
        Path dataSourceConfigurationFile = Paths.get(dataSourceConfigurationFilePathname);
        Properties overridePoolProperties = new Properties();
        // When the file is absent the override set stays empty, so only system properties can
        // supply pool settings.
        if (Files.exists(dataSourceConfigurationFile)) {
            // Load pool settings configuration from XML file
            try (InputStream poolSettings = Files.newInputStream(dataSourceConfigurationFile)) {
                // loadFromXML expects the java.util.Properties XML format, not the JAXB
                // configuration format used by buildConfigurationFromFile.
                overridePoolProperties.loadFromXML(poolSettings);
            } catch (IOException e) {
                // Unreadable pool settings are ignored
            }
        }

        // Use Tomcat's machinery to supply the settings supported from the pool implementation
        DatabaseConfiguration.Settings settings = new DatabaseConfiguration.Settings();
        // Only keys Tomcat's pool factory knows are copied, so unknown keys in the file are
        // dropped. A file value beats a system property: if the file sets maxActive=50 and
        // -DmaxActive=20 is given, the entry gets 50. Keys with no value from either source
        // produce no entry.
        for (String property : PropertiesProvider.getAllProperties()) {
            String value = overridePoolProperties.getProperty(property);
            if (value == null) {
                value = System.getProperty(property);
            }
            if (value != null) {
                DatabaseConfiguration.Settings.Entry entry = new DatabaseConfiguration.Settings.Entry();
                entry.setKey(property);
                entry.setValue(value);
                settings.getEntry().add(entry);
            }
        }
        database.setSettings(settings);
        dataSourceConfiguration.setDatabase(database);
        return dataSourceConfiguration;
    }

    /**
     * Subclassing DataSourceFactory gives access to its static ALL_PROPERTIES list of supported
     * pool setting names.
     */
    private final static class PropertiesProvider extends DataSourceFactory {
        static public String[] getAllProperties() {
            return ALL_PROPERTIES;
        }
    }

    private final static XcnfDataSourceConfiguration buildConfigurationFromFile(Path configFile, String appName)
            throws DataSourceConfigurationProviderException_Exception {
        XcnfDataSourceConfiguration dataSourceConfiguration = new XcnfDataSourceConfiguration();
        try (InputStream in = Files.newInputStream(configFile)) {
            // The JAXB context is created anew on each call from the generated ObjectFactory.
            JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // The unmarshalled root is a JAXBElement wrapper, so the DatabaseConfigurations
            // payload is taken from getValue().
            DatabaseConfigurations configs = (DatabaseConfigurations) ((JAXBElement<?>) unmarshaller
                    .unmarshal(in)).getValue();
            for (xcnf.auth.properties._1.DatabaseConfiguration config : configs.getDatabaseConfiguration()) {
                // The app name match is exact and case-sensitive.
                if (!appName.equals(config.getAppName())) {
                    continue;
                }
                DatabaseConfiguration database = new DatabaseConfiguration();
                UserLogin dbLogin = new UserLogin();
                database.setJdbcDriverClassName(config.getJdbcDriverClassName());
                database.setJdbcUrl(config.getJdbcUrl());
                xcnf.auth.properties._1.UserLogin dbUser = config.getDbUser();
                dbLogin.setUserName(dbUser.getUserName());
                dbLogin.setPassword(dbUser.getPassword().getValue());
                // The file's codec enum is mapped to the service Codec through its string form.
                // This relies on both enums using the same value names; an unknown name throws
                // IllegalArgumentException, which the catch below does not handle.
                dbLogin.setCodec(Codec.fromValue(dbUser.getPassword().getCodec().toString()));
                database.setDbUser(dbLogin);
                DatabaseConfiguration.Settings properties = new DatabaseConfiguration.Settings();
                // The properties element is optional; when it is missing the database still
                // receives an empty Settings object rather than none.
                if (config.getProperties() != null) {
                    for (xcnf.auth.properties._1.DatabaseConfiguration.Properties.Property property : config
                            .getProperties().getProperty()) {
                        DatabaseConfiguration.Settings.Entry entry = new DatabaseConfiguration.Settings.Entry();
                        entry.setKey(property.getName());
                        entry.setValue(property.getValue());
                        properties.getEntry().add(entry);
                    }
                }
                database.setSettings(properties);
                // Each match overwrites the previous one, so with duplicate app names the last
                // entry in file order wins. With no match at all, setDatabase is never called on
                // the returned configuration.
                dataSourceConfiguration.setDatabase(database);
            }
        } catch (IOException | JAXBException e) {
            // Only I/O and JAXB failures are wrapped here, with the original exception kept as the
            // cause.
            throw new DataSourceConfigurationProviderException_Exception("Fehler beim Parsen der Konfigurationsdatei",
                    null, e);
        }
        return dataSourceConfiguration;
    }

    private boolean checkAuthentication(UserLogin login) {
        // TODO Implement
        return true;
    }
}
