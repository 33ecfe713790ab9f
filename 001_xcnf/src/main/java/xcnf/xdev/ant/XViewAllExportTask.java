/*
 * Ant task that exports all views to a file through MainXViewAllExport. It requires url, username,
 * password and file, and defaults driver to a property reference and appId to "0". The connection
 * values are expanded through Ant property replacement and published as JVM system properties
 * before the exporter is created.
 */
package xcnf.xdev.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import xcnf.xdev.main.MainXViewAllExport;

public final class XViewAllExportTask extends Task
{
  // Ant-Attribute 
  private String driver; 
  private String url; 
  private String username; 
  private String password; 
  private String appId; 
  private String file; 
   
  public XViewAllExportTask() 
  { 
  } 
   
  public void execute() throws BuildException 
  { 
    if (driver == null) 
    { 
      // This default refers to the property; replaceProperties below resolves it if an Ant
      // property of that name exists.
      driver = "${xcnf.jdbc.driver}"; 
    } 
    // Unlike the import tasks, this one also requires a target file.
    if (url == null) 
    { 
      throw new BuildException("url attribute required", getLocation()); 
    } 
    if (username == null) 
    { 
      throw new BuildException("username attribute required", getLocation()); 
    } 
    if (password == null) 
    { 
      throw new BuildException("password attribute required", getLocation()); 
    } 
    if (file == null) 
    { 
      throw new BuildException("file attribute required", getLocation()); 
    } 
      
    System.setProperty("xcnf.jdbc.driver", this.getProject ().replaceProperties(driver)); 
    System.setProperty("xcnf.jdbc.url", this.getProject ().replaceProperties(url)); 
    System.setProperty("xcnf.jdbc.user", this.getProject ().replaceProperties(username)); 
    System.setProperty("xcnf.jdbc.password", this.getProject ().replaceProperties(password)); 
    // A missing appId is published as "0".
    System.setProperty("xcnf.application", this.getProject ().replaceProperties(appId == null ? "0" : appId)); 
       
    try 
    { 
      final MainXViewAllExport x = new MainXViewAllExport(); 
      // The file attribute is passed as given, without replaceProperties.
      x.doExport(file); 
    } 
    catch (Exception e) 
    { 
      // Any failure from the exporter fails the build with this message and the original cause.
      throw new BuildException("XView-ALL-Export failed!", e); 
    } 
  } 
   
  // Setter 
  public final void setDriver(String driver) 
  { 
    this.driver = driver; 
  } 
   
  public final void setUrl(String url) 
  { 
    this.url = url; 
  } 
   
  public final void setUsername(String username) 
  { 
    this.username = username; 
  } 
   
  public final void setPassword(String password) 
  { 
    this.password = password; 
  } 
   
  public final void setAppId(String appId) 
  { 
    this.appId = appId; 
  } 
   
  public final void setFile(String file) 
  { 
    this.file = file; 
  } 
   
}
