/*
 * Ant task that exports views as XML through MainXmlViewExport. It requires db, user and passwd
 * and publishes them, with appId defaulting to "0", as JVM system properties. The select,
 * deselect, where and target filters are passed to the exporter through its setters, not as system
 * properties, and only when given. Any failure fails the build.
 */
package xcnf.xdev.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import xcnf.xdev.main.MainXmlViewExport;

public final class XXmlViewExportTask extends Task
{
  // Ant-Attribute
  private String db;
  private String user;
  private String passwd;
  private String select;
  private String deselect;
  private String where;
  private String target;
  private String appId;

  public XXmlViewExportTask()
  {
  }

  public void execute() throws BuildException
  {
    // db, user and passwd are required; the filter attributes and appId are optional.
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

    // db supplies the JDBC URL; every value goes through Ant property expansion first.
    System.setProperty("xcnf.jdbc.url", this.getProject().replaceProperties(
        db));
    System.setProperty("xcnf.jdbc.user", this.getProject().replaceProperties(
        user));
    System.setProperty("xcnf.jdbc.password",
        this.getProject().replaceProperties(passwd));
    System.setProperty("xcnf.application", this.getProject().replaceProperties(
        appId == null ? "0" : appId));

    try
    {
      final MainXmlViewExport x = new MainXmlViewExport();
      // Filters reach the exporter through its setters, so they leave the JVM's system properties
      // untouched.
      if (null != select)
      {
        x.setSelect(this.getProject().replaceProperties(select));
      }
      if (null != deselect)
      {
        x.setDeselect(this.getProject().replaceProperties(deselect));
      }
      if (null != where)
      {
        x.setWhere(this.getProject().replaceProperties(where));
      }
      if (null != target)
      {
        x.setTarget(this.getProject().replaceProperties(target));
      }

      // Runs after all setters, so the export uses whichever filters were configured.
      x.doExport();
    }
    catch (Exception e)
    {
      throw new BuildException(e);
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

  public final void setTarget(String target)
  {
    this.target = target;
  }

  public final void setAppId(String appId)
  {
    this.appId = appId;
  }

}
