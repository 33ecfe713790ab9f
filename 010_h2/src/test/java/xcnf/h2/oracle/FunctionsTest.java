/*
 * Checks that Oracle-style conversion functions answer correctly in an H2 database running in
 * Oracle mode, and that impossible or unparsable date text raises an error. Before each test a new
 * in-memory database is opened and the functions script is run on it. After each test the
 * connection is closed. Each test works only through the shared statement.
 */
package xcnf.h2.oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FunctionsTest {

    private Connection connection;
    private Statement statement;

    @BeforeEach
    void createDatabase() throws SQLException {
        connection = DriverManager.getConnection("jdbc:h2:mem:x;MODE=Oracle");
        statement = connection.createStatement();
        // The script runs again for every test because each test gets a new, empty in-memory
        // database.
        statement.execute("RUNSCRIPT FROM 'classpath:/xcnf/h2/oracle/functions.sql'");
    }

    @AfterEach
    void closeDatabase() throws SQLException {
        connection.close();
    }

    @Test
    void oracleFunctionsAnswerInH2() throws SQLException {
        try (ResultSet rs = statement.executeQuery("select to_date('31.12.2025','DD.MM.YYYY'), to_number('12.5') + 1,"
                + " to_timestamp('31.12.2025 13:14:15','DD.MM.YYYY HH24:MI:SS'), to_clob('abc'),"
                + " to_date('24.12.25','DD.MM.YY'), to_clob(null) from dual")) {
            rs.next();
            assertEquals(LocalDate.of(2025, 12, 31), rs.getObject(1, LocalDate.class));
            // '12.5' plus 1 gives 13.5, which a double holds exactly, so an exact comparison is
            // enough.
            assertEquals(13.5, rs.getDouble(2));
            assertEquals(LocalDateTime.of(2025, 12, 31, 13, 14, 15), rs.getObject(3, LocalDateTime.class));
            assertEquals("abc", rs.getString(4));
            // The two-digit year 25 with the YY pattern is expected to come back as 2025.
            assertEquals(LocalDate.of(2025, 12, 24), rs.getObject(5, LocalDate.class));
            // A null input must give SQL NULL, which getString returns as Java null.
            assertNull(rs.getString(6));
        }
    }

    @Test
    void badDateTextFails() {
        // 31 February matches the pattern but is not a real date, so this must fail as well as
        // text that does not match at all.
        assertThrows(SQLException.class, () -> statement.executeQuery("select to_date('31.02.2025','DD.MM.YYYY') from dual"));
        assertThrows(SQLException.class, () -> statement.executeQuery("select to_date('xx','DD.MM.YYYY') from dual"));
    }
}
