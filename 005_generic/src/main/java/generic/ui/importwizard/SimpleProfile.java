package generic.ui.importwizard;

import java.util.Properties;

/**
 * A profile held in memory: the settings of the wizard with a title and a comment.
 */
class SimpleProfile implements Profile {

  /**
   * The setters store the given objects as they are, null included. The getters return those same
   * objects, so later changes by the caller show through.
   */
  protected Properties properties;

  protected String title;

  protected String comment;

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  public Properties getProperties() {
    return properties;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public String getComment() {
    return comment;
  }

}
