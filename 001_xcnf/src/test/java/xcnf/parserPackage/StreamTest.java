/*
 * Feeds one text of the export format to Stream.parse, then checks the type and text of each
 * symbol nextSymbol returns, the push back of a symbol, and the error for an unclosed quote.
 */
package xcnf.parserPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** The tokens of the text export format as ViewImport and ProfileImport read them. */
public class StreamTest {

    @Test
    void readsTheTextExportFormat() throws Exception {
        final Stream stream = new Stream("");
        // The comment gives no symbol. "-42" splits into two symbols and "3.05" into three.
        stream.parse("XCNF_VIEW;\nVIEW_NAME NULLABLE;\n4 \"it's \\\"x\\\"\" 5 '01.02.2020 10:00' /* c */ 2 -42 7 3.05 4 null;\n;", 1, 1, 38);
        final int[] types = {3, 21, 3, 3, 21, 4, 3, 4, 5, 4, 25, 4, 4, 4, 19, 4, 4, 108, 21, 21, 38};
        // A double-quoted string keeps its quotes and escapes, while a single-quoted value loses
        // its quotes.
        final String[] values = {"XCNF_VIEW", ";", "VIEW_NAME", "NULLABLE", ";", "4", "\"it's \\\"x\\\"\"", "5", "01.02.2020 10:00", "2", "-", "42",
            "7", "3", ".", "05", "4", "null", ";", ";", ""};
        // getResetSym gives the first symbol without consuming it, so the loop still starts with
        // that symbol.
        assertEquals(types[0], stream.getResetSym().type);
        for (int i = 0; i < types.length; i++) {
            final Symbol symbol = stream.nextSymbol();
            assertEquals(types[i], symbol.type, "symbol " + i);
            assertEquals(values[i], symbol.value, "symbol " + i);
        }
        // After the end, each further call gives the same type again.
        assertEquals(38, stream.nextSymbol().type);
        stream.pushbSym();
        assertEquals(38, stream.nextSymbol().type);

        // An opening quote that is never closed makes parse throw.
        assertThrows(LexException.class, () -> stream.parse("'open", 1, 1, 38));
    }
}
