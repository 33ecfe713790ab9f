package xcnf.authentication.service;

import javax.xml.ws.Endpoint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the {@link XCNFDataSourceConfigurationProvider} in the JAX-WS runtime at the address
 * given as first argument or by the property xcnf.auth.address. Clients take the address followed
 * by "?wsdl" as WSDL location.
 */
public final class Publisher {

    private static final Logger logger = LoggerFactory.getLogger(Publisher.class);

    public static final String PROP_ADDRESS = "xcnf.auth.address";
    public static final String DEFAULT_ADDRESS = "http://localhost:8090/xcnf/auth";

    /** Utility class shall not have a public constructor. */
    private Publisher() {

    }

    public static Endpoint publish(String address) {
        // This starts the HTTP listener; stop the returned endpoint to free the address.
        Endpoint endpoint = Endpoint.publish(address, new XCNFDataSourceConfigurationProvider());
        logger.info("Data source configuration service published, WSDL: {}?wsdl", address);
        return endpoint;
    }

    public static void main(String[] args) {
        // The first argument wins over the property, and the property wins over the default.
        publish(args.length > 0 ? args[0] : System.getProperty(PROP_ADDRESS, DEFAULT_ADDRESS));
    }
}
