/*
 * Checks the binary input formats end to end: each test writes a small file with TestFiles, reads
 * every record through readAll and compares the resulting rows of cell values. The dBase test
 * expects typed values, nulls for blank fields and no deleted record; the first xlsx test reads
 * from a given start row. The last test checks that reading an xlsx file leaves both its bytes and
 * its modification time as they were.
 */
package generic.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reads dBase and Excel files the way the wizard's dBase and Excel pages do. */
class BinaryDataFormatsTest {

  @TempDir
  Path dir;

  /**
   * Runs the format's init, read-until-null and destroy cycle and collects each DataObject as a
   * list of its cells. The context passed to init answers null for every name. destroy runs in
   * finally, so the format is released even when a read throws.
   */
  private static List<List<Object>> readAll(InputDataFormat format) throws Exception {
    format.init(name -> null);
    List<List<Object>> rows = new ArrayList<>();
    try {
      DataObject dob;
      while ((dob = format.read()) != null) {
        List<Object> row = new ArrayList<>();
        for (int i = 0; i < dob.size(); i++) {
          row.add(dob.getObject(i));
        }
        rows.add(row);
      }
    } finally {
      format.destroy();
    }
    return rows;
  }

  @Test
  void readsTypedDbaseRecordsAndSkipsDeletedOnes() throws Exception {
    // The second record has one value more than there are fields, so writeDbf marks it deleted and
    // the reader must skip it; the third holds a blank number, a non-numeric number, a blank date
    // and an unknown logical value.
    File file = dir.resolve("t.dbf").toFile();
    TestFiles.writeDbf(file,
        new String[] {"NAME,C,8,0", "WERT,N,4,0", "PREIS,N,6,2", "DATUM,D,8,0", "OK,L,1,0"},
        new String[] {"Anna", "12", "3.50", "20240131", "T"},
        new String[] {"*", "Weg", "1", "1.00", "20240101", "F"},
        new String[] {"Bert", "", "x", "", "?"});
    DbaseDataFormat format = new DbaseDataFormat(new FileInputStream(file));
    List<List<Object>> rows = readAll(format);

    Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31");
    assertEquals(List.of(List.of("Anna", 12L, 3.5, date, true)), rows.subList(0, 1));
    List<Object> second = rows.get(1);
    assertEquals("Bert", second.get(0));
    // A blank numeric field reads as null rather than zero.
    assertNull(second.get(1));
    // an unreadable number stays text, for the import to flag
    assertEquals("x", second.get(2));
    // A blank date and the logical value "?" both read as null.
    assertNull(second.get(3));
    assertNull(second.get(4));
    // Only two rows arrive, because the deleted record was skipped.
    assertEquals(2, rows.size());
  }

  @Test
  void readsTheActiveXlsxSheetFromTheStartRow() throws Exception {
    File file = dir.resolve("t.xlsx").toFile();
    Date date = new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31");
    TestFiles.writeXlsx(file, new Object[] {"Bericht"}, new Object[] {"Name", "Wert", "Datum"},
        new Object[] {"Anna", 12, date});

    // Start row 1 skips the title row at sheet row 0, so the header row is the first row read.
    List<List<Object>> rows = readAll(new XlsxDataFormat(file, 1));

    assertEquals(2, rows.size());
    assertArrayEquals(new Object[] {"Name", "Wert", "Datum"}, rows.get(0).toArray());
    // The whole number 12 comes back as 12.0, because writeXlsx stores every Number as a double.
    assertArrayEquals(new Object[] {"Anna", 12.0, date}, rows.get(1).toArray());
  }

  @Test
  void readingAnXlsxFileLeavesItUnchanged() throws Exception {
    File file = dir.resolve("t.xlsx").toFile();
    TestFiles.writeXlsx(file, new Object[] {"Anna", 12});
    byte[] before = Files.readAllBytes(file.toPath());
    // A fixed modification time is set first, so any write by the format would show in the
    // timestamp as well as in the bytes.
    file.setLastModified(1_000_000_000_000L);

    readAll(new XlsxDataFormat(file));

    assertEquals(1_000_000_000_000L, file.lastModified());
    assertArrayEquals(before, Files.readAllBytes(file.toPath()));
  }
}
