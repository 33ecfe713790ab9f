/*
 * Checks that a regex scanner behind DataScannerInputDataFormat yields one DataObject per match,
 * with each capturing group as one text cell, and null once no further match is left.
 */
package generic.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Reads fixed-width rows through a regex scanner, as the wizard's regex format page does. */
class RegexInputDataFormatTest {

  @Test
  void readsOneDataObjectPerMatchWithItsGroups() throws Exception {
    RegexDataScanner scanner = new RegexDataScanner("A01  12.5\nB02   7.0\n");
    // Group 1 takes the three-character code and group 2 the number, which stays text.
    scanner.setRegex("(\\w{3})\\s+([\\d.]+)");
    InputDataFormat format = new DataScannerInputDataFormat(scanner);
    format.init(name -> null);

    DataObject first = format.read();
    assertEquals("A01", first.getObject(0));
    assertEquals("12.5", first.getObject(1));
    DataObject second = format.read();
    assertEquals("B02", second.getObject(0));
    assertEquals("7.0", second.getObject(1));
    assertNull(format.read());
  }
}
