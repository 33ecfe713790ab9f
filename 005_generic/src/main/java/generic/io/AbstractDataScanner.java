package generic.io;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * superclass for scanner classes, which read data objects from the file line
 * by line
 * 
 */

public abstract class AbstractDataScanner implements DataScanner {

  /**
   * null value
   */
  static final String NULL_VALUE = "NULL_VALUE";

  /**
   * whether empty values are returned as null
   */
  protected boolean emptyAsNull;

  /**
   * strict flag
   */
  protected boolean strict;

  /**
   * token cache
   */
  protected String tokenCache;

  /**
   * rows read
   */
  protected int rowread;

  /**
   * row
   */
  protected int row;

  /**
   * has more value
   */
  protected boolean hasMoreValues;

  /**
   * comment indicator
   */
  protected String commentIndicators = "";

  /**
   * @param strict
   * @see generic.io.DataScanner#setStrict(boolean)
   */
  public final void setStrict(final boolean strict) {
    this.strict = strict;
  }

  /**
   * @return strict
   * @see generic.io.DataScanner#isStrict()
   */
  public final boolean isStrict() {
    return this.strict;
  }

  abstract String scanToken() throws IOException;

  /**
   * @return row
   * @see generic.io.DataScanner#getRow()
   */
  public final int getRow() {
    return this.row;
  }

  /**
   * @return row
   * @throws IOException
   * @see generic.io.DataScanner#next()
   */
  public final boolean next() throws IOException {

    // Drains the tokens left over from the current row, so next() always lands on the start of a
    // fresh row.
    while (this.hasMoreTokens() && this.row == this.rowread) {
      this.nextToken();
    }

    // Scanning a token of a new line increments rowread; if it did not move past row, input is
    // exhausted.
    this.hasMoreValues = this.row < this.rowread;

    if (this.hasMoreValues) {
      this.row = this.rowread;
    }

    return this.hasMoreValues;

  }

  /**
   * 
   * @return more value
   * @throws IOException
   * @see generic.io.DataScanner#hasMoreValues()
   */
  public final boolean hasMoreValues() throws IOException {
    if (this.hasMoreValues) {
      // Once a token from the next row is cached, rowread moves ahead of row and this turns false,
      // ending the current row.
      this.hasMoreValues = this.hasMoreTokens() && this.row == this.rowread;
    }
    return this.hasMoreValues;
  }

  /**
   * @return value
   * @throws IOException
   * @see generic.io.DataScanner#nextValue()
   */
  public final String nextValue() throws IOException {
    if (!this.hasMoreValues()) {
      throw new NoSuchElementException();
    }
    return this.nextToken();
  }

  /**
   * 
   * @return more value
   * @throws IOException
   */
  public final boolean hasMoreTokens() throws IOException {

    // The scanned token is kept so a peek does not consume it; nextToken hands it out first.
    if (this.tokenCache == null) {
      this.tokenCache = this.scanToken();
    }

    return this.tokenCache != null;

  }

  /**
   * 
   * @return next token
   * @throws IOException
   */
  public final String nextToken() throws IOException {

    String token;

    if (this.tokenCache != null) {
      token = this.tokenCache;
      this.tokenCache = null;
    } else {
      token = this.scanToken();
    }

    if (token == null) {
      throw new NoSuchElementException();
    }

    // A NULL_VALUE marker, produced for a missing cell, becomes null or "" depending on
    // emptyAsNull.
    return (token.equals(NULL_VALUE) ? (this.emptyAsNull ? null : "") : token);

  }

  /**
   * @param commentIndicators
   * @see generic.io.DataScanner#setCommentIndicators(java.lang.String)
   */
  public void setCommentIndicators(final String commentIndicators) {
    if (null == commentIndicators) {
      throw new IllegalArgumentException();
    }
    this.commentIndicators = commentIndicators;
  }

  final String ensureToken(final String match) {
    // A null cell is stored as the marker because a null token from scanToken means end of input.
    return (match == null ? NULL_VALUE : match);
  }

  /**
   * reset reading
   */

  public void reset() {
    // Subclasses must also reset their own reader and buffers; this only clears the row counters
    // and cached token.
    this.tokenCache = null;
    this.rowread = 0;
    this.row = 0;
    this.hasMoreValues = false;
  }

}
