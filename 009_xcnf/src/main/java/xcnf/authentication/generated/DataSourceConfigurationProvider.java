/*
 * JAX-WS service endpoint interface for the urn:xcnf:auth:1.0 configuration lookup. The remote
 * port proxy implements it, and so does the local provider that DataSourceConfigurationServer
 * falls back to.
 */
package xcnf.authentication.generated;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "urn:xcnf:auth:1.0", name = "DataSourceConfigurationProvider")
@XmlSeeAlso({ObjectFactory.class})
public interface DataSourceConfigurationProvider {

    // On the wire the two parameters become the login and appName children of a
    // getDataSourceConfiguration wrapper element. The result is read from the return element of
    // getDataSourceConfigurationResponse, and a DataSourceConfigurationProviderException fault
    // surfaces as the checked exception.
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getDataSourceConfiguration", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfiguration")
    @ResponseWrapper(localName = "getDataSourceConfigurationResponse", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfigurationResponse")
    @WebMethod
    @Action(input = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfigurationRequest", output = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfigurationResponse", fault = {
        @FaultAction(className = DataSourceConfigurationProviderException_Exception.class, value = "urn:xcnf:auth:1.0:DataSourceConfigurationProvider:getDataSourceConfiguration:Fault:DataSourceConfigurationProviderException")
    })
    public XcnfDataSourceConfiguration getDataSourceConfiguration(
        @WebParam(name = "login", targetNamespace = "")
        UserLogin login,
        @WebParam(name = "appName", targetNamespace = "")
        String appName)
        throws DataSourceConfigurationProviderException_Exception
    ;

}
