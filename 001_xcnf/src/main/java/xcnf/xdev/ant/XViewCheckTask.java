/*
 * Ant task that runs MainViewCheck. It requires db, user and passwd and publishes them, with appId
 * defaulting to "0", as JVM system properties. The optional select, deselect and where attributes
 * become system properties only when given. Any exception from the check fails the build.
 */
package xcnf.xdev.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import xcnf.xdev.main.MainViewCheck;

public final class XViewCheckTask extends Task 
{ 
  // Ant-Attribute 
  private String db; 
  private String user; 
  private String passwd; 
  private String appId; 
  private String select;
  private String deselect;
  private String where;
   
  public XViewCheckTask () 
  { 
  } 
   
  public void execute() throws BuildException 
  { 
    // db, user and passwd are required; select, deselect, where and appId are optional.
    if (db == null) 
    { 
      throw new BuildException("db attribute required", getLocation()); 
    } 
    if (user == null) 
    { 
      throw new BuildException("user attribute required", getLocation()); 
    } 
    if (passwd == null) 
    { 
      throw new BuildException("passwd attribute required", getLocation()); 
    } 
      
    // db supplies the JDBC URL; Ant ${...} references are expanded in every value.
    System.setProperty("xcnf.jdbc.url", this.getProject ().replaceProperties(db)); 
    System.setProperty("xcnf.jdbc.user", this.getProject ().replaceProperties(user)); 
    System.setProperty("xcnf.jdbc.password", this.getProject ().replaceProperties(passwd)); 
    System.setProperty("xcnf.application", this.getProject ().replaceProperties(appId == null ? "0" : appId)); 
    // An unset attribute leaves any existing system property of that name unchanged.
    if (null != select)
    {
      System.setProperty ("SELECT", this.getProject ().replaceProperties(select));
    }
    if (null != deselect)
    {
      System.setProperty ("DESELECT", this.getProject ().replaceProperties(deselect));
    }
    if (null != where)
    {
      System.setProperty ("WHERE", this.getProject ().replaceProperties(where));
    }
    
    try 
    { 
      final MainViewCheck x = new MainViewCheck(); 
      // Runs only after all the properties above are set.
      x.doViewCheck();
    } 
    catch (Exception e) 
    { 
      // Any exception becomes a BuildException carrying the original cause.
      throw new BuildException (e); 
    } 
  } 
   
  // Setter 
  public final void setDb(String db) 
  { 
    this.db = db; 
  } 
   
  public final void setUser(String user) 
  { 
    this.user = user; 
  } 
   
  public final void setPasswd(String passwd) 
  { 
    this.passwd = passwd; 
  } 
   
  public final void setAppId(String appId) 
  { 
    this.appId = appId; 
  } 

  public final void setSelect(String select)
  {
    this.select = select;
  }
  
  public final void setDeselect(String deselect)
  {
    this.deselect = deselect;
  }
  
  public final void setWhere(String where)
  {
    this.where = where;
  }
}
