/*
 * Runs SQL through a Spring JdbcTemplate built on the context's (or a given) data source for each
 * call, and turns every Spring DataAccessException back into a checked SQLException. The helpers
 * differ only in what they read back: a change count, whole rows as arrays, a list of first-column
 * values, or one value with or without a required row count.
 */
package xcnf.dbiPackage;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;

import xcnf.basicPackage.ViewContext;

/**
 * sql on the data source of a context (inside its open transaction, if any)
 */
public final class SqlExecutor {
    private SqlExecutor() {
    }

    /** runs dml or ddl; @return number of rows changed */
    public static int executeUpdate(ViewContext context, String sql) throws SQLException {
        try {
            // A new JdbcTemplate per call holds no state between calls.
            return new JdbcTemplate(context.getDataSource()).update(sql);
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    /** runs a statement with parameters */
    public static void executeCmd(ViewContext context, String sql, Object... params) throws SQLException {
        try {
            // The params fill the '?' placeholders in order; the change count is dropped.
            new JdbcTemplate(context.getDataSource()).update(sql, params);
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    /** @return all rows, each an Object[columnCount] */
    public static Object[] selectModel(ViewContext context, String sql, int columnCount) throws SQLException {
        try {
            // Each row becomes an array of the first columnCount columns; JDBC numbers columns
            // from 1, so array index i reads column i + 1. A columnCount above the query's column
            // count fails in getObject and ends as an SQLException.
            return new JdbcTemplate(context.getDataSource()).query(sql, (rs, rowNum) -> {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                return row;
            }).toArray();
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    /** @return the first column of every row */
    public static <T> List<T> selectList(ViewContext context, String sql, Class<T> type, Object... params)
            throws SQLException {
        try {
            return new JdbcTemplate(context.getDataSource()).query(sql, new SingleColumnRowMapper<>(type), params);
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    /** @return the value of the first row, null if there is no row */
    public static <T> T selectOptionalValue(DataSource dataSource, String sql, Class<T> type, Object... params)
            throws SQLException {
        try {
            List<T> values = new JdbcTemplate(dataSource).query(sql, new SingleColumnRowMapper<>(type), params);
            // SingleColumnRowMapper maps a SQL NULL to null, so a null result can mean either no
            // row or a first row whose value is NULL.
            return values.isEmpty() ? null : values.get(0);
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    public static <T> T selectOptionalValue(ViewContext context, String sql, Class<T> type, Object... params)
            throws SQLException {
        return selectOptionalValue(context.getDataSource(), sql, type, params);
    }

    /** @return the value of the one row; an SQLException if there is none or more than one */
    public static <T> T selectSingleValue(DataSource dataSource, String sql, Class<T> type, Object... params)
            throws SQLException {
        try {
            List<T> values = new JdbcTemplate(dataSource).query(sql, new SingleColumnRowMapper<>(type), params);
            if (values.size() != 1) {
                // Thrown inside the try, so the catch below converts it too: having no
                // SQLException cause, it leaves as a new SQLException with its message; zero rows
                // gives expected 1, actual 0.
                throw new IncorrectResultSizeDataAccessException(sql, 1, values.size());
            }
            return values.get(0);
        } catch (DataAccessException e) {
            throw sqlException(e);
        }
    }

    public static <T> T selectSingleValue(ViewContext context, String sql, Class<T> type, Object... params)
            throws SQLException {
        return selectSingleValue(context.getDataSource(), sql, type, params);
    }

    private static SQLException sqlException(DataAccessException e) {
        // getMostSpecificCause yields the deepest cause, or the exception itself when there is
        // none; a driver's SQLException found there is rethrown unchanged, anything else is
        // wrapped with the Spring exception as cause.
        Throwable cause = e.getMostSpecificCause();
        return cause instanceof SQLException ? (SQLException) cause : new SQLException(e.getMessage(), e);
    }
}
