/*
 * JAX-WS client factory for DataSourceConfigurationProviderService: it names the service by QName
 * and hands out proxies for its DataSourceConfigurationProviderPort. A static block parses a fixed
 * WSDL file URL once, at class load. If parsing fails, the error is kept as a WebServiceException
 * instead of failing class loading. It is thrown only when a constructor without a URL argument
 * asks __getWsdlLocation for the default. Constructors taking a URL skip that default entirely,
 * which is the path DataSourceConfigurationServer uses.
 */
package xcnf.authentication.generated;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DataSourceConfigurationProviderService", targetNamespace = "urn:xcnf:auth:1.0", wsdlLocation = "file:/D:/bamboo-home/xml-data/build-dir/WFXCNF-WFXCNF80X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl")
public class DataSourceConfigurationProviderService
    extends Service
{

    /**
     * Null if the default location failed to parse, in which case the companion exception is
     * non-null.
     */
    private final static URL DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    private final static WebServiceException DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
    /**
     * Service QName used by every constructor that does not take one explicitly.
     */
    private final static QName DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME = new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderService");

    static {
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/D:/bamboo-home/xml-data/build-dir/WFXCNF-WFXCNF80X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl");
        } catch (MalformedURLException ex) {
            e = new WebServiceException(ex);
        }
        DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION = url;
        DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION = e;
    }

    /**
     * Uses the default WSDL location, so it throws the stored exception if that location was
     * malformed.
     */
    public DataSourceConfigurationProviderService() {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }

    public DataSourceConfigurationProviderService(WebServiceFeature... features) {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    /**
     * Lets the caller override both the WSDL location and the service QName.
     */
    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort() {
        // Creates a proxy bound to DataSourceConfigurationProviderPort; the port QName must match
        // a port declared in the loaded WSDL.
        return super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort(WebServiceFeature... features) {
        return super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class, features);
    }

    private static URL __getWsdlLocation() {
        // Rethrowing here makes a malformed default location fail at construction rather than
        // during class initialization.
        if (DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION!= null) {
            throw DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
        }
        return DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    }

}
