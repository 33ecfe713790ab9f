/*
 * Checks that SqlTools.appendInCondition wraps the whole condition in parentheses, splits a long
 * value list into in-lists joined by or, and keeps a single value as one in-list.
 */
package xcnf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** In-lists are split at 999 values, as Oracle takes at most 1000. */
public class SqlToolsTest {
    @Test
    void splitsInConditionAfter999Values() {
        List<String> values = new ArrayList<>(Collections.nCopies(1000, "(1,2)"));
        StringBuilder sb = new StringBuilder();
        SqlTools.appendInCondition(sb, "(A,B)", values);
        String sql = sb.toString();
        // Splitting on " in (" gives one more piece than there are matches, so minus one counts
        // the in-lists: 1000 values give two.
        assertEquals(2, sql.split(" in \\(").length - 1);
        // The text after " or ", without the closing parenthesis, is the second in-list, which
        // holds the one value left after the first 999.
        assertEquals("(A,B) in ((1,2))", sql.substring(sql.indexOf(" or ") + 4, sql.length() - 1));

        StringBuilder one = new StringBuilder();
        SqlTools.appendInCondition(one, "X", Collections.singletonList("'a'"));
        assertEquals("(X in ('a'))", one.toString());
    }
}
