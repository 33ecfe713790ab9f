/*
 * Publishes the configuration service once on a free loopback port and queries it through
 * DataSourceConfigurationServer with the WSDL address, as a remote client would. Each test sets
 * system properties that decide where the configuration comes from, and clearProperties removes
 * them afterwards. The tests cover a configuration file, JDBC properties together with a pool
 * settings file, an unsupported codec that comes back as a fault, and an in-process lookup through
 * DataSourceLookupInfo.
 */
package xcnf.authentication.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import xcnf.authentication.Credentials;
import xcnf.authentication.generated.Codec;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.authentication.service.Publisher;

/** Asks the service published on localhost through its WSDL address, as a remote client does. */
class DataSourceConfigurationServerTest {

    /**
     * Every property any test sets is listed here, so none carries over into the next test.
     */
    private static final String[] PROPERTIES = { "xcnf.configFile", "xcnf.jdbc.driver", "xcnf.jdbc.url",
            "xcnf.jdbc.user", "xcnf.jdbc.password", "xcnf.jdbc.password.codec", "dataSource.configurationFile" };

    private static Endpoint endpoint;
    private static String wsdl;

    @BeforeAll
    static void publish() throws IOException {
        int port;
        // Port 0 lets the operating system pick a free port; the socket is closed before
        // publishing, so the endpoint can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String address = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + "/xcnf/auth";
        endpoint = Publisher.publish(address);
        wsdl = address + "?wsdl";
    }

    @AfterAll
    static void stop() {
        endpoint.stop();
    }

    @AfterEach
    void clearProperties() {
        for (String property : PROPERTIES) {
            System.clearProperty(property);
        }
    }

    /**
     * Sent with every remote call and compared, in the first test, with the login that comes back.
     */
    private static final Credentials CREDENTIALS = new Credentials("perla", "secret");

    private static XcnfDataSourceConfiguration remote(String appName)
            throws DataSourceConfigurationProviderException_Exception {
        // A new client is built for each call, so nothing is cached between tests.
        return new DataSourceConfigurationServer(CREDENTIALS, wsdl).getDataSourceConfiguration(appName);
    }

    private static Map<String, String> settings(DatabaseConfiguration database) {
        // Collectors.toMap throws IllegalStateException on a repeated key and NullPointerException
        // on a null value, so either one in the settings fails the test.
        return database.getSettings().getEntry().stream()
                .collect(Collectors.toMap(DatabaseConfiguration.Settings.Entry::getKey,
                        DatabaseConfiguration.Settings.Entry::getValue));
    }

    @Test
    void configFileGivesTheDatabaseOfTheApplication() throws Exception {
        // The path is relative to the working directory, so the test must run from the directory
        // that contains 009_xcnf.
        System.setProperty("xcnf.configFile", "009_xcnf/src/main/resources/databaseConfigurations.xml");
        // A URL property is set too, yet the expected URL is the one from the file, which shows
        // that the file takes precedence.
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:mem:unused");

        XcnfDataSourceConfiguration configuration = remote("0");

        DatabaseConfiguration database = configuration.getDatabase();
        assertEquals("org.h2.Driver", database.getJdbcDriverClassName());
        assertEquals("jdbc:h2:~/perla/db;MODE=Oracle;NON_KEYWORDS=VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE", database.getJdbcUrl());
        assertEquals("perla", database.getDbUser().getUserName());
        assertEquals("perla", database.getDbUser().getPassword());
        assertEquals(Codec.NONE, database.getDbUser().getCodec());
        assertEquals(Map.of("initialSize", "1", "maxActive", "5"), settings(database));
        // The login came back over the wire, not as the caller's own object.
        assertNotSame(CREDENTIALS.getUserLogin(), configuration.getAppUser());
        assertEquals("secret", configuration.getAppUser().getPassword());
    }

    @Test
    void withoutConfigFileTheJdbcPropertiesAndPoolSettingsAreUsed() throws Exception {
        System.setProperty("xcnf.jdbc.driver", "org.h2.Driver");
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:mem:xcnf;MODE=Oracle");
        System.setProperty("xcnf.jdbc.user", "xcnf");
        System.setProperty("xcnf.jdbc.password", "pw");
        // The pool file supplies the settings checked below, such as maxActive 10 and the
        // validation query.
        System.setProperty("dataSource.configurationFile", "009_xcnf/src/main/resources/dataSource.xml");

        DatabaseConfiguration database = remote("XCNF").getDatabase();

        assertEquals("org.h2.Driver", database.getJdbcDriverClassName());
        assertEquals("jdbc:h2:mem:xcnf;MODE=Oracle", database.getJdbcUrl());
        assertEquals("xcnf", database.getDbUser().getUserName());
        assertEquals("pw", database.getDbUser().getPassword());
        assertEquals("10", settings(database).get("maxActive"));
        assertEquals("select 1 from dual", settings(database).get("validationQuery"));
    }

    @Test
    void unsupportedCodecComesBackAsFault() {
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:mem:xcnf");
        // ROT13 is not a codec known to the service, so the call must fail with a fault whose
        // message names it.
        System.setProperty("xcnf.jdbc.password.codec", "ROT13");

        DataSourceConfigurationProviderException_Exception fault = assertThrows(
                DataSourceConfigurationProviderException_Exception.class, () -> remote("XCNF"));
        assertTrue(fault.getMessage().contains("ROT13"), fault.getMessage());
    }

    @Test
    void loginLooksUpInProcess() throws Exception {
        System.setProperty("xcnf.jdbc.url", "jdbc:h2:mem:login");

        // No web service is involved here: the lookup runs in this process and takes the URL from
        // the property and the user name from the credentials.
        XcnfDataSourceConfiguration configuration = new DataSourceLookupInfo(new Credentials("perla", "secret"))
                .get("PERLA");

        assertEquals("jdbc:h2:mem:login", configuration.getDatabase().getJdbcUrl());
        assertEquals("perla", configuration.getAppUser().getUserName());
    }
}
