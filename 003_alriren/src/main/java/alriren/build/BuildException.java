/*
 * Checked exception for UI build failures, such as an unclosed '${' in property expansion or a
 * content element that is not visitable.
 */
package alriren.build;

public class BuildException extends Exception {

  /**
   * make the compiler happy
   */
  private static final long serialVersionUID = 1L;

  public BuildException() {
  }

  public BuildException(Exception e) {
    super(e);
  }

  public BuildException(String msg) {
    super(msg);
  }

  public BuildException(
  String msg,
  Exception e) {
    super(msg, e);
  }
}
