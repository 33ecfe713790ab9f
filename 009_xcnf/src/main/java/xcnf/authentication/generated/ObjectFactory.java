package xcnf.authentication.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the xcnf.authentication.generated package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must match the XmlElementDecl entries below and the request and response
     * wrappers named in DataSourceConfigurationProvider.
     */
    private final static QName _GetDataSourceConfiguration_QNAME = new QName("urn:xcnf:auth:1.0", "getDataSourceConfiguration");
    private final static QName _DataSourceConfigurationProviderException_QNAME = new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderException");
    private final static QName _GetDataSourceConfigurationResponse_QNAME = new QName("urn:xcnf:auth:1.0", "getDataSourceConfigurationResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: xcnf.authentication.generated
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link DatabaseConfiguration }
     * 
     */
    public DatabaseConfiguration createDatabaseConfiguration() {
        // JAXB may create objects through these during unmarshalling, so each bound type in this
        // package needs a creator.
        return new DatabaseConfiguration();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Settings }
     * 
     */
    public DatabaseConfiguration.Settings createDatabaseConfigurationSettings() {
        return new DatabaseConfiguration.Settings();
    }

    /**
     * Create an instance of {@link GetDataSourceConfigurationResponse }
     * 
     */
    public GetDataSourceConfigurationResponse createGetDataSourceConfigurationResponse() {
        return new GetDataSourceConfigurationResponse();
    }

    /**
     * Create an instance of {@link GetDataSourceConfiguration }
     * 
     */
    public GetDataSourceConfiguration createGetDataSourceConfiguration() {
        return new GetDataSourceConfiguration();
    }

    /**
     * Create an instance of {@link DataSourceConfigurationProviderException }
     * 
     */
    public DataSourceConfigurationProviderException createDataSourceConfigurationProviderException() {
        return new DataSourceConfigurationProviderException();
    }

    /**
     * Create an instance of {@link UserLogin }
     * 
     */
    public UserLogin createUserLogin() {
        return new UserLogin();
    }

    /**
     * Create an instance of {@link XcnfDataSourceConfiguration }
     * 
     */
    public XcnfDataSourceConfiguration createXcnfDataSourceConfiguration() {
        return new XcnfDataSourceConfiguration();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Settings.Entry }
     * 
     */
    public DatabaseConfiguration.Settings.Entry createDatabaseConfigurationSettingsEntry() {
        return new DatabaseConfiguration.Settings.Entry();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDataSourceConfiguration }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:xcnf:auth:1.0", name = "getDataSourceConfiguration")
    public JAXBElement<GetDataSourceConfiguration> createGetDataSourceConfiguration(GetDataSourceConfiguration value) {
        // A scope of null marks a global element; the wrapper is needed because these classes have
        // no XmlRootElement.
        return new JAXBElement<GetDataSourceConfiguration>(_GetDataSourceConfiguration_QNAME, GetDataSourceConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DataSourceConfigurationProviderException }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:xcnf:auth:1.0", name = "DataSourceConfigurationProviderException")
    public JAXBElement<DataSourceConfigurationProviderException> createDataSourceConfigurationProviderException(DataSourceConfigurationProviderException value) {
        return new JAXBElement<DataSourceConfigurationProviderException>(_DataSourceConfigurationProviderException_QNAME, DataSourceConfigurationProviderException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetDataSourceConfigurationResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:xcnf:auth:1.0", name = "getDataSourceConfigurationResponse")
    public JAXBElement<GetDataSourceConfigurationResponse> createGetDataSourceConfigurationResponse(GetDataSourceConfigurationResponse value) {
        return new JAXBElement<GetDataSourceConfigurationResponse>(_GetDataSourceConfigurationResponse_QNAME, GetDataSourceConfigurationResponse.class, null, value);
    }

}
