package generic.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * A {@link BufferedReader} that counts the characters read so far, line terminators included.
 */
public class CountingBufferedReader extends BufferedReader {

  /**
   * characters read
   */
  protected int position;

  /**
   * @param reader
   */
  public CountingBufferedReader(final Reader reader) {
    super(reader);
  }

  @Override
  public int read() throws IOException {
    int c = super.read();
    if (c != -1) {
      this.position++;
    }
    return c;
  }

  @Override
  public int read(final char[] cbuf, final int off, final int len) throws IOException {
    int n = super.read(cbuf, off, len);
    // n is -1 at end of input and must not lower the count.
    if (n > 0) {
      this.position += n;
    }
    return n;
  }

  /**
   * Reads a line ended by "\n", "\r\n" or "\r", without the terminator.
   * 
   * @return the line, or null at the end of input
   * @throws IOException
   */
  @Override
  public String readLine() throws IOException {
    StringBuilder line = new StringBuilder();
    int c;
    // Reads through super.read() and counts here, because this.read() would count every character
    // a second time.
    while ((c = super.read()) != -1) {
      this.position++;
      if (c == '\n') {
        return line.toString();
      }
      if (c == '\r') {
        // mark(1) lets the character after "\r" be put back when it is not "\n". Only "\r\n"
        // counts both characters.
        super.mark(1);
        if (super.read() == '\n') {
          this.position++;
        } else {
          super.reset();
        }
        return line.toString();
      }
      line.append((char) c);
    }
    // A last line without a terminator is still returned. An empty rest means end of input.
    return line.length() > 0 ? line.toString() : null;
  }

  /**
   * @return the number of characters read so far
   */
  public int position() {
    return this.position;
  }

}
