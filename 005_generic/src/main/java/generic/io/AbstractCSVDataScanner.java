package generic.io;

import java.io.Reader;

/**
 * abstract class for scanner, which read the data line by line
 * 
 */

public abstract class AbstractCSVDataScanner extends AbstractDataScanner
    implements CSVDataScanner {

  /**
   * default delimiter
   */
  protected static final char DEFAULT_DELIMITER = ',';

  /**
   * default quote character
   */
  protected static final char DEFAULT_QUOTE = '"';

  /**
   * reset again reading
   * 
   * @param reader
   */
  public abstract void reset(final Reader reader);

}
