package generic.io;

import java.io.IOException;

/**
 *Defines a scanner, which read the data from line to line
 * 
 */
public interface DataScanner {

  /**
   * @param strict
   */
  void setStrict(final boolean strict);

  /**
   * @return strict
   */
  boolean isStrict();

  /**
   * @param commentIndicators
   * @throws UnsupportedOperationException
   */
  void setCommentIndicators(final String commentIndicators)
      throws UnsupportedOperationException;

  /**
   * @return row
   */
  int getRow();

  /**
   * @return boolean
   * @throws IOException
   */
  boolean next() throws IOException;

  /**
   * @return boolean
   * @throws IOException
   */
  boolean hasMoreValues() throws IOException;

  /**
   * @return value
   * @throws IOException
   */
  String nextValue() throws IOException;

  /**
   * @return position
   * @throws IOException
   * @throws UnsupportedOperationException
   */
  int position() throws IOException, UnsupportedOperationException;

}
