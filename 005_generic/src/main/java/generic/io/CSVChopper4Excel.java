package generic.io;

import java.io.Reader;

/**
 * A {@link CSVChopper} for the Excel standard: blanks belong to the cells and a doubled quote
 * inside quotes stands for the quote itself.
 */
public class CSVChopper4Excel extends CSVChopper {

  /**
   * @param reader
   */
  public CSVChopper4Excel(final Reader reader) {
    super(reader);
    // The flag is set after super(reader). scanToken reads it on every call, so it applies from
    // the first cell on.
    this.excel = true;
  }

}
