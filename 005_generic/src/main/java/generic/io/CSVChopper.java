package generic.io;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Cuts character separated values into cells. Any character of the delimiters separates cells,
 * any character of the quotes encloses text in which delimiters and line breaks are kept. Lines
 * that start with a comment indicator are skipped. Blanks around unquoted text are dropped.
 */
public class CSVChopper extends AbstractCSVDataScanner {

  /**
   * reader
   */
  protected PushbackReader reader;

  /**
   * delimiters
   */
  protected String delimiters = String.valueOf(AbstractCSVDataScanner.DEFAULT_DELIMITER);

  /**
   * quotes
   */
  protected String quotes = String.valueOf(AbstractCSVDataScanner.DEFAULT_QUOTE);

  /**
   * whether blanks are part of the cells and a doubled quote stands for the quote itself
   */
  protected boolean excel;

  /**
   * characters read
   */
  protected int nread;

  /**
   * whether the next cell starts a new line
   */
  protected boolean lineStart = true;

  /**
   * @param reader
   */
  public CSVChopper(final Reader reader) {
    this.reset(reader);
  }

  public void setDelimiters(final String delimiters) {
    if (null == delimiters) {
      throw new IllegalArgumentException();
    }
    this.delimiters = delimiters;
  }

  public String getDelimiters() {
    return this.delimiters;
  }

  public void setQuotes(final String quotes) {
    if (null == quotes) {
      throw new IllegalArgumentException();
    }
    this.quotes = quotes;
  }

  public String getQuotes() {
    return this.quotes;
  }

  /**
   * read and unread keep nread equal to the characters consumed. End of input (-1) is never
   * counted and never pushed back.
   */
  private int read() throws IOException {
    int c = this.reader.read();
    if (c != -1) {
      this.nread++;
    }
    return c;
  }

  private void unread(final int c) throws IOException {
    if (c != -1) {
      this.reader.unread(c);
      this.nread--;
    }
  }

  /**
   * Consumes a line break that starts with c ("\n", "\r\n" or "\r").
   */
  private void endLine(final int c) throws IOException {
    // For "\r\n" the "\n" is consumed as well. Any other character after "\r" is pushed back and
    // starts the next cell.
    if (c == '\r') {
      int next = this.read();
      if (next != '\n') {
        this.unread(next);
      }
    }
    this.lineStart = true;
  }

  /**
   * A blank that is also a delimiter does not count as blank. Without this, a tab delimiter would
   * be skipped as leading space and cells would merge.
   */
  private boolean isBlank(final int c) {
    return (c == ' ' || c == '\t' || c == '\f') && this.delimiters.indexOf(c) == -1;
  }

  /**
   * Returns the next cell, or null once only comment lines or nothing remain. An empty cell goes
   * to ensureToken as null.
   */
  String scanToken() throws IOException {
    int c = this.read();
    if (this.lineStart) {
      // skip comment lines
      while (c != -1 && this.commentIndicators.indexOf(c) != -1) {
        while (c != -1 && c != '\n' && c != '\r') {
          c = this.read();
        }
        this.endLine(c);
        c = this.read();
      }
      if (c == -1) {
        return null;
      }
      this.lineStart = false;
      // rowread counts only lines that hold data; skipped comment lines are not counted.
      this.rowread++;
    }

    StringBuilder cell = new StringBuilder();
    // length of the cell up to the end of its last quoted part, which is never trimmed
    int kept = 0;
    if (!this.excel) {
      while (this.isBlank(c)) {
        c = this.read();
      }
    }
    while (c != -1 && c != '\n' && c != '\r' && this.delimiters.indexOf(c) == -1) {
      if (this.quotes.indexOf(c) != -1) {
        int quote = c;
        // An unclosed quote runs to the end of input and takes line breaks and delimiters with it.
        while ((c = this.read()) != -1) {
          if (c == quote) {
            c = this.read();
            // In excel mode a doubled quote appends one quote and stays inside the quotes.
            // Otherwise c holds the character after the closing quote, and the outer loop handles
            // it.
            if (!(this.excel && c == quote)) {
              break;
            }
          }
          cell.append((char) c);
        }
        // Blanks up to here are kept. For example, `"a "  ,` yields "a " with its inner blank.
        kept = cell.length();
      } else {
        cell.append((char) c);
        c = this.read();
      }
    }
    // The delimiter that ended the cell is consumed. A line break or end of input sets lineStart,
    // so the next call begins a new row.
    if (c == '\n' || c == '\r' || c == -1) {
      this.endLine(c);
    }

    if (!this.excel) {
      int end = cell.length();
      while (end > kept && this.isBlank(cell.charAt(end - 1))) {
        end--;
      }
      cell.setLength(end);
    }
    return this.ensureToken(cell.length() == 0 ? null : cell.toString());
  }

  public void reset(final Reader reader) {
    // The default pushback of one character is enough; only one character is ever unread, the one
    // after "\r".
    this.reader = new PushbackReader(reader);
    this.nread = 0;
    this.lineStart = true;
    super.reset();
  }

  public int position() {
    return this.nread;
  }

}
