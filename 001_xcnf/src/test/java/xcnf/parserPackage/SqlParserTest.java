/*
 * SqlSplitter splits a view query into its clauses. A metadata query is built from the select and
 * from clauses and run on an in-memory H2 database in Oracle mode. The query and the metadata of
 * its result set are then passed to SqlParser, whose parse and resolve map table aliases to tables
 * and result columns to their table columns.
 */
package xcnf.parserPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** A view query is split into its clauses and its result columns are traced to table columns. */
public class SqlParserTest {

    @Test
    void splitsQueryAndResolvesColumnsToTables() throws Exception {
        // The literal 'from' and the subquery's own from must not be taken for the start of the
        // from clause.
        final String query = "select A.ID, A.NAME as N, B.V, nvl(B.V, 'from') XV, (select 1 from dual) ONE\n"
            + "from T1 A left outer join T2 B on B.T1_ID = A.ID where (A.ID > 0) order by 1";
        final SqlSplitter splitter = new SqlSplitter();
        splitter.parseSql(query);
        // With false, the clauses are returned without their keywords.
        assertEquals("T1 A left outer join T2 B on B.T1_ID = A.ID", splitter.getFrom(false));
        assertEquals("(A.ID > 0)", splitter.getWhere(false));
        // "where 1 = 0" returns no rows, only the column metadata.
        final String metaQuery = splitter.getSelect(true) + "\nfrom " + splitter.getFrom(false) + " where 1 = 0";

        // Oracle mode lets H2 take dual and nvl.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:sqlparser;MODE=Oracle");
             Statement stmt = conn.createStatement()) {
            stmt.execute("create table T1 (ID integer primary key, NAME varchar(20))");
            stmt.execute("create table T2 (T1_ID integer, V varchar(20))");
            try (ResultSet rs = stmt.executeQuery(metaQuery)) {
                final SqlParser parser = new SqlParser(metaQuery, rs.getMetaData());
                parser.parse();
                parser.resolve();
                assertEquals("T1", parser.getTables().get("A").dbTable);
                assertEquals("T2", parser.getTables().get("B").dbTable);
                final Map<String, SqlColumnDesc> columns = parser.getColumns();
                assertEquals("NAME", columns.get("N").dbColumn);
                assertEquals("A", columns.get("N").tableSyn);
                // N is the second result column, and its index is 1, so column indexes count from
                // zero.
                assertEquals(1, columns.get("N").columnIndex);
                assertEquals("B", columns.get("V").tableSyn);
                // An expression has no table column behind it, and a subquery has no table alias.
                assertNull(columns.get("XV").dbColumn);
                assertNull(columns.get("ONE").tableSyn);
            }
        }
        splitter.parseSql("select X from T");
        // A query without a where clause gives an empty string.
        assertEquals("", splitter.getWhere(false));
        // parse already fails on a query without a from clause.
        assertThrows(LexException.class, () -> new SqlParser("select X", null).parse());
    }
}
