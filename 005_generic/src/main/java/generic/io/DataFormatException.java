package generic.io;

/**
 * exception when format fails
 * 
 */

public class DataFormatException extends Exception {

  /**
   * serialVersionUID
   */
  private static final long serialVersionUID = -8967852743129461175L;

  /**
   * dob
   */
  protected final DataObject dob;

  /**
   * Construct DataFormatException
   */
  public DataFormatException() {
    this(null);
  }

  /**
   * Construct DataFormatException
   * 
   * @param dob
   */
  public DataFormatException(final DataObject dob) {
    // The cast picks the String overload; a bare null would be ambiguous with the Throwable
    // overload.
    this(dob, (String) null);
  }

  /**
   * Construct DataFormatException
   * 
   * @param dob
   * @param message
   */
  public DataFormatException(final DataObject dob, final String message) {
    this(dob, message, null);
  }

  /**
   * Construct DataFormatException
   * 
   * @param dob
   * @param cause
   */
  public DataFormatException(final DataObject dob, final Throwable cause) {
    this(dob, null, cause);
  }

  /**
   * Construct DataFormatException
   * 
   * @param dob
   * @param message
   * @param cause
   */
  public DataFormatException(final DataObject dob, final String message,
      final Throwable cause) {
    // Message and cause may both be null; the data object is kept for callers to report the
    // failing record.
    super(message, cause);
    this.dob = dob;
  }

  /**
   * @return dob
   */
  public DataObject getDataObject() {
    return this.dob;
  }

}
