/*
 * Builds the input files that the import tests read. writeDbf lays out a dBase table byte by byte
 * in memory and copies it to the file only at the end; writeXlsx fills a single sheet through
 * Apache POI. Both replace any file already at the path, and both close their streams through
 * try-with-resources.
 */
package generic.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Small input files for the import tests. */
public final class TestFiles {

  private TestFiles() {
  }

  /**
   * Writes a dBase III table. Fields are "NAME,TYPE,LENGTH,DECIMALS"; a record with one value more
   * than there are fields is marked deleted and its first value dropped.
   */
  public static void writeDbf(File file, String[] fields, String[]... records) throws IOException {
    // Starts at 1 for the flag byte in front of each record, then adds every field's length; the
    // fields of lengths 8, 4, 6, 8 and 1 give 28.
    int recordLength = 1;
    for (String field : fields) {
      recordLength += Integer.parseInt(field.split(",")[2]);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(new byte[] {3, 126, 1, 1});
    // After the four leading bytes come the record count, the header length and the record length.
    // The header length counts 32 header bytes (4 + 4 + 2 + 2 + 20), one 32-byte descriptor per
    // field and the closing byte after them; two fields give 32 + 64 + 1 = 97.
    writeLittleEndian(out, records.length, 4);
    writeLittleEndian(out, 32 + 32 * fields.length + 1, 2);
    writeLittleEndian(out, recordLength, 2);
    out.write(new byte[20]);
    for (String field : fields) {
      String[] f = field.split(",");
      // Each 32-byte descriptor holds the name at its start padded with zeros, the type letter at
      // offset 11, the length at 16 and the decimal count at 17.
      byte[] descriptor = new byte[32];
      byte[] name = f[0].getBytes(StandardCharsets.US_ASCII);
      System.arraycopy(name, 0, descriptor, 0, name.length);
      descriptor[11] = (byte) f[1].charAt(0);
      descriptor[16] = (byte) Integer.parseInt(f[2]);
      descriptor[17] = (byte) Integer.parseInt(f[3]);
      out.write(descriptor);
    }
    out.write(0x0D);
    for (String[] record : records) {
      // A record with one value more than there are fields counts as deleted: its first value is
      // never written, the flag byte becomes '*', and the remaining values are read from index i +
      // 1.
      boolean deleted = record.length > fields.length;
      out.write(deleted ? '*' : ' ');
      for (int i = 0; i < fields.length; i++) {
        String[] f = fields[i].split(",");
        // Character fields are left-aligned and the others right-aligned, both padded to the field
        // length; "Anna" in a C field of 8 becomes "Anna" with four trailing blanks, and "12" in
        // an N field of 4 becomes "12" with two leading blanks.
        String format = "%" + ("C".equals(f[1]) ? "-" : "") + f[2] + "s";
        String value = record[deleted ? i + 1 : i];
        out.write(String.format(format, value).getBytes(StandardCharsets.ISO_8859_1));
      }
    }
    out.write(0x1A);
    try (OutputStream file_ = new FileOutputStream(file)) {
      out.writeTo(file_);
    }
  }

  /**
   * Writes the lowest length bytes of value, least significant first; 97 with length 2 gives the
   * bytes 97 and 0.
   */
  private static void writeLittleEndian(ByteArrayOutputStream out, int value, int length) {
    for (int i = 0; i < length; i++) {
      out.write(value >> (8 * i) & 0xFF);
    }
  }

  /** Writes one sheet of strings, numbers and dates. */
  public static void writeXlsx(File file, Object[]... rows) throws IOException {
    try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
      Sheet sheet = workbook.createSheet("Daten");
      CellStyle dateStyle = workbook.createCellStyle();
      // Dates get a date number format; without it the cell would hold the date as a plain number.
      dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy"));
      for (int r = 0; r < rows.length; r++) {
        Row row = sheet.createRow(r);
        for (int c = 0; c < rows[r].length; c++) {
          Object value = rows[r][c];
          Cell cell = row.createCell(c);
          if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
          } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
            cell.setCellStyle(dateStyle);
          } else {
            // Any value that is neither a Number nor a Date must be a String, or this cast throws
            // ClassCastException.
            cell.setCellValue((String) value);
          }
        }
      }
      workbook.write(out);
    }
  }
}
