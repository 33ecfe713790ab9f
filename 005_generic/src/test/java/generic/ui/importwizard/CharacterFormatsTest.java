/*
 * Checks how the scanners built by the separated-values and fixed-width wizard pages cut text into
 * rows and cells. Each test makes a Properties set with props and builds the page's scanner from
 * it. read then wraps the scanner in DataScannerInputDataFormat and collects every DataObject as a
 * list of its cell values.
 */
package generic.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import generic.io.DataObject;
import generic.io.DataScanner;
import generic.io.DataScannerInputDataFormat;
import generic.io.InputDataFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** Cuts text into cells with the scanners that the separated and fixed width pages configure. */
class CharacterFormatsTest {

  private static List<List<Object>> read(DataScanner scanner) throws Exception {
    InputDataFormat format = new DataScannerInputDataFormat(scanner);
    format.init(name -> null);
    List<List<Object>> rows = new ArrayList<>();
    DataObject dob;
    while ((dob = format.read()) != null) {
      List<Object> row = new ArrayList<>();
      for (int i = 0; i < dob.size(); i++) {
        row.add(dob.getObject(i));
      }
      rows.add(row);
    }
    return rows;
  }

  /**
   * Reads keys and values in alternating order; an odd count fails with an index out of bounds on
   * the last key.
   */
  private static Properties props(String... keysAndValues) {
    Properties props = new Properties();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      props.setProperty(keysAndValues[i], keysAndValues[i + 1]);
    }
    return props;
  }

  @Test
  void separatedValuesKeepQuotedDelimitersAndLineBreaksAndSkipComments() throws Exception {
    // The input mixes CRLF and LF line ends and holds a comment line, blanks around cells, a
    // quoted delimiter and a quoted line break; the expected rows show blanks trimmed, quotes
    // removed and a trailing delimiter giving an empty last cell.
    String in = "Name;Wert\r\n# Kommentar\n Anna ; \"1;2\" \n\"Bert\nB\";\n";
    Properties props = props("csv.delims", ";", "comments", "#");

    List<List<Object>> rows = read(CSVFormatWizardPanel.createDataScanner(in, props));

    assertEquals(List.of(List.of("Name", "Wert"), List.of("Anna", "1;2"), List.of("Bert\nB", "")), rows);
  }

  @Test
  void excelStandardKeepsBlanksAndReadsDoubledQuotes() throws Exception {
    // The delimiter is written escaped, as a backslash followed by t, and stands for a tab; in
    // Excel mode the blanks around a cell stay and a doubled quote inside quotes reads as one
    // quote.
    Properties props = props("csv.delims", "\\t", "csv.excel", "true");

    List<List<Object>> rows = read(CSVFormatWizardPanel.createDataScanner(" a \t\"x\"\"y\"", props));

    assertEquals(List.of(List.of(" a ", "x\"y")), rows);
  }

  @Test
  void fixedWidthCutsLinesAndGivesEmptyCellsPastTheEnd() throws Exception {
    String in = "Anna  12\r\n*Kommentar\nBo\n";
    // These widths yield three cells of 4, 2 and 2 characters: "Anna", two blanks and "12". The
    // line starting with '*' is skipped as a comment, and the short line "Bo" gets empty cells
    // past its end.
    DataScanner scanner =
        FixedWidthFormatWizardPanel.createDataScanner(in, props("widths", "4,2;2", "comments", "*"));

    List<List<Object>> rows = read(scanner);

    assertEquals(List.of(List.of("Anna", "  ", "12"), List.of("Bo", "", "")), rows);
    // The position ends at the input length, so the whole input was consumed, including the last
    // line break.
    assertEquals(in.length(), scanner.position());
  }
}
