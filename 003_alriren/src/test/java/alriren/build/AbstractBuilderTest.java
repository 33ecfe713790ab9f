/*
 * Checks AbstractBuilder.replaceProperties on "1${ a.b }2${c}3$$4$": the known name a.b gives X,
 * with its blanks ignored. The unknown ${c} stays, $$ gives $ and a trailing $ stays. An unclosed
 * "${" throws ParseException.
 */
package alriren.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The '${...}' expansion of descriptor values. */
class AbstractBuilderTest {

    @Test
    void expandsKnownNamesAndKeepsTheRest() throws Exception {
        Map<Object, Object> props = Map.of("a.b", "X");
        assertEquals("1X2${c}3$4$", AbstractBuilder.replaceProperties("1${ a.b }2${c}3$$4$", props));
        assertThrows(ParseException.class, () -> AbstractBuilder.replaceProperties("x${a.b", props));
    }
}
