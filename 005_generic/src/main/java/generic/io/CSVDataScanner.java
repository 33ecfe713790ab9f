package generic.io;

/**
 * Defines a scanner, which read the data line by line
 * 
 */
public interface CSVDataScanner extends DataScanner {

  /**
   * @param delimiters
   */
  void setDelimiters(final String delimiters);

  /**
   * @return delimiters
   */
  String getDelimiters();

  /**
   * @param quotes
   */
  void setQuotes(final String quotes);

  /**
   * @return quotes
   */
  String getQuotes();
}
