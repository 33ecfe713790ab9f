/*
 * Checks that PropertyUtilities.replaceProperties puts property values in place of ${name} tokens,
 * and that unknown or unclosed tokens throw.
 */
package xcnf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import xcnf.app.XCNFProperties;

/** ${name} tokens of view queries take the context properties, as PERLA's dstid. */
public class PropertyUtilitiesTest {
    @Test
    void replacesTokensAndRefusesUnknownOrOpenOnes() throws Exception {
        XCNFProperties props = new XCNFProperties();
        props.setProperty("dstid", "-1");
        assertEquals("select * from PERLA_MST where DST_ID=-1 or DST_ID=-1",
                PropertyUtilities.replaceProperties("select * from PERLA_MST where DST_ID=${dstid} or DST_ID=${dstid}", props));
        // A name the properties don't hold throws ParseException instead of leaving the token in
        // place.
        assertThrows(ParseException.class, () -> PropertyUtilities.replaceProperties("where X=${nix}", props));
        // A token with no closing brace also throws ParseException.
        assertThrows(ParseException.class, () -> PropertyUtilities.replaceProperties("where X=${dstid", props));
    }
}
