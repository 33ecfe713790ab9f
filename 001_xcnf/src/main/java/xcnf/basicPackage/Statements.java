package xcnf.basicPackage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * statements as the xcnf code uses them
 */
public final class Statements {
    private Statements() {
    }

    /** @return read-only statement for queries; its results can be scrolled (last, first) */
    public static Statement createQueryStatement(Connection conn) throws SQLException {
        // Callers need a driver that supports scrollable result sets for this to work.
        return conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    /** @return statement for insert, update, delete and ddl */
    public static Statement createUpdateStatement(Connection conn) throws SQLException {
        // Uses the default forward-only, read-only type; these statements run updates and DDL, not
        // scrolled queries.
        return conn.createStatement();
    }
}
