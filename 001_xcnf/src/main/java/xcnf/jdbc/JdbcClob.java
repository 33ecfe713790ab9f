/*
 * Wraps a String as a read-only java.sql.Clob: the read methods work on the string with JDBC's
 * 1-based positions, converted and range-checked by checkPosition, and every write method throws
 * SQLFeatureNotSupportedException.
 */
package xcnf.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A read-only Clob over a String, held in memory and usable outside any connection (for example as
 * the result of a database function). A null String gives an empty Clob.
 */
public class JdbcClob
        implements Clob
{
    private String data;

    public JdbcClob(String data)
    {
        this.data = data == null ? "" : data;
    }

    @Override
    public long length()
    {
        return data.length();
    }

    /**
     * @param pos - position of the first character, starting at 1
     */
    @Override
    public String getSubString(long pos, int length) throws SQLException
    {
        int begin = checkPosition(pos);
        // Length is clamped: a negative one gives an empty string, and one running past the end
        // stops there, so for "abc" pos 2 and length 5 give "bc".
        return data.substring(begin, Math.min(data.length(), begin + Math.max(0, length)));
    }

    @Override
    public Reader getCharacterStream()
    {
        return new StringReader(data);
    }

    @Override
    public Reader getCharacterStream(long pos, long length) throws SQLException
    {
        // A length beyond int range is cut to Integer.MAX_VALUE before the same clamping.
        return new StringReader(getSubString(pos, (int) Math.min(Integer.MAX_VALUE, length)));
    }

    @Override
    public InputStream getAsciiStream()
    {
        // Characters outside ASCII become '?' bytes.
        return new ByteArrayInputStream(data.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public long position(String searchstr, long start) throws SQLException
    {
        int index = data.indexOf(searchstr, checkPosition(start));
        // Converts the 0-based match back to 1-based: in "abcabc" searching "c" from 4 finds index
        // 5 and returns 6.
        return index < 0 ? -1 : index + 1;
    }

    @Override
    public long position(Clob searchstr, long start) throws SQLException
    {
        return position(searchstr.getSubString(1, (int) searchstr.length()), start);
    }

    @Override
    public void free()
    {
        // After free the Clob acts as empty, with length 0.
        data = "";
    }

    @Override
    public int setString(long pos, String str) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("JdbcClob is read-only");
    }

    @Override
    public int setString(long pos, String str, int offset, int len) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("JdbcClob is read-only");
    }

    @Override
    public OutputStream setAsciiStream(long pos) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("JdbcClob is read-only");
    }

    @Override
    public Writer setCharacterStream(long pos) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("JdbcClob is read-only");
    }

    @Override
    public void truncate(long len) throws SQLException
    {
        throw new SQLFeatureNotSupportedException("JdbcClob is read-only");
    }

    private int checkPosition(long pos) throws SQLException
    {
        // pos may be length + 1, which gives an empty substring or no match; for "abc" 4 passes
        // while 0 and 5 throw.
        if (pos < 1 || pos > data.length() + 1)
        {
            throw new SQLException("Invalid position " + pos + " in Clob of length " + data.length());
        }
        return (int) pos - 1;
    }
}
