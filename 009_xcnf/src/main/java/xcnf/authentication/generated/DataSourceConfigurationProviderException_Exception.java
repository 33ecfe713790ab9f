/*
 * Checked exception that a JAX-WS client throws when the service returns a
 * DataSourceConfigurationProviderException fault, carrying that fault's detail bean.
 */
package xcnf.authentication.generated;

import javax.xml.ws.WebFault;

@WebFault(name = "DataSourceConfigurationProviderException", targetNamespace = "urn:xcnf:auth:1.0")
public class DataSourceConfigurationProviderException_Exception extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private DataSourceConfigurationProviderException faultInfo;

    /**
     * The message goes to Exception and faultInfo is kept for getFaultInfo.
     */
    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Same as the two-argument form but also records the underlying cause.
     */
    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return
     *     returns fault bean: xcnf.authentication.generated.DataSourceConfigurationProviderException
     */
    public DataSourceConfigurationProviderException getFaultInfo() {
        // Returns the fault detail bean, whose own message field is separate from getMessage().
        return faultInfo;
    }

}
