/*
 * Splits each non-comment line of a reader into fixed-width columns and hands them one at a time
 * to AbstractDataScanner, which groups tokens into rows. A whole line is sliced at once into
 * cellCache and rowread is incremented, so later scanToken calls just drain the cache. setWidth
 * must be called before scanning.
 */
package generic.io;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * FixedWidthDataScanner
 * 
 */
public final class FixedWidthDataScanner extends AbstractDataScanner {

  /**
   * reader
   */
  protected CountingBufferedReader reader;

  /**
   * width
   */
  protected int[] width;

  /**
   * cell cache
   */
  protected LinkedList<String> cellCache = new LinkedList<String>();

  /**
   * @param reader
   */
  public FixedWidthDataScanner(final Reader reader) {
    this.setReader(reader);
  }

  /**
   * @param reader
   */
  protected void setReader(final Reader reader) {
    this.reader = new CountingBufferedReader(reader);
  }

  /**
   * @param width
   */
  public void setWidth(final int[] width) {

    if (width == null || width.length == 0) {
      throw new IllegalArgumentException();
    }

    for (int element : width) {
      if (element < 0) {
        throw new IllegalArgumentException();
      }
    }

    this.width = new int[width.length];
    // Copied so later changes to the caller's array do not alter the column layout.
    System.arraycopy(width, 0, this.width, 0, width.length);

  }

  /**
   * @return width
   */
  public int[] getWidth() {
    int[] width = null;
    if (this.width != null) {
      width = new int[this.width.length];
      System.arraycopy(this.width, 0, width, 0, this.width.length);
    }
    return width;
  }

  /**
   * @return token
   * @throws IOException
   */
  String scanToken() throws IOException {
    String token = null;

    if (this.cellCache.isEmpty()) {

      // skip comment lines
      String record;
      // Lines starting with any character in commentIndicators are skipped; an empty line ends the
      // loop and is sliced as data.
      while ((record = this.reader.readLine()) != null && record.length() > 0
          && this.commentIndicators.indexOf(record.charAt(0)) != -1) {
        ;
      }

      if (record != null) {

        this.rowread++;

        int len = record.length(), beginIndex = 0, endIndex;
        for (int element : this.width) {

          endIndex = beginIndex + element;

          // For short lines, strict mode rejects any column running past the end; otherwise the
          // partial tail is kept and columns starting at or past the end become NULL_VALUE. Widths
          // {3,3,3} on "abcde" give "abc", "de", NULL_VALUE.
          if (endIndex > len) {
            if (this.isStrict()) {
              throw new IllegalArgumentException();
            }
            token = beginIndex < len ? record.substring(beginIndex)
                : AbstractDataScanner.NULL_VALUE;
          } else {
            token = record.substring(beginIndex, endIndex);
          }

          this.cellCache.add(this.ensureToken(token));
          beginIndex = endIndex;
        }

        token = this.cellCache.removeFirst();

      }

    } else {
      token = this.cellCache.removeFirst();
    }

    return token;
  }

  /**
   * @param reader
   */
  public void reset(final Reader reader) {
    // Cached cells are cleared so no tokens from the old input carry over to the new one.
    this.cellCache.clear();
    this.setReader(reader);
    super.reset();
  }

  /**
   * @throws IOException
   */
  public void close() throws IOException {
    try {
      this.reader.close();
    } finally {
      this.reader = null;
    }
  }

  /**
   * @return position
   * @throws UnsupportedOperationException
   */
  public int position() throws UnsupportedOperationException {
    return this.reader.position();
  }

}
