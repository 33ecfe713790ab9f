package alriren.app;

/**
 * Failure while starting or opening an application (for example a failed login, or a UI that
 * cannot be built).
 */
public class ApplicationException extends Exception {

  /**
   * make the compiler happy
   */
  private static final long serialVersionUID = 1L;

  /**
   * For failures that have no underlying exception to keep.
   */
  public ApplicationException(String msg) {
    super(msg);
  }

  /**
   * The cause is kept so that the original stack trace can be reached through getCause().
   */
  public ApplicationException(
  String msg,
  Exception e) {
    super(msg, e);
  }
}
