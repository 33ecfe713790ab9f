/*
 * Chooses a DataSourceConfigurationProvider once, at construction, and forwards each lookup to it
 * with a fixed login. A non-null, well-formed URL gives a JAX-WS proxy built from the WSDL at that
 * address. A null or malformed URL leaves the field null, so the local
 * XCNFDataSourceConfigurationProvider is used instead.
 */
package xcnf.authentication.client;

import java.net.MalformedURLException;
import java.net.URL;

import xcnf.authentication.Credentials;
import xcnf.authentication.generated.DataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DataSourceConfigurationProviderService;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;
import xcnf.authentication.service.XCNFDataSourceConfigurationProvider;

public class DataSourceConfigurationServer
{
   private DataSourceConfigurationProvider dataSourceProvider;
   
   /**
    * The same UserLogin instance is sent with every request made through this object.
    */
   final UserLogin login;
   
   public DataSourceConfigurationServer(Credentials login, String url)
   {
      if (url != null)
      {
         try
         {
            dataSourceProvider = new DataSourceConfigurationProviderService(new URL(url)).getDataSourceConfigurationProviderPort();
         }
         catch (MalformedURLException e)
         {
            // ignored
         }
      }
         
      // Reached with null both when no URL was given and when parsing it failed.
      if (dataSourceProvider == null)
      {
         dataSourceProvider= new XCNFDataSourceConfigurationProvider();
      }

      this.login = login.getUserLogin();
   }
   
   public XcnfDataSourceConfiguration getDataSourceConfiguration(String appName)
   throws DataSourceConfigurationProviderException_Exception
   {
      return dataSourceProvider.getDataSourceConfiguration(login, appName);
   }
}
