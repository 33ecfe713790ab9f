/*
 * Looks up data source configurations by application name. Passing a null URL makes the underlying
 * server always use the local provider rather than a web service.
 */
package xcnf.authentication.client;

import xcnf.authentication.Credentials;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

public class DataSourceLookupInfo
{
   private final DataSourceConfigurationServer server;
   
   public DataSourceLookupInfo(Credentials userLogin)
   {
      server = new DataSourceConfigurationServer(userLogin, null);
   }
   
   public XcnfDataSourceConfiguration get(String appName)
   throws DataSourceConfigurationProviderException_Exception
   {
      return server.getDataSourceConfiguration(appName);
   }
}
