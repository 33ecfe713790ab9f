/*
 * Stand-in for the outside dBase library of this package, which no registry serves. Only the
 * members that generic.io.DbaseDataFormat calls, written from its caller.
 */
package com.hexiong.jdbf;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a dBase III table (.dbf): the 32 byte header, one 32 byte descriptor per field up to the
 * 0x0D terminator, then fixed-length records, each led by a deletion flag. Deleted records are
 * skipped. Values are String (C), Long or Double (N), Double (F), Date (D) and Boolean (L); blank
 * values are null, unreadable ones stay text.
 */
public class DBFReader {

  private final DataInputStream in;

  private final List<JDBField> fields = new ArrayList<>();

  private final int recordCount;

  private final int recordLength;

  private final Charset charset;

  private int recordsRead;

  private Object[] nextRecord;

  public DBFReader(InputStream inputStream) throws IOException {
    in = new DataInputStream(inputStream);
    byte[] header = new byte[32];
    in.readFully(header);
    recordCount = littleEndian(header, 4, 4);
    int headerLength = littleEndian(header, 8, 2);
    recordLength = littleEndian(header, 10, 2);
    charset = charsetFor(header[29]);
    int read = 32;
    byte[] descriptor = new byte[32];
    while (true) {
      int first = in.read();
      read++;
      if (first == 0x0D || first == -1) {
        break;
      }
      descriptor[0] = (byte) first;
      in.readFully(descriptor, 1, 31);
      read += 31;
      int nameLength = 0;
      while (nameLength < 11 && descriptor[nameLength] != 0) {
        nameLength++;
      }
      fields.add(new JDBField(new String(descriptor, 0, nameLength, StandardCharsets.US_ASCII),
          (char) descriptor[11], descriptor[16] & 0xFF, descriptor[17] & 0xFF));
    }
    in.skipBytes(headerLength - read);
  }

  private static int littleEndian(byte[] bytes, int offset, int length) {
    int value = 0;
    for (int i = length; i-- > 0;) {
      value = (value << 8) | (bytes[offset + i] & 0xFF);
    }
    return value;
  }

  /** The code page from the language driver byte; plain dBase III files have 0 there. */
  private static Charset charsetFor(byte languageDriver) {
    switch (languageDriver) {
      case 0x01:
        return Charset.forName("IBM437");
      case 0x02:
        return Charset.forName("IBM850");
      case 0x03:
      case 0x57:
        return Charset.forName("windows-1252");
      default:
        return StandardCharsets.ISO_8859_1;
    }
  }

  public int getFieldCount() {
    return fields.size();
  }

  public JDBField getField(int index) {
    return fields.get(index);
  }

  public boolean hasNextRecord() throws IOException {
    while (nextRecord == null && recordsRead < recordCount) {
      byte[] record = new byte[recordLength];
      in.readFully(record);
      recordsRead++;
      if (record[0] != '*') {
        nextRecord = parse(record);
      }
    }
    return nextRecord != null;
  }

  public Object[] nextRecord() throws IOException {
    if (!hasNextRecord()) {
      throw new IllegalStateException("No more records");
    }
    Object[] record = nextRecord;
    nextRecord = null;
    return record;
  }

  private Object[] parse(byte[] record) {
    Object[] values = new Object[fields.size()];
    int offset = 1;
    for (int i = 0; i < values.length; i++) {
      JDBField field = fields.get(i);
      String text = new String(record, offset, field.length, charset).trim();
      offset += field.length;
      values[i] = text.isEmpty() ? null : valueOf(field, text);
    }
    return values;
  }

  private static Object valueOf(JDBField field, String text) {
    try {
      switch (field.getType()) {
        case 'N':
          return field.decimalCount == 0 && text.indexOf('.') == -1 ? (Object) Long.valueOf(text)
              : (Object) Double.valueOf(text);
        case 'F':
          return Double.valueOf(text);
        case 'D':
          return new SimpleDateFormat("yyyyMMdd").parse(text);
        case 'L':
          return "YyTt".indexOf(text.charAt(0)) != -1 ? Boolean.TRUE
              : "NnFf".indexOf(text.charAt(0)) != -1 ? Boolean.FALSE : null;
        default:
          return text;
      }
    } catch (NumberFormatException | ParseException ex) {
      // left as text, so that the import flags it where the target needs a number or date
      return text;
    }
  }

  public void close() throws IOException {
    in.close();
  }
}
