package xcnf.auth.properties._1;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the xcnf.auth.properties._1 package. 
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
     * Root element name for databaseConfigurations in this package's namespace; it must match the
     * XmlElementDecl below or marshalling and unmarshalling disagree.
     */
    private final static QName _DatabaseConfigurations_QNAME = new QName("urn:xcnf:auth:properties:1.0", "databaseConfigurations");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: xcnf.auth.properties._1
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link UserLogin }
     * 
     */
    public UserLogin createUserLogin() {
        // JAXB may use these no-argument creators when it builds objects during unmarshalling, so
        // every bound type, nested ones included, needs one here.
        return new UserLogin();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration }
     * 
     */
    public DatabaseConfiguration createDatabaseConfiguration() {
        return new DatabaseConfiguration();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Properties }
     * 
     */
    public DatabaseConfiguration.Properties createDatabaseConfigurationProperties() {
        return new DatabaseConfiguration.Properties();
    }

    /**
     * Create an instance of {@link DatabaseConfigurations }
     * 
     */
    public DatabaseConfigurations createDatabaseConfigurations() {
        return new DatabaseConfigurations();
    }

    /**
     * Create an instance of {@link UserLogin.Password }
     * 
     */
    public UserLogin.Password createUserLoginPassword() {
        return new UserLogin.Password();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Properties.Property }
     * 
     */
    public DatabaseConfiguration.Properties.Property createDatabaseConfigurationPropertiesProperty() {
        return new DatabaseConfiguration.Properties.Property();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link DatabaseConfigurations }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "urn:xcnf:auth:properties:1.0", name = "databaseConfigurations")
    public JAXBElement<DatabaseConfigurations> createDatabaseConfigurations(DatabaseConfigurations value) {
        // The scope argument is null because databaseConfigurations is a global element, not a
        // local one inside another type; this wrapper is needed to marshal DatabaseConfigurations
        // as a document root, since the class itself has no XmlRootElement.
        return new JAXBElement<DatabaseConfigurations>(_DatabaseConfigurations_QNAME, DatabaseConfigurations.class, null, value);
    }

}
