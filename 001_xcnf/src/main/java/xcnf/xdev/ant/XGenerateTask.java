/*
 * Ant task that runs MainGenerate. It requires the db, user and passwd attributes and publishes
 * them, with the application id, as JVM system properties. Optional selection, filter, target,
 * forcegen and project attributes are published only when set. Unlike BaseXcnfTask, it sets no
 * driver property and builds no class loader or view context. Any failure from the generator fails
 * the build.
 */
package xcnf.xdev.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import xcnf.xdev.main.MainGenerate;

public final class XGenerateTask extends Task
{
  // Ant-Attribute
  private String db;
  private String user;
  private String passwd;
  private String appId;
  private String select;
  private String deselect;
  private String where;
  private String target;
  private String forcegen;
  private String projects;

  public XGenerateTask()
  {
  }

  @Override
  public void execute() throws BuildException
  {
    // db, user and passwd are required; every other attribute is optional.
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

    // The db attribute becomes the JDBC URL property; Ant ${...} references are expanded first.
    System.setProperty("xcnf.jdbc.url", this.getProject().replaceProperties(
        db));
    System.setProperty("xcnf.jdbc.user", this.getProject().replaceProperties(
        user));
    System.setProperty("xcnf.jdbc.password",
        this.getProject().replaceProperties(passwd));
    // A missing appId is published as "0".
    System.setProperty("xcnf.application", this.getProject().replaceProperties(
        appId == null ? "0" : appId));
    // Each optional property is set only when its attribute is given; otherwise any value already
    // in the JVM's system properties stays in effect.
    if (null != select)
    {
      System.setProperty("SELECT", this.getProject().replaceProperties(
          select));
    }
    if (null != deselect)
    {
      System.setProperty("DESELECT", this.getProject().replaceProperties(
          deselect));
    }
    if (null != where)
    {
      System.setProperty("WHERE", this.getProject().replaceProperties(
          where));
    }
    if (null != target)
    {
      System.setProperty("TARGET", this.getProject().replaceProperties(
          target));
    }
    if (null != forcegen)
    {
      System.setProperty("X.forcegen", this.getProject().replaceProperties(
          forcegen));
    }
    if (null != projects)
    {
      System.setProperty("PROJECTS", this.getProject().replaceProperties(
          projects));
    }

    try
    {
      // Runs only after all the properties above are set.
      new MainGenerate().doGenerate();
    }
    catch (Exception e)
    {
      // Checked and runtime failures alike become a BuildException carrying the original cause.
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

  public final void setTarget(String target)
  {
    this.target = target;
  }

  public final void setForcegen(String forcegen)
  {
    this.forcegen = forcegen;
  }

  public final void setProjects(String projects)
  {
    this.projects = projects;
  }

}
